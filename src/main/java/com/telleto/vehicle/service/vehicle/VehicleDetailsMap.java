/*
 * Shows one vehicle on a map and refreshes it every 15 seconds. onCreate reads the VehicleModel
 * from the intent, and startRefreshing then posts a message that makes the handler request the
 * latest GPS record and reschedule itself. Each reply is parsed into gpsInfo. resolveAddress then
 * finds an address (first the in-memory cache, then AddressCache, then the server) and showInfo
 * writes the text panel, while drawCarMarker redraws the single marker and its license label. The
 * zoom field carries the user's zoom level across redraws, and onDestroy cancels the pending
 * refresh.
 */
package com.telleto.vehicle.service.vehicle;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.RequestQueue;
import com.yanzhenjie.nohttp.rest.Response;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMap.OnMapStatusChangeListener;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.TextOptions;
import com.baidu.mapapi.model.LatLng;
import com.telleto.client.MyApplication;
import com.telleto.client.ServerConfig;
import com.telleto.db.AddressCache;
import com.telleto.model.SgpsInfo;
import com.telleto.model.VehicleModel;
import com.telleto.util.DialogToastUtil;
import com.telleto.util.MapGeoUtil;
import com.telleto.util.TimeCheckUtil;
import com.telleto.vehicle.R;

import org.json.JSONException;
import org.json.JSONObject;

public class VehicleDetailsMap extends Activity {

	private static final String TAG = VehicleDetailsMap.class.getSimpleName();

