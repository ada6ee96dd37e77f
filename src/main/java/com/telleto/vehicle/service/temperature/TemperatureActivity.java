/*
 * Lets the user pick a vehicle, a start and end time and one of two temperature channels, then
 * posts a query and opens the chart screen with the results. onCreate fills the time fields with
 * the last day and shows the first vehicle saved in the carsSession preferences. Tapping the name
 * opens QueryCar, and onActivityResult replaces selectedVehicle with its choice. On search,
 * validateTimeRange copies the text fields into startTime and endTime, and queryTemperature sends
 * them with the vehicle's gpsID through the NoHttp queue. responseListener turns the JSON reply
 * into StempModel items and hands them, the times, the license and tempType to TemperatureChart.
 */
package com.telleto.vehicle.service.temperature;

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
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.RequestQueue;
import com.yanzhenjie.nohttp.rest.Response;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.telleto.model.QryPraModel;
import com.telleto.model.StempModel;
import com.telleto.model.VehicleModel;
import com.telleto.util.VehicleDataUtil;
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
import org.json.JSONObject;

/**
 * 温度分析界面
 * 
 */
public class TemperatureActivity extends Activity implements View.OnClickListener {

	/**车辆名称显示TextView*/
	private TextView carnameTextView;
	/**开始时间TextView*/
	private TextView startTimeTextView;
	/**结束时间TextView*/
	private TextView endTimeTextView;
	/**返回按钮*/
	private ImageButton backButton;
	/**搜索按钮*/
	private Button searchButton;
	
	/**TEMP1温度查询Radio*/
	private RadioButton temp1RadioButton;
	/**TEMP2温度查询Radio*/
	private RadioButton temp2RadioButton;
	/**RadioGroup*/
	private RadioGroup radioGroup;
	
	/**
	 * Temperature channel to chart, 1 or 2. The radio group sets it, and it is sent to the chart
	 * as the tempCtrl string. It stays 1 until the radio selection changes.
	 */
	private int tempType = 1;
	
	/**当前所选的车辆*/
	private VehicleModel selectedVehicle;
	/**起始时间*/
	private String startTime = "";
	/**结束时间*/
	private String endTime = "";
	
	/**车辆列表集合*/
	private List<VehicleModel> vehicles = new ArrayList<VehicleModel>();
	
	/**返回的JSONArray集合*/
	public JSONArray dataArray;
	/**返回的JSONObject集合*/
	public JSONObject responseJson;
	/**温度Item集合*/
	private List<StempModel> stempList = new ArrayList<StempModel>();
	
