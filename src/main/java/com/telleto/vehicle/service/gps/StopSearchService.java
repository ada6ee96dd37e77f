/*
 * Lets the user pick a vehicle, a time range and a stop interval, checks them, and opens
 * StopSearchResult with those values. On create it builds the views, fills in a range from seven
 * days ago to now, and posts the login values saved in the "config" preferences. The reply
 * callback parses the returned vehicles into the vehicles list and shows the selected license.
 * Tapping the car field sends that list to QueryCar, whose answer replaces selectedVehicle. The
 * query button checks the fields in turn and only then starts the result screen.
 */
package com.telleto.vehicle.service.gps;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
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
import android.widget.LinearLayout;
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

public class StopSearchService extends Activity implements View.OnClickListener {

	private EditText carNameEdit, stopIntervalEdit;

	private EditText startTimeEdit;

	private EditText endTimeEdit;

	private ImageButton backButton;

	private Button queryButton;

	Intent intent;

	private RequestQueue httpClient;

	private String license;

	/**
	 * Appended to on every successful GPS reply and never cleared; passed whole to QueryCar as the
	 * list to choose from.
	 */
	private List<VehicleModel> vehicles = new ArrayList<VehicleModel>();

	/**
	 * Set to the first parsed vehicle only while still null, or replaced by the QueryCar answer;
	 * openStopSearchResult reads its license and gpsID.
	 */
	private VehicleModel selectedVehicle;

	/**
	 * startTime, endTime and stopTime hold copies of the field text taken in onClick; the pickers
	 * also refresh startTime and endTime from their fields before parsing.
	 */
	private String startTime;

	private String endTime;

	private String stopTime;