	private MapView mapView;
	private BaiduMap baiduMap;
	private TextView titleView;
	private String license;
	private VehicleModel vehicle = null;
	private RequestQueue requester;
	private ImageView backImageView;
	/**
	 * Latest parsed record; showInfo and drawCarMarker both read it, so they may run only after
	 * onSucceed has filled it.
	 */
	private SgpsInfo gpsInfo;
	private TextView messageView;
	private Message message;
	private JSONObject lastInfoJson;
	private AddressCache addressCache;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vehicle_details_map_activity);
		MyApplication.getInstance().addActivity(this);
		requester = NoHttp.newRequestQueue();
		initMap();
		setBackListener();
		addressCache = new AddressCache(this);
		// initMap must run before startRefreshing, because the first request reads the vehicle's
		// GPS ID. addressCache must also exist before the first reply reaches resolveAddress.
		startRefreshing();
	}

	private void startRefreshing() {
		message = Message.obtain();
		message.what = 1;
		handler.sendMessage(message);
	}

	private void requestLastGps() {
		Request request = NoHttp.createStringRequest("http://gps.example:81/vHelpSvr.asmx/GetLastGpsInfoByGPSID", RequestMethod.POST);
		request.add("GPSID", vehicle.getGpsID());
		Log.e(TAG,"地图定时请求数据："+ "http://gps.example:81/vHelpSvr.asmx/GetLastGpsInfoByGPSID" + "?GPSID=" + vehicle.getGpsID());
		requester.add(1, request, new OnResponseListener<String>() {

			@Override
			public void onStart(int what) {
			}

			@Override
			public void onSucceed(int what, Response<String> response) {
					Log.e(TAG, "地图定时请求结果："+response.get());
					try {
						// Every field is read with a strict getter, so a missing or mistyped key
						// throws JSONException, and the address lookup and the redraw are both
						// skipped for this round.
						lastInfoJson = new JSONObject(response.get());
						JSONObject obj = lastInfoJson.getJSONObject("obj");
						gpsInfo = new SgpsInfo();
						gpsInfo.setAlarm(obj.getInt("alarm"));
						gpsInfo.setAsName(obj.getString("asName"));
						gpsInfo.setContact(obj.getString("contact"));
						gpsInfo.setDirect(obj.getInt("direct"));
						gpsInfo.setLat(obj.getDouble("lat"));
						gpsInfo.setLng(obj.getDouble("lng"));
						gpsInfo.setGpsTime(obj.getString("gpsTime"));
						gpsInfo.setGpsID(obj.getInt("gpsID"));
						gpsInfo.setLicense(obj.getString("license"));
						gpsInfo.setOil(obj.getInt("oil"));
						gpsInfo.setSpeed(obj.getDouble("speed"));
						gpsInfo.setPos_temp1(obj.getInt("pos_temp1"));
						gpsInfo.setMil(obj.getDouble("mil"));
						gpsInfo.setSpSecs(obj.getInt("spSecs"));
						gpsInfo.setTel(obj.getString("tel"));
						// resolveAddress may call showInfo synchronously from a cache, so every
						// gpsInfo field has to be set before this call.
						resolveAddress(gpsInfo.getLat(), gpsInfo.getLng());
						drawCarMarker();
					} catch (JSONException e) {
						e.printStackTrace();
					}
			}

			@Override
			public void onFailed(int what, Response<String> response) {
				DialogToastUtil.showToast(VehicleDetailsMap.this, "网络异常",
						110);
			}

			@Override
			public void onFinish(int what) {
			}

		});
	}

	// Polls the latest position every 15 seconds
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Each what = 1 message fetches once and queues the next message 15000 ms later, so
			// the loop runs until onDestroy removes pending what 1 messages.
			if (msg.what == 1) {
				requestLastGps();
				handler.sendEmptyMessageDelayed(1, 15000L);
			}
		}
	};

	/**
	 * Starts at 16, and the status listener in drawCarMarker updates it to the user's last zoom,
	 * so a refresh recentres the map without resetting the zoom.
	 */
	private float zoom = 16;

	private void initMap() {
		backImageView = (ImageView) findViewById(R.id.back_imageview);
		mapView = (MapView) findViewById(R.id.bmapView);
		baiduMap = mapView.getMap();
		baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
		Intent intent = getIntent();
		vehicle = (VehicleModel) intent.getSerializableExtra("model");

		Log.e("查询的信息", vehicle.toString());
		license = vehicle.getLicense();
		titleView = (TextView) findViewById(R.id.titleView);
		titleView.setText(license);
		messageView = (TextView) findViewById(R.id.tv_message);
	}

	/**
	 * A server reply is saved to both caches before it is shown, so the next poll at the same
	 * coordinates is answered locally. A failed lookup leaves the text panel as it was.
	 */
	public void resolveAddress(double lat, double lng) {
		final LatLng point = new LatLng(lat, lng);

		String address = MapGeoUtil.getCachedValue(lat + "," + lng);
		Log.e(TAG, "address : " + address + ", point : " + point + " , ");
		if (address != null) {
			showInfo(address);
		} else if (addressCache.getAddress(point) != null) {
			showInfo(addressCache.getAddress(point));
		} else {
			Request request = NoHttp.createStringRequest(
					"http://" + ServerConfig.serverHost + ":8091/ajaxhandle/GetLocation.ashx",
					RequestMethod.POST);
			request.add("X", point.longitude);
			request.add("Y", point.latitude);
			// C is a random int from 0 to 9 here, whereas VehicleDetails sends 1.
			request.add("C", (int) (Math.random() * 10));
			requester.add(1, request, new OnResponseListener<String>() {

				@Override
				public void onStart(int what) {
				}

				@Override
				public void onSucceed(int what, Response<String> response) {
					if (what == 1) {
						try {
							addressCache.saveAddress(point ,response.get());
							showInfo(response.get());
							MapGeoUtil.cacheValue(point.latitude + ","
									+ point.longitude, response.get());
							Log.e(TAG,"addressmap size() = "+ MapGeoUtil.cache.size() );
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

				@Override
				public void onFailed(int what, Response<String> response) {
				}

				@Override
				public void onFinish(int what) {
				}

			});
		}
	}

	/**
	 * Builds the panel text in this order: GPS time, fuel only when non-zero, temperature, then
	 * speed when moving or the stopped duration from spSecs when speed is 0, and the address last.
	 */
	private void showInfo(String address) {

		StringBuilder builder = new StringBuilder();
		builder.append(gpsInfo.getGpsTime() + "\r\n");
		if (gpsInfo.getOil() != 0) {
			builder.append("油量：" + gpsInfo.getOil() + "L   ");
		}

		builder.append("温度：" + gpsInfo.getPos_temp1() + "℃");

		if (gpsInfo.getSpeed() != 0) {
			builder.append("\r\n速度：" + gpsInfo.getSpeed() + "km/h");
		} else if (gpsInfo.getSpeed() == 0) {
			builder.append("\r\n");
			builder.append("静止：");
			// Leading units that are zero are omitted, but minutes always follow a non-zero hour.
			// For example, 90061 s gives 1天1时1分1秒, 3725 s gives 1时2分5秒, and 86405 s gives 1天5秒.
			int sp 			= gpsInfo.getSpSecs();
			int day 		= sp / 24 / 3600;
			int hour 		= sp / 3600 % 24;
			int minute 		= sp % 3600 / 60;
			int second 		= sp % 60;
			if (day > 0) {
				builder.append(day + "天");
				if (hour > 0) {
					builder.append(hour + "时");
					builder.append(minute + "分");
				}else if (minute > 0) {
					builder.append(minute + "分");
				}
			}else if (hour > 0) {
				builder.append(hour + "时");
				builder.append(minute + "分");
			}else if (minute > 0) {
				builder.append(minute + "分");
			}
			builder.append(second + "秒");
		}

		builder.append("\r\n" + address);

		messageView.setText(builder.toString());
	}

	public void drawCarMarker() {

		// The marker uses coordinates converted by MapGeoUtil.convertCoord, while resolveAddress
		// and its caches use the unconverted values.
		LatLng point = new LatLng(gpsInfo.getLat(), gpsInfo.getLng());
		point = MapGeoUtil.convertCoord(point);
		Log.e("lat", String.valueOf(point.latitude));

		// Icon priority: any non-zero alarm comes first, then speed 0 gives the waiting icon, then
		// a record within fifteen minutes per TimeCheckUtil gives the running icon, and anything
		// else gives the offline icon.
		Bitmap bitmap = null;
		if (gpsInfo.getAlarm() != 0) {
			bitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.car_warn_m);
		} else {
			if (gpsInfo.getSpeed() == 0) {
				bitmap = BitmapFactory.decodeResource(getResources(),
						R.drawable.car_wait_m);
			} else {
				if (TimeCheckUtil.isWithinFifteenMinutes(gpsInfo.getGpsTime())) {
					bitmap = BitmapFactory.decodeResource(getResources(),
							R.drawable.car_run_m);
				} else {
					bitmap = BitmapFactory.decodeResource(getResources(),
							R.drawable.car_off_m);
				}
			}
		}
		// Clearing first removes the previous marker and label, so each refresh leaves exactly one
		// of each on the map.
		baiduMap.clear();
		BitmapDescriptor icon = BitmapDescriptorFactory.fromBitmap(bitmap);
		OverlayOptions option = new MarkerOptions().position(point).icon(icon);
		MapStatusUpdate statusUpdate = MapStatusUpdateFactory
				.newMapStatus(new MapStatus.Builder().target(point).zoom(zoom)
						.build());
		Marker marker = (Marker) baiduMap.addOverlay(option);
		
		// The rotation is 360 minus the heading; for example, direct 90 gives 270.
		marker.setRotate(360 - gpsInfo.getDirect());

		OverlayOptions label = new TextOptions().bgColor(0xAAFFFF00)
				.fontSize(28).fontColor(0xFFFF00FF)
				.text(gpsInfo.getLicense()).rotate(0).position(point);
		baiduMap.addOverlay(label);
		baiduMap.animateMapStatus(statusUpdate);

		// The listener is registered again on every redraw and only copies the final zoom into the
		// field for the next animateMapStatus.
		baiduMap.setOnMapStatusChangeListener(new OnMapStatusChangeListener() {

			@Override
			public void onMapStatusChangeStart(MapStatus arg0) {
			}

			@Override
			public void onMapStatusChangeFinish(MapStatus status) {
				zoom = status.zoom;
			}

			@Override
			public void onMapStatusChange(MapStatus arg0) {
			}
		});
	}

	@Override
	protected void onPause() {
		mapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mapView.onResume();
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		baiduMap.setMyLocationEnabled(false);
		mapView.onDestroy();
		mapView = null;
		super.onDestroy();
		// Removing the what 1 messages stops the polling loop; without this the handler would keep
		// requesting every 15 seconds after the screen closes.
		handler.removeMessages(1);
	}

	private void setBackListener() {
		backImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v.getId() == R.id.back_imageview) {
					finish();
				}
			}
		});
	}
}