	/**请求*/
	private Request<String> request;
	/**http请求客户端*/
	private RequestQueue httpClient = NoHttp.newRequestQueue();
	/**请求的WHAT值*/
	private int queryWhat = 1;
	/**请求响应回调*/
	private OnResponseListener<String> responseListener = new OnResponseListener<String>() {
		
		@Override
		public void onFailed(int what, Response<String> response) {
			// Only shows a toast; stempList and the other fields keep whatever the last successful
			// reply left in them.
			Toast.makeText(TemperatureActivity.this, "网络连接异常！", Toast.LENGTH_LONG).show();
		}
		
		@Override
		public void onFinish(int what) {
			
		}
		
		@Override
		public void onSucceed(int what, Response<String> response) {
			try {
				
				// Cleared first so items from an earlier search never mix with this reply's items.
				stempList.clear();
				Log.e("温度查询结果", response.get());
				responseJson = new JSONObject(response.get());
				
				// Only code 1 is treated as data. Any other code shows the server's "msg". A
				// missing key throws and the catch below tells the user the data could not be
				// read.
				if (responseJson.getInt("code") == 1) {
					
					dataArray = responseJson.getJSONArray("obj");
					
					for (int i = 0; i < dataArray.length(); i++) {
						
						// Each element must carry every key read below. A missing key, or a value
						// that cannot be read as the requested type, throws and sends the whole
						// reply to the catch, which shows the failure toast.
						JSONObject obj = (JSONObject)dataArray.get(i);
						
						StempModel s = new StempModel();
						s.setAlarm(obj.getInt("alarm"));
						s.setAsName(obj.getString("asName"));
						s.setGpsID(obj.getInt("gpsID"));
						s.setGpsTime(obj.getString("gpsTime"));
						s.setLat(obj.getString("lat"));
						s.setLng(obj.getString("lng"));
						s.setMil(obj.getString("mil"));
						s.setSpeed(obj.getInt("speed"));
						s.setTemp1(obj.getInt("temp1"));
						s.setTemp2(obj.getInt("temp2"));
						
						stempList.add(s);
					}// end for
					
					// stempList is never null here. The size check is what matters: when obj is an
					// empty array, no chart opens for a range without points.
					if (stempList == null || stempList.size() == 0) {
						Toast.makeText(getApplicationContext(), "该时间段内无数据", Toast.LENGTH_LONG).show();
						return;
					}// end if
					
					Log.e("sList的长度", stempList.size()+"");
					Intent intent = new Intent();
					intent.setClass(getApplicationContext(), TemperatureChart.class);
					// ArrayList is Serializable, so the list can travel as an extra;
					// TemperatureChart casts it back. selectedVehicle was set in queryTemperature
					// before the request went out, so it is not null here.
					intent.putExtra("sList", (Serializable)stempList);
					intent.putExtra("gpsID", selectedVehicle.getGpsID());
					intent.putExtra("timeStart", startTime);
					intent.putExtra("timeEnd", endTime);
					intent.putExtra("carName", selectedVehicle.getLicense());
					// Sent as the string "1" or "2"; the chart compares against "1" and treats
					// anything else as channel 2.
					intent.putExtra("tempCtrl", "" + tempType);
					startActivity(intent);
					
				} else {
					String msg = responseJson.getString("msg");
					Toast.makeText(TemperatureActivity.this, msg, Toast.LENGTH_LONG).show();
				}
				
			} catch (Exception e) {
				// Catches JSON errors from parsing or a missing key; nothing is started and the
				// user sees a generic failure toast.
				Log.e("什么异常", e.toString());
				e.printStackTrace();
				Toast.makeText(getApplicationContext(), "获取数据失败", Toast.LENGTH_LONG).show();
			}
		}
		
		@Override
		public void onStart(int what) {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.temperature_analysis_new);
		initViews();
		
		// Must follow initViews, because it writes into carnameTextView.
		loadLastCar();
		
	}

