/*
 * Shows a two-button AlertDialog through the fragment manager. showConfirm stores the title,
 * message and both click listeners in fields, then calls show. onCreateDialog later builds the
 * dialog from those fields, with the buttons 更新 and 取消. The fields exist only in this instance, so
 * a bare show would build a dialog with no title, message or listeners.
 */
package com.telleto.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;

public class ButtonDialogFragment extends DialogFragment{

	private String title;
	private String message;
	private DialogInterface.OnClickListener positiveListener;
	private DialogInterface.OnClickListener negativeListener;

	/**
	 * Kept empty because the framework recreates fragments through a public no-argument
	 * constructor.
	 */
	public ButtonDialogFragment(){
	}
	
	public void showConfirm(
		String title,
		String message,
		DialogInterface.OnClickListener positiveListener,
		DialogInterface.OnClickListener negativeListener,
		FragmentManager fragmentManager
	) {
		this.title=title;
		this.message=message;
		this.positiveListener=positiveListener;
		this.negativeListener=negativeListener;
		
		this.show(fragmentManager,"ButtonDialogFragment");
	}
	
	/**
	 * 重建时（旋转、进程恢复）调用方的文字和监听器已不在：不显示空对话框，由调用方重新询问。
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			setShowsDialog(false);
			dismiss();
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState){
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder
		.setTitle(title)
		.setMessage(message)
		.setPositiveButton("更新",positiveListener)
		.setNegativeButton("取消",negativeListener);
		
		return builder.create();
	}
}