	/**
	 * Handles the reply to the request queued with id 1 in requestLastGps.
	 */
	private OnResponseListener<String> lastGpsCallback = new OnResponseListener<String>() {

		@Override
		public void onFailed(int arg0, Response<String> arg1) {
			Log.e("onFailed", "onFailed");
			// Any failure shows the same request-timeout toast, whatever its cause.
			Toast.makeText(StopSearchService.this, "请求超时", Toast.LENGTH_LONG)
					.show();
		}

		@Override
		public void onFinish(int arg0) {
			Log.e("onFinish", "onFinish");
		}

		@Override
		public void onStart(int arg0) {
			Log.e("点击搜索", "onStart");
		}

		// json解析
		@Override
		public void onSucceed(int what, Response<String> response) {
			// Only id 1, the one requestLastGps uses, is handled; other ids are ignored.
			if (what == 1) {
				try {
					// 抽象成一个对象response
					responseJson = new JSONObject(response.get());
					int code = responseJson.getInt("code");
					// Code 1 carries the vehicles under obj, code 0 means none were returned, and
					// any other value is shown as an unknown error.
					if (code == 1) {
						vehicleJsonArray = responseJson.getJSONArray("obj");
						for (int i = 0; i < vehicleJsonArray.length(); i++) {
							// Every listed key must be present with a convertible type, or getX
							// throws and the loop stops; vehicles added in earlier passes stay in
							// the list.
							JSONObject vehicleJson = (JSONObject) vehicleJsonArray
									.get(i);
							VehicleModel vehicleModel = new VehicleModel();

							vehicleModel.setGpsID(vehicleJson.getInt("gpsID"));
							vehicleModel.setGpsTime(vehicleJson
									.getString("gpsTime"));
							vehicleModel.setAsName(vehicleJson.getString("asName"));
							vehicleModel.setLicense(vehicleJson
									.getString("license"));
							vehicleModel
									.setContact(vehicleJson.getString("contact"));
							vehicleModel.setTel(vehicleJson.getString("tel"));
							vehicleModel.setLat(vehicleJson.getDouble("lat"));
							vehicleModel.setLng(vehicleJson.getDouble("lng"));
							vehicleModel.setDirect(vehicleJson.getInt("direct"));
							vehicleModel.setSpeed(vehicleJson.getDouble("speed"));
							vehicleModel.setMil(vehicleJson.getDouble("mil"));
							vehicleModel.setAlarm(vehicleJson.getInt("alarm"));
							vehicleModel.setStatus(vehicleJson.getInt("status"));
							vehicleModel.setOil(vehicleJson.getInt("oil"));
							vehicleModel
									.setPos_temp1(vehicleJson.getInt("pos_temp1"));
							vehicleModel
									.setPos_temp2(vehicleJson.getInt("pos_temp2"));
							vehicleModel
									.setPos_lockerIsOpen(vehicleJson
											.getInt("pos_lockerIsOpen"));
							vehicleModel
									.setPos_lockerIsSnap(vehicleJson
											.getInt("pos_lockerIsSnap"));
							vehicleModel
									.setPos_lockerIsCom(vehicleJson
											.getInt("pos_lockerIsCom"));
							vehicleModel
									.setPos_lockerIsExist(vehicleJson
											.getInt("pos_lockerIsExist"));
							vehicleModel
									.setPos_mgtIsOpen(vehicleJson
											.getInt("pos_mgtIsOpen"));
							vehicles.add(vehicleModel);
						}

						// A vehicle already picked in QueryCar is kept; otherwise the first parsed
						// one becomes the selection and its license fills the car field.
						if (selectedVehicle == null)
							selectedVehicle = vehicles.get(0);
						carNameEdit.setText(selectedVehicle.getLicense());
					} else if (code == 0) {
						Toast.makeText(StopSearchService.this, "没有车辆数据返回",
								Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(StopSearchService.this, "未知错误",
								Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}

	};

	private JSONArray vehicleJsonArray;

	private JSONObject responseJson;

	private LinearLayout stopTimeLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.public_search);
		MyApplication.getInstance().addActivity(this);
		// initViews must run before requestLastGps: it creates httpClient, which the request is
		// queued on, and carNameEdit, which the callback fills.
		initViews();

		// 发请求获取最后GPS信息
		requestLastGps();
		setListeners();
	}

	/**
	 * Sends the four saved values as POST form fields; a key that was never saved is sent as an
	 * empty string.
	 */
	private void requestLastGps() {
		// get SharedPreferences
		SharedPreferences sp = getSharedPreferences("config",
				Context.MODE_PRIVATE);
		String csId = sp.getString("cs_id", "");
		String csRole = sp.getString("cs_role", "");
		String attchId = sp.getString("attchid", "");
		String permission = sp.getString("permission", "");
		Request request = NoHttp.createStringRequest("http://vehicle-service.example:81/vHelpSvr.asmx/GetLastGpsInfoByCSID", RequestMethod.POST);
		request.add("csID", csId);
		request.add("csRole", csRole);
		request.add("attchId", attchId);
		request.add("permission", permission);
		Log.e("url", request.getCacheKey());
		// Id 1 is what onSucceed checks to recognise this reply.
		httpClient.add(1, request, lastGpsCallback);
	}

	private void initViews() {
		httpClient = NoHttp.newRequestQueue();
		carNameEdit = (EditText) findViewById(R.id.dayily_mileage_query);
		queryButton = (Button) findViewById(R.id.query_dayly_miileage);
		backButton = (ImageButton) findViewById(R.id.DailyM_return);
		startTimeEdit = (EditText) findViewById(R.id.start_time);
		endTimeEdit = (EditText) findViewById(R.id.end_time);
		stopIntervalEdit = (EditText) findViewById(R.id.stop_time);
		stopTimeLayout = (LinearLayout) findViewById(R.id.time_stop_linear);
		// Makes the stop-interval row visible; the query check requires a value in it.
		stopTimeLayout.setVisibility(View.VISIBLE);

		// get date

		Date currentDate = new Date();
		Calendar c = new GregorianCalendar();
		c.setTime(currentDate);
		// The default start is the same clock time seven days before now; both defaults put two
		// spaces between date and time, as the pickers also do.
		c.add(Calendar.DATE, -7);
		Date beforeToday = c.getTime();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd  HH:mm");
		String start = sdf.format(beforeToday);
		startTimeEdit.setText(start);

		String end = sdf.format(currentDate);
		endTimeEdit.setText(end);

	}

	private void setListeners() {
		backButton.setOnClickListener(this);
		carNameEdit.setOnClickListener(this);
		queryButton.setOnClickListener(this);
		startTimeEdit.setOnClickListener(this);
		endTimeEdit.setOnClickListener(this);
		stopIntervalEdit.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		// One listener serves all six views, told apart by view id.
		switch (v.getId()) {
		case R.id.DailyM_return:
			finish();
			break;
		case R.id.dayily_mileage_query:
			intent = new Intent();
			intent.setClass(StopSearchService.this, QueryCar.class);
			// The cast works because the field holds an ArrayList, which is Serializable.
			intent.putExtra("carList", (Serializable) vehicles);
			// Request code 1000 is matched with result code 1001 in onActivityResult.
			startActivityForResult(intent, 1000);
			break;
		case R.id.query_dayly_miileage:
			// Checks run in order: license, interval, start, end, range, selection. The first
			// failure shows its toast, and break leaves the switch without opening results.
			license = carNameEdit.getText().toString();
			startTime = startTimeEdit.getText().toString();
			endTime = endTimeEdit.getText().toString();
			stopTime = stopIntervalEdit.getText().toString();
			if (license.equals("")) {
				Toast.makeText(this, "要查询的车辆不可以为空", Toast.LENGTH_LONG).show();
				break;
			}

			if (stopTime.equals("")) {
				Toast.makeText(this, "间隔时间不可以为空", Toast.LENGTH_LONG).show();
				break;
			}

			if (startTime.equals("")) {
				Toast.makeText(this, "开始时间不可以为空", Toast.LENGTH_LONG).show();
				break;
			}

			if (endTime.equals("")) {
				Toast.makeText(this, "结束时间不能为空", Toast.LENGTH_LONG).show();
				break;
			}
			// Both texts are parsed with DATE_FORMAT; text that does not parse shows a format
			// toast. Equal times pass; only an end before the start is rejected.
			SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
			try {
				long end = sdf.parse(endTime).getTime();
				long start = sdf.parse(startTime).getTime();
				if (end < start) {
					Toast.makeText(this, "开始时间不能大于结束时间", Toast.LENGTH_LONG)
							.show();
					break;
				}
			} catch (ParseException e) {
				e.printStackTrace();
				Toast.makeText(this, "时间格式不正确", Toast.LENGTH_LONG).show();
				break;
			}
			// Non-empty field text alone does not pass: selectedVehicle must have been set by the
			// GPS reply or by QueryCar.
			if (selectedVehicle == null) {
				Toast.makeText(this, "请选择车辆", Toast.LENGTH_LONG).show();
				break;
			}
			openStopSearchResult();
			break;

			
			//设置开始时间
		case R.id.start_time:
			showStartTimePicker();
			break;
			//设置结束时间
		case R.id.end_time:
			showEndTimePicker();
			break;
		case R.id.stop_time:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);  
			builder.setIcon(R.drawable.icon_time);  
			builder.setTitle("选择时间间隔");  
			// The interval comes only from these fixed values; the tapped index copies the
			// matching string into the field.
			final String[] intervals = {"2", "5", "10" };
			//    指定下拉列表的显示数据  
			//    设置一个下拉的列表选择项  
			builder.setItems(intervals, new DialogInterface.OnClickListener(){  
			    public void onClick(DialogInterface dialog, int which)   
			    {  
			    	stopIntervalEdit.setText(intervals[which]);
			    }  
			});  
			builder.show();
			break;
		}
	}

	/**
	 * Sends license and gpsID from selectedVehicle, with gpsID turned into a string, and reads the
	 * three fields again; from the query branch these equal the copies just checked.
	 */
	private void openStopSearchResult() {
		Intent intent = new Intent();
		intent.putExtra("license", selectedVehicle.getLicense());
		intent.putExtra("gpsID", selectedVehicle.getGpsID() + "");
		intent.putExtra("startTime", startTimeEdit.getText().toString());
		intent.putExtra("endTime", endTimeEdit.getText().toString());
		intent.putExtra("stopTime", stopIntervalEdit.getText().toString());
		intent.setClass(StopSearchService.this, StopSearchResult.class);
		startActivity(intent);
	}

	/**
	 * Two pairs are handled: 1000/1001 from QueryCar replaces the selection and the field text,
	 * and 3000/3001 takes a stop_time string. Any other pair, such as a cancelled pick, changes
	 * nothing.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 1000 && resultCode == 1001) {
			selectedVehicle = (VehicleModel) data
					.getSerializableExtra("result");
			carNameEdit.setText(selectedVehicle.getLicense());
		}
		else if (requestCode == 3000 && resultCode == 3001) {
			stopTime = data.getStringExtra("stop_time");
			stopIntervalEdit.setText(stopTime);
		}
	}

	/**
	 * Pattern used both to check the range in onClick and to seed the pickers.
	 */
	private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm";

	
	
	
	/**
	 * 选择结束时间
	 */
	private void showEndTimePicker() {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				StopSearchService.this);
		View view = View.inflate(StopSearchService.this,
				R.layout.data_time_dialog, null);
		final DatePicker datePicker = (DatePicker) view
				.findViewById(R.id.date_picker);
		final TimePicker timePicker = (TimePicker) view
				.findViewById(R.id.time_picker);
		builder.setView(view);

		// get system date time
		SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
		Calendar calendar = Calendar.getInstance();
		// Seeds the pickers from the end field; if its text does not parse, the calendar stays at
		// the current time.
		try {
			endTime = endTimeEdit.getText().toString();
			Date date = sdf.parse(endTime);
			calendar.setTime(date);
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		// month in calendar starts from 0 but 1 in DatePicker
		datePicker.init(calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH), calendar
						.get(Calendar.DAY_OF_MONTH), null);

		// The 24-hour view matches HOUR_OF_DAY, which runs from 0 to 23.
		timePicker.setIs24HourView(true);
		timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));

