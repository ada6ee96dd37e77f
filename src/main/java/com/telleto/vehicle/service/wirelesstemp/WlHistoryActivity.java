/*
 * Shows a paged history of wireless temperature readings for one container, starting from the
 * title, time window and container ID passed in the intent. A first load, each pull-down refresh
 * and each pull-up load more all go through loadData after a 500 ms delay. loadData moves the
 * startTime/endTime window and sets loadingMore, then requestTemps posts the window to the server.
 * The response listener reads loadingMore to decide between replacing tempList and appending to
 * it, and fills the list adapter.
 */
package com.telleto.vehicle.service.wirelesstemp;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.RequestQueue;
import com.yanzhenjie.nohttp.rest.Response;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.telleto.client.MyApplication;
import com.telleto.model.QryPraModel;
import com.telleto.model.WlTemp;
import com.telleto.util.VehicleDataUtil;
import com.telleto.util.DialogToastUtil;
import com.telleto.vehicle.R;
import com.telleto.vehicle.adapter.TempHistoryAdapter;
import com.telleto.widgets.adapterview.ListView;
import com.telleto.widgets.adapterview.core.PullToRefreshLayout;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WlHistoryActivity extends Activity {
	private TextView titleView;
	private TempHistoryAdapter adapter;
	private ImageButton backButton;
	/**
	 * One queue per activity; every request goes through it with what = 1.
	 */
	private RequestQueue requestQueue = NoHttp.newRequestQueue();
	private ListView listView;
	private JSONArray dataArray;
	private JSONObject responseJson;
	/**
	 * The same list instance is handed to each new adapter, so rows appended here show up after
	 * notifyDataSetChanged.
	 */
	private List<WlTemp> tempList = new ArrayList<WlTemp>();
	private boolean loadingMore = false; //是否加载更多，用于分页加载
	private String startTime;
	private String endTime;
	/**
	 * Kept unchanged after initView so a refresh can reset the window after load more has moved
	 * startTime back.
	 */
	private String initialStartTime = "";
	private String initialEndTime = "";
	private int containerId = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_history);
		MyApplication.getInstance().addActivity(this);
		initView();
	}
	
	private void initView(){
		String title = getIntent().getStringExtra("title");
		startTime = getIntent().getStringExtra("startTime");
		endTime = getIntent().getStringExtra("endTime");
		// Falls back to 0 when the intent carries no containerID.
		containerId = getIntent().getIntExtra("containerID", 0);
		titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText(title);
		initialStartTime = startTime;
		initialEndTime = endTime;
		
		backButton = (ImageButton) findViewById(R.id.back_btn);
		initBackButton();
		
		//延迟500毫秒加载数据
		new Handler().postDelayed(new Runnable(){
			// The delay also means listView, assigned below in this same call, is set before
			// loadData uses it.
			public void run(){
				loadData(true);
			}
		}, 500);

		listView = (ListView) findViewById(R.id.lv_history);
		listView.setLoadDataListener(new PullToRefreshLayout.LoadDataListener() {
			@Override
			public void onRefresh() {
				//延迟500毫秒加载数据
				new Handler().postDelayed(new Runnable(){
					public void run(){
						loadData(true); //下拉刷新!!
					}
				}, 500);
			}
			@Override
			public void onLoadMore() {
				new Handler().postDelayed(new Runnable(){
					public void run(){
						loadData(false); //上拉加载
					}
				}, 500);
			}
		});
	}
	
	private void initBackButton() {
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				WlHistoryActivity.this.finish();
			}
		});
	}
	
	
	/**
	 * 加载数据
	 */
	private void loadData(boolean pullDown){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		
		try {
			if(pullDown) {
				//下拉刷新
				//如果结束时间为今天，结束时间取当前时间，否则为初始的结束时间
				if(VehicleDataUtil.isToday(initialEndTime)){
					// Only when the initial end falls today is the end pushed to the current
					// minute, so a refresh picks up new readings.
					endTime = sdf.format(new Date());
				} else {
					endTime = initialEndTime;
				}
				Log.e("endTime", endTime);
				VehicleDataUtil.chartEndTime = endTime;
				
				// Drops any earlier windows that load more had reached and starts again from the
				// initial range.
				startTime = initialStartTime;
				loadingMore = false;
			} else {
				//上拉加载更多：向前取三个小时的数据
				Calendar cal = Calendar.getInstance();
				
				// The new page ends where the oldest loaded page began, so pages follow each other
				// without gaps, three hours each.
				endTime = startTime;
				// If startTime does not match the pattern, ParseException skips the request and
				// finishLoading.
				cal.setTime(sdf.parse(startTime));
				// Calendar rolls the day, month and year back as needed, so 01:30 becomes 22:30 on
				// the previous day.
				cal.add(Calendar.HOUR_OF_DAY, -3);
				
				int year = cal.get(Calendar.YEAR);
				// Calendar.MONTH counts from 0, hence the +1 when the string is built below.
				int month = cal.get(Calendar.MONTH);
				int day = cal.get(Calendar.DATE);
				int hour = cal.get(Calendar.HOUR_OF_DAY);
				int minute = cal.get(Calendar.MINUTE);
				
				// Rebuilds the sdf pattern by hand with zero padding, e.g. hour 9 and minute 5
				// give "09:05".
				StringBuffer sb = new StringBuffer();
				sb.append(year+"-");
				if(month+1 < 10) sb.append("0");
				sb.append(month+1+"-");
				if(day < 10) sb.append("0");
				sb.append(day+" ");
				if(hour < 10) sb.append("0");
				sb.append(hour+":");
				if(minute < 10) sb.append("0");
				sb.append(minute);
				
				startTime = sb.toString();
				loadingMore = true;
			}
			
			requestTemps(startTime, endTime);
			// Runs as soon as the request is queued, not when the response arrives.
			listView.finishLoading(pullDown, true);
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 请求数据
	 */
	private void requestTemps(String startTime, String endTime){
		QryPraModel qpm = new QryPraModel();
		qpm.setStTime(startTime);
		qpm.setSpTime(endTime);
		qpm.setGpsID(containerId);
		Request request = NoHttp.createStringRequest("http://vehicle-server.example:81/vHelpSvr.asmx/GetWTemp", RequestMethod.POST);
		request.add("sPra", com.alibaba.fastjson.JSON.toJSONString(qpm));
		Log.e("历史温度请求数据", com.alibaba.fastjson.JSON.toJSONString(qpm));
		requestQueue.add(1, request, responseListener);
	}
	
	/**
	 * Callbacks read loadingMore, startTime and endTime as they stand when the response arrives,
	 * not as they were when it was sent.
	 */
	public OnResponseListener<String> responseListener = new OnResponseListener<String>() {
		@Override
		public void onStart(int what) {
		}
		@Override
		public void onSucceed(int what, Response<String> response) {
			try {
				Log.e("服务器响应结果", response.get());
				String strResponse = response.get();
				if(what == 1){
					responseJson = new JSONObject(strResponse);
					// Any other code leaves the list and adapter as they were and shows no
					// message.
					if(responseJson.getInt("code") == 1) {
						// A refresh replaces the rows, while load more keeps them and adds the
						// earlier window after them.
						if(!loadingMore) tempList.clear();
						dataArray = responseJson.getJSONArray("obj");
						// An empty page shows the queried window; the adapter learns of a cleared list.
						if(dataArray == null || dataArray.length() == 0){
							if(adapter != null) adapter.notifyDataSetChanged();
							DialogToastUtil.showToast(WlHistoryActivity.this,
									"从" + startTime + "到" + endTime + "内没有数据！", 110);
							return;
						}
						for(int i = 0; i < dataArray.length(); i++){
							JSONObject item = (JSONObject) dataArray.get(i);
							WlTemp wlTemp = new WlTemp();
							wlTemp.setGateID(item.getInt("gateID"));
							wlTemp.setGateName(item.getString("gateName"));
							wlTemp.setMoisVal(item.getInt("moisVal"));
							wlTemp.setTempDevID(item.getInt("tempDevID"));
							wlTemp.setTempID(item.getInt("tempID"));
							wlTemp.setTempTime(item.getString("tempTime"));
							// tempVal arrives as a string; a non-numeric value throws into the
							// catch below, and rows already added from this page stay in tempList.
							wlTemp.setTempVal(Float.parseFloat(item.getString("tempVal")));
							tempList.add(wlTemp);
						}

						// A refresh, or a first page of more rows, builds a new adapter. Loading more
						// otherwise notifies the existing one.
						if(!loadingMore || adapter == null){
							adapter = new TempHistoryAdapter(tempList, WlHistoryActivity.this);
							listView.getListView().setAdapter(adapter);	
						} else {
							adapter.notifyDataSetChanged();
						}
						
						Log.e("无线温度数据量", tempList.size() + "");				
					}		
				}	
			} catch(Exception e){
				// Reached on a JSON error or a bad number, so the list still redraws whatever rows
				// it holds before the failure message.
				if(adapter != null) adapter.notifyDataSetChanged();
				DialogToastUtil.showToast(WlHistoryActivity.this, "获取数据失败", 110);
			}
		}
		@Override
		public void onFinish(int what) {}
		@Override
		public void onFailed(int what, Response<String> response) {
			// Every failed request gets this same timeout message, whatever caused it.
			DialogToastUtil.showToast(getApplicationContext(), "网络连接超时！", 150);
		}
	};
}
