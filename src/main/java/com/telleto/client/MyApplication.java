/*
 * Application object that, on start, keeps itself as the static instance, creates the shared
 * SocketClient and initializes the map SDK and LibInitializer. It also holds the notification
 * manager and online flag set by GetMsgService, plus a list of opened activities. exitApp finishes
 * those activities before ending the process.
 */
package com.telleto.client;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;

import com.app.lib.LibInitializer;
import com.baidu.mapapi.SDKInitializer;

import java.util.LinkedList;
import java.util.List;

/**
 * 全局application父类
 */
public class MyApplication extends Application {

	private int launchCount = 0;
	private int retryCount = 0;

	private static MyApplication instance;

	public static MyApplication getInstance() {
		if (instance == null)
			instance = new MyApplication();
		return instance;
	}

	@Override
	public void onCreate() {

		instance = this;
		// Created once per process and shared through getSocketClient; the host and port actually
		// used are the ones GetMsgService passes to connect.
		client = new SocketClient(ServerConfig.serverHost, 12997);
		SDKInitializer.initialize(getApplicationContext());
		LibInitializer.init(getApplicationContext());
		super.onCreate();
	}

	private NotificationManager notificationManager;

	private boolean online;

	private SocketClient client;

	public SocketClient getSocketClient() {
		return client;
	}

	public void setOnline(boolean online) {
		this.online = online;
	}

	public void setNotificationManager(NotificationManager manager) {
		this.notificationManager = manager;
	}

	public List<Activity> activities = new LinkedList<Activity>(); // 管理打开的Activity

	/**
	 * Both branches add the activity only when it is not yet listed, so each activity appears at
	 * most once.
	 */
	public void addActivity(Activity activity) {
		if (activities != null && activities.size() > 0) {
			if (!activities.contains(activity)) {// 判断集合中是否已经存在该实例，没有则添加
				activities.add(activity);
			}
		} else {
			activities.add(activity);
		}
	}

	public void exitApp() {
		if (activities != null && activities.size() > 0) {
			for (Activity activity : activities) {
				activity.finish();
			}
		}
		// Ends the whole process after each listed activity has been asked to finish.
		System.exit(0);
	}
}
