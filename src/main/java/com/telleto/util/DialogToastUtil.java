/*
 * Builds a loading dialog and shows custom toasts one at a time, keeping the last toast in a
 * static field so that each new toast cancels the one before it.
 */
package com.telleto.util;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.telleto.vehicle.R;

public class DialogToastUtil {
	private static Toast toast;

	/**
	 * 得到自定义的progressDialog
	 */
	public static Dialog createLoadingDialog(Context context, String msg) {
		 Dialog  loadingDialog = new Dialog(context, R.style.dialog);
		 loadingDialog.setContentView(R.layout.dialog_layout);
		 WindowManager.LayoutParams params = loadingDialog.getWindow().getAttributes();
		 // Width is 60 percent of ScreenUtil.getScreenWidth, truncated to an int: a width of 1080
		 // gives 648.
		 params.width = (int) (0.6*ScreenUtil.getScreenWidth(context));
	    TextView tvMsg = (TextView)loadingDialog.findViewById(R.id.tvLoad);
	    //设置显示信息
	    if (msg == null|| msg.length() == 0) {
	    	tvMsg.setText(R.string.sending_request);
		}else {
			tvMsg.setText(msg);
		}
		// The dialog is returned without being shown; the caller shows and dismisses it.
		return loadingDialog;
	}
	
	/**
	 * 显示自定义的Toast
	 */
	public static void showToast(Context context, String msg,int position){
		View view = LayoutInflater.from(context).inflate(R.layout.toast_style, null);
		
		TextView tvToastTextContent = (TextView)view.findViewById(R.id.toast);
		tvToastTextContent.setText(msg);
		
		// Cancelling the earlier toast makes quick repeated calls replace the message instead of
		// queueing behind it.
		if (toast !=null) {
			toast.cancel();
		}
		
		toast = new Toast(context);
		// position is the offset in pixels up from the bottom edge.
		toast.setGravity(Gravity.BOTTOM,0, position);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(view);
		toast.show();
	}
	
	
}
