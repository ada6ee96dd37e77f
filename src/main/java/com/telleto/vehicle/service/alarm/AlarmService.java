/*
 * Collects the parameters of an alarm query and opens AlarmResult with them. onCreate sets
 * defaults: the last seven days, and an alarm type chosen from the permission bits in the config
 * preferences. It then asks the GetLastGpsInfoByCSID service for the user's vehicles, and
 * requestCallback fills carList and shows the first license. Clicks on the fields open QueryCar
 * (answered in onActivityResult), date-time dialogs or an alarm-type list; the search button
 * checks the fields and the time order before startResultActivity passes the alarm name, times and
 * type value as string extras.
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
import com.telleto.model.AlarmType;
import com.telleto.model.VehicleModel;
import com.telleto.util.StatusBitUtil;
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
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 这个Activity用来构建查询报警统计的请求参数，
 * 包括车辆名称、报警时间
 * 报警类型目前只支持一项。
 * 
 */
public class AlarmService extends Activity implements View.OnClickListener {

	private EditText carNameEdit;
	private EditText startTimeEdit;
	private EditText endTimeEdit;
	private EditText alarmTypeEdit;
	private Button searchButton;
	private ImageButton returnButton;

	/**
	 * Set only from QueryCar's result and used to update the car field.
	 */
	private VehicleModel selectedCar;
	
	/**
	 * Reused for each QueryCar launch.
	 */
	private Intent intent;
	
	private SharedPreferences prefs;
	/**
	 * Raw permission string from the preferences, passed to AlarmType.buildAlarmMap whenever the
	 * type map is built.
	 */
	private String permission;

	private JSONObject responseJson;
	private JSONArray vehicleArray;
	/**
	 * Filled by requestCallback and handed to QueryCar as a Serializable extra.
	 */
	private List<VehicleModel> carList = new ArrayList<VehicleModel>();

	private RequestQueue requestQueue;
	