		builder.setPositiveButton(R.string.button_confirm,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int arg1) {

						// Builds the same layout as the prefilled text: date, two spaces,
						// zero-padded time. For example, getMonth 2, day 7, hour 9 and minute 5
						// give "-03-07  09:05".
						StringBuffer sb = new StringBuffer();
						sb.append(
								String.format("%d-%02d-%02d", datePicker
										.getYear(),
										datePicker.getMonth() + 1, datePicker
												.getDayOfMonth())).append(
								"  ");
						sb.append(
								String.format("%02d:%02d", timePicker
										.getCurrentHour(), timePicker
										.getCurrentMinute()));
						endTimeEdit.setText(sb);
						dialog.cancel();
					}
				}).show();
	}

	/**
	 * 选择开始日期
	 */
	private void showStartTimePicker() {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				StopSearchService.this);
		// get data_time_dialog.xml view
		View view = View.inflate(StopSearchService.this,
				R.layout.data_time_dialog, null);
		final DatePicker datePicker = (DatePicker) view
				.findViewById(R.id.date_picker);
		final TimePicker timePicker = (TimePicker) view
				.findViewById(R.id.time_picker);
		builder.setView(view);

		// get system date time
		SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
		Calendar calendar = Calendar.getInstance();
		// Same steps as showEndTimePicker, but it reads the start field and writes the result back
		// into it.
		try {
			startTime = startTimeEdit.getText().toString();
			Date date = sdf.parse(startTime);
			calendar.setTime(date);
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		// month in calendar starts from 0 but 1 in DatePicker
		datePicker.init(calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH), calendar
						.get(Calendar.DAY_OF_MONTH), null);

		timePicker.setIs24HourView(true);

		timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));

		timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));

		builder.setPositiveButton(R.string.button_confirm,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int arg1) {

						StringBuffer sb = new StringBuffer();
						sb.append(
								String.format("%d-%02d-%02d", datePicker
										.getYear(),
										datePicker.getMonth() + 1, datePicker
												.getDayOfMonth())).append(
								"  ");
						sb.append(
								String.format("%02d:%02d", timePicker
										.getCurrentHour(), timePicker
										.getCurrentMinute()));
						startTimeEdit.setText(sb);
						dialog.cancel();
					}
				}).show();
	}
}
