/*
 * Lists transfer records for either one gateway or one device over a time range, 20 per page, with
 * pull to refresh and load more. readIntentArgs picks the mode from the "type" extra. requestTrans
 * then posts to GetTransByGate or GetTransByDev, with the gateway or container ID in ExtraPra.
 * Before each request, loadData sets pageIndex and the loadingMore flag; responseCallback reads
 * that flag to decide whether to clear transList, roll back pageIndex or append. openDetail passes
 * one record, with the same mode and owner, on to UploadDetailActivity.
 */
package com.telleto.vehicle.admin;

import android.app.Activity;
import android.content.Intent;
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
import com.alibaba.fastjson.JSON;
import com.telleto.client.MyApplication;
import com.telleto.model.QryPraModel;
import com.telleto.model.TgpsInfo;
import com.telleto.model.Trans;
import com.telleto.model.WlGate;
import com.telleto.util.DialogToastUtil;
import com.telleto.vehicle.R;
import com.telleto.vehicle.adapter.UploadRecordAdapter;
import com.telleto.widgets.adapterview.ListView;
import com.telleto.widgets.adapterview.core.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadRecordActivity extends Activity {

	private ImageButton 		backButton;
	private TextView 			titleView;
	private ListView 			listView;

	private JSONObject 			responseJson;
	private JSONArray			dataArray;

	private List<Trans>		   transList = new ArrayList<Trans>();
	private UploadRecordAdapter transAdapter;
	
	private WlGate				gate;
	private TgpsInfo			devInfo;
	private String				startTime;
	private String				endTime;
	private String				type;
	private RequestQueue 					requestExecutor;

	/**
	 * True while the pending request is a load more. Only loadData sets it and the callback reads
	 * it, so each reply is matched to whatever loadData set last.
	 */
	private boolean				loadingMore = false;
	/**
	 * The zero-based page number sent as IndxPg. It is reset to 0 on refresh and raised by one for
	 * each load more, and lowered again when that page fails or gets an error reply.
	 */
	private int				    pageIndex;
	
	private OnResponseListener<String> responseCallback = new OnResponseListener<String>() {
		@Override
		public void onStart(int requestCode) {
		}
		@Override
		public void onFailed(int requestCode,Response<String> response) {
			if(loadingMore){
				// With pageIndex 2 failing, this returns it to 1, and the next load more sends 2
				// again.
				pageIndex -= 1;
			}
			DialogToastUtil.showToast(UploadRecordActivity.this,"获取数据失败",110);
		}
		@Override
		public void onSucceed(int requestCode, Response<String> response) {
			try {
				String result = response.get();
				switch (requestCode) {
				case 1:
					Log.e("按设备查询的结果：", result);
					// On refresh, the old rows are dropped and the adapter is notified before the
					// reply is parsed. A refresh whose reply has a code other than 1 therefore
					// leaves the list empty.
					if(!loadingMore){
						transList.clear();	
						if(transAdapter != null){
							transAdapter.notifyDataSetChanged();
						}
					}
					responseJson = new JSONObject(response.get());
					if (responseJson.getInt("code") != 1) {
						if(loadingMore){
							pageIndex -= 1;
						}
						break;
					}
					dataArray = responseJson.getJSONArray("obj");
					// An empty obj array only shows a toast, and transList and the adapter are
					// left as they are.
					if(dataArray.length()<=0){
						DialogToastUtil.showToast(UploadRecordActivity.this,"已经没有更多了",110);
						break;
					}
					for(int i=0;i<dataArray.length();i++){
						JSONObject object = dataArray.getJSONObject(i);
						Trans trans = new Trans();
						trans.setAsName(object.getString("asName"));
						trans.setDataCnt(object.getInt("dataCnt"));
						trans.setGateAddr(object.getString("gateAddr"));
						trans.setGateName(object.getString("gateName"));
						trans.setMaxTemp(object.getDouble("maxTemp"));
						trans.setMaxTime(object.getString("maxTime"));
						trans.setMinTemp(object.getDouble("minTemp"));
						trans.setMinTime(object.getString("minTime"));
						trans.setStTime(object.getString("stTime"));
						trans.setSpTime(object.getString("spTime"));
						trans.setTransTime(object.getString("transTime"));
						transList.add(trans);
					}
					// On refresh, or on a load more before any adapter exists, a new adapter is set
					// over the same transList. Otherwise the existing adapter is only told that the
					// list grew.
					if(!loadingMore || transAdapter == null){
						transAdapter = new UploadRecordAdapter(transList, UploadRecordActivity.this,type);
						listView.getListView().setAdapter(transAdapter);	
					}else{
						transAdapter.notifyDataSetChanged();
					}	
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		@Override
		public void onFinish(int requestCode) {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_upload_record);
		
		MyApplication.getInstance().addActivity(this);
		
		initViews();
		
		bindListeners();
		
		readIntentArgs();
		
		// The first load is a refresh posted on the main thread 500 ms after creation. By then
		// requestExecutor and type are already set, because initViews and readIntentArgs run
		// first.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				loadData(true);
			}
		}, 500);
	}

	private void initViews(){
		this.listView = ((ListView) findViewById(R.id.lv_upload));
		this.titleView = ((TextView) findViewById(R.id.tv_title));
		this.backButton = ((ImageButton) findViewById(R.id.back_btn));
		// The queue is built here so that it exists before the first loadData runs.
		this.requestExecutor =NoHttp.newRequestQueue();		
		
		// Both gestures delay their load by 500 ms through a Handler: refresh restarts at page 0,
		// and load more asks for the next page.
		this.listView.setLoadDataListener(new PullToRefreshLayout.LoadDataListener() {
			@Override
			public void onRefresh() {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						loadData(true);
					}
				}, 500);
			}
			@Override
			public void onLoadMore() {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						loadData(false);
					}
				}, 500);
			}
		});
	}
	private void bindListeners(){
		this.backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UploadRecordActivity.this.finish();
			}
		});
	}
	
	
	
	private void readIntentArgs() {
		this.type = getIntent().getStringExtra("type");
		// The intent must carry type, since equals is called on it. For "gate" the wlGate extra
		// supplies the title, and for "dev" the tgpsInfo extra does; requestTrans only builds a
		// request for these two values.
		if (type.equals("gate")){
		    this.gate = ((WlGate) getIntent().getSerializableExtra("wlGate"));
		    this.titleView.setText(this.gate.getGateName());
		}else if(type.equals("dev")){
			this.devInfo = ((TgpsInfo) getIntent().getSerializableExtra("tgpsInfo"));
			this.titleView.setText(this.devInfo.getAsName());
		}
		this.startTime = getIntent().getStringExtra("startTime");
		this.endTime = getIntent().getStringExtra("endTime");
	}

	private void loadData(boolean isRefresh) {
		if (isRefresh) {
			this.pageIndex = 0;
			this.loadingMore = false;
		} else {
			this.pageIndex += 1;
			this.loadingMore = true;
		}
		// finishLoading is called as soon as the request is queued, not when its reply arrives.
		requestTrans(pageIndex);
		this.listView.finishLoading(isRefresh, true);
	}
	
	private void requestTrans(int pageIndex) {
		QryPraModel model = new QryPraModel();
		// Each page asks for 20 rows, and IndxPg is the zero-based pageIndex passed in by
		// loadData.
		model.setCntPerPg(20);
		model.setIndxPg(pageIndex);
		model.setStTime(this.startTime);
		model.setSpTime(this.endTime);
		Request request = null;
		if(type.equals("gate")){
			// ExtraPra carries the numeric ID as a string, made by concatenating it with an empty
			// string.
			model.setExtraPra("" + this.gate.getGateID());
			request = NoHttp.createStringRequest("http://www.vehicle-service.example:81/vHelpSvr.asmx/GetTransByGate", RequestMethod.POST);
		}else if(type.equals("dev")){
			model.setExtraPra("" + this.devInfo.getContainerID());
			request = NoHttp.createStringRequest("http://www.vehicle-service.example:81/vHelpSvr.asmx/GetTransByDev", RequestMethod.POST);
		}
		request.add("sPra", JSON.toJSONString(model));
		Log.e("按设备获取网关记录的spra", JSON.toJSONString(model));
		this.requestExecutor.add(1, request, this.responseCallback);
	}
	
	/**
	 * 打开历史数据详情
	 */
	public void openDetail(Trans trans) {
		Intent intent = new Intent(UploadRecordActivity.this, UploadDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("trans", trans);
		// type goes in as a plain extra, while the record and its owner go in the bundle; any type
		// other than "gate" sends devInfo.
		intent.putExtra("type", this.type);
		if(type.equals("gate")){
			bundle.putSerializable("wlGate", this.gate);
		}else{
			bundle.putSerializable("tgpsInfo", this.devInfo);
		}
		intent.putExtras(bundle);
		UploadRecordActivity.this.startActivity(intent);
	}
}