	/**
	 * Maps alarm names to codes; alarmTypeValue is always looked up here, so the field text and
	 * the code agree.
	 */
	private Map<String, Integer> alarmTypes;
	/**
	 * Code sent to AlarmResult as alarmTypeValue; initViews replaces this initial value.
	 */
	private int alarmTypeValue=256;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.alarm_search);
		MyApplication.getInstance().addActivity(this);

		// initViews must come before queryLastGpsInfo, because it creates the request queue that
		// the query uses.
		initViews();
		// 展示车辆数据
		queryLastGpsInfo();
		bindListeners();
	}

	/**
	 * 为所有需要绑定监听事件的控件绑定事件监听器。
	 */
	private void bindListeners() {

		carNameEdit.setOnClickListener(this);
		startTimeEdit.setOnClickListener(this);
		endTimeEdit.setOnClickListener(this);
		alarmTypeEdit.setOnClickListener(this);
		returnButton.setOnClickListener(this);
		searchButton.setOnClickListener(this);
	}

	/**
	 * 各个组件的引用。
	 */
	private void initViews() {
		carNameEdit = (EditText) findViewById(R.id.AlarmN_carName);
		startTimeEdit = (EditText) findViewById(R.id.AlarmN_startTime);
		endTimeEdit = (EditText) findViewById(R.id.AlarmN_endTime);
		alarmTypeEdit = (EditText) findViewById(R.id.AlarmN_type);
		searchButton = (Button) findViewById(R.id.AlarmN_search);
		returnButton = (ImageButton) findViewById(R.id.AlarmN_return);

		requestQueue = NoHttp.newRequestQueue();

		// 设置时间初始值，起始时间为一周前
		Date endTime = new Date();
		Calendar cl = new GregorianCalendar();
		cl.setTime(endTime);
		cl.add(Calendar.DAY_OF_MONTH, -7);
		Date weekAgo = cl.getTime(); // Date last week
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd  HH:mm");
		startTimeEdit.setText(formatter.format(weekAgo));
		endTimeEdit.setText(formatter.format(endTime));

		// 设置报警名称初始值
		alarmTypeEdit.setText(AlarmType.alarmNames[0]);
		prefs=this.getSharedPreferences("config", MODE_PRIVATE);
		permission=prefs.getString("permission", "");
		alarmTypes=AlarmType.buildAlarmMap(permission);

		// isBit3Set is checked before isBit1Set, so a permission with both bits set gets the first
		// type; with neither bit set, the third type is the default.
		if (StatusBitUtil.isBit3Set(Integer.valueOf(permission))) {
			alarmTypeEdit.setText("温控1连接错误");
			alarmTypeValue=alarmTypes.get("温控1连接错误");
		} else if(StatusBitUtil.isBit1Set(Integer.parseInt(permission))){
			alarmTypeEdit.setText("油量异常");
			alarmTypeValue=alarmTypes.get("油量异常");
		} else {
			alarmTypeEdit.setText("断电报警");
			alarmTypeValue=alarmTypes.get("断电报警");
		}
	}

	/**
	 * 处理触屏操作事件的回调函数。 按钮相应处理拆分到对应的函数。
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.AlarmN_carName:
			intent = new Intent();
			intent.setClass(this, QueryCar.class);
			// carList is an ArrayList, so the Serializable cast holds; the choice comes back
			// through onActivityResult with request code 1000.
			intent.putExtra("carList", (Serializable) carList);
			startActivityForResult(intent, 1000);
			break;
		case R.id.AlarmN_startTime:
			showStartTimePicker();
			break;
		case R.id.AlarmN_endTime:
			showEndTimePicker();
			break;
		case R.id.AlarmN_return:
			finish();
			break;
		// Each empty-field check shows its message and breaks, so startResultActivity runs only
		// when all four fields have text and the order check passes.
		case R.id.AlarmN_search:
			// 检查输入框的内容都不为空
			if (carNameEdit.getText().toString().equals("")) {
				Toast.makeText(this, R.string.msg_find_car_not_null, Toast.LENGTH_LONG).show();
				break;
			} else if (startTimeEdit.getText().toString().equals("")) {
				Toast.makeText(this, R.string.msg_start_time_not_null, Toast.LENGTH_LONG)
						.show();
				break;
			} else if (endTimeEdit.getText().toString().equals("")) {
				Toast.makeText(this, R.string.msg_end_time_not_null, Toast.LENGTH_LONG).show();
				break;
			} else if (alarmTypeEdit.getText().toString().equals("")) {
				Toast.makeText(this, R.string.msg_alarmType_not_null, Toast.LENGTH_LONG).show();
				break;
			} else { // 开始时间不能大于结束时间
				// The check parses with a single space between date and time; if parsing throws,
				// the exception is printed and the search goes ahead without the order check.
				SimpleDateFormat formatter = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm");
				try {
					Date endTime = formatter.parse(endTimeEdit.getText()
							.toString());
					Date startTime = formatter.parse(startTimeEdit.getText()
							.toString());
					// Equal start and end times are accepted.
					if (endTime.getTime() < startTime.getTime()) {
						Toast.makeText(this, R.string.msg_start_time_too_large,
								Toast.LENGTH_LONG).show();
						break;
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			startResultActivity();
			break;
		case R.id.AlarmN_type:
			
			// The list shows the map's names in its key-set iteration order; this local map hides
			// the field of the same name.
			AlertDialog.Builder builder=new AlertDialog.Builder(this);
			final Map<String, Integer> alarmTypes=AlarmType.buildAlarmMap(permission);
			Set<String> keys=alarmTypes.keySet();
			final String[] names=new String[keys.size()];
			keys.toArray(names);
			Log.e("keys",names.toString());
			builder.setTitle("选择报警类型");
			builder.setItems(names, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The chosen name and its code are set together, which keeps the field text
					// and alarmTypeValue in step.
					alarmTypeEdit.setText(names[which]);
					alarmTypeValue=alarmTypes.get(names[which]);
					Log.e("报警类型选择",String.valueOf(alarmTypeValue));
				}
			});
			AlertDialog ad=builder.create();
			ad.show();
			break;

		}
	}

	/**
	 * 启动查看统计结果的activity，这里放置所有查询参数
	 */
	private void startResultActivity() {
		// All extras are strings: AlarmResult uses alarmType as its title and parses
		// alarmTypeValue back with Integer.parseInt.
		Intent intent = new Intent();
		intent.setClass(this, AlarmResult.class);
		intent.putExtra("alarmType", alarmTypeEdit.getText().toString());
		intent.putExtra("startTime", startTimeEdit.getText().toString());
		intent.putExtra("endTime", endTimeEdit.getText().toString());
		intent.putExtra("alarmTypeValue", String.valueOf(alarmTypeValue));
		startActivity(intent);
	}

	/**
	 * Sends the four preference values, each empty when absent, under the id requestType, which
	 * requestCallback checks.
	 */
	private void queryLastGpsInfo() {

		SharedPreferences settings = this
				.getSharedPreferences("config", MODE_PRIVATE);
		String csID = settings.getString("cs_id", "");
		String csRole = settings.getString("cs_role", "");
		String attchid = settings.getString("attchid", "");
		String permission = settings.getString("permission", "");

		Request request = NoHttp.createStringRequest("http://www.alarm-server.example:81/vHelpSvr.asmx/GetLastGpsInfoByCSID",
				RequestMethod.POST);
		request.add("csID", csID);
		request.add("csRole", csRole);
		request.add("attchId", attchid);
		request.add("permission", permission);
		
		// Logs the request's cache key.
		Log.e("url", request.getCacheKey());
		
		
		requestQueue.add(requestType, request, requestCallback);
	}
	
	/**
	 * Shared id for the vehicle request and the check in onSucceed.
	 */
	private static int requestType = 1;
	private OnResponseListener<String> requestCallback = new OnResponseListener<String>() {

		@Override
		public void onFailed(int arg0, Response<String> arg1) {
			Log.e("警报", "onFailed");
			// A failed request shows a long toast and leaves carList empty.
			Toast.makeText(AlarmService.this, "请求超时", Toast.LENGTH_LONG).show(); 
		}

		@Override
		public void onFinish(int what) {
			Log.e("警报", "onFinish");
		}

		@Override
		public void onStart(int what) {
			Log.e("警报", "onStart");
		}

		@Override
		public void onSucceed(int what, Response<String> response) {
			
			// Code 1 means obj holds an array of vehicle objects, each read with typed getters;
			// code 0 means no vehicles, and any other code shows a generic error.
			if (what == requestType) {
				try {
					responseJson = new JSONObject(response.get());
					int code = responseJson.getInt("code");
					if (code == 1) {
						vehicleArray = responseJson.getJSONArray("obj");
						
						for (int i = 0; i < vehicleArray.length(); i++) {
							JSONObject vehicle = (JSONObject) vehicleArray.get(i);
							VehicleModel vm = new VehicleModel();

							vm.setGpsID(vehicle.getInt("gpsID"));
							vm.setGpsTime(vehicle.getString("gpsTime"));
							vm.setAsName(vehicle.getString("asName"));
							vm.setLicense(vehicle.getString("license"));
							vm.setContact(vehicle.getString("contact"));
							vm.setTel(vehicle.getString("tel"));
							vm.setLat(vehicle.getDouble("lat"));
							vm.setLng(vehicle.getDouble("lng"));
							vm.setDirect(vehicle.getInt("direct"));
							vm.setSpeed(vehicle.getDouble("speed"));
							vm.setMil(vehicle.getDouble("mil"));
							vm.setAlarm(vehicle.getInt("alarm"));
							vm.setStatus(vehicle.getInt("status"));
							vm.setOil(vehicle.getInt("oil"));
							vm.setPos_temp1(vehicle.getInt("pos_temp1"));
							vm.setPos_temp2(vehicle.getInt("pos_temp2"));
							vm.setPos_lockerIsOpen(vehicle.getInt("pos_lockerIsOpen"));
							vm.setPos_lockerIsSnap(vehicle.getInt("pos_lockerIsSnap"));
							vm.setPos_lockerIsCom(vehicle.getInt("pos_lockerIsCom"));
							vm.setPos_lockerIsExist(vehicle.getInt("pos_lockerIsExist"));
							vm.setPos_mgtIsOpen(vehicle.getInt("pos_mgtIsOpen"));
							
							// Vehicles are appended and carList is never cleared; queryLastGpsInfo
							// runs only once, from onCreate.
							carList.add(vm);
						}
						
						// 车辆列表加载成功，将默认的第一个车辆展示出来
						carNameEdit.setText(carList.get(0).getLicense());
					} else if (code == 0) {
						// 没有数据可供显示
						Toast.makeText(AlarmService.this, "没有车辆数据返回",Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(AlarmService.this, "未知错误",Toast.LENGTH_LONG).show();
					}

				} catch (JSONException e) {
					// On a JSON error the stack trace is printed, and vehicles parsed before the
					// error stay in carList.
					e.printStackTrace();
				}
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Request code 1000 matches the QueryCar launch; result code 1001 comes with a
		// VehicleModel under the "result" extra.
		if (requestCode == 1000
				&& resultCode == 1001) {
			selectedCar = (VehicleModel) data.getSerializableExtra("result");
			carNameEdit.setText(selectedCar.getLicense());
		}
	}

	/**
	 * The dialog starts at the current time, and only its confirm button writes the field;
	 * dismissing it any other way leaves the field unchanged.
	 */
	private void showEndTimePicker() {
		AlertDialog.Builder ab = new AlertDialog.Builder(this);
		View view = View.inflate(this, R.layout.data_time_dialog, null);
		DatePicker datePicker = (DatePicker) view.findViewById(R.id.date_picker);
		TimePicker timePicker = (TimePicker) view.findViewById(R.id.time_picker);
		ab.setView(view);

		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		datePicker.init(calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH), null);
		timePicker.setIs24HourView(true);
		timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));

		ab.setPositiveButton(R.string.button_confirm,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						StringBuffer sb = new StringBuffer();
						// The month gets +1 because DatePicker months are zero-based; month and
						// day are padded to two digits, but hour and minute are appended as plain
						// ints, so 9 and 5 give "9:5", where initViews writes "09:05".
						sb.append(String.format("%d-%02d-%02d",
								datePicker.getYear(),
								datePicker.getMonth() + 1,
								datePicker.getDayOfMonth()));
						sb.append("  ").append(timePicker.getCurrentHour())
								.append(":").append(timePicker.getCurrentMinute());

						endTimeEdit.setText(sb);
						dialog.cancel();
					}
				}).show();
	}

	/**
	 * Starts seven days back at the current time; the DAY_OF_YEAR change rolls across month and
	 * year boundaries.
	 */
	private void showStartTimePicker() {
		AlertDialog.Builder ab = new AlertDialog.Builder(this);
		View view = View.inflate(this, R.layout.data_time_dialog, null);
		DatePicker datePicker = (DatePicker) view.findViewById(R.id.date_picker);
		TimePicker timePicker = (TimePicker) view.findViewById(R.id.time_picker);
		ab.setView(view);

		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date());
		calendar.add(Calendar.DAY_OF_YEAR, -7); // Date last week
		datePicker.init(calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH),
				null);
		timePicker.setIs24HourView(true);
		timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));

		ab.setPositiveButton(R.string.button_confirm,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						StringBuffer sb = new StringBuffer();
						sb.append(String.format("%d-%02d-%02d",
								datePicker.getYear(),
								datePicker.getMonth() + 1,
								datePicker.getDayOfMonth()));
						// Builds the same text format as the end-time picker.
						sb.append("  ").append(timePicker.getCurrentHour())
								.append(":").append(timePicker.getCurrentMinute());

						startTimeEdit.setText(sb);
						dialog.cancel();
					}
				}).show();
	}

}
