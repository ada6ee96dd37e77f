/*
 * Shows a paged, pull-to-refresh list of alarm vehicle records. loadAlarms sets pageIndex and
 * loadingMore; requestAlarmPage then posts the query together with the stored cs_id and cs_role.
 * responseCallback reads the page's "lsObj" array into alarmList: on a refresh it replaces the
 * list and installs a new adapter, and on load-more it appends and notifies the existing adapter.
 * WarnsAdapter renders each record, and for a located record with no cached address it asks a
 * location service for one, then caches the reply on the record. loadingMore must be set before
 * the request it describes, because the callback reads it when the reply arrives.
 */
package com.telleto.vehicle.admin;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.RequestQueue;
import com.yanzhenjie.nohttp.rest.Response;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.baidu.mapapi.model.LatLng;
import com.telleto.client.ServerConfig;
import com.telleto.model.AlarmType;
import com.telleto.model.PageResultModel;
import com.telleto.model.QryPraModel;
import com.telleto.model.SSgpsInfoModel;
import com.telleto.vehicle.LoginActivity;
import com.telleto.vehicle.R;
import com.telleto.widgets.adapterview.ListView;
import com.telleto.widgets.adapterview.core.PullToRefreshLayout;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 报警车辆查询活动页
 * 
 */
public class WarnsActivity extends Activity {

	private RequestQueue httpClient;
	private ImageButton backButton;
	private JSONObject responseJson;
	private JSONArray alarmArray;
	private WarnsAdapter adapter;
	private ListView listView;
	/**
	 * Written only by responseCallback and read by WarnsAdapter, which indexes rows straight into
	 * it.
	 */
	private List<SSgpsInfoModel> alarmList = new ArrayList<>();
	/**
	 * One-based page number sent as indxPg; set to 1 on refresh and incremented on each load-more.
	 */
	private int pageIndex = 1;

	
	private Handler handler=new Handler();
	/**
	 * Read in the callback to decide whether to clear alarmList first and whether to install a new
	 * adapter or only notify the current one.
	 */
	private boolean loadingMore = false;//加载更多
	/**
	 * Delay in milliseconds between runs of refreshTask; 1000000 ms is about 16.7 minutes.
	 */
	private int refreshInterval = 1000000;
	
