/*
 * Shows one page-by-page list of alarm records for the query that AlarmService put into the
 * launching intent. reloadData sets the page number and the isLoadingMore flag, requestAlarms
 * posts the query to the GetAlarms service, and requestCallback parses the JSON reply into
 * alarmList, which the inner adapter reads. A refresh clears the list first, while load-more
 * appends to it. For each row the adapter reformats the alarm time and resolves the coordinates to
 * an address: first from the model, then MapGeoUtil's cache, then AddressCache, and last from a
 * network request whose answer is written back to all three.
 */
package com.telleto.vehicle.service.alarm;

import android.app.Activity;
import android.content.SharedPreferences;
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
import com.telleto.client.MyApplication;
import com.telleto.client.ServerConfig;
import com.telleto.db.AddressCache;
import com.telleto.model.AlaramResultModel;
import com.telleto.model.QryPraModel;
import com.telleto.util.MapGeoUtil;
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
 * 这个类只负责报警数据的展示。
 * 
 */
public class AlarmResult extends Activity {

	private ListView listView;
	private AlarmListAdapter listAdapter;
	private RequestQueue requestQueue;
	/**
	 * Second address lookup keyed by LatLng, checked after MapGeoUtil's cache and written to
	 * whenever the network returns an address.
	 */
	private AddressCache addressCache;// 地址缓存

	private TextView titleView;
	private ImageButton backButton;
	private SharedPreferences prefs;
	/**
	 * Written by reloadData and read by requestCallback when the reply arrives: false makes the
	 * reply replace alarmList, true makes it append.
	 */
	private boolean isLoadingMore;

	private QryPraModel queryModel;
	

