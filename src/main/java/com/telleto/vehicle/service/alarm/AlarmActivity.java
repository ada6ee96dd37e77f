/*
 * Menu screen for alarm management: one button opens the alarm statistics screen, another opens
 * the overspeed statistics screen, and the back button closes the menu. One click handler serves
 * all three buttons and tells them apart by view id. The screen also hands itself to
 * MyApplication's addActivity when it is created.
 */
package com.telleto.vehicle.service.alarm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.telleto.client.MyApplication;
import com.telleto.vehicle.R;

/**
 * 报警管理: 报警统计和超速统计的菜单
 */
public class AlarmActivity extends Activity implements View.OnClickListener {
	private ImageButton backButton;
	private Button alarmButton;
	private Button overSpeedButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alarm_manager);
		// Passes this screen to the shared application instance before any views are wired.
		MyApplication.getInstance().addActivity(AlarmActivity.this);
		backButton = (ImageButton) findViewById(R.id.AlarmImageview);
		alarmButton = (Button) findViewById(R.id.AlarmStatistics);
		overSpeedButton = (Button) findViewById(R.id.OverSpeedStatistics);
		backButton.setOnClickListener(this);
		alarmButton.setOnClickListener(this);
		overSpeedButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// A click from any other view matches no case and does nothing.
		switch (v.getId()) {
		case R.id.AlarmStatistics: // 报警统计
			// AlarmService is started with startActivity here, so it has to be declared as an
			// activity.
			startActivity(new Intent(this, AlarmService.class));
			break;
		case R.id.OverSpeedStatistics: // 超速统计
			startActivity(new Intent(this, OverSpeedActivity.class));
			break;
		case R.id.AlarmImageview:
			finish();
			break;
		}
	}
}
