/*
 * Shows one device's stored temperature readings for a time range as a list. onCreate binds the
 * views and reads the range, device and title from the intent. It then posts one request to
 * GetWTemp, sending the device's container ID and the range as JSON in the sPra field.
 * responseCallback handles the reply: it turns each element of the obj array into a WlTemp, adds
 * it to tempList and sets a new TempHistoryAdapter over that list.
 */
package com.telleto.vehicle.admin;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.RequestQueue;
import com.yanzhenjie.nohttp.rest.Response;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.alibaba.fastjson.JSON;
import com.telleto.model.QryPraModel;
import com.telleto.model.TgpsInfo;
import com.telleto.model.WlTemp;
import com.telleto.util.DialogToastUtil;
import com.telleto.vehicle.R;
import com.telleto.vehicle.adapter.TempHistoryAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UploadHistoryActivity extends Activity {

	private ImageButton 					 backButton;
	private TextView 						 titleView;
	private ListView 						 historyListView;

	private TgpsInfo						 tgpsInfo;
	private String							 startTime;
	private String							 endTime;
	
	/**
	 * The activity has one queue, and every request here uses request code 1, which is the only
	 * code onSucceed handles.
	 */
	private RequestQueue 						 requestExecutor = NoHttp.newRequestQueue();
	private JSONObject 						 responseJson;
	private JSONArray							 tempArray;
	private TempHistoryAdapter				 tempAdapter;
	private List<WlTemp> 					 tempList = new ArrayList<WlTemp>();
	public  OnResponseListener<String> responseCallback = new OnResponseListener<String>() {
		@Override
		public void onStart(int requestCode) {
		}

		@Override
		public void onFailed(int requestCode, Response<String> response) {
			// A failed request only shows a toast, and the list stays as it was.
			DialogToastUtil.showToast(getApplicationContext(),"网络连接超时！", 150);
		}

		@Override
		public void onSucceed(int requestCode, Response<String> response) {
			try {
				Log.e("服务器响应结果", response.get());
				String result = response.get();
				switch (requestCode) {
				case 1:
					UploadHistoryActivity.this.responseJson = new JSONObject(result);
					// Only code 1 counts as success; any other code ends handling without a
					// message.
					if (UploadHistoryActivity.this.responseJson.getInt("code") == 1) {
						UploadHistoryActivity.this.tempArray = UploadHistoryActivity.this.responseJson.getJSONArray("obj");
						// An empty obj array shows a toast built from the intent's startTime and
						// endTime strings, and no adapter is set.
						if (UploadHistoryActivity.this.tempArray == null || UploadHistoryActivity.this.tempArray.length() == 0) {
							DialogToastUtil.showToast(UploadHistoryActivity.this, "从" + startTime + "到" + endTime + "内没有数据！", 110);
						} else {
							for (int i = 0; i < UploadHistoryActivity.this.tempArray.length(); i++) {
								JSONObject object = (JSONObject) UploadHistoryActivity.this.tempArray.get(i);
								WlTemp temp = new WlTemp();
								temp.setGateID(object.getInt("gateID"));
								temp.setGateName(object.getString("gateName"));
								temp.setMoisVal(object.getInt("moisVal"));
								temp.setTempDevID(object.getInt("tempDevID"));
								temp.setTempID(object.getInt("tempID"));
								temp.setTempTime(object.getString("tempTime"));
								// tempVal is read as a string and then parsed, so "12.5" becomes
								// 12.5f; a non-numeric string throws, which ends the loop before
								// any adapter is set.
								temp.setTempVal(Float.parseFloat(object.getString("tempVal")));
								UploadHistoryActivity.this.tempList.add(temp);
							}
							// Each successful reply sets a new adapter, followed by
							// notifyDataSetChanged on that same adapter.
							UploadHistoryActivity.this.tempAdapter = new TempHistoryAdapter(
									UploadHistoryActivity.this.tempList, UploadHistoryActivity.this);
							UploadHistoryActivity.this.historyListView.setAdapter(UploadHistoryActivity.this.tempAdapter);
							UploadHistoryActivity.this.tempAdapter
									.notifyDataSetChanged();
							Log.e("无线温度数据量", ""+ UploadHistoryActivity.this.tempList.size());
						}
					}
					break;
				default:
					break;
				}
			} catch (Exception e) {
			}
		}

		@Override
		public void onFinish(int requestCode) {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_upload_history);

		this.titleView = ((TextView) findViewById(R.id.tv_title));
		this.backButton = ((ImageButton) findViewById(R.id.back_btn));
		this.historyListView = ((ListView) findViewById(R.id.lv_history));

		this.backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UploadHistoryActivity.this.finish();
			}
		});

		// This call must come after the findViewById calls, because it writes the title into
		// titleView. It must also come before requestHistory, which reads startTime, endTime and
		// tgpsInfo.
		loadIntentExtras();
		
		requestHistory();
	}

	private void loadIntentExtras(){
		this.startTime = getIntent().getStringExtra("startTime"); 
		this.endTime = getIntent().getStringExtra("endTime"); 
        // The intent must carry tgpsInfo, because requestHistory calls getContainerID on it.
        this.tgpsInfo = ((TgpsInfo) getIntent().getSerializableExtra("tgpsInfo"));
        this.titleView.setText(getIntent().getStringExtra("title"));
	}
	
	private void requestHistory(){
		QryPraModel model = new QryPraModel();
		model.setStTime(this.startTime);
		model.setSpTime(this.endTime);
		model.setGpsID(this.tgpsInfo.getContainerID());
		Request request = NoHttp.createStringRequest("http://www.vehicle-service.example:81/vHelpSvr.asmx/GetWTemp",RequestMethod.POST);
		// The JSON field names in sPra come from fastjson's serialization of QryPraModel; only the
		// start time, stop time and device ID are set here.
		request.add("sPra" , JSON.toJSONString(model));
		Log.e("历史温度请求数据", JSON.toJSONString(model));
		requestExecutor.add(1, request, responseCallback);
	}
}