	/**
	 * Hold the last parsed reply; they are only used inside onSucceed.
	 */
	private JSONObject responseJson;
	private JSONArray alarmArray;
	/**
	 * Sole data source of AlarmListAdapter; it is changed only in onSucceed, and each change is
	 * followed by notifyDataSetChanged or a new adapter.
	 */
	private List<AlaramResultModel> alarmList = new ArrayList<AlaramResultModel>();
	/**
	 * One-based page number sent as indxPg; it is reset to 1 on refresh and incremented before
	 * each load-more.
	 */
	private int pageIndex = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.alarm_list_title);
		MyApplication.getInstance().addActivity(this);

		// initViews must run before initData, because initData writes the title into titleView.
		initViews();
		initData();
		// The queue has to exist before the first delayed reloadData below fires.
		requestQueue = NoHttp.newRequestQueue();
		listView = (ListView) findViewById(R.id.image_list);
		listAdapter = new AlarmListAdapter();
		listView.getListView().setAdapter(listAdapter);

		// Both pull gestures wait 500 ms on a Handler created on the UI thread, so reloadData and
		// the list changes it triggers run on that thread.
		listView.setLoadDataListener(new PullToRefreshLayout.LoadDataListener() {

			@Override
			public void onRefresh() {
				// 刷新数据操作。
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						reloadData(true);
					}
				}, 500);
			}

			@Override
			public void onLoadMore() {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						reloadData(false);
					}
				}, 500);
			}
		});
		// 开始刷新数据。
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				reloadData(true);
			}
		}, 500);

	}

	/**
	 * A refresh returns to page 1 in replace mode; load-more moves to the next page in append
	 * mode. The flag must be set before the request is queued, because the callback reads it
	 * later.
	 */
	private void reloadData(boolean isRefresh) {

		if (isRefresh) {
			isLoadingMore = false;
			pageIndex = 1;
		} else {
			pageIndex++;
			isLoadingMore = true;
		}

		requestAlarms(pageIndex);
		// The loading indicator is closed right after the request is queued, not when the reply
		// arrives; requestCallback fills the list later.
		listView.finishLoading(isRefresh, true);
	}

	private void initViews() {
		titleView = (TextView) findViewById(R.id.alarm_title);
		backButton = (ImageButton) findViewById(R.id.backBtn);
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initData() {
		// The title is the alarm type name from AlarmService's alarmType extra.
		titleView.setText(getIntent().getStringExtra("alarmType"));
		addressCache = new AddressCache(this);
	}

	/**
	 * Acts only on what == 1 replies from requestAlarms; the address lookups in getView also use
	 * id 1 but have their own listener.
	 */
	private OnResponseListener<String> requestCallback = new OnResponseListener<String>() {

		@Override
		public void onFailed(int what, Response<String> response) {
			showToast("网络连接异常！");
			// A failure closes the indicator as if it had been a refresh.
			listView.finishLoading(true, true);
		}

		@Override
		public void onStart(int what) {
			Log.e("报警统计开始了吗","ok");
		}

		@Override
		public void onSucceed(int what, Response<String> response) {
			if (what == 1) {
				// On a refresh the old rows are removed and the list is redrawn before parsing, so
				// an empty reply or a JSON error leaves an empty list.
				if (!isLoadingMore) {
					alarmList.clear();
					listAdapter.notifyDataSetChanged();
				}
				try {
					Log.e("报警统计结果",response.get());
					responseJson = new JSONObject(response.get());
					// The expected reply has code 1 and an array of records in obj.lsObj; any
					// other code is ignored without a message.
					if (responseJson.getInt("code") == 1) {
						JSONObject jo=responseJson.getJSONObject("obj");
						alarmArray=jo.getJSONArray("lsObj");
						// An empty page shows a long toast and adds nothing; on a refresh the list
						// stays empty because of the clear above.
						if(alarmArray.length()==0){
							Toast.makeText(AlarmResult.this,"没有数据了",Toast.LENGTH_LONG).show();
						}
						else{
							for (int i = 0; i < alarmArray.length(); i++) {
								JSONObject obj = alarmArray.getJSONObject(i);
								// Every field is read with getString, so a missing key throws
								// JSONException and ends the parse at that record.
								AlaramResultModel model = new AlaramResultModel();
								model.setAsName(obj.getString("asName"));
								model.setCsName(obj.getString("csName"));
								model.setEntDesc(obj.getString("entDesc"));
								model.setEntType(obj.getString("entType"));
								model.setStLat(obj.getString("stLat"));
								model.setStLng(obj.getString("stLng"));
								model.setStTime(obj.getString("stTime"));
								alarmList.add(model);
							}
							// On a refresh a new adapter is attached, which redraws from the top;
							// on load-more the same adapter is notified, so the scroll position
							// stays.
							if (!isLoadingMore) {
								listAdapter=new AlarmListAdapter();
								listView.getListView().setAdapter(listAdapter);
							} else {
								listAdapter.notifyDataSetChanged();
							}
						}
						
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void onFinish(int arg0) {

		}
	};

	/**
	 * 获取报警信息
	 * @param indxPg ，页数
	 */
	private void requestAlarms(int indxPg) {
		
		// 发送Server请求，加载报警数据。
		prefs = this.getSharedPreferences("config", MODE_PRIVATE);
		Request request = NoHttp.createStringRequest("http://www.alarm-server.example:81/vHelpSvr.asmx/GetAlarms",
				RequestMethod.POST);
		queryModel=new QryPraModel();
		// Customer id and role come from the config preferences, with an empty string when absent.
		queryModel.setCsID(prefs.getString("cs_id", ""));
		queryModel.setCsRole(prefs.getString("cs_role", ""));
		queryModel.setIndxPg(indxPg);
		// Page size is fixed at 10 records.
		queryModel.setCntPerPg(10);
		queryModel.setQryType(1);
		// alarmTypeValue is the string form of the int chosen in AlarmService; Integer.parseInt
		// throws NumberFormatException if the extra is missing or not numeric.
		queryModel.setSecType(Integer.parseInt(this.getIntent().getStringExtra("alarmTypeValue")));
		queryModel.setStTime(this.getIntent().getStringExtra("startTime"));
		queryModel.setSpTime(this.getIntent().getStringExtra("endTime"));
		// The whole query model is serialized with fastjson into the single form field sPra.
		request.add("sPra", com.alibaba.fastjson.JSON.toJSONString(queryModel));

		Log.e("获取报警统计数据", "转换之后" + com.alibaba.fastjson.JSON.toJSONString(queryModel));
		// The id 1 is the value onSucceed checks before acting.
		requestQueue.add(1, request, requestCallback);

	}

	/**
	 * 展示出Toast
	 * 
	 * @param msg，Toast的消息内容
	 */
	public void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * getItem returns null and the item id is the position; rows are read directly from alarmList
	 * by position.
	 */
	private class AlarmListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return alarmList.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			final ViewHolder viewHolder;

			// Inflates a row only when there is no recycled view and caches its three TextViews in
			// the tag; recycled rows reuse them.
			if (convertView == null) {
				convertView = View.inflate(AlarmResult.this,
						R.layout.alarm_all_listview, null);
				viewHolder = new ViewHolder();

				viewHolder.timeView = (TextView) convertView
						.findViewById(R.id.alarm_time);
				viewHolder.addressView = (TextView) convertView
						.findViewById(R.id.alarm_position);
				viewHolder.nameView = (TextView) convertView
						.findViewById(R.id.alarm_asname);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// A server time with slashes is shown again with dashes in the same field order; if
			// parsing fails, the raw string is shown unchanged.
			SimpleDateFormat formatterBef = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
			SimpleDateFormat formatterAft = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date timeDate = null;
			try {
				timeDate = formatterBef.parse(alarmList
						.get(position).getStTime());
			} catch (ParseException e) {
				e.printStackTrace();
			}
			viewHolder.nameView.setText(alarmList.get(position).getAsName());
			viewHolder.timeView.setText(timeDate == null ? alarmList.get(position).getStTime() : formatterAft.format(timeDate));
			viewHolder.addressView.setText("正在读取地址...");
			// The tag records which model this address view currently shows; the async callbacks
			// compare it by identity before writing, so a recycled row never gets another record's
			// address.
			viewHolder.addressView.setTag(alarmList.get(position));
			
			// 先判断缓存中是否包含这个经纬度的地址，如果不包含则向服务器端请求，否则直接在本地读取。
			if (alarmList.get(position).getStAddr() == null) {
				final double latitude;
				final double longitude;
				
				// parseDouble throws on null or non-numeric coordinates.
				latitude = Double
						.parseDouble(alarmList.get(position).getStLat());
				longitude = Double
						.parseDouble(alarmList.get(position).getStLng());
				
				final LatLng latLng = new LatLng(latitude, longitude);
				// 先查找缓存，如果有则显示，没有再从服务器请求。
				String cached = MapGeoUtil.getCachedValue(latLng.latitude
						+ "," + latLng.longitude);
				if (cached != null) {
					alarmList.get(position).setStAddr(
							cached);
					viewHolder.addressView.setText(cached);
				} else {
					// 检查地址缓存里面是否存在相应的地址。
					if (addressCache.getAddress(latLng) != null) {
						String addressAlarm = addressCache.getAddress(latLng);
						alarmList.get(position).setStAddr(addressAlarm);
						viewHolder.addressView.setText(addressAlarm);
					} else {
						// The host comes from ServerConfig on port 8091; X carries the longitude
						// and Y the latitude.
						Request addressRequest = NoHttp.createStringRequest(
								"http://" + ServerConfig.serverHost + ":8091/ajaxhandle/GetLocation.ashx",
								RequestMethod.POST);
						addressRequest.add("X", latLng.longitude);
						addressRequest.add("Y", latLng.latitude);
						// C is a random integer from 0 to 9, from (int)(Math.random() * 10).
						addressRequest.add("C", (int) (Math.random() * 10));
						// Final copies let the anonymous listener reach this row's holder and
						// model after getView returns.
						final ViewHolder itemHolder = viewHolder;
						final AlaramResultModel item = alarmList.get(position);
						AlarmResult.this.requestQueue.add(1, addressRequest,
								new OnResponseListener<String>() {
					
							@Override
							public void onFailed(int arg0, Response<String> arg1) {
								// The timeout text is written only if the row still shows the same
								// record.
								if (itemHolder.addressView.getTag() == item)
									itemHolder.addressView.setText("读取位置超时");
							}
					
							@Override
							public void onStart(int arg0) {

							}
					
							@Override
							public void onFinish(int arg0) {
		
							}
					
							@Override
							public void onSucceed(int what,Response<String> response) {
								if (what == 1) {
									try {
										// The raw response body is taken as the address and stored
										// in both caches and the model, so any later row with the
										// same coordinates skips the request.
										addressCache.saveAddress(latLng, response.get());
									MapGeoUtil.cacheValue(latLng.latitude
											+ "," + latLng.longitude,
											response.get());
									item.setStAddr(response.get());
									if (itemHolder.addressView.getTag() == item)
										itemHolder.addressView.setText(response.get());
								} catch (Exception e) {
									e.printStackTrace();
								}
								}
							}
						});
					}
				}
			} else {
				viewHolder.addressView.setText(alarmList.get(position).getStAddr());
			}
			return convertView;
		}

		/**
		 * Holds the row's three TextViews so getView avoids repeated findViewById calls.
		 */
		private class ViewHolder {
			TextView timeView;
			TextView addressView;
			TextView nameView;
		}
	}

}
