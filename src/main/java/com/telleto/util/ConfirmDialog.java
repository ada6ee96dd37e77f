/*
 * Confirmation dialog with a custom layout. Callers first set the title, message, button labels
 * and listeners through the setters. The first onCreate then binds the views, copies the stored
 * strings into them and wires both buttons to the listeners. The strings are applied only there,
 * so setters called after the dialog is first shown do not change what it displays. A missing
 * cancel label hides that button and also stops the back key from closing the dialog.
 */
package com.telleto.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.telleto.vehicle.R;

public class ConfirmDialog extends Dialog {

	private Button yes;//确定按钮
	private Button no;//取消按钮
	private TextView titleTv;//消息标题文本
	private String titleStr;//从外界设置的title文本
	private TextView messageTv ;//消息提示文本
	private String messageStr;//从外界设置的消息文本
	private String yesbtnStr;//从外界设置的按钮文字
	private String nobtnStr;//从外界设置的按钮文字
	private NoClickListener noClickListener;
	private YesClickListener yesClickListener;
	/**
	 * Set only in setDefaultValue, when the cancel button is hidden; onKeyDown reads it to swallow
	 * the back key.
	 */
	boolean noNoBtn = false;
	 
	public ConfirmDialog(Context context) {
		super(context, R.style.dialog);
	}
	
	/**
	 * 设置取消按钮的显示内容和监听
	 */
	public void setNoButton(String label,NoClickListener listener){
		// An empty label is stored as null, so setDefaultValue treats it the same as no label and
		// hides the button.
		if (label!=null&&!(label.equals(""))) {
			nobtnStr = label;
		}else{
			nobtnStr = null;
		}
		noClickListener = listener;
	}
	
	/**
	 * 设置确定按钮的显示内容和监听
	 */
	public void setYesButton(String label,YesClickListener listener){
		// A null label keeps whatever text the button already has, whether set earlier or taken
		// from the layout.
		if (label!=null) {
			yesbtnStr = label;
		}
		yesClickListener = listener;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mydialog);
		this.setCanceledOnTouchOutside(false);//在外界触摸时不消失
		// Views must be bound before setDefaultValue and setEvents, because both dereference them.
		initView();
		setDefaultValue();
		setEvents();
	}
	
	/**
	 * 监听手机的硬件按键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (noNoBtn) {//取消按钮不显示时，不允许返回事件取消dialog
			switch (event.getAction()) {
			case KeyEvent.ACTION_DOWN:
				switch (event.getKeyCode()) {
				case KeyEvent.KEYCODE_BACK:
					return true;
				}
				break;
			case KeyEvent.ACTION_UP:
				break;
			}
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * 设置点击事件，交给外界设置的监听处理
	 */
	private void setEvents() {
		// Clicks only call the listener and nothing here dismisses the dialog, so a listener that
		// wants it closed must call dismiss itself.
		yes.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (yesClickListener!=null) {
					yesClickListener.onYesClick();
				}
			}
		});

		no.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (noClickListener!=null) {
					noClickListener.onNoClick();
				}
			}
		});
	}
	/**
	 * 设置按钮和文本的显示
	 */
	private void setDefaultValue() {
		if (titleStr!=null) {
			titleTv.setText(titleStr);
		}
		if (messageStr!=null) {
			messageTv.setText(messageStr);
		}
		if (yesbtnStr!=null) {
			yes.setText(yesbtnStr);
		}
		if (nobtnStr!=null&&!nobtnStr.equals("")) {
			no.setText(nobtnStr);
		}else {
			noNoBtn = true;
			no.setVisibility(View.GONE);
		}
	}
	/**
	 * 绑定各控件
	 */
	private void initView() {
		yes = (Button) findViewById(R.id.yes);
		no = (Button) findViewById(R.id.no);
		titleTv = (TextView) findViewById(R.id.title);
		messageTv = (TextView) findViewById(R.id.message);
	}

	/**
	 * 设置消息标题
	 */
	public void setTitleText(String title){
		titleStr = title;
	}
	/**
	 * 设置消息提示文字
	 */
	public void setMessageText(String message){
		messageStr = message;
	}
	
	/**
	 * 取消按钮监听接口
	 */
	public interface NoClickListener{
		public void onNoClick();
	}
	
	/**
	 * 确定按钮监听接口
	 */
	public interface YesClickListener{
		public void onYesClick();
	}

}