	/**
	 * 初始化Views
	 */
	private void initViews() {
		
		carnameTextView = (TextView)findViewById(R.id.temp_carname);
		startTimeTextView = (TextView)findViewById(R.id.temp_startTime);
		endTimeTextView = (TextView)findViewById(R.id.temp_endTime);
		
		// Runs after both time TextViews are found and before any click can happen, so the fields
		// already hold a range when the screen opens.
		setDefaultTimes();
		backButton = (ImageButton)findViewById(R.id.back_btn);
		searchButton = (Button)findViewById(R.id.temp_search_btn);
		temp1RadioButton = (RadioButton)findViewById(R.id.temp1_radioBtn);
		temp2RadioButton = (RadioButton)findViewById(R.id.temp2_radioBtn);
		radioGroup = (RadioGroup)findViewById(R.id.rg);
		
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Any checked id other than the first radio selects channel 2.
				if (checkedId == R.id.temp1_radioBtn) {
					tempType = 1;
				} else {
					tempType = 2;
				}
				
			}
			
		});
		
		carnameTextView.setOnClickListener(this);
		searchButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		startTimeTextView.setOnClickListener(this);
		endTimeTextView.setOnClickListener(this);
		
	}
	
	/**
	 * 设置默认时间段(结束时间为当前,起始时间为结束时间前一天)<br>
	 * 格式:yyyy-mm-dd hh:mm
	 */
	private void setDefaultTimes() {
		Date now = new Date();
		
		//第一间当前时间
		Calendar calendar = new GregorianCalendar();
		calendar.setTime(now);
		//日期往后推一天
		calendar.add(Calendar.DATE, -1);
		Date dayBefore = calendar.getTime();
		
		// Uses two spaces between date and time, the same separator the picker dialogs append.
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd  HH:mm");
		startTimeTextView.setText(sf.format(dayBefore));
		endTimeTextView.setText(sf.format(now));
	}
	
	/**
	 * 车辆（车牌）自动定位到登陆后获取的第一辆车
	 */
	private void loadLastCar() {
		
		// Reads the vehicle list saved under the key "cars"; parseVehicles receives null when
		// nothing was stored.
		SharedPreferences carsPreferences = getSharedPreferences("carsSession", Context.MODE_PRIVATE);
		String carsJSONString = carsPreferences.getString("cars", null);
		vehicles = VehicleDataUtil.parseVehicles(carsJSONString);
		
		if (vehicles != null && vehicles.size() > 0) {
			// Only the license is shown. selectedVehicle stays null until QueryCar returns a
			// vehicle, and queryTemperature then falls back to this same first vehicle.
			carnameTextView.setText(vehicles.get(0).getLicense());
		}
	}

	/**
	 * 控件统一事件处理
	 */
	@Override
	public void onClick(View v) {
		
		// Read on every click but used only by the search case; an empty name blocks the query.
		String carname = carnameTextView.getText().toString().trim();
		
		switch (v.getId()) {
		
		case R.id.back_btn:
			finish();
			break;
		case R.id.temp_carname:
			Intent intent = new Intent();
			intent.setClass(TemperatureActivity.this, QueryCar.class);
			intent.putExtra("carList", (Serializable)vehicles);
			// Request code 1000 must match the check in onActivityResult.
			startActivityForResult(intent, 1000);
			break;
		case R.id.temp_endTime:
			
			showEndTimePicker();
			
			break;
		case R.id.temp_search_btn:
			
			if (carname.equals("")) {
				Toast.makeText(TemperatureActivity.this, "请选择车辆", Toast.LENGTH_LONG).show();
				return;
			}// end if
			
			if (validateTimeRange()) {
				queryTemperature();
			}// end if
			
			break;
		case R.id.temp_startTime:
			
			showStartTimePicker();
			
			break;
		default:
			break;
		}
	}
	
	/**
	 * 跳转页面回调
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only result 1001 for request 1000 carries a chosen vehicle. Any other result leaves
		// selectedVehicle and the shown name unchanged.
		if (requestCode == 1000 && resultCode == 1001) {
			
			selectedVehicle = (VehicleModel)data.getSerializableExtra("result");
			
			carnameTextView.setText(selectedVehicle.getLicense());
		}
	}

	/**
	 * 验证查询的时间段<br>
	 * 1.开始时间*或结束时间*不能为空 <br>
	 * 2.结束时间*不能小于开始时间* <br>
	 * 3.(结束时间 - 开始时间)不能大于24小时
	 */
	private boolean validateTimeRange() {
		
		// These assignments are the values queryTemperature later sends and the chart receives, so
		// validation must run before every query.
		startTime = startTimeTextView.getText().toString().trim();
		endTime = endTimeTextView.getText().toString().trim();
		
		try {
			
			if (startTime.equals("")) {
				Toast.makeText(TemperatureActivity.this, R.string.msg_start_time_not_null, Toast.LENGTH_LONG).show();
				return false;
			} else if (endTime.equals("")) {
				Toast.makeText(TemperatureActivity.this, R.string.msg_end_time_not_null, Toast.LENGTH_LONG).show();
				return false;
			} // end if
			
			// If either text fails to parse, control goes to the catch and the method returns
			// false with no toast.
			SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			//先判断起始时间*是否小于结束时间*
			if (sf.parse(endTime).getTime() < sf.parse(startTime).getTime()) {
				//如果结束时间小于开始时间
				Toast.makeText(TemperatureActivity.this, R.string.msg_start_time_too_large, Toast.LENGTH_LONG).show();
				return false;
			}
			
			//判断(结束时间 - 开始时间)在24小时之内
			if (sf.parse(endTime).getTime() - sf.parse(startTime).getTime() > (24 * 60 * 60 * 1000)) {
				// Example: 10:00 to 10:00 the next day differs by exactly 86,400,000 ms and
				// passes, while 10:01 the next day exceeds the limit and is refused.
				Toast.makeText(TemperatureActivity.this, "时间跨度在24小时内", Toast.LENGTH_LONG).show();
				return false;
			}
			
		} catch (ParseException e) {
			e.printStackTrace();
			return false;
		}
		
		return true;
	}
	
	/**
	 * 根据GpsID、查询Type、和时间段从服务器获取车辆温度集合
	 */
	private void queryTemperature() {
		
		if(selectedVehicle == null){
			// Falls back to the first stored vehicle when none was picked through QueryCar.
			selectedVehicle = vehicles.get(0);
		}
		
		request = NoHttp.createStringRequest("http://www.vehicle-service.example:81/vHelpSvr.asmx/GetStemp", RequestMethod.POST);
		QryPraModel qryPra = new QryPraModel();
		qryPra.setGpsID(selectedVehicle.getGpsID());
		qryPra.setIndxPg(1);
		// Asks for the first page with room for 100000 rows; no later page is ever requested.
		qryPra.setCntPerPg(100000);
		qryPra.setQryType(8);
		qryPra.setStTime(startTime);
		qryPra.setSpTime(endTime);
		
		// The whole parameter object is sent as one JSON string in the sPra form field, serialized
		// by fastjson.
		request.add("sPra", com.alibaba.fastjson.JSON.toJSONString(qryPra));
		Log.e("温度查询数据", "转换之后" + com.alibaba.fastjson.JSON.toJSONString(qryPra));
		
		// Every query uses the same queryWhat, so a callback cannot tell one search from
		// another.
		httpClient.add(queryWhat, request, responseListener);
		
	}

	/**
	 * 结束时间 日期控件（年份，月份，日期，24小时格式的时分）
	 */
	private void showEndTimePicker() {
		// Builder
		AlertDialog.Builder builder = new AlertDialog.Builder(TemperatureActivity.this);
		// DialogView
		View view = View.inflate(TemperatureActivity.this, R.layout.data_time_dialog, null);
		DatePicker datePicker = (DatePicker) view.findViewById(R.id.date_picker);
		TimePicker timePicker = (TimePicker) view.findViewById(R.id.time_picker);
		builder.setView(view);
		// initialize
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Calendar cal = Calendar.getInstance();
		try {
			// Also refreshes endTime from the field so the dialog opens on the shown value. If
			// parsing fails, cal keeps the current time.
			endTime = endTimeTextView.getText().toString();
			cal.setTime(sf.parse(endTime));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Calendar.MONTH is zero-based, as DatePicker.init expects, so no shift is needed here;
		// the confirm handler adds 1 when printing.
		datePicker.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), null);
		timePicker.setIs24HourView(true);
		timePicker.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(cal.get(Calendar.MINUTE));
		
		builder.setPositiveButton(R.string.button_confirm, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				StringBuffer sb = new StringBuffer();
				// yyyy-MM-dd
				sb.append(String.format("%d-%02d-%02d", datePicker.getYear(), (datePicker.getMonth() + 1), datePicker.getDayOfMonth()));
				sb.append("  ");
				// HH:mm
				if (timePicker.getCurrentHour() < 10) {
					sb.append("0" + timePicker.getCurrentHour());
					sb.append(":");
				} else {
					sb.append(timePicker.getCurrentHour());
					sb.append(":");
				}// end if
				if (timePicker.getCurrentMinute() < 10) {
					sb.append("0" + timePicker.getCurrentMinute());
				} else {
					sb.append(timePicker.getCurrentMinute());
				}// end if
				// The new end is not compared with the start here; validateTimeRange does that
				// when the user searches.
				endTimeTextView.setText(sb);
				
				dialog.cancel();
			}
		}).show();
	}
	
	/**
	 * 开始时间 日期控件（年份，月份，日期，24小时格式的时分）
	 */
	private void showStartTimePicker() {
		// Builder
		AlertDialog.Builder builder = new AlertDialog.Builder(TemperatureActivity.this);
		// DialogView
		View view = View.inflate(TemperatureActivity.this, R.layout.data_time_dialog, null);
		DatePicker datePicker = (DatePicker) view.findViewById(R.id.date_picker);
		TimePicker timePicker = (TimePicker) view.findViewById(R.id.time_picker);
		builder.setView(view);
		// initialize
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Calendar cal = Calendar.getInstance();
		try {
			// Same steps as the end-time picker, applied to startTime and its field.
			startTime = startTimeTextView.getText().toString();
			cal.setTime(sf.parse(startTime));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		datePicker.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), null);
		timePicker.setIs24HourView(true);
		timePicker.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(cal.get(Calendar.MINUTE));
		
		builder.setPositiveButton(R.string.button_confirm, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				StringBuffer sb = new StringBuffer();
				// yyyy-MM-dd
				sb.append(String.format("%d-%02d-%02d", datePicker.getYear(), (datePicker.getMonth() + 1), datePicker.getDayOfMonth()));
				sb.append("  ");
				// HH:mm
				if (timePicker.getCurrentHour() < 10) {
					sb.append("0" + timePicker.getCurrentHour());
					sb.append(":");
				} else {
					sb.append(timePicker.getCurrentHour());
					sb.append(":");
				}// end if
				if (timePicker.getCurrentMinute() < 10) {
					sb.append("0" + timePicker.getCurrentMinute());
				} else {
					sb.append(timePicker.getCurrentMinute());
				}// end if
				// Overwrites only the start field; the range is checked later by
				// validateTimeRange.
				startTimeTextView.setText(sb);
				
				dialog.cancel();
			}
		}).show();
	}

}
