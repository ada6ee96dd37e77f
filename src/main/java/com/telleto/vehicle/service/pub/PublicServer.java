/*
 * Runs one query screen shared by several vehicle reports, with the mode code from the starting
 * Intent choosing the title, the date format, the picker layout and which query is sent. onCreate
 * must run initViews before loadVehicles, since loadVehicles writes the default vehicle into the
 * licence field. The query button validates the licence and time range, then queryData either
 * posts a JSON-encoded QryPraModel through a NoHttp queue or, for the trail mode, opens
 * MoveTrailActivity directly. Replies reach callback tagged with the same number as the mode; it
 * parses the JSON into the matching model list and opens that mode's result screen.
 */
package com.telleto.vehicle.service.pub;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.RequestQueue;
import com.yanzhenjie.nohttp.rest.Response;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.alibaba.fastjson.JSON;
import com.telleto.client.MyApplication;
import com.telleto.db.VehicleDao;
import com.telleto.model.AddOliModel;
import com.telleto.model.DayOilModel;
import com.telleto.model.DayResultModel;
import com.telleto.model.QryPraModel;
import com.telleto.model.SubOilModel;
import com.telleto.model.VehicleModel;
import com.telleto.util.DialogToastUtil;
import com.telleto.vehicle.R;
import com.telleto.vehicle.service.gps.DayMileageResult;
import com.telleto.vehicle.service.gps.MoveTrailActivity;
import com.telleto.vehicle.service.oilmanager.AddOliResult;
import com.telleto.vehicle.service.oilmanager.DayOliResult;
import com.telleto.vehicle.service.oilmanager.SubOliResult;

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

/**
 * Acts as the click listener for all six bound views, so every button and input tap lands in
 * onClick and is routed by view id.
 */
public class PublicServer extends Activity implements View.OnClickListener{
	private TextView titleView;// 标题显示对象
	private EditText licenseInput, startTimeInput, endTimeInput,stopTimeInput;// 查询用的车辆、起始时间，结束时间和间隔对象
	private ImageButton backButton; // 返回按钮
	private Button queryButton; // 查询按钮
	
	/**
	 * Read once from the "value" extra in initViews and compared with equals throughout, so the
	 * starting Intent must carry that extra.
	 */
	private String queryType; // 查询类型 1:日里程；3:加油；4：减油；5：日耗油；6：轨迹查询
	private QryPraModel queryParams;// 提交查询的参数

	/**
	 * startTime and endTime are copied from the inputs on each query and refreshed whenever a
	 * picker opens; spTime is set only by the day-mileage query.
	 */
	private String startTime; // 该参数为字符串格式为 yyyy-MM-dd HH：mm
	private String endTime;// 格式 yyyy-MM-dd HH：mm
	String  spTime;//格式 yyyy-MM-dd

	private String queryLicense; // 赛选好的车辆信息
	/**
	 * Defaults to the first stored vehicle and is replaced by the one QueryCar returns; its gpsID
	 * goes into every request and its licence to each result screen.
	 */
	private VehicleModel selectedVehicle; // 赛选好的车辆信息
	private VehicleDao vehicleDao;
	private List<VehicleModel> vehicleList = new ArrayList<VehicleModel>();// 本地车辆信息缓存
	private LinearLayout stopTimeLayout;

	private RequestQueue requestQueue = NoHttp.newRequestQueue();
	private Request<String> request;
	/**
	 * Both are reassigned on every reply and read only inside the callback branch that set them.
	 */
	private JSONObject responseJson;
	private JSONArray resultArray;
	
	/**
	 * Each list is reused across queries and emptied at the start of its reply branch before being
	 * filled again.
	 */
	private List<DayResultModel> dayResults = new ArrayList<DayResultModel>(); // 日里程查询的结果
	private List<AddOliModel> addOilList = new ArrayList<AddOliModel>();// 加油查询的结果
	private List<SubOilModel> subOilList = new ArrayList<SubOilModel>();// 减油查询的结果
	private List<DayOilModel> dayOilList = new ArrayList<DayOilModel>();// 日耗油的结果

