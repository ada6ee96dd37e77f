/*
 * Base screen that connects subclasses to GetMsgService. Between onStart and onStop it listens for
 * com.way.message broadcasts and hands their byte payload to the abstract onMessage. On creation
 * it reads the phone IMEI and packs it into imeiBytes, which subclasses pass to
 * PacketUtil.buildPacket. On resume it starts the service if a network is up; startNetworkPolling
 * rechecks every 5 seconds, and onStop stops both the service and the polling.
 */
package com.telleto.vehicle.admin;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.telleto.client.GetMsgService;
import com.telleto.client.MyApplication;
import com.telleto.util.DialogToastUtil;

import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 *
 * 网络连接抽象类页面
 *
 */
public abstract class MyActivity extends Activity {

	private Timer pollTimer; // 定时器
	/**
	 * Packed IMEI, 8 bytes, filled in onCreate before any subclass sends a command.
	 */
	public byte[] imeiBytes = new byte[8];
	public String imei = "";
	private MyApplication app;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		app = (MyApplication) getApplication();
		loadDeviceId(); // 获取设备号
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Pairs with the registration in onStart; since the service is also stopped here, messages
		// arrive only while the screen is visible.
		unregisterReceiver(messageReceiver);
		toggleMsgService(false); // 关闭网络连接
		if (pollTimer != null) {
			pollTimer.cancel();
		}
	}

	/**
	 * 广播接收回调信息
	 */
	private BroadcastReceiver messageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any exception thrown by onMessage is swallowed here, so a malformed message is
			// silently dropped.
			try {
				byte[] msgBuf = intent.getByteArrayExtra("message");
				if (msgBuf != null) {
					onMessage(msgBuf);

				}
			} catch (Exception e) {
			}
		}
	};

	public abstract void onMessage(byte[] data);

	@Override
	public void onStart() {
		super.onStart();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.way.message");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			// From Android 13 the export state must be declared; with RECEIVER_NOT_EXPORTED, only
			// this app's broadcasts reach the receiver.
			registerReceiver(messageReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(messageReceiver, filter);
		}
	}

	/***
	 * 获得设备IMEI
	 * 
	 */
	private void loadDeviceId() {
		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		try {
			this.imei = tm.getDeviceId();
		} catch (SecurityException e) {
			e.printStackTrace(); // 新系统不再允许读取IMEI
		}
		// Both a SecurityException and a null result leave imei as a non-null string, which
		// encodeImei needs for toCharArray.
		if (this.imei == null) {
			this.imei = ""; // 无电话功能的设备没有IMEI
		}
		this.imeiBytes = encodeImei(this.imei, this.imeiBytes);
		Log.e("phoneIMEI", imei);
		Log.e("imei", Arrays.toString(this.imeiBytes));
	}

	// 将IMEI的数字两两压缩为一个字节（共8字节），不足16位时末位补0
	byte[] encodeImei(String imei, byte[] imeiBytes) {
		// Nineteen slots mean that a short IMEI reads zeros past its end instead of indexing out
		// of bounds.
		byte[] bytes = new byte[19];
		char[] chars = imei.toCharArray();
		byte len = (byte) imei.length();
		for (byte i = 0; i < len; i++) {
			bytes[i] = (byte) chars[i];
		}
		if (len < 16) {
			// A 15-digit IMEI gets '0' as its 16th digit; each digit pair packs into one byte, for
			// example '3','5' gives (51-48)*16+(53-48) = 0x35.
			bytes[15] = 48;
		}
		for (byte i = 0; i < 8; i++) {
			imeiBytes[i] = (byte) ((bytes[(i * 2)] - 48) * 16 + bytes[(i * 2 + 1)] - 48);
		}
		return imeiBytes;
	}

	/**
	 * 网络轮询
	 */
	public void startNetworkPolling() {
		if (pollTimer != null) {
			pollTimer.cancel();
		}
		pollTimer = new Timer();

		pollTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				if (isNetworkConnected()) {
					toggleMsgService(true); // 打开服务
				} else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							DialogToastUtil.showToast(MyActivity.this,"网络连接失败！",110);
						}
					});
					// Without a network, polling stops after one toast and restarts only on the
					// next startNetworkPolling call.
					if (pollTimer != null) {
						pollTimer.cancel();
					}
				}
			}
		}, 5000, 5000);
	}
	/**
	 * 打开或关闭网络连接服务
	 */
	public void toggleMsgService(boolean status) {
		String serviceName = "com.telleto.client.GetMsgService";
		if (status) {
			// Start and stop are each guarded by a running check, so repeated calls from polling
			// do nothing while the service already runs.
			if (!isServiceRunning(this, serviceName)) {
				startService(new Intent(this, GetMsgService.class));
			}
		} else {
			if (isServiceRunning(this, serviceName)) {
				stopService(new Intent(this, GetMsgService.class));
			}
		}
	}
	/**
	 * 检查网络连接服务是否正在运行
	 */
	private static boolean isServiceRunning(Context context, String serviceName) {
		boolean isRunning = false;
		ActivityManager manager = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> serviceList = manager
				.getRunningServices(30);
		if (!(serviceList.size() > 0)) {
			return false;
		}
		for (int i = 0; i < serviceList.size(); i++) {
			if (serviceList.get(i).service.getClassName().equals(serviceName)) {
				isRunning = true;
				break;
			}
		}
		return isRunning;
	}
	/**
	 * 确认网络连接
	 */
	private boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo[] networks = cm.getAllNetworkInfo();
		if (networks != null) {
			for (int i = 0; i < networks.length; i++) {
				// Any single connected network is enough.
				if (networks[i].getState() == NetworkInfo.State.CONNECTED) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (isNetworkConnected()) {
			// Starts the service if the socket client reports no connection; toggleMsgService then
			// starts it only if it is not already running.
			if (!app.getSocketClient().checkConnection()) {
				startService(new Intent(this, GetMsgService.class));
			}
			toggleMsgService(true); // 打开服务
		} else {
			DialogToastUtil.showToast(this,"网络连接失败！",110);
		}
	}
}
