/*
 * Background service that connects the shared SocketClient from MyApplication and turns each
 * received frame into a broadcast. onStart stops any running reader and writer. Then, on a new
 * thread, it connects to serverHost or deviceHost depending on ServerConfig.isServer, stores the
 * result with app.setOnline, and on success installs a FrameListener on the reader. Each frame is
 * copied out of the reader's buffer and sent as the "message" extra of a "com.way.message"
 * broadcast. onDestroy cancels notification 2321 and, if connected, closes the socket and stops
 * both threads.
 */
package com.telleto.client;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.util.Log;

public class GetMsgService extends Service {

	private SocketClient client;
	private MyApplication app;
	private boolean connected = false;
	private NotificationManager notificationManager;

	/**
	 * Not bindable; callers start the service and receive frames through broadcasts.
	 */
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.way.backKey");
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		app = (MyApplication) getApplicationContext();
		client = app.getSocketClient();
		app.setNotificationManager(notificationManager);

	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// Clearing both running flags makes checkConnection fail, so the connect below opens a new
		// socket instead of reusing the old one.
		if (client.getReader() != null) {
			client.getReader().setRunning(false);
		}

		if (client.getWriter() != null) {
			client.getWriter().setRunning(false);
		}
		// Connecting runs off the main thread because Socket.connect can block for up to three
		// seconds.
		new Thread(new Runnable() {
			@Override
			public void run() {

				Log.e("Constants.IS_SERVER", "" + ServerConfig.isServer);
				if (ServerConfig.isServer) {
					connected = client.connect(ServerConfig.serverHost, 12997);
				} else {
					connected = client.connect(ServerConfig.deviceHost, 5000);
				}

				app.setOnline(connected);
				System.out.println("client start:" + connected);
				if (connected) {
					SocketReader reader = client.getReader();
					Log.i("service", "service start--");
					reader.setListener(new FrameListener() {
						public void onFrame(byte[] data, int start, int end) {
							// end is inclusive, so start 0 and end 9 copy 10 bytes; copying keeps
							// the broadcast independent of later reads into the reader's shared
							// buffer.
							byte[] result = new byte[end - start + 1];
							for (int i = 0; i < result.length; i++) {
								result[i] = data[start + i];
							}
							Intent intent = new Intent();
							intent.setAction("com.way.message");
							intent.putExtra("message", result);
							sendBroadcast(intent);
						};
					});
				}
			}
		}).start();
	}

	@Override
	public void onDestroy() {

		super.onDestroy();
		notificationManager.cancel(2321);
		if (connected) {
			// The writer is fetched before disconnect; closing the socket makes a read blocked on
			// it fail, which ends the reader loop.
			SocketWriter writer = client.getWriter();
			client.disconnect();
			writer.setRunning(false);
			client.getReader().setRunning(false);
		}

	}

}