	/**
	 * Shared by the vehicle picker launch and the result screen launches; each use builds a new
	 * Intent first.
	 */
	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.public_search);
		MyApplication.getInstance().addActivity(this);
		initViews();
		loadVehicles();
		bindListeners();
		
		
	}

	/**
	 * 加载本地车辆信息
	 */
	private void loadVehicles() {
		// Creates the DAO lazily, so repeated loads reuse one instance.
		if (vehicleDao == null)
			vehicleDao = new VehicleDao(this);
		vehicleList = vehicleDao.loadAll();
		// With no stored vehicles the licence field stays empty; queryData and the vehicle picker
		// repeat this check on their own.
		if (vehicleList.size() == 0) {
			DialogToastUtil.showToast(this, "您还没有车辆", 110);
			return;
		} else {
			// Keeps a vehicle already chosen, so only a missing selection falls back to the first
			// entry.
			if (selectedVehicle == null)
				selectedVehicle = vehicleList.get(0);
			licenseInput.setText(selectedVehicle.getLicense());
		}
	}

	private void initViews() {
		Intent intent = getIntent();
		queryType = intent.getStringExtra("value");
		
		titleView = (TextView) this.findViewById(R.id.DailyM_name);
		licenseInput = (EditText) findViewById(R.id.dayily_mileage_query);
		queryButton = (Button)findViewById(R.id.query_dayly_miileage);
		backButton = (ImageButton) findViewById(R.id.DailyM_return);
		startTimeInput=(EditText) findViewById(R.id.start_time);
		endTimeInput=(EditText) findViewById(R.id.end_time);
		stopTimeInput=(EditText) findViewById(R.id.stop_time);
		stopTimeLayout = (LinearLayout) findViewById(R.id.time_stop_linear);
		
		// 设置默认时间
		Date now = new Date();
		// Default range runs from seven days ago to now: opened on the 10th at 14:30, the start is
		// the 3rd at 14:30.
		Calendar c = new GregorianCalendar();
		c.setTime(now);
		c.add(Calendar.DATE, -7);
		Date weekAgo = c.getTime();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd  HH:mm");
		// Mode "1" works in whole days, so both defaults drop the time part to match the pickers
		// and the parser.
		if(queryType.equals("1")){
			sdf = new SimpleDateFormat("yyyy-MM-dd");
		}
		startTimeInput.setText(sdf.format(weekAgo));
		endTimeInput.setText(sdf.format(now));
		

		
		// Only mode "6" shows the interval row; an unknown code gets the day-mileage title, but
		// queryData sends nothing for it.
		switch (queryType) {
		case "1":
			titleView.setText(R.string.title_activity_daily_mil);
			break;
		case "3":
			titleView.setText(R.string.title_activity_oil_up);
			break;
		case "4":
			titleView.setText(R.string.title_activity_oil_low);
			break;
		case "5":
			titleView.setText(R.string.title_activity_oil_daily);
			break;
		case "6":
			titleView.setText(R.string.title_activity_move_trail);
			stopTimeLayout.setVisibility(View.VISIBLE);
			break;
		default:
			titleView.setText(R.string.title_activity_daily_mil);
			break;
		}
		
		Log.e("取出来的值","值是多少呢？" +  queryType);
		requestQueue = NoHttp.newRequestQueue();
	}

	/**
	 * 为按钮绑定相应的监听
	 */
	private void bindListeners() {
		// Every listener is this activity, so onClick must have a case for each of these view ids.
		backButton.setOnClickListener(this);
		licenseInput.setOnClickListener(this);
		queryButton .setOnClickListener(this);
		startTimeInput.setOnClickListener(this);
		endTimeInput.setOnClickListener(this);
		stopTimeInput.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.DailyM_return:// 后退
			this.finish();
			break;
			
		case R.id.query_dayly_miileage:// 查询
			// Inputs are checked in order licence, start, end; the first empty one shows its toast
			// and stops the query.
			queryLicense=licenseInput.getText().toString();			
			startTime=startTimeInput.getText().toString();
			endTime=endTimeInput.getText().toString();
			if (queryLicense.equals("")) {
				Toast.makeText(this, R.string.msg_find_car_not_null,Toast.LENGTH_LONG).show();
				return;
			}
			if (startTime.equals("")) {
				Toast.makeText(this, R.string.msg_start_time_not_null,Toast.LENGTH_LONG).show();
				return;
				}
			if (endTime.equals("")) {
				Toast.makeText(this, R.string.msg_end_time_not_null,Toast.LENGTH_LONG).show();
				return;
				}
			
			// Uses the same pattern the pickers write, date only for mode "1", so typed and picked
			// values parse alike.
			SimpleDateFormat format = new SimpleDateFormat(queryType.equals("1") ? "yyyy-MM-dd" : "yyyy-MM-dd HH:mm");
			try {
					// An end before the start is rejected; an end equal to the start passes.
					if(format.parse(endTime).getTime()<format.parse(startTime).getTime()){
						Toast.makeText(this, R.string.msg_start_time_too_large,Toast.LENGTH_LONG).show();
						return ;
					}else{
						// 86400000 is the milliseconds in a day and the division truncates: a
						// 61-day range gives 61 and is rejected, while 60 days and 23 hours gives
						// 60 and passes.
						if(((format.parse(endTime).getTime()-format.parse(startTime).getTime())/86400000)>60){ //相差60天
							Log.e("end", String.valueOf(format.parse(endTime).getTime()));
							Log.e("start", String.valueOf(format.parse(startTime).getTime()));

							Toast.makeText(this, R.string.msg_searchtime_too_large,Toast.LENGTH_LONG).show();
							return ;
						}
					}
				} catch (ParseException e) {
					// If either field fails to parse, the range checks are skipped and queryData
					// still runs.
					e.printStackTrace();
				}
			queryData();
			break;
			
		case R.id.dayily_mileage_query:// 车辆名称的筛选
			// The picker needs at least one vehicle to offer.
			if (vehicleList.size() == 0) {
				DialogToastUtil.showToast(this, "您还没有车辆", 110);
				return;
			}
			intent = new Intent();
			intent.setClass(this, QueryCar.class);
			intent.putExtra("carList", (Serializable)vehicleList);
			// Request code 1000 is matched in onActivityResult to read back the chosen vehicle.
			this.startActivityForResult(intent, 1000);
			break;

			
		case R.id.start_time: //点击起始时间
			showStartTimePicker();
			break;
					
		case R.id.end_time: //点击结束时间
			showEndTimePicker();
			break;
			
		case R.id.stop_time: //点间隔查询
			// Without a break this falls into default, which does nothing more.
			showIntervalDialog();
			
		default:
			break;
		}
	}
	
	/**
	 * 选择停留时间
	 */
	private void showIntervalDialog() {
		// The chosen entry is copied as text into the interval field, which queryData sends as the
		// "stopTime" extra for the trail query.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.icon_time);
		builder.setTitle("选择时间间隔");
		final String[] intervals = new String[]{"2","5","10"};
		builder.setItems(intervals,
				new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				stopTimeInput.setText(intervals[which]);
				
			}
		});
		
		

		
		builder.show();
	}

	/**
	 * 查询里程、加油、减油和日耗数据
	 */
	private void queryData() {
		// loadVehicles may have found nothing, so the query re-checks before using
		// selectedVehicle.
		if (vehicleList.size() == 0) {
			DialogToastUtil.showToast(this, "您还没有车辆", 110);
			return;
		}
		if(selectedVehicle==null)
			selectedVehicle=vehicleList.get(0);
		// Each mode builds its own request; the number passed to requestQueue.add equals the mode
		// code and picks the branch in callback.
		if(queryType .equals("1")){ // 日里程
			request= NoHttp.createStringRequest(
					"http://www.vehicle-service.example:81/vHelpSvr.asmx/getDayMil",
					RequestMethod.POST);	
			queryParams = new QryPraModel();
			queryParams.setGpsID(selectedVehicle.getGpsID());
			// Page 1 with up to 1000 rows per page, so a single request is meant to return the
			// whole range.
			queryParams.setIndxPg(1);
			queryParams.setCntPerPg(1000);
			queryParams.setQryType(2);
			queryParams.setStTime(startTime);
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			Date date = new Date();
			try {
				// If the end date fails to parse, date keeps the current time and the stop day is
				// counted from today.
				date = format.parse(endTime);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			Calendar cal = Calendar.getInstance();
			cal.setTime(date);
			// The stop day is two days after the chosen end; Calendar.add rolls over months, so
			// the 30th of a 30-day month becomes the 2nd of the next.
			cal.add(Calendar.DATE, 2);
			spTime = format.format(cal.getTime());
			queryParams.setSpTime(spTime);
			// The whole parameter object travels as one JSON string in the "sPra" field of the
			// POST body.
			request.add("sPra", JSON.toJSONString(queryParams));// 添加请求参数		
			Log.e("DailyMileageActivity", "转换之后" + JSON.toJSONString(queryParams));
			// 添加请求到请求队列中
			requestQueue.add(1, request, callback);	
		}
		// Oil-added query sends the chosen end time unchanged, with csRole "2" and reply tag 3.
		if(queryType .equals("3")){ //加油
			Log.e("接收到的数据", "加油"  + queryType);
			 request= NoHttp.createStringRequest(
					"http://www.vehicle-service.example:81/vHelpSvr.asmx/getOilAdd",
						RequestMethod.POST);
			queryParams = new QryPraModel();
			queryParams.setGpsID(selectedVehicle.getGpsID());
			queryParams.setIndxPg(1);
			queryParams.setCntPerPg(1000);
			queryParams.setCsRole("2");
			queryParams.setQryType(5);
			queryParams.setStTime(startTime);
			queryParams.setSpTime(endTime);
			request.add("sPra", JSON.toJSONString(queryParams));// 添加请求参数		
			Log.e("获取加油", "转换之后" + JSON.toJSONString(queryParams));
			
			// 添加请求到请求队列中
			requestQueue.add(3, request, callback);
		}
		
		// Oil-removed query mirrors the oil-added one, differing only in endpoint, QryType and
		// reply tag 4.
		if(queryType .equals("4")){ //减油
			Log.e("接收到的数据", "减油"  + queryType);
			request = NoHttp.createStringRequest(
					"http://www.vehicle-service.example:81/vHelpSvr.asmx/getOilSub",
					RequestMethod.POST);
			queryParams = new QryPraModel();
			queryParams.setGpsID(selectedVehicle.getGpsID());
			queryParams.setIndxPg(1);
			queryParams.setCntPerPg(1000);
			queryParams.setCsRole("2");
			queryParams.setQryType(6);
			queryParams.setStTime(startTime);
			queryParams.setSpTime(endTime);
			request.add("sPra", JSON.toJSONString(queryParams));// 添加请求参数		
			Log.e("获取减油", "转换之后" + JSON.toJSONString(queryParams));
			
			// 添加请求到请求队列中
			requestQueue.add(4, request, callback);
		}
		
		// Posts to the same endpoint as mode "1" but with QryType 7, csRole "2" and the end time
		// unchanged; replies come back with tag 5.
		if(queryType .equals("5")){ // 日耗油
			Log.e("接收到的数据", "日耗油"  + queryType);
			request= NoHttp.createStringRequest(
					"http://www.vehicle-service.example:81/vHelpSvr.asmx/getDayMil",
					RequestMethod.POST);
			queryParams = new QryPraModel();
			queryParams.setGpsID(selectedVehicle.getGpsID());
			queryParams.setIndxPg(1);
			queryParams.setCntPerPg(1000);
			queryParams.setCsRole("2");
			queryParams.setQryType(7);
			queryParams.setStTime(startTime);
			queryParams.setSpTime(endTime);
			request.add("sPra", JSON.toJSONString(queryParams));// 添加请求参数		
			Log.e("获取加油", "转换之后" + JSON.toJSONString(queryParams));
			
			// 添加请求到请求队列中
			requestQueue.add(5, request, callback);
		}
		// The trail mode makes no request here; it passes the raw time strings, the interval text
		// and the vehicle to MoveTrailActivity.
		if(queryType .equals("6")){//轨迹查询
			Intent intent = new Intent(this, MoveTrailActivity.class);
			// 将查询信息传递到轨迹查询界面
			intent.putExtra("startTime", startTime);
			intent.putExtra("endTime", endTime);
			intent.putExtra("stopTime", stopTimeInput.getText().toString());
			intent.putExtra("model", selectedVehicle);

			// 启动轨迹显示界面
			startActivity(intent);
		}
		

		
	}
	

	
	
 	// 回调对象，接受请求结果
	private OnResponseListener<String> callback = new OnResponseListener<String>() {
		@Override
		public void onSucceed(int what, Response<String> response) {
			
			// Runs for every reply, whatever its tag, before the branch for that tag.
			dayResults.clear();// 清空原来的结果;
			if(what ==1){
				try {
					 Log.e("里程查询的结果：" , response.get());
					responseJson =new JSONObject(
							response.get());
					int code =responseJson.getInt("code");
					
					
					// Code 1 carries rows under obj.lsObj and code 2 a message under msg; any
					// other code leaves the screen unchanged.
					if (code == 1) {
						JSONObject jsonObject = responseJson
								.getJSONObject("obj");
						resultArray= jsonObject.getJSONArray("lsObj");
						// Unlike the other modes there is no empty check, so an empty lsObj still
						// opens DayMileageResult with an empty list.
						for (int i = 0; i < resultArray.length(); i++) {
							JSONObject obj= resultArray.getJSONObject(i);
							DayResultModel dayResult=new DayResultModel();
							// getString throws JSONException on a missing key, which aborts the
							// whole reply, so no result screen opens.
							dayResult.setDate(obj.getString("date"));
							dayResult.setAsName(obj.getString("asName"));
							dayResult.setMil(obj.getString("mil"));
							dayResult.setOil(obj.getString("oil"));
							dayResults.add(dayResult);
						}
						intent = new Intent(PublicServer.this, DayMileageResult.class);
						// 将查询结果传递到结果显示界面
						intent.putExtra("model", (Serializable) dayResults);
						// The day-mileage screen reads the licence under "license"; the oil
						// screens below use "carName".
						intent.putExtra("license", selectedVehicle.getLicense());
						// 启动里程结果显示界面
						startActivity(intent);

					} else if (code == 2) {
						String msg = responseJson.getString("msg");
						Toast.makeText(PublicServer.this, msg, Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				
			}else if(what ==3){ //加油查询
				// Empties the list in place, as clear() does in the other branches.
				addOilList.removeAll(addOilList);
				
				Log.e("获取加油的返回数据", "加油返回数据" + response.get());
				
				try{
					responseJson =new JSONObject(
							response.get());
					int code =responseJson.getInt("code");
					if (code == 1) {
						JSONObject jsonObject = responseJson
								.getJSONObject("obj");
						resultArray= jsonObject.getJSONArray("lsObj");
						// An empty result shows a toast instead of opening an empty result screen.
						if (resultArray.length()==0) {
							Toast.makeText(PublicServer.this, R.string.msg_pause_null, Toast.LENGTH_LONG).show();
						}else {
							for (int i = 0; i < resultArray.length(); i++) {
								JSONObject obj= resultArray.getJSONObject(i);
								AddOliModel addOil=new AddOliModel();
								addOil.setoEnt_ID(obj.getString("oEnt_ID"));
								addOil.setAsName(obj.getString("asName"));
								addOil.setoEnt_StTime(obj.getString("oEnt_StTime"));
								addOil.setoEnt_SpTime(obj.getString("oEnt_SpTime"));
								addOil.setoEnt_stOil(obj.getString("oEnt_stOil"));
								addOil.setoEnt_spOil(obj.getString("oEnt_spOil"));
								// Coordinates are read as doubles; the other fields are kept as
								// strings.
								addOil.setoEnt_Lng(obj.getDouble("oEnt_Lng"));
								addOil.setoEnt_Lat(obj.getDouble("oEnt_Lat"));
								addOil.setoEnt_Addr(obj.getString("oEnt_Addr"));
								addOilList.add(addOil);
							}
							intent = new Intent();
							// 将查询结果传递到结果显示界面
							intent.putExtra("model", (Serializable) addOilList);
							intent.putExtra("carName", selectedVehicle.getLicense());
							
							intent.setClass(PublicServer.this, AddOliResult.class);

							// 启动加油结果显示界面
							startActivity(intent);
						}
						
						
					}
				}catch (JSONException e) {
					e.printStackTrace();
				}
				
			}else if(what ==4){//减油查询
				// Same parse as the oil-added branch, filling SubOilModel items and opening
				// SubOliResult.
				subOilList.clear();
				Log.e("获取减油的返回数据", "减油返回数据" + response.get());
				try{
					responseJson =new JSONObject(
							response.get());
					int code =responseJson.getInt("code");
					if (code == 1) {
						JSONObject jsonObject = responseJson
								.getJSONObject("obj");
						resultArray= jsonObject.getJSONArray("lsObj");
						if (resultArray.length()==0) {
							Toast.makeText(PublicServer.this, R.string.msg_pause_null, Toast.LENGTH_LONG).show();
						}else {
							for (int i = 0; i < resultArray.length(); i++) {
								JSONObject obj= resultArray.getJSONObject(i);
								SubOilModel subOil=new SubOilModel();
								subOil.setoEnt_ID(obj.getString("oEnt_ID"));
								subOil.setAsName(obj.getString("asName"));
								subOil.setoEnt_StTime(obj.getString("oEnt_StTime"));
								subOil.setoEnt_SpTime(obj.getString("oEnt_SpTime"));
								subOil.setoEnt_stOil(obj.getString("oEnt_stOil"));
								subOil.setoEnt_spOil(obj.getString("oEnt_spOil"));
								subOil.setoEnt_Lng(obj.getDouble("oEnt_Lng"));
								subOil.setoEnt_Lat(obj.getDouble("oEnt_Lat"));
								subOil.setoEnt_Addr(obj.getString("oEnt_Addr"));
								subOilList.add(subOil);
							}
							intent = new Intent();
							// 将查询结果传递到结果显示界面
							intent.putExtra("model", (Serializable) subOilList);
							intent.putExtra("carName", selectedVehicle.getLicense());		
							intent.setClass(PublicServer.this, SubOliResult.class);

							// 启动减油结果显示界面
							startActivity(intent);
						}
						
					}
				}catch (JSONException e) {
					e.printStackTrace();
				}
				
			
				
			}else if(what ==5){
				
				// Rows carry the same four fields as the day-mileage reply but open DayOliResult,
				// only when at least one row arrives.
				dayOilList.clear();
				Log.e("获取日耗油的返回数据", "日耗油返回数据" + response.get());
				try {
					responseJson =new JSONObject(
							response.get());
					int code =responseJson.getInt("code");
					if (code == 1) {
						JSONObject jsonObject = responseJson
								.getJSONObject("obj");
						resultArray= jsonObject.getJSONArray("lsObj");
						if (resultArray.length()==0) {
							Toast.makeText(PublicServer.this, R.string.msg_pause_null, Toast.LENGTH_LONG).show();
						}else {
							for (int i = 0; i < resultArray.length(); i++) {
								JSONObject obj= resultArray.getJSONObject(i);
								DayOilModel dayOil=new DayOilModel();
								dayOil.setDate(obj.getString("date"));
								dayOil.setAsName(obj.getString("asName"));
								dayOil.setMil(obj.getString("mil"));
								dayOil.setOil(obj.getString("oil"));
								dayOilList.add(dayOil);
							}
							intent = new Intent();
							// 将查询结果传递到结果显示界面
							intent.putExtra("model", (Serializable) dayOilList);
							intent.putExtra("carName", selectedVehicle.getLicense());												
							intent.setClass(PublicServer.this, DayOliResult.class);

							// 启动日耗油结果显示界面
							startActivity(intent);
						}
					}
				}catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		}

		@Override
		public void onStart(int what) {
			
		}

		@Override
		public void onFailed(int what, Response<String> response) {
			// Any failed request shows the same network toast whatever its tag.
			Log.e("里程查询的结果：" , "failed");
			showToast("网络连接异常！");
		}

		@Override
		public void onFinish(int what) {
			
		}
		
	};
	
	/**
	 * Short toast helper used by the request callback.
	 */
	public void showToast(String msg) {// 用户提醒
		Toast.makeText(PublicServer.this, msg, Toast.LENGTH_SHORT).show();
	}
	// 回调接受界面选择返回进来的车辆对象
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 根据上面发送过去的请求吗来区别
		switch (requestCode){
		case 1000:
			// Only result code 1001 from the 1000 request replaces the vehicle; a cancelled picker
			// keeps the current selection.
			if (resultCode == 1001) {
				selectedVehicle = (VehicleModel) data.getSerializableExtra("result");
				licenseInput.setText(selectedVehicle.getLicense());
			}
		}

	}
	
	//显示结束时间
	private void showEndTimePicker(){
		
		
		// Builds the end-time dialog, prefilled from the end field, and writes the picked value
		// back in the same format the query parses.
		AlertDialog.Builder builder =  new AlertDialog.Builder(this);

		View view =  View.inflate(this, R.layout.data_time_dialog, null);

		// 获取datepairker和timepicker
		final DatePicker datePicker = (DatePicker) view.findViewById(R.id.date_picker);
		final TimePicker timePicker = (TimePicker) view.findViewById(R.id.time_picker);

		final TextView tv_timepicker = (TextView)view.findViewById(R.id.tv_timepicker);
		// Mode "1" hides the time picker and its label, so only a date is picked.
		if(!queryType.equals("1")){
			timePicker.setVisibility(View.VISIBLE);
			tv_timepicker.setVisibility(View.VISIBLE);
		}else{
			timePicker.setVisibility(View.GONE);
			tv_timepicker.setVisibility(View.GONE);
		}
		builder.setView(view);

		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		if(queryType.equals("1")){
			format = new SimpleDateFormat("yyyy-MM-dd");
		}
		
		Calendar cal = Calendar.getInstance();
		try {
			// If the field does not parse, cal keeps the current time and the pickers open on now.
			endTime=endTimeInput.getText().toString();
			cal.setTime(format.parse(endTime));
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		
		// DatePicker months are zero-based like Calendar's, so the value passes straight through
		// here and gets +1 when formatted.
		datePicker.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
				cal.get(Calendar.DAY_OF_MONTH), null);
		
		if(!queryType.equals("1")){
			timePicker.setIs24HourView(true);
			timePicker.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));
			timePicker.setCurrentMinute(cal.get(Calendar.MINUTE));
		}

		// 设置时间

		builder.setPositiveButton(R.string.button_confirm, new
				DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int arg) {
						StringBuffer sb = new StringBuffer();
						// Zero-padded to match the parse pattern: month index 2 and day 5 give
						// "-03-05" after the year.
						sb.append(String.format("%d-%02d-%02d",
								datePicker.getYear(),
								datePicker.getMonth() + 1,
								datePicker.getDayOfMonth()));
						// Time is appended only outside mode "1", as "HH:mm" after one space.
						if(!queryType.equals("1")){
							sb.append(" ");
							sb.append(String.format("%02d:%02d",
									timePicker.getCurrentHour(),
									timePicker.getCurrentMinute()));
						}
						endTimeInput.setText(sb.toString());
						dialog.cancel();
						dialog.dismiss();
						
					}
				}
				).show();
	
	
	}
	
	//显示开始时间
	private void showStartTimePicker(){
		// Builds the start-time dialog the same way as the end-time one and writes its result to
		// the start field.
		AlertDialog.Builder builder =  new AlertDialog.Builder(this);
		View view =  View.inflate(this, R.layout.data_time_dialog, null);
		// 获取datepairker和timepicker
		final DatePicker datePicker = (DatePicker) view.findViewById(R.id.date_picker);
		final TimePicker timePicker = (TimePicker) view.findViewById(R.id.time_picker);
		final TextView tv_timepicker = (TextView)view.findViewById(R.id.tv_timepicker);
		if(!queryType.equals("1")){
			timePicker.setVisibility(View.VISIBLE);
			tv_timepicker.setVisibility(View.VISIBLE);
		}else{
			timePicker.setVisibility(View.GONE);
			tv_timepicker.setVisibility(View.GONE);
		}
		
		builder.setView(view);

		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		if(queryType.equals("1")){
			format = new SimpleDateFormat("yyyy-MM-dd");
		}
		Calendar cal = Calendar.getInstance();
		try {
			 startTime = startTimeInput.getText().toString();
			cal.setTime(format.parse(startTime));
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		datePicker.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
				cal.get(Calendar.DAY_OF_MONTH), null);
		// The time picker is set even in mode "1", where it stays hidden and its value is not
		// written.
		timePicker.setIs24HourView(true);
		timePicker.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(cal.get(Calendar.MINUTE));
		
		// 设置时间

		builder.setPositiveButton(R.string.button_confirm, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int arg) {
				StringBuffer sb = new StringBuffer();
				sb.append(String.format("%d-%02d-%02d", datePicker.getYear(),
						datePicker.getMonth() + 1, datePicker.getDayOfMonth()));
				if(!queryType.equals("1")){//非日里程时显示时分
					sb.append(" ");
					sb.append(String.format("%02d:%02d", timePicker.getCurrentHour(),
							timePicker.getCurrentMinute()));
				}
				// Only the start field changes; startTime itself is read again when the query
				// runs.
				startTimeInput.setText(sb.toString());
				dialog.cancel();
			}
		}
				).show();
	
	}
	
}
