/*
 * Lists nearby Wi-Fi access points and returns the chosen network's SSID to the caller. onResume
 * registers scanReceiver, turns Wi-Fi on if it is off and starts a scan. When results arrive, the
 * receiver stores them in scanResults and rebuilds the list only if the count changed.
 * returnSelectedWifi sends the SSID back under result code 1001 and finishes. The receiver is
 * registered in onResume and unregistered in onStop, so those two calls must stay paired.
 */
package com.telleto.vehicle.admin;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.telleto.util.DialogToastUtil;
import com.telleto.vehicle.R;
import com.telleto.vehicle.adapter.WifiListAdapter;
import com.telleto.widgets.adapterview.ListView;
import com.telleto.widgets.adapterview.core.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class WifiListActivity extends Activity {

	public WifiManager wifiManager;
	private WifiListAdapter wifiAdapter;
	private ListView wifiListView;
	private List<ScanResult> scanResults = new ArrayList<ScanResult>();// 已找到的wifi热点
	/**
	 * Size of the last shown scan; starting at 0 means the first non-empty scan always rebuilds
	 * the list, while an empty first scan does not.
	 */
	private int lastResultCount = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wifi_list);

		wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);

		findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		wifiListView = (ListView) findViewById(R.id.lv_wifi);
		// Both pull handlers do nothing, so pulling the list does not start a new scan.
		wifiListView.setLoadDataListener(new PullToRefreshLayout.LoadDataListener() {

			@Override
			public void onLoadMore() {
			
			}

			@Override
			public void onRefresh() {
				
			}
		});
	}

	private void refreshWifiList() {
		// A new adapter over the current scanResults is built on every rebuild.
		wifiAdapter = new WifiListAdapter(this, scanResults);
		if (scanResults != null) {
			wifiListView.getListView().setAdapter(wifiAdapter);
			wifiAdapter.notifyDataSetChanged();
		} else {
			DialogToastUtil.showToast(this, "附近没有WIFI", 110);
		}

		// Ends any pull indicator once the list has been rebuilt.
		wifiListView.finishLoading(true, false);
	}
	/*
	 * 返回选中的wifi
	 */
	public void returnSelectedWifi(ScanResult res) {
		String wifiName = res.SSID;
		Intent intent = new Intent();
		intent.putExtra("wifi", wifiName);
		// The caller receives result code 1001 with the SSID in the "wifi" extra.
		setResult(1001, intent);
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		registerScanReceiver();
		// Wi-Fi is enabled first so that the scan started next can produce results.
		if (!wifiManager.isWifiEnabled())
			wifiManager.setWifiEnabled(true);
		wifiManager.startScan();
	}

	// 注册wifi搜索广播
	private void registerScanReceiver() {
		IntentFilter wifiFilter = new IntentFilter();
		// This action string is the value of WifiManager.SCAN_RESULTS_AVAILABLE_ACTION, which
		// onReceive checks again.
		wifiFilter.addAction("android.net.wifi.SCAN_RESULTS");
		registerReceiver(scanReceiver, wifiFilter);
	}

	@Override
	protected void onStop() {
		super.onStop();
		unregisterReceiver(scanReceiver);
	}

	/**
	 * wifi搜索监听
	 */
	private BroadcastReceiver scanReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
				scanResults = wifiManager.getScanResults();
				Log.e("mScanResults.size()===", scanResults.size() + "");
				// Only a change in count triggers a rebuild: two scans that each find 5 networks
				// leave the first list on screen even if the networks differ.
				if (lastResultCount != scanResults.size()) {
					refreshWifiList();
					lastResultCount = scanResults.size();
				}
			}
		}
	};

}
