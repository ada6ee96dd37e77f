/*
 * Collects an over-speed search (one vehicle plus a start and end time) and hands it to
 * OverSpeedResult. On creation it fills the time fields with a window from seven days ago to now,
 * then posts the stored account values from the "config" preferences to fetch the user's vehicles.
 * responseCallback turns that reply into vehicleList and shows the first licence in the vehicle
 * field. Tapping the vehicle field opens QueryCar with the list, and onActivityResult stores the
 * pick in selectedVehicle. The search button checks the fields and launches the result screen,
 * falling back to the first vehicle when none was picked.
 */
package com.telleto.vehicle.service.alarm;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TimePicker;
import android.widget.Toast;

import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.RequestQueue;
import com.yanzhenjie.nohttp.rest.Response;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.telleto.client.MyApplication;
import com.telleto.model.VehicleModel;
import com.telleto.vehicle.R;
import com.telleto.vehicle.service.pub.QueryCar;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OverSpeedActivity extends Activity implements View.OnClickListener {

	private EditText carNameInput, startTimeInput, endTimeInput;
	private Button searchButton;
	private ImageButton returnButton;
	/**
	 * Passed as the request "what" code so onSucceed handles only the vehicle-list reply; being
	 * static, it is shared by every instance.
	 */
	private static int requestType = 1;
	private Intent queryIntent;
	private RequestQueue requestQueue;
	private SharedPreferences prefs;
	private String permission;
	/**
	 * Filled only by responseCallback; it is both the list handed to QueryCar and the fallback
	 * source in startResultActivity, so it stays empty until the first reply arrives.
	 */
	private List<VehicleModel> vehicleList = new ArrayList<VehicleModel>();                   
	private JSONObject responseJson;
	private JSONArray vehicleArray;
	/**
	 * Set by onActivityResult when the user picks in QueryCar; null means no pick yet, and
	 * startResultActivity then takes the first vehicle.
	 */
	private VehicleModel selectedVehicle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.over_speed_search);
		MyApplication.getInstance().addActivity(this);
		// initViews must run before loadLastGpsInfo because it creates requestQueue, which that
		// method uses.
		initViews();
		loadLastGpsInfo();
		setListeners();
	}

	private void setListeners() {
		carNameInput.setOnClickListener(this);
		startTimeInput.setOnClickListener(this);
		endTimeInput.setOnClickListener(this);
		returnButton.setOnClickListener(this);
		searchButton.setOnClickListener(this);
	}

	/**
	 * 初始化视图时间的显示格式
	 */
	private void initViews() {
		carNameInput = (EditText) findViewById(R.id.overSpeed_carName);
		startTimeInput = (EditText) findViewById(R.id.overSpeed_startTime);
		endTimeInput = (EditText) findViewById(R.id.overSpeed_endTime);
		searchButton = (Button) findViewById(R.id.overSpeed_search);
		returnButton = (ImageButton) findViewById(R.id.overSpeed_return);
		// The queue is created here, before any request is added to it.
		requestQueue = NoHttp.newRequestQueue();
		Date date = new Date(); // 获取系统时间
		Calendar c = new GregorianCalendar();
		c.setTime(date);
		// Example: if it is now day D at 14:30, the start field gets D minus 7 days at 14:30, so
		// the default window is the last seven days up to this minute.
		c.add(Calendar.DATE, -7); // 减7天
		Date start = c.getTime();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd  HH:mm");
		startTimeInput.setText(formatter.format(start));
		endTimeInput.setText(formatter.format(date));
		prefs = getSharedPreferences("config", MODE_PRIVATE);
		permission = prefs.getString("permission", "");

	}

	@Override
	public void onClick(View v) {
		// Dispatches on the id of the tapped view; all five views were registered with this
		// listener in setListeners.
		switch (v.getId()) {
		// 查询车辆
		case R.id.overSpeed_carName:
			queryIntent = new Intent();
			queryIntent.setClass(OverSpeedActivity.this, QueryCar.class);
			// The cast relies on the list and VehicleModel being Serializable; QueryCar answers
			// with result code 1001, which onActivityResult checks together with request code
			// 1000.
			queryIntent.putExtra("carList", (Serializable) vehicleList);
			startActivityForResult(queryIntent, 1000);
			break;
		// 开始日期
		case R.id.overSpeed_startTime:
			showStartTimePicker();
			break;
		// 结束日期
		case R.id.overSpeed_endTime:
			showEndTimePicker();
			break;
		// 返回按钮
		case R.id.overSpeed_return:
			finish();
			break;
		// 开始查询
		case R.id.overSpeed_search:	
			// Checks run in field order and stop at the first empty field, so only one message is
			// shown per tap.
			if (carNameInput.getText().toString().equals("")) {
				Toast.makeText(this, R.string.msg_find_car_not_null, Toast.LENGTH_LONG).show();
			} else if (startTimeInput.getText().toString().equals("")) {
				Toast.makeText(this, R.string.msg_start_time_not_null, Toast.LENGTH_LONG).show();
			} else if (endTimeInput.getText().toString().equals("")) {
				Toast.makeText(this, R.string.msg_end_time_not_null, Toast.LENGTH_LONG).show();
			} else {
				// Both times are parsed only to compare them; the texts themselves are passed on
				// unchanged to the result screen.
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				try {
					long endTime = dateFormat.parse(endTimeInput.getText()
							.toString()).getTime();
					long startTime = dateFormat.parse(
							startTimeInput.getText().toString()).getTime();
					// Equal times pass; only an end strictly before the start blocks the search,
					// and the break leaves the switch without launching.
					if (endTime < startTime) {
						Toast.makeText(this, R.string.msg_start_time_too_large, Toast.LENGTH_LONG)
								.show();
						break;
					}
				} catch (ParseException e) {
					// If either text does not parse, the trace is printed and the search still
					// goes ahead without the order check.
					e.printStackTrace();
				}
				// 开始查询
				startResultActivity();
				break;
			}
		}
	}

	/**
	 *开始查询
	 */
	private void startResultActivity() {
		// With no pick, the first fetched vehicle is used and kept in selectedVehicle, so later
		// searches reuse it until the user picks another.
		if(selectedVehicle==null){
			if (vehicleList.size() == 0) {
				Toast.makeText(this, "没有车辆数据返回", Toast.LENGTH_LONG).show();
				return;
			}
			//默认显示用户第一辆车的报警信息
			selectedVehicle = vehicleList.get(0);
		}
		Intent intent = new Intent();
		Log.e("报警搜索框中默认车辆名称", selectedVehicle.getLicense());
		intent.setClass(this, OverSpeedResult.class);
		intent.putExtra("carName", selectedVehicle.getLicense());
		// gpsID is sent as a string; OverSpeedResult parses it back with Integer.parseInt before
		// each page request.
		intent.putExtra("gpsID", selectedVehicle.getGpsID()+"");
		intent.putExtra("startTime", startTimeInput.getText().toString());
		intent.putExtra("endTime", endTimeInput.getText().toString());
		startActivity(intent);
	}

	private void loadLastGpsInfo() {
		// Reads the stored account values again rather than using the prefs field, and posts them
		// as the four form fields below.
		SharedPreferences sp = getSharedPreferences("config", MODE_PRIVATE);
		String csID = sp.getString("cs_id", "");
		String csRole = sp.getString("cs_role", "");
		String attchid = sp.getString("attchid", "");
		String permission = sp.getString("permission", "");
		String apiUrl = "http://vehicle-service.example:81/vHelpSvr.asmx/GetLastGpsInfoByCSID";
		Request request = NoHttp
				.createStringRequest(apiUrl, RequestMethod.POST);
		request.add("csID", csID);
		request.add("csRole", csRole);
		request.add("attchId", attchid);
		request.add("permission", permission);
		Log.e("url", request.getCacheKey());
		// The reply arrives in responseCallback, tagged with requestType as its "what" code.
		requestQueue.add(requestType, request, responseCallback);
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
			// Any failure shows the same message and leaves vehicleList empty, so a later search
			// stops in startResultActivity.
			Toast.makeText(OverSpeedActivity.this, "请求超时", Toast.LENGTH_LONG).show();
		}

		@Override
		public void onSucceed(int what, Response<String> response) {
			if (what == requestType) {
				try {
					responseJson = new JSONObject(response.get());
					int code = responseJson.getInt("code");
					// code 1 carries the vehicle array in "obj", code 0 means no vehicles, and any
					// other code is reported as an unknown error.
					if (code == 1) {
						vehicleArray = responseJson.getJSONArray("obj");
						// Each element is mapped field by field onto a VehicleModel; a missing key
						// or a wrong type throws JSONException, which ends the loop and keeps the
						// vehicles already added.
						for (int i = 0; i < vehicleArray.length(); i++) {
							// 获取数组中保存的对象
							JSONObject jsonObject = (JSONObject) vehicleArray
									.get(i);
							VehicleModel vehicleModel = new VehicleModel();
							vehicleModel.setGpsID(jsonObject.getInt("gpsID"));
							vehicleModel.setGpsTime(jsonObject
									.getString("gpsTime"));
							vehicleModel.setAsName(jsonObject
									.getString("asName"));
							vehicleModel.setLicense(jsonObject
									.getString("license"));
							vehicleModel.setContact(jsonObject
									.getString("contact"));
							vehicleModel.setTel(jsonObject.getString("tel"));
							vehicleModel.setLat(jsonObject.getDouble("lat"));
							vehicleModel.setLng(jsonObject.getDouble("lng"));
							vehicleModel.setDirect(jsonObject.getInt("direct"));
							vehicleModel.setSpeed(jsonObject.getDouble("speed"));
							vehicleModel.setMil(jsonObject.getDouble("mil"));
							vehicleModel.setAlarm(jsonObject.getInt("alarm"));
							vehicleModel.setStatus(jsonObject.getInt("status"));
							vehicleModel.setOil(jsonObject.getInt("oil"));
							vehicleModel
									.setPos_temp1(jsonObject.getInt("pos_temp1"));
							vehicleModel
									.setPos_temp2(jsonObject.getInt("pos_temp2"));
							vehicleModel.setPos_lockerIsOpen(jsonObject
									.getInt("pos_lockerIsOpen"));
							vehicleModel
									.setPos_lockerIsSnap(jsonObject
											.getInt("pos_lockerIsSnap"));
							vehicleModel
									.setPos_lockerIsCom(jsonObject
											.getInt("pos_lockerIsCom"));
							vehicleModel
									.setPos_lockerIsExist(jsonObject
											.getInt("pos_lockerIsExist"));
							vehicleModel
									.setPos_mgtIsOpen(jsonObject
											.getInt("pos_mgtIsOpen"));
							vehicleList.add(vehicleModel);
						}
						// Shows the first vehicle's licence as the default, which matches the
						// fallback in startResultActivity.
						carNameInput.setText(vehicleList.get(0).getLicense());
					} else if (code == 0) {
						Toast.makeText(OverSpeedActivity.this, "没有车辆数据返回",
								Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(OverSpeedActivity.this, "未知错误",
								Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a QueryCar return with result code 1001 counts; backing out of QueryCar keeps the
		// earlier choice.
		if (requestCode == 1000 && resultCode == 1001) {
			selectedVehicle = (VehicleModel) data
					.getSerializableExtra("result");
			carNameInput.setText(selectedVehicle.getLicense());
		}
	}

	private void showEndTimePicker() {
		AlertDialog.Builder ad = new AlertDialog.Builder(this);
		View contentView = View.inflate(this, R.layout.data_time_dialog, null);
		final DatePicker datePicker = (DatePicker) contentView
				.findViewById(R.id.date_picker);
		final TimePicker timePicker = (TimePicker) contentView
				.findViewById(R.id.time_picker);
		ad.setView(contentView);
		// The end dialog always opens at the current time, not at the text already in the field.
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		datePicker.init(calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH), null);
		timePicker.setIs24HourView(true);
		timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
		ad.setPositiveButton(R.string.button_confirm,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						int year = datePicker.getYear();
						// DatePicker months are zero-based, so index 0 becomes 1, and "%02d"
						// prints it as "01".
						int month = datePicker.getMonth() + 1;
						int day = datePicker.getDayOfMonth();
						int currentHour = timePicker.getCurrentHour();
						int currentMinute = timePicker.getCurrentMinute();
						StringBuffer sb = new StringBuffer();
						sb.append(String.format("%d-%02d-%02d", year, month,
								day));
						// Two spaces separate date and time, the same layout as the default text
						// written by initViews.
						sb.append("  ").append(currentHour).append(":")
								.append(currentMinute);
						endTimeInput.setText(sb);
						// cancel dismisses the dialog once the field is set; there is no negative
						// button, so closing the dialog any other way leaves the field unchanged.
						dialog.cancel();
					}
				}).show();
	}

	private void showStartTimePicker() {
		AlertDialog.Builder ad = new AlertDialog.Builder(this);
		View contentView = View.inflate(this, R.layout.data_time_dialog, null);
		final DatePicker datePicker = (DatePicker) contentView
				.findViewById(R.id.date_picker);
		final TimePicker timePicker = (TimePicker) contentView
				.findViewById(R.id.time_picker);
		ad.setView(contentView);
		Calendar calendar = Calendar.getInstance();
		Date date = new Date();
		calendar.setTime(date);
		// Opens seven days back to match the default start text from initViews; like the end
		// dialog, it ignores what the field currently holds.
		calendar.add(Calendar.DAY_OF_YEAR, -7);
		datePicker.init(calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH), null);
		timePicker.setIs24HourView(true);
		timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
		ad.setPositiveButton(R.string.button_confirm,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						int year = datePicker.getYear();
						int month = datePicker.getMonth() + 1;
						int day = datePicker.getDayOfMonth();
						int currentHour = timePicker.getCurrentHour();
						int currentMinute = timePicker.getCurrentMinute();
						StringBuffer sb = new StringBuffer();
						sb.append(String.format("%d-%02d-%02d", year, month,
								day));
						sb.append("  ").append(currentHour).append(":")
								.append(currentMinute);
						// The result is built the same way as in the end dialog; only the target
						// field and the initial time differ.
						startTimeInput.setText(sb);
						dialog.cancel();
					}
				}).show();
	}

}
