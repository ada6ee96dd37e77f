/*
 * Shows one alarm record passed in the launching intent as the serializable extra "alarm": name,
 * time, speed, fuel, temperature, event description and a position. onCreate binds the views,
 * creates the address cache and then fills the fields in loadDetails. Fuel and temperature appear
 * only when StatusBitUtil reports the matching bit set in the stored permission value; otherwise
 * they show "--". When the record has no address, the position is looked up in two caches in turn
 * and, if both miss, by a POST to the location host, whose answer is written back into both
 * caches.
 */
package com.telleto.vehicle.service.newsdetail;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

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
import com.telleto.model.AlaramDetailsModel;
import com.telleto.util.MapGeoUtil;
import com.telleto.util.StatusBitUtil;
import com.telleto.vehicle.R;

/**
 * 报警详情界面
 */
public class NewsDetails extends Activity implements View.OnClickListener {

	private AlaramDetailsModel alarm;
	private ImageView backImage;
	private TextView nameText;
	private TextView timeText;
	private TextView speedText;
	private TextView fuelText;
	private TextView temperatureText;
	private TextView positionText;
	private TextView warnText;
	private ImageView mapImage;
	private TextView contactsText;
	/**
	 * Address store looked up by LatLng; onCreate creates it before loadDetails reads it.
	 */
	private AddressCache addressCache;
	/**
	 * Queue for the address POST; initViews builds it, so it exists before loadDetails can add a
	 * request.
	 */
	private RequestQueue requestQueue;
	private FrameLayout contactsLayout;
	private ImageView contactsImage;
	private TextView contactsLabel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.vehicle_details_activity);
		MyApplication.getInstance().addActivity(NewsDetails.this);

		initViews();
		setListeners();
		addressCache = new AddressCache(this);
		loadDetails();
	}

	private void initViews() {
		backImage = (ImageView) findViewById(R.id.car_back_Imageview);
		nameText = (TextView) findViewById(R.id.Car_More_Texview);
		timeText = (TextView) findViewById(R.id.Car_More_time);
		speedText = (TextView) findViewById(R.id.Car_More_rate);
		fuelText = (TextView) findViewById(R.id.Car_More_fule);
		temperatureText = (TextView) findViewById(R.id.Car_More_temperature);
		positionText = (TextView) findViewById(R.id.Car_More_pozation);
		warnText = (TextView) findViewById(R.id.Car_More_warn);
		mapImage = (ImageView) findViewById(R.id.map_imageview);
		contactsText = (TextView)findViewById(R.id.Car_More_contacts);

		// The map image and every contacts widget are hidden, and this screen fills none of them.
		mapImage.setVisibility(View.GONE);
		contactsText.setVisibility(View.GONE);

		contactsLayout = (FrameLayout) findViewById(R.id.layout5);
		contactsLayout.setVisibility(View.GONE);
		contactsImage = (ImageView) findViewById(R.id.contacts_imageView);
		contactsImage.setVisibility(View.GONE);
		contactsLabel = (TextView) findViewById(R.id.contacts_textView);
		contactsLabel.setVisibility(View.GONE);
		requestQueue = NoHttp.newRequestQueue();
	}

	private void setListeners() {
		backImage.setOnClickListener(this);
	}

	//初始化各组件值
	private void loadDetails() {
		SharedPreferences preferences = getSharedPreferences("config", MODE_PRIVATE);
		Intent intent = getIntent();
		// The extra must be present, because the following lines use alarm without a null check.
		alarm = (AlaramDetailsModel) intent.getSerializableExtra("alarm");
		Log.e("报警详情页面获取的数据","数据对象有没有"+alarm.getAsName());
		nameText.setText(alarm.getAsName());
		timeText.setText(alarm.getStTime());
		speedText.setText(alarm.getSpeed()+"km/h");
		// Expects the "config" preferences to hold "permission" as a decimal integer string; the
		// empty-string default makes parseInt throw.
		if (StatusBitUtil.isBit1Set(Integer.parseInt(preferences.getString("permission", "")))) {
			fuelText.setText(alarm.getOil()+"L");
		} else {
			fuelText.setText("--");
		}
		if (StatusBitUtil.isBit3Set(Integer.parseInt(preferences.getString("permission", "")))) {
			temperatureText.setText(alarm.getTemp1() +"℃ ");
		} else {
			temperatureText.setText("--");
		}
		// Both a real null and the literal text "null" count as a missing address and send the
		// flow to the coordinate lookup.
		if(alarm.getStAddr() == null || alarm.getStAddr().equals("null")){
			final LatLng current = new LatLng(alarm.getStLat(),alarm.getStLng());
			// The key joins Double.toString of each coordinate, so 22.5 and 113.9 give
			// "22.5,113.9"; the same key later stores the server answer.
			final String key = current.latitude + "," + current.longitude;
			String valueCache = MapGeoUtil.getCachedValue(key);
			if (valueCache != null) positionText.setText(valueCache);
			else if (addressCache.getAddress(current) != null) {
				String cachedAddress = addressCache.getAddress(current);
				positionText.setText(cachedAddress);
			} else {
				// The placeholder stays until onSucceed or onFailed replaces it; the request sends
				// longitude as X and latitude as Y.
				positionText.setText("正在读取位置...");
				Request request = NoHttp.createStringRequest("http://" + ServerConfig.locationHost + ":8091/ajaxhandle/GetLocation.ashx", RequestMethod.POST);
				request.add("X", current.longitude);
				request.add("Y", current.latitude);
				request.add("C", 1);
				requestQueue.add(1, request, new OnResponseListener<String>() {
					@Override
					public void onFailed(int what, Response<String> response) {
						positionText.setText("读取位置超时");
					}
					@Override
					public void onSucceed(int what, Response<String> response) {
						// what is the id 1 passed to requestQueue.add above.
						if (what == 1) {
							try {
								// The response body goes into both caches before it is displayed,
								// so opening the screen again for the same coordinates skips the
								// request.
								addressCache.saveAddress(current, response.get());
								MapGeoUtil.cacheValue(key,response.get());
								positionText.setText(response.get());
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
					@Override
					public void onStart(int what) {
					}
					@Override
					public void onFinish(int what) {
					}
				});
			}
		} else{
			positionText.setText(alarm.getStAddr());
		}

		warnText.setText(alarm.getEntDesc());

	}



	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.car_back_Imageview:
			finish();
			break;

		default:
			break;
		}

	}



}
