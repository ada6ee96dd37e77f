/*
 * Shows one vehicle's details from the VehicleModel passed in the launching intent under "model".
 * onCreate first looks up the views, reads the permission flags and creates a request queue, then
 * fills every field from the model. Fuel and temperature appear only when their permission bit is
 * set. A missing address is fetched from the server asynchronously and written into the position
 * view when the reply arrives. All clicks go through one onClick: back closes the screen, the map
 * image opens VehicleDetailsMap, and the call button dials the driver after confirmation.
 */
package com.telleto.vehicle.service.vehicle;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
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
import com.telleto.model.AlarmType;
import com.telleto.model.VehicleModel;
import com.telleto.util.StatusBitUtil;
import com.telleto.vehicle.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class VehicleDetails extends Activity implements OnClickListener {
	
	private ImageView backImageView;
	private TextView licenseView;
	private TextView positionView;
	private TextView rateView;
	private TextView warnView;
	private TextView fuelView;
	private TextView temperatureView;
	private TextView timeView;
	private TextView contactsView;
	private VehicleModel vehicle;
	/**
	 * Bit flags read from the "config" preferences; populateData tests them with StatusBitUtil to
	 * decide whether fuel and temperature values are shown.
	 */
	private int permission;
	private ImageView mapImageview ;
	private Button serversUser;
	private RequestQueue requester;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vehicle_details_activity);
		MyApplication.getInstance().addActivity(this);
		
		// initViews must run first, because it loads vehicle, permission and requester, and
		// populateData reads all three without checking them.
		initViews();
		setListeners();
		populateData();
	}

	private void initViews(){
		Intent intent = getIntent();
		vehicle = (VehicleModel) intent.getSerializableExtra("model");
		backImageView = (ImageView) findViewById(R.id.car_back_Imageview);
		licenseView = (TextView) findViewById(R.id.Car_More_Texview);
		timeView = (TextView) findViewById(R.id.Car_More_time);
		rateView = (TextView) findViewById(R.id.Car_More_rate);
		fuelView = (TextView) findViewById(R.id.Car_More_fule);
		temperatureView = (TextView) findViewById(R.id.Car_More_temperature);
		positionView = (TextView) findViewById(R.id.Car_More_pozation);
		warnView = (TextView) findViewById(R.id.Car_More_warn);
		mapImageview = (ImageView) findViewById(R.id.map_imageview);
		contactsView = (TextView) findViewById(R.id.Car_More_contacts);
		serversUser = (Button) findViewById(R.id.serversUser);
		
		SharedPreferences preferences = getSharedPreferences("config", MODE_PRIVATE);
		permission = Integer.parseInt(preferences.getString("permission", ""));
		
		requester = NoHttp.newRequestQueue();
	}
	
	private void populateData(){
		Log.e("查询的信息", vehicle.toString());
		licenseView.setText(vehicle.getLicense());
		
		// GPS time arrives as "yyyy/MM/dd HH:mm:ss" and is shown with dashes in place of the
		// slashes; if parsing fails, date stays null and the raw string is shown unchanged.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = null;
        try {
            date = sdf.parse(vehicle.getGpsTime());
        } catch (ParseException e1) {
            e1.printStackTrace();
        }
        timeView.setText(date == null ? vehicle.getGpsTime() : sdf2.format(date));
		
		rateView.setText(vehicle.getSpeed() + "km/h");
		// Fuel and temperature each depend on their own bit; when the bit is unset, "--" is shown
		// in place of the value.
		if (StatusBitUtil.isBit1Set(permission)) {
			fuelView.setText(vehicle.getOil() + "L");
		}else {
			fuelView.setText("--");
		}
		if (StatusBitUtil.isBit3Set(permission)) {
			temperatureView.setText(vehicle.getPos_temp1() + "℃ ");
		}else {
			temperatureView.setText("--");
		}
		// The literal text "null" is treated like a real null for both contact and phone, so any
		// of these four cases replaces the line with a green prompt.
		if(vehicle.getContact() == null || vehicle.getTel() == null
				|| vehicle.getContact().equals("null") || vehicle.getTel().equals("null")){
			contactsView.setText("请使用电脑登录平台完善司机资料！");
			contactsView.setTextColor(Color.GREEN);
		}else{
			contactsView.setText(vehicle.getContact() + "   " + vehicle.getTel());
		}
		// An address already on the model is shown directly; otherwise a placeholder is shown
		// while GetLocation is queried with X = longitude, Y = latitude and C = 1.
		if (vehicle.getAddress() != null) {
			positionView.setText(vehicle.getAddress());
		}else{
			positionView.setText("正在读取位置信息...");
			LatLng point = new LatLng(vehicle.getLat(),vehicle.getLng());
			final Request request = NoHttp.createStringRequest("http://" + ServerConfig.serverHost + ":8091/ajaxhandle/GetLocation.ashx", RequestMethod.POST);
			request.add("X", point.longitude);
			request.add("Y", point.latitude);
			request.add("C", 1);
			
			requester.add(1, request, 
				new OnResponseListener<String>() {

				@Override
				public void onStart(int what) {}

				@Override
				public void onSucceed(int what, Response<String> response) {
					if(what == 1) {
						try {
							positionView.setText(response.get());
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

				@Override
				public void onFailed(int what, Response<String> response) {
					// Every failure the queue reports ends here and replaces the placeholder with
					// the timeout text.
					positionView.setText("读取位置超时");
				}

				@Override
				public void onFinish(int what) {}
				
			}
		);
			
		}
		
		int alarm = vehicle.getAlarm();
		Log.e("alarm", alarm + "");
		warnView.setText(AlarmType.describeAlarms(alarm));
		// Only a "无" description turns the text black; any other description keeps the layout's
		// colour.
		if(AlarmType.describeAlarms(alarm).equals("无")){
			warnView.setTextColor(Color.BLACK);
		}
		
		// The map and call listeners are attached here, after the model has been rendered, while
		// setListeners attaches only the back button.
		mapImageview.setOnClickListener(this);
		serversUser.setOnClickListener(this);
	}
	
	private void setListeners(){
		backImageView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.car_back_Imageview:
			finish();
			break;
		// The same VehicleModel is passed under the same "model" key that VehicleDetailsMap reads
		// in initMap.
		case R.id.map_imageview:
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putSerializable("model", vehicle);
			intent.putExtras(bundle);
			intent.setClass(VehicleDetails.this, VehicleDetailsMap.class);
			startActivity(intent);
			break;
		case R.id.serversUser:
			callVehicle();
			break;

		default:
			break;
		}
	}

	/**
	 * Dialling needs a number that is non-null, non-empty and not the literal "null"; otherwise a
	 * toast is shown. On confirmation an ACTION_CALL intent places the call directly, which
	 * Android allows only with the CALL_PHONE permission. The negative button has no listener and
	 * only dismisses the dialog.
	 */
	private void callVehicle() {
		final String tel = vehicle.getTel();
		if(tel != null && !tel.equals("") && !tel.equals("null")){
			new AlertDialog.Builder(VehicleDetails.this).setIcon(R.drawable.ser_war).setTitle("是否联系司机？")
			.setPositiveButton("是", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + tel));   
					startActivity(intent);
				}
			})
			.setNegativeButton("否",null).show();
		}else{
			Toast.makeText(VehicleDetails.this, "无号码！", Toast.LENGTH_LONG).show();
			return;
		}
		
	}
	
}
