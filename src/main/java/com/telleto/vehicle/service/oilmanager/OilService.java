/*
 * A menu screen with three buttons, each of which opens PublicServer with a different "value"
 * extra ("3", "4" or "5"), plus a back image that finishes the activity. initViews must run before
 * setListeners, because the listeners attach to the views that initViews finds.
 */
package com.telleto.vehicle.service.oilmanager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.telleto.client.MyApplication;
import com.telleto.vehicle.R;
import com.telleto.vehicle.service.pub.PublicServer;

/**
 * 油耗管理
 */
public class OilService extends Activity implements View.OnClickListener {
	private ImageButton backButton;
	private Button refuelingButton;
	private Button oilReductionButton;
	private Button dailyConsumptionButton;

	/**
	 * Reused by the menu clicks; each case builds a new Intent before starting it.
	 */
	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.oil_manager);
		MyApplication.getInstance().addActivity(OilService.this);
		initViews();
		setListeners();
	}

	@Override
	public void onClick(View v) {
		// There is no default branch, so clicks from any other view do nothing.
		switch (v.getId()) {
		case R.id.RefuelingStatistics: // 加油统计
			intent = new Intent(this, PublicServer.class);
			intent.putExtra("value", "3");
			startActivity(intent);
			break;
		case R.id.OilReductionStatistics: // 漏耗统计
			intent = new Intent(this, PublicServer.class);
			intent.putExtra("value", "4");
			startActivity(intent);
			break;
		case R.id.DailyFuelConsumption: // 每日耗油
			intent = new Intent(this, PublicServer.class);
			intent.putExtra("value", "5");
			startActivity(intent);
			break;
		case R.id.FulemanImageview:
			finish();
			break;

		}

	}

	private void initViews() {
		refuelingButton = (Button) findViewById(R.id.RefuelingStatistics);
		oilReductionButton = (Button) findViewById(R.id.OilReductionStatistics);
		dailyConsumptionButton = (Button) findViewById(R.id.DailyFuelConsumption);
		backButton = (ImageButton) findViewById(R.id.FulemanImageview);
	}

	/**
	 * All four views route to onClick, which tells them apart by view id.
	 */
	private void setListeners() {
		refuelingButton.setOnClickListener(this);
		oilReductionButton.setOnClickListener(this);
		dailyConsumptionButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
	}

}