	private OnResponseListener<String> responseCallback = new OnResponseListener<String>() {

		@Override
		public void onStart(int what) {
			
		}

		@Override
		public void onFinish(int what) {
			
			
		}

		@Override
		public void onSucceed(int what, Response<String> response) {
			if (what == 1) {
				
				try {
					// On a refresh the old records are dropped before parsing; on load-more the
					// new page is appended after them.
					if (!loadingMore)
						alarmList.clear();

					responseJson = new JSONObject(response.get());
					Log.e("获得的报警信息列表", response.get());
					// Code 1 carries a page, 2 means there are no alarm vehicles, and anything
					// else is reported as an unknown error.
					int code = responseJson.getInt("code");
					
					//返回列表
					if (code == 1) {
						JSONObject alarmObj = responseJson.getJSONObject("obj");
						PageResultModel pageModel = new PageResultModel();
						pageModel.setIndexPg(alarmObj.getInt("indxPg"));
						pageModel.setTotPg(alarmObj.getInt("totPg"));
						pageModel.setCntPerPg(alarmObj.getInt("cntPerPg"));
						
					
						
						alarmArray = alarmObj.getJSONArray("lsObj");
						
						// An empty page only shows the "no more data" toast; the adapter step
						// below still runs, so a refresh that returns nothing shows an empty list.
						if (alarmArray.length() == 0) {
							Toast.makeText(WarnsActivity.this, "无更多数据", Toast.LENGTH_LONG).show();
						} else {

							Log.e("得到报警车辆的数量", String.valueOf(alarmArray.length()));
							for (int i = 0; i < alarmArray.length(); i++) {
								JSONObject one = alarmArray.getJSONObject(i);
								SSgpsInfoModel sSgpsInfoModel = new SSgpsInfoModel();
								
								sSgpsInfoModel.setCsName(one.getString("csName"));
								sSgpsInfoModel.setAsName(one.getString("asName"));
								sSgpsInfoModel.setAlarm(one.getInt("alarm"));
								sSgpsInfoModel.setSpeed(one.getDouble("speed"));
								sSgpsInfoModel.setLng(one.getDouble("lng"));
								sSgpsInfoModel.setLat(one.getDouble("lat"));
								sSgpsInfoModel.setGpsTime(one.getString("gpsTime"));
								alarmList.add(sSgpsInfoModel);
							}
						}

						// Setting a new adapter restarts the list from the top, which suits a
						// refresh but would lose the scroll position when appending.
						if (!loadingMore) {
							adapter = new WarnsAdapter();
							listView.getListView().setAdapter(adapter);
						} else {
							//添加更多数据后，只更新可视部分
							adapter.notifyDataSetChanged();
						}
					} else if (code == 2) {
						Toast.makeText(WarnsActivity.this, "没有报警车辆", Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(WarnsActivity.this, "未知错误", Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		
		@Override
		public void onFailed(int what, Response<String> response) {
			
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.manager);
		listView = (ListView) findViewById(R.id.image_list);
		httpClient = NoHttp.newRequestQueue();
		adapter = new WarnsAdapter();
		initBackButton();
		// An adapter over the still-empty list is installed up front, so the view has one before
		// the first reply arrives.
		this.listView.getListView().setAdapter(adapter);
		//刷新
		listView.setLoadDataListener(new PullToRefreshLayout.LoadDataListener() {
			
			@Override
			public void onLoadMore() {
				//加载更多
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						loadAlarms(false);
					}
				}, 1000);
			}
			
			@Override
			public void onRefresh() {
				//刷新数据
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						loadAlarms(true);
					}
				}, 1000);
			}
		});

		// The first load runs one second after creation, as a refresh of page 1.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				loadAlarms(true);
			}
		}, 1000);
	}


	/**
	 * true reloads page 1 and replaces the list, false fetches the next page and appends it; after
	 * a refresh, two load-mores request pages 2 and then 3.
	 */
	public void loadAlarms(boolean needRefresh) {
		if (needRefresh) {
			pageIndex = 1;
			loadingMore = false;
		} else {
			pageIndex++;
			loadingMore = true;
		}
		requestAlarmPage(pageIndex);
		// Called right after queuing, not when the reply arrives, so the pull indicator ends
		// before the new rows appear.
		this.listView.finishLoading(needRefresh, false);
	
	}
	/**
	 * Each run schedules the next one refreshInterval ms later before loading, so an exception
	 * from loadAlarms does not end the cycle.
	 */
	Runnable refreshTask = new Runnable() {
		@Override
		public void run() {
			try {
				handler.postDelayed(this, refreshInterval);
				loadAlarms(true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	private void requestAlarmPage(int pageIndex) {
		// Both values come from the "config" preferences; a missing value is sent as an empty
		// string.
		SharedPreferences sharedPreferences = getSharedPreferences("config", MODE_PRIVATE);
		String csID = sharedPreferences.getString("cs_id", "");
		String csRole = sharedPreferences.getString("cs_role", "");
		Request request = NoHttp.createStringRequest("http://www.fleet-svr.example:81/vHelpSvr.asmx/GetOffAndA", RequestMethod.POST);
		QryPraModel model = new QryPraModel();
		model.setIndxPg(pageIndex);
		// Asks for up to 1000 records per page.
		model.setCntPerPg(1000);
		model.setCsID(csID);
		model.setCsRole(csRole);
		//查询报警车辆
		model.setQryType(1);
		
		Log.e("sPra", com.alibaba.fastjson.JSON.toJSONString(model));
		// The whole query model is serialized to JSON with fastjson and sent as the single "sPra"
		// form field.
		request.add("sPra", com.alibaba.fastjson.JSON.toJSONString(model));
		httpClient.add(1, request, responseCallback);
	}


	private class WarnsAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return alarmList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			ViewHolder viewHolder;
			// A row view is inflated and its holder built only when no recycled view is offered; a
			// recycled view reuses the holder stored in its tag.
			if (view == null) {
				view = View.inflate(WarnsActivity.this, R.layout.off_and_alarm_list, null);
				viewHolder = new ViewHolder();
				viewHolder.speedView = (TextView) view.findViewById(R.id.speed_textView);
				viewHolder.gpsTimeView = (TextView) view.findViewById(R.id.gpsTime_textView);
				viewHolder.asNameView = (TextView) view.findViewById(R.id.asName_textView);
				viewHolder.csNameView = (TextView) view.findViewById(R.id.csName_textView);
				viewHolder.positionView = (TextView) view.findViewById(R.id.position_textView);
				viewHolder.alarmTypeView = (TextView) view.findViewById(R.id.alarmType_textView);
				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}
			// Records which item the row now shows, so a late address reply can tell whether the
			// row has since been recycled for another item.
			viewHolder.record = alarmList.get(position);
			viewHolder.csNameView.setText(alarmList.get(position).getCsName());//用户名
			viewHolder.asNameView.setText(alarmList.get(position).getAsName());//车牌
			viewHolder.speedView.setText(alarmList.get(position).getSpeed() + "km/h");//当前速度
			// The GPS time is expected with slashes and is redisplayed with dashes; if parsing
			// fails, the raw string is shown unchanged.
			SimpleDateFormat gpsTimeFormat=  new SimpleDateFormat("yyyy/MM/dd HH:mm:ss"); 
			SimpleDateFormat displayFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");  
	        Date gpsDate = null;
			try {
				gpsDate = gpsTimeFormat.parse(alarmList.get(position).getGpsTime());
			} catch (ParseException e) {
				e.printStackTrace();
			}
			viewHolder.gpsTimeView.setText(gpsDate == null ? alarmList.get(position).getGpsTime() : displayFormat.format(gpsDate));
			String alarmType = AlarmType.describeAlarms(alarmList.get(position).getAlarm());
			// Only the "无" text is switched to black; other alarm types keep whatever colour the
			// view already has.
			if(alarmType.equals("无")){
				viewHolder.alarmTypeView.setTextColor(Color.BLACK);
			}
			viewHolder.alarmTypeView.setText(alarmType);

			viewHolder.positionView.setText("正在读取位置信息...");
			// A cached address is shown directly; a latitude of exactly 0 counts as not located,
			// and only otherwise is a lookup sent.
			if(alarmList.get(position).getPosition() == null){
				if (alarmList.get(position).getLat() == 0) {
					viewHolder.positionView.setText("未定位");
				} else{
					LatLng ll = new LatLng(alarmList.get(position).getLat(), 
							alarmList.get(position).getLng());
					Request request = NoHttp.createStringRequest("http://" + ServerConfig.serverHost + ":8091/ajaxhandle/GetLocation.ashx", RequestMethod.POST);
					request.add("X", ll.longitude);
					request.add("Y", ll.latitude);
					// Sends longitude as X, latitude as Y, and C as a random whole number from 0
					// to 9.
					request.add("C", (int) (Math.random() * 10));
					final ViewHolder holderCopy = viewHolder;
					final SSgpsInfoModel record = viewHolder.record;
					// This request has its own listener, so sharing code 1 on the queue does not
					// route its reply into responseCallback.
					httpClient.add(1, request, new OnResponseListener<String>() {

						@Override
						public void onStart(int what) {

						}

						@Override
						public void onFinish(int what) {

						}

						//获取结果成功
						@Override
						public void onSucceed(int what, Response<String> response) {
							if (what == 1) {
								try {
									// Cached on the record, so later getView calls show the
									// address without asking again, even if this row has moved on.
									record.setPosition(response.get());
									// The text is set only if the holder still shows the same
									// record; a row recycled for another item keeps its own text.
									if (holderCopy.record == record) {
										holderCopy.positionView.setText(response.get());
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}

						//获取结果失败
						@Override
						public void onFailed(int what, Response<String> response) {
							// Nothing is cached on failure, so the next getView for this record
							// sends a new lookup.
							if (holderCopy.record == record) {
								holderCopy.positionView.setText("读取位置超时");
							}
						}

					});	
					
				}	
			}   else {
				viewHolder.positionView.setText(alarmList.get(position).getPosition());
			}
			

			
		
			return view;
		}

		private class ViewHolder {
			TextView csNameView;
			TextView asNameView;
			TextView speedView;
			TextView alarmTypeView;
			TextView gpsTimeView;
			TextView positionView;
			SSgpsInfoModel record;
		}
	}

	/**
	 * 返回桌面
	 */
	@Override
	public void onBackPressed() {
		// Back sends the user to the home screen instead of finishing this activity.
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addCategory(Intent.CATEGORY_HOME);
		startActivity(intent);
	}

	
	/**
	 * 返回按钮
	 */
	public  void initBackButton(){
		backButton = (ImageButton) findViewById(R.id.admin_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The header back button opens the login screen and finishes this one.
				Intent intent = new Intent(WarnsActivity.this,LoginActivity.class);
				startActivity(intent);	
				finish();
			}
		});	
	}

}
