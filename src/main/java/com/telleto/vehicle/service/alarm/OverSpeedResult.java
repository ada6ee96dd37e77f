/*
 * Shows a paged list of over-speed events for one vehicle and time window passed in by
 * OverSpeedActivity, together with the place where each event started. loadData picks the page,
 * requestSpeedPage posts the query, and responseCallback parses the rows into resultList,
 * replacing it on refresh and appending on load-more. The pageIndex and loadingMore fields are
 * shared by loadData and the callback and decide which of these happens. ResultAdapter draws each
 * row and fills in the address lazily from the in-memory cache, then AddressCache, then a location
 * request on the same queue.
 */
package com.telleto.vehicle.service.alarm;

import android.app.Activity;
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
import com.telleto.model.QryPraModel;
import com.telleto.model.SpeedResultModel;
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

public class OverSpeedResult extends Activity implements View.OnClickListener {
	private ListView listView;
	private ResultAdapter resultAdapter;
	private ImageButton backButton;
	private RequestQueue requestQueue;
	private JSONObject responseJson;
	private JSONArray resultArray;
	private TextView carNameView;
	private QryPraModel queryParams;
	private Request<String> pendingRequest;
	/**
	 * Backing list for ResultAdapter; each row also keeps its resolved address through setStAddr,
	 * so later binds reuse it.
	 */
	private List<SpeedResultModel> resultList = new ArrayList<SpeedResultModel>();
	public ArrayList<Integer> pendingIds = new ArrayList<Integer>();
	private AddressCache addressCache;
	// 记录分页
	private int pageIndex = 1;
	/**
	 * True while a load-more reply is awaited; the callback reads it to choose between appending
	 * to resultList and replacing it.
	 */
	private boolean loadingMore = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.over_speed_information);
		initViews();
		setListeners();
	}

	private void setListeners() {
		backButton.setOnClickListener(this);
		listView.setLoadDataListener(new PullToRefreshLayout.LoadDataListener() {

			@Override
			public void onRefresh() {
				// Each load waits 500 ms on a main-thread Handler before loadData runs.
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
		
		// The first page is requested the same way once the listeners are set, so opening the
		// screen acts as a refresh.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				loadData(true);
			}
		}, 500);
	}

	public void loadData(boolean refresh) {
		// Example: after pages 1 and 2, a load-more asks for page 3, while a pull-to-refresh goes
		// back to page 1 and clears the list when its reply arrives.
		if (refresh) {
			pageIndex = 1;
			loadingMore = false;
		} else {
			pageIndex++;
			loadingMore = true;
		}
		requestSpeedPage(pageIndex);
		// The loading indicator is closed right after the request is queued, not when the reply
		// comes back; onFailed closes it again.
		listView.finishLoading(refresh, true);
	}

	private void initViews() {
		listView = (ListView) findViewById(R.id.image_list);
		resultAdapter = new ResultAdapter();
		listView.getListView().setAdapter(resultAdapter);
		backButton = (ImageButton) findViewById(R.id.back_return);
		carNameView = (TextView) findViewById(R.id.OverSpeed_carname);
		carNameView.setText(getIntent().getStringExtra("carName"));
		requestQueue = NoHttp.newRequestQueue();
		addressCache = new AddressCache(this);
	}

	private void requestSpeedPage(int pageIndex) {
		String url = "http://vehicle-service.example:81/vHelpSvr.asmx/getOverSpeed";
		pendingRequest = NoHttp.createStringRequest(url, RequestMethod.POST);
		queryParams = new QryPraModel();
		// Reads the extras set by OverSpeedActivity for every page; gpsID must be an integer
		// string, or parseInt throws.
		queryParams.setGpsID(Integer.parseInt(getIntent().getStringExtra(
				"gpsID")));
		queryParams.setIndxPg(pageIndex);
		// Ten rows per page, and pageIndex selects which ten.
		queryParams.setCntPerPg(10);
		queryParams.setQryType(3);
		queryParams.setStTime(getIntent().getStringExtra("startTime"));
		queryParams.setSpTime(getIntent().getStringExtra("endTime"));
		// The whole query goes as one JSON string in the sPra field, serialized by fastjson from
		// the model.
		pendingRequest.add("sPra", com.alibaba.fastjson.JSON.toJSONString(queryParams));
		Log.e("获取超速数据", "转换之后" + com.alibaba.fastjson.JSON.toJSONString(queryParams));
		// what=2 marks page replies; the address lookups in ResultAdapter share this queue and use
		// what=1.
		requestQueue.add(2, pendingRequest, responseCallback);
	}

	private OnResponseListener<String> responseCallback = new OnResponseListener<String>() {

		@Override
		public void onStart(int what) {
		}

		@Override
		public void onFinish(int what) {

		}

		@Override
		public void onFailed(int what, Response<String> response) {
			showToast("网络连接异常！");
			listView.finishLoading(true, false);
		}

		@Override
		public void onSucceed(int what, Response<String> response) {
			if (what == 2) {
				Log.e("获取超速数据", "服务器返回的结果" + response.get());
				// On a refresh the old rows are dropped before parsing, so a parse error or a code
				// other than 1 leaves the list empty.
				if (!loadingMore) {
					// 先清除集合里的数据，防止刷新重复加载
					resultList.clear();
					resultAdapter.notifyDataSetChanged();
				}
				try {
					JSONObject jsonObj;
					JSONObject json;
					responseJson = new JSONObject(response.get());
					int code = responseJson.getInt("code");
					if (code == 1) {
						jsonObj = responseJson.getJSONObject("obj");
						resultArray = jsonObj.getJSONArray("lsObj");
						// An empty page only shows a message and leaves the list as it is.
						if (resultArray.length() == 0) {
							Toast.makeText(OverSpeedResult.this,
									R.string.msg_no_more, Toast.LENGTH_LONG)
									.show();
						} else {
							// A missing key throws JSONException and stops the loop, keeping the
							// rows added before it.
							for (int i = 0; i < resultArray.length(); i++) {
								json = resultArray.getJSONObject(i);
								SpeedResultModel resultModel = new SpeedResultModel();
								resultModel.setEntID(json.getString("entID"));
								resultModel.setCsName(json.getString("csName"));
								resultModel.setAsName(json.getString("asName"));
								resultModel.setLicense(json.getString("license"));
								resultModel.setSpeed(json.getString("speed"));
								resultModel.setOil(json.getString("oil"));
								resultModel.setTemp1(json.getString("temp1"));
								resultModel.setTemp2(json.getString("temp2"));
								resultModel
										.setLockStat(json.getString("lockStat"));
								resultModel.setEntType(json
										.getString("entType"));
								resultModel
										.setEntDesc(json.getString("entDesc"));
								resultModel.setStTime(json.getString("stTime"));
								resultModel.setSpTime(json.getString("spTime"));
								resultModel.setStLng(json.getDouble("stLng"));
								resultModel.setStLat(json.getDouble("stLat"));
								resultList.add(resultModel);
							}
							// A refresh installs a new adapter over the rebuilt list, while
							// load-more only notifies so that earlier rows stay in place; for
							// example, 10 rows plus a 10-row page 2 gives 20.
							if (!loadingMore) {
								resultAdapter = new ResultAdapter();
								listView.getListView().setAdapter(resultAdapter);
							} else {
								resultAdapter.notifyDataSetChanged();
							}

						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

	};

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back_return) {
			finish();
		}
	}

	private class ResultAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return resultList.size();
		}

		@Override
		public Object getItem(int id) {
			return null;
		}

		@Override
		public long getItemId(int id) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup arg2) {
			ViewHolder holder = null;
			// A recycled row keeps its TextViews in the view tag, so only new rows inflate the
			// layout.
			if (convertView == null) {
				convertView = View.inflate(OverSpeedResult.this,
						R.layout.overspeed_list, null);
				holder = new ViewHolder();
				holder.timeView = (TextView) convertView
						.findViewById(R.id.alarm_time);
				holder.addrView = (TextView) convertView
						.findViewById(R.id.alaram_addr);
				holder.speedView = (TextView) convertView
						.findViewById(R.id.alaram_speed);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Date date = null;
			// Server times use slashes and are redrawn with dashes; if parsing fails, the raw text
			// is shown.
			SimpleDateFormat formatterSrc = new SimpleDateFormat(
					"yyyy/MM/dd HH:mm:ss");
			SimpleDateFormat formatter = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			try {
				date = formatterSrc.parse(resultList.get(position).getStTime());
			} catch (ParseException e) {
				e.printStackTrace();
			}
			holder.timeView.setText(date == null ? resultList.get(position).getStTime() : formatter.format(date));
			holder.speedView.setText(resultList.get(position).getSpeed()
					+ "km/h");
			// Placeholder until an address is known; without it, a recycled row would keep showing
			// the previous row's address.
			holder.addrView.setText("正在读取位置信息...");
			final ViewHolder viewHolder = holder;
			final SpeedResultModel item = resultList.get(position);
			// Tagging the view with its current item lets the async callbacks check that the view
			// still shows that item before writing to it, because rows are recycled while requests
			// are in flight.
			holder.addrView.setTag(item);
			// Lookup order: the address already on the item, then MapGeoUtil's in-memory cache
			// keyed "lat,lng", then AddressCache, then a network request.
			if (resultList.get(position).getStAddr() == null) {
				final LatLng latLng = new LatLng(resultList.get(position)
						.getStLat(), resultList.get(position).getStLng());
				String value = MapGeoUtil.getCachedValue(latLng.latitude + ","
						+ latLng.longitude);
				if (value != null) {
					resultList.get(position).setStAddr(value);
					viewHolder.addrView.setText(value);
				} else {
					if (addressCache.getAddress(latLng) != null) {
						// 本地已有数据
						resultList.get(position).setStAddr(addressCache.getAddress(latLng));
						viewHolder.addrView.setText(resultList.get(position).getStAddr());
					} else {
						// 本地没有数据需要发送网络请求获取

						String url = "http://" + ServerConfig.serverHost + ":8091/ajaxhandle/GetLocation.ashx";
						Request<String> request = NoHttp.createStringRequest(url, RequestMethod.POST);
						// X carries the longitude and Y the latitude.
						request.add("X", latLng.longitude);
						request.add("Y", latLng.latitude);
						request.add("C", 1);
						requestQueue.add(1, request,
								new OnResponseListener<String>() {

									@Override
									public void onStart(int what) {

									}

									@Override
									public void onFinish(int what) {

									}

									@Override
									public void onFailed(int what,
											Response<String> response) {
										// A recycled view that now shows another item is left
										// alone.
										if (viewHolder.addrView.getTag() == item)
											viewHolder.addrView
													.setText("读取位置超时");
									}

									@Override
									public void onSucceed(int what,
											Response<String> response) {
										// On success the text is stored in both caches and on the
										// item, so a later bind of this row skips the lookup even
										// if the view has moved on.
										if (what == 1) {
											try {
												// 保存到本地
												addressCache
														.saveAddress(latLng,
																response.get());
												// 保存到缓存
												MapGeoUtil
														.cacheValue(latLng.latitude
																+ ","
																+ latLng.longitude,
																response.get());
												item.setStAddr(response.get());
												if (viewHolder.addrView.getTag() == item)
													viewHolder.addrView
															.setText(response.get());
											} catch (Exception e) {
												e.printStackTrace();
											}

										}
									}
								});

					}
				}
			} else {
				// The address was already resolved for this item.
				holder.addrView
						.setText(resultList.get(position).getStAddr());
			}
			return convertView;
		}

		private class ViewHolder {
			TextView timeView;
			TextView addrView;
			TextView speedView;
		}
	}

	public void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}
}
