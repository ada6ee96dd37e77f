/*
 * Shows a paged list of alarm records from a remote service and keeps it refreshed. reload sets or
 * advances pageIndex, restarts the 30-second refreshTask timer and calls requestAlarms, which
 * reads the login id and role from the "config" preferences and posts a page query. The shared
 * responseListener then fills alarms (request code 1) or opens the detail screen (request code 2).
 * NewsAdapter draws alarms and sends the detail request when a row is tapped. Lifecycle and touch
 * callbacks stop or restart the timer, and loadState decides whether onResume reloads.
 */
package com.telleto.vehicle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.RequestQueue;
import com.yanzhenjie.nohttp.rest.Response;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.alibaba.fastjson.JSON;
import com.telleto.client.MyApplication;
import com.telleto.model.AlaramDetailsModel;
import com.telleto.model.AlaramResultModel;
import com.telleto.model.PageResultModel;
import com.telleto.model.QryPraModel;
import com.telleto.vehicle.service.newsdetail.NewsDetails;
import com.telleto.widgets.adapterview.ListView;
import com.telleto.widgets.adapterview.core.PullToRefreshLayout;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsMessageActivity extends Activity {

	private ListView                listView;
	/**
	 * One-based page number sent with each query; reload(false) increments it before the request,
	 * and a failed or empty load-more steps it back so the next pull asks for the same page again.
	 */
	private int                     pageIndex       = 1;
	private RequestQueue requestManager;
	private JSONObject              responseJson;
	private NewsAdapter adapter;
	private JSONArray               alarmArray;
	/**
	 * True while the pending list request is a load-more; onSucceed then appends instead of
	 * clearing alarms, and the failure paths use it to undo the pageIndex increment.
	 */
	private boolean                 loadingMore     = false;
	/**
	 * Time of the last back press, compared against 2000 ms in onKeyDown.
	 */
	private long                    lastBackTime    = 0;
	/**
	 * Backing list read by NewsAdapter by position; cleared on a reset load and appended to on
	 * load-more.
	 */
	private List<AlaramResultModel> alarms          = new ArrayList<AlaramResultModel>();
	private String                  csId;
	private String                  csRole;
	/**
	 * The single Handler that posts refreshTask, so removeCallbacks on it cancels any pending
	 * refresh.
	 */
	private Handler                 handler         = new Handler();
	private int                     refreshInterval = 1000*30;                          //刷新间隔
	private int                     loadState       = 1;                                //1首次加载 2自动刷新 3已打开报警详情
	
	/**
	 * Posts itself again before reloading; reload then cancels and reposts refreshTask, so one
	 * pending instance remains and the cycle repeats every refreshInterval ms.
	 */
	Runnable                        refreshTask     = new Runnable() {
		@Override
		public void run() {
			try {
				handler.postDelayed(this, refreshInterval);
				reload(true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news);
		MyApplication.getInstance().addActivity(this);
		listView = (ListView) findViewById(R.id.image_list);
		// The queue must exist before the first delayed reload runs, since requestAlarms and row
		// clicks both add requests to it.
		requestManager = NoHttp.newRequestQueue();
		adapter = new NewsAdapter();
		listView.getListView().setAdapter(adapter);
		// Pull-down restarts from page 1 and pull-up loads the next page; both run 500 ms later
		// through a new Handler.
		listView.setLoadDataListener(new PullToRefreshLayout.LoadDataListener() {

			@Override
			public void onRefresh() {
				
				new Handler().postDelayed(new Runnable() {
					public void run() {
						reload(true);
					}
				}, 500);

			}

			@Override
			public void onLoadMore() {
				new Handler().postDelayed(new Runnable() {
					public void run() {
						reload(false);
					}
				}, 500);
			}
		});
		// onResume runs before this fires, while loadState is still 1, so the first display makes
		// only this one load; setting loadState to 2 afterwards lets onResume reload on later
		// returns.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				if(loadState==1){
					reload(true);	
					loadState=2;
				}
			}
		}, 500);
	}

	/**
	 * Adds or cancels the pending refreshTask; calling it with false and then true, as reload and
	 * onTouchEvent do, restarts the full 30-second countdown.
	 */
	private void setAutoRefresh(boolean autoRefresh) {
		if (autoRefresh) {
			handler.postDelayed(refreshTask, refreshInterval);
		} else {
			handler.removeCallbacks(refreshTask);
		}
	}

	/**
	 * With reset true, page 3 becomes 1 and the list is replaced; with false, page 3 becomes 4 and
	 * its rows are appended. Either way the timer restarts so the next auto refresh is counted
	 * from this load.
	 */
	public void reload(boolean reset) {
		if (reset) {
			pageIndex = 1;
			loadingMore = false;
		} else {
			pageIndex++;
			loadingMore = true;
		}
		setAutoRefresh(false);
		setAutoRefresh(true);
		requestAlarms(pageIndex);
	}
	/**
	 * 获取报警信息
	 */
	private void requestAlarms(int index) {
		// Credentials are reread on every request, so a login or logout elsewhere applies on the
		// next refresh. An empty cs_id sends nothing and stops the timer, so no further auto
		// refresh happens until reload is called again.
		SharedPreferences config = getSharedPreferences("config", Context.MODE_PRIVATE);
		csId = config.getString("cs_id", "");
		csRole = config.getString("cs_role", "");
		if (csId.equals("")) {
			// not logged in: stop auto refresh
			setAutoRefresh(false);
		} else {
			Request request = NoHttp.createStringRequest("http://alarm.example:81/vHelpSvr.asmx/GetAlarms", RequestMethod.POST);
			// Asks for 10 records per page; the model is serialized to JSON with fastjson and sent
			// as the single form field sPra.
			QryPraModel qry = new QryPraModel();
			qry.setIndxPg(index);
			qry.setCntPerPg(10);
			qry.setCsID(csId);
			qry.setCsRole(csRole);
			qry.setQryType(1);
			Log.e("sPra", JSON.toJSONString(qry));
			request.add("sPra", JSON.toJSONString(qry));
			Log.e("NewMessageActivity", "转换之后"+JSON.toJSONString(qry));
			// Request code 1 routes the response to the list branch of responseListener.
			requestManager.add(1, request, responseListener);
		}
	}

	/**
	 * Shared by list requests (what 1) and detail requests (what 2); the what code picks the
	 * branch.
	 */
	private OnResponseListener<String> responseListener = new OnResponseListener<String>() {

		@Override
		public void onStart(int what) {
		}

		@Override
		public void onFailed(int what, Response<String> response) {
			showToast("网络连接异常！");
			// Only a failed load-more undoes the page increment; a failed reset keeps pageIndex at
			// 1. finishLoading closes the pull indicator in both cases.
			if (what == 1 && loadingMore) {
				pageIndex--;
			}
			listView.finishLoading(true, true);
		}

		@Override
		public void onFinish(int what) {

		}

		@Override
		public void onSucceed(int what, Response<String> response) {
			if (what == 1) {
				try {
					// Cleared before the response is parsed, so on a reset load the backing list
					// is empty even when the code is not 1 or parsing fails.
					if (!loadingMore) {
						alarms.clear();
					}
					responseJson = new JSONObject(response.get());
					Log.e("获得的报警信息列表", response.get());
					// Code 1 carries a page object, 2 means there are no alarm vehicles, and any
					// other value is reported as an unknown error.
					int code = responseJson.getInt("code");
					if (code == 1) {
						JSONObject obj = responseJson.getJSONObject("obj");
						PageResultModel page = new PageResultModel();
						page.setIndexPg(obj.getInt("indxPg"));
						page.setTotPg(obj.getInt("totPg"));
						page.setCntPerPg(obj.getInt("cntPerPg"));
						alarmArray = obj.getJSONArray("lsObj");
						// An empty page during load-more steps pageIndex back, so if page 4 comes
						// back empty it returns to 3 and the next pull asks for 4 again.
						if (alarmArray.length() == 0) {
							if (loadingMore) {
								pageIndex--;
							}
							Toast.makeText(NewsMessageActivity.this, "无更多数据", Toast.LENGTH_LONG).show();
						} else {
							Log.e("得到报警车辆的数量", String.valueOf(alarmArray.length()));
							for (int i = 0; i < alarmArray.length(); i++) {
								
								JSONObject alarmJson = alarmArray.getJSONObject(i);
								AlaramResultModel alarm = new AlaramResultModel();
								alarm.setEntID(alarmJson.getString("entID"));
								alarm.setCsName(alarmJson.getString("csName"));
								alarm.setAsName(alarmJson.getString("asName"));
								alarm.setEntType(alarmJson.getString("entType"));
								alarm.setEntDesc(alarmJson.getString("entDesc"));
								// Server times use slashes and are shown with dashes; if parsing
								// fails, stTime stays unset and the row is still added.
								SimpleDateFormat serverFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
								SimpleDateFormat displayFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
									try {
										String stTime=displayFormat.format(serverFormat.parse(alarmJson.getString("stTime")));
										alarm.setStTime(stTime);
									} catch (ParseException e) {
										e.printStackTrace();
									}
								alarm.setStLng(alarmJson.getString("stLng"));
								alarm.setStLat(alarmJson.getString("stLat"));
								alarm.setStAddr(alarmJson.getString("stAddr"));
								alarms.add(alarm);
							}
						}
						// A reset load binds a new adapter over the refilled list, while load-more
						// only notifies the existing one.
						if (!loadingMore) {
							adapter = new NewsAdapter();
							listView.getListView().setAdapter(adapter);
						} else {
							adapter.notifyDataSetChanged();
						}
					} else if (code == 2) {
						Toast.makeText(NewsMessageActivity.this, "没有报警车辆", Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(NewsMessageActivity.this, "未知错误", Toast.LENGTH_LONG).show();
					}
					// Called on every branch, including the JSON error path, to close the refresh
					// indicator.
					listView.finishLoading(true, true);
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(NewsMessageActivity.this, "数据异常", Toast.LENGTH_LONG).show();
					listView.finishLoading(true, true);
				}
			} else if (what == 2) {
				// 报警详细信息
				Log.e("这里是第二次的了", "报警的详细数据" + response.get());
				try {
					responseJson = new JSONObject(response.get());
					// Only a code 1 detail response opens NewsDetails, passing the model as the
					// Serializable extra "alarm" and the license as a separate string extra; other
					// codes show nothing.
					if (responseJson.getInt("code") == 1) {
						JSONObject obj = responseJson.getJSONObject("obj");
						AlaramDetailsModel alarmDetailsModel = new AlaramDetailsModel();
						alarmDetailsModel.setEntID(obj.getString("entID"));
						alarmDetailsModel.setCsName(obj.getString("csName"));
						alarmDetailsModel.setAsName(obj.getString("asName"));
						alarmDetailsModel.setLicense(obj.getString("license"));
						alarmDetailsModel.setSpeed(obj.getString("speed"));
						alarmDetailsModel.setOil(obj.getString("oil"));
						alarmDetailsModel.setTemp1(obj.getString("temp1"));
						alarmDetailsModel.setTemp2(obj.getString("temp2"));
						alarmDetailsModel.setLockStat(obj.getString("lockStat"));
						alarmDetailsModel.setEntType(obj.getString("entType"));
						alarmDetailsModel.setEntDesc(obj.getString("entDesc"));
						alarmDetailsModel.setStTime(obj.getString("stTime"));
						alarmDetailsModel.setSpTime(obj.getString("spTime"));
						alarmDetailsModel.setStLng(obj.getDouble("stLng"));
						alarmDetailsModel.setStLat(obj.getDouble("stLat"));
						alarmDetailsModel.setStAddr(obj.getString("stAddr"));
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putSerializable("alarm", alarmDetailsModel);

						intent.putExtra("license", alarmDetailsModel.getLicense());
						intent.putExtras(bundle);
						intent.setClass(NewsMessageActivity.this, NewsDetails.class);
						startActivity(intent);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * Reads alarms directly, so it must be notified or replaced whenever alarms changes.
	 */
	private class NewsAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return alarms.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		private class ViewHolder {
			TextView     vehicleName;
			TextView     alarmType;
			TextView     alarmTime;
			LinearLayout alarmLayout;

		}

		/**
		 * Recycled rows reuse the ViewHolder stored in the tag, and the click listener is set
		 * again on each bind so it captures the current position.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			ViewHolder holder;

			if (convertView == null) {
				convertView = View.inflate(NewsMessageActivity.this, R.layout.news_listview_item, null);
				holder = new ViewHolder();
				holder.vehicleName = (TextView) convertView.findViewById(R.id.vehicle_name);
				holder.alarmLayout = (LinearLayout) convertView.findViewById(R.id.alaram_layout);
				holder.alarmType = (TextView) convertView.findViewById(R.id.alaram_type);
				holder.alarmTime = (TextView) convertView.findViewById(R.id.alarm_time);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.vehicleName.setText(alarms.get(position).getAsName());
			holder.alarmType.setText(alarms.get(position).getEntDesc());
			holder.alarmTime.setText(alarms.get(position).getStTime());
			holder.alarmLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Request request = NoHttp.createStringRequest("http://alarm.example:81/vHelpSvr.asmx/getAlarmDt", RequestMethod.POST);
					// entID is parsed from its string form to an int. Setting loadState to 3 makes
					// onResume, after the detail screen closes, skip one reload and restore state
					// 2.
					request.add("entID", Integer.parseInt(alarms.get(position).getEntID()));
					Log.e("获取超速数据", "转换之后" + alarms.get(position).getEntID());
					requestManager.add(2, request, responseListener);
					loadState=3;
					
				}
			});
			return convertView;
		}
	}

	public void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A first press, or one more than 2000 ms after the last, only shows a toast; a second
		// press within 2000 ms finishes the activity and ends the process.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
			if ((System.currentTimeMillis() - this.lastBackTime) > 2000) {
				Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
				this.lastBackTime = System.currentTimeMillis();
			} else {
				finish();
				System.exit(0);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_MOVE:
			setAutoRefresh(false);
			setAutoRefresh(true);
			break;
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void onResume() {
		super.onResume();
		// State 2 reloads on every return; state 3, set by a row tap, skips that reload and resets
		// to 2.
		if(loadState==2)
			reload(true);
		if(loadState==3)
			loadState=2;
	}

	@Override
	protected void onDestroy() {
		// Cancels the pending refresh so no callback runs after destruction.
		setAutoRefresh(false);
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		Log.e("onPause", "onPause");
		// Stops auto refresh while the screen is not in front. onResume restarts it only through
		// reload in state 2, so after returning from details the timer stays stopped until the
		// next reload or touch.
		setAutoRefresh(false);
		super.onPause();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		Log.e("消息查询onStop", "onStop");
		// Also cancels the timer here, for the case where onStop follows without a later onResume.
		setAutoRefresh(false);
		super.onStop();
	}
}
