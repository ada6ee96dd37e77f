/*
 * Lets the user choose a time range for one device and then opens the paged record list for it. On
 * creation the end field is set to the current time and the start field to one day earlier, both
 * as "yyyy-MM-dd HH:mm". Tapping either field runs a date dialog followed by a time dialog, which
 * overwrite that field and its string. The search button posts one GetTransByDev query for the
 * first ten rows. In the same click it starts UploadRecordActivity with type "dev", the device and
 * both time strings, and that screen runs its own query.
 */
package com.telleto.vehicle.admin;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.TimePicker;

import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.RequestQueue;
import com.yanzhenjie.nohttp.rest.Response;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.alibaba.fastjson.JSON;
import com.telleto.model.QryPraModel;
import com.telleto.model.TgpsInfo;
import com.telleto.util.DialogToastUtil;
import com.telleto.vehicle.R;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener for all four clickable views, and onClick tells them
 * apart.
 */
public class UploadServiceActivity extends Activity implements View.OnClickListener {
	private ImageButton backButton;
	private TextView 	titleView;
	private EditText   	startTimeEdit;
	private EditText   	endTimeEdit;
	private Button		searchButton;
	
	private TgpsInfo	 tgpsInfo;
	private String       startTime;
	private String       endTime;
	private String 		 csId;
	private String 		 csRole;

	private RequestQueue 			 requestExecutor;
	private JSONObject 		 responseJson;
	private OnResponseListener<String>responseCallback = new OnResponseListener<String>() {
		@Override
		public void onStart(int requestCode) {
		}
		@Override
		public void onFailed(int requestCode,Response<String> response) {
			DialogToastUtil.showToast(UploadServiceActivity.this,"获取数据失败",110);
		}
		@Override
		public void onSucceed(int requestCode, Response<String> response) {
			try {
				String result = response.get();
				switch (requestCode) {
				case 1:
					Log.e("按设备查询的结果：", result);
					responseJson = new JSONObject(response.get());
					// A code other than 1 shows a toast. Otherwise handling ends after reading
					// obj, which throws JSONException, caught below, if obj is missing or is not
					// an object.
					if (responseJson.getInt("code") != 1) {
						DialogToastUtil.showToast(UploadServiceActivity.this,"没有响应数据",110);
						break;
					}
					responseJson.getJSONObject("obj");
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		@Override
		public void onFinish(int requestCode) {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_upload_service);
		
		this.titleView = ((TextView) findViewById(R.id.tv_title));
		this.backButton = ((ImageButton) findViewById(R.id.back_btn));
        this.startTimeEdit = ((EditText) findViewById(R.id.et_start_time));
        this.endTimeEdit = ((EditText) findViewById(R.id.et_end_time));
        this.searchButton = ((Button) findViewById(R.id.btn_search_upload));

        this.endTimeEdit.setOnClickListener(this);
        this.startTimeEdit.setOnClickListener(this);
        this.backButton.setOnClickListener(this);
        this.searchButton.setOnClickListener(this);
		
        // This runs after the views are bound, since it writes the title and both time fields. The
        // queue is created only after it, which works because requests are sent only on a search
        // click.
        loadIntentArgs();
        
		this.requestExecutor =NoHttp.newRequestQueue();
	}
	
	private void loadIntentArgs() {
        this.tgpsInfo = ((TgpsInfo) getIntent().getSerializableExtra("tgpsInfo"));
        // The intent must carry tgpsInfo: its AS name becomes the title, and requestTrans later
        // reads its container ID.
        this.titleView.setText(this.tgpsInfo.getAsName());

        this.csId = getIntent().getStringExtra("cs_id");
        this.csRole = getIntent().getStringExtra("cs_role");
        
        // setDefaultEndTime also calls setDefaultStartTime, so this single call fills both fields.
        setDefaultEndTime();
	}
	
	@Override
	public void onClick(View v) {
		// Views are compared by reference, so only the four views registered in onCreate match a
		// branch.
		if(v == this.startTimeEdit){
			this.pickStartTime();
		}else if(v == this.endTimeEdit){
			this.pickEndTime();
		}else if(v == this.backButton){
			this.finish();
		}else if(v == this.searchButton){
			// The query is queued and the list screen started in the same click, without waiting
			// for the reply; the list gets the range strings exactly as they stand at this moment.
			requestTrans();
			Intent intent = new Intent(UploadServiceActivity.this, UploadRecordActivity.class);
			intent.putExtra("tgpsInfo", tgpsInfo);
			intent.putExtra("type", "dev");
			intent.putExtra("startTime", this.startTime);
			intent.putExtra("endTime", this.endTime);
			startActivity(intent);
		}
	}
	
	private void requestTrans() {
		this.getSharedPreferences("config", MODE_PRIVATE);
		QryPraModel model = new QryPraModel();
		// This query asks for page 0 with 10 rows, while UploadRecordActivity asks for 20 rows per
		// page.
		model.setCntPerPg(10);
		model.setIndxPg(0);
		model.setStTime(this.startTime);
		model.setSpTime(this.endTime);
		model.setExtraPra("" + this.tgpsInfo.getContainerID());
		Request request = NoHttp.createStringRequest("http://www.vehicle-service.example:81/vHelpSvr.asmx/GetTransByDev", RequestMethod.POST);
		request.add("sPra", JSON.toJSONString(model));
		Log.e("按设备获取网关记录的spra", JSON.toJSONString(model));
		this.requestExecutor.add(1, request, this.responseCallback);
	}
	
	public void setDefaultStartTime(){
		Date currentDate = new Date();
		try {
			Calendar cl = Calendar.getInstance();
			cl.setTime(currentDate);
			// Stepping back one DAY_OF_YEAR lets Calendar roll the month and year over, so the
			// first day of a month gives the last day of the month before.
			cl.add(Calendar.DAY_OF_YEAR, -1);
			//获得前一天的年月日
			int year = cl.get(Calendar.YEAR);
        	int month = cl.get(Calendar.MONTH);
        	int day = cl.get(Calendar.DAY_OF_MONTH);
        	StringBuffer sb = new StringBuffer();
        	sb.append(year + "-");
        	// Calendar.MONTH is zero-based, so index 2 is written as 03; each part below 10 is
        	// padded with a leading zero.
        	if((month + 1) < 10){
        		sb.append("0");
        	}
        	sb.append((month + 1) + "-");
        	if(day < 10){
        		sb.append("0");
        	}
        	sb.append(day + " ");
        	//再获得时分
        	int hour = cl.get(Calendar.HOUR_OF_DAY);
        	// HOUR_OF_DAY uses the 24-hour clock, so 9 becomes 09 and 21 stays 21, matching the
        	// 24-hour time picker.
        	if(hour < 10){
        		sb.append("0");
        	}
        	sb.append(hour + ":");
        	int minute = cl.get(Calendar.MINUTE);
        	if(minute < 10){
        		sb.append("0");
        	}
        	sb.append(minute);
        	this.startTime = sb.toString();
        	this.startTimeEdit.setText(this.startTime);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds the current time by hand as "yyyy-MM-dd HH:mm" in the same way as setDefaultStartTime
	 * and writes it to endTime and its field. It then calls setDefaultStartTime, which reads the
	 * clock again on its own.
	 */
	public void setDefaultEndTime(){
		Date currentDate = new Date();
		try {
			Calendar cl = Calendar.getInstance();
			cl.setTime(currentDate);
			//首先获得当前日期的年月日
			int year = cl.get(Calendar.YEAR);
        	int month = cl.get(Calendar.MONTH);
        	int day = cl.get(Calendar.DAY_OF_MONTH);
        	StringBuffer sb = new StringBuffer();
        	sb.append(year + "-");
        	if((month + 1) < 10){
        		sb.append("0");
        	}
        	sb.append((month + 1) + "-");
        	if(day < 10){
        		sb.append("0");
        	}
        	sb.append(day + " ");
        	//再获得时分
        	int hour = cl.get(Calendar.HOUR_OF_DAY);
        	if(hour < 10){
        		sb.append("0");
        	}
        	sb.append(hour + ":");
        	int minute = cl.get(Calendar.MINUTE);
        	if(minute < 10){
        		sb.append("0");
        	}
        	sb.append(minute);
        	this.endTime = sb.toString();
        	this.endTimeEdit.setText(this.endTime);
        	setDefaultStartTime();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Opens a date picker first, and its callback then opens a time picker. The date is kept as
	 * "yyyy-MM-dd " with a trailing space, and onTimeSet sets startTime to it with the time appended.
	 * If the time dialog is dismissed, startTime and the field keep their old value.
	 */
	private void pickStartTime() {
		final Calendar c = Calendar.getInstance();
		// The date dialog opens on the date held in c, which is read when the method is called.
		Dialog dateDialog = new DatePickerDialog(UploadServiceActivity.this, DatePickerDialog.THEME_HOLO_LIGHT, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker dp, int year, int month, int dayOfMonth) {
				String tempDayOfMonth = ""+ dayOfMonth;
				// DatePicker months are zero-based like Calendar, hence the +1: month 0 and day 7
				// become "01" and "07".
				month = month + 1;
				String tempMonth = "" + month;
				tempMonth = (month < 10) ? "0"+ tempMonth : tempMonth;
				tempDayOfMonth = (dayOfMonth < 10) ? "0" + dayOfMonth : tempDayOfMonth;

				final String startDate = (year+ "-" + tempMonth + "-"+ tempDayOfMonth + " ");

				// The time picker opens at the current hour and minute in 24-hour mode. The result
				// is appended to the date part kept in startDate.
				Dialog timeDialog = new TimePickerDialog(UploadServiceActivity.this, TimePickerDialog.THEME_HOLO_LIGHT, new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker view, int hourOfDay,int minute) {
						String tempHour = "" + hourOfDay;
						String tempMinute = "" + minute;
						tempHour = hourOfDay < 10 ? "0" + hourOfDay: tempHour;
						tempMinute = minute < 10 ? "0" + minute: tempMinute;
						// Picking 8 hours and 5 minutes gives startDate followed by "08:05".
						UploadServiceActivity.this.startTime = (startDate + tempHour+ ":" + tempMinute);
						UploadServiceActivity.this.startTimeEdit.setText(UploadServiceActivity.this.startTime);
					}
				}, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true);
				
				timeDialog.setTitle("请选择时间");

				Window timeWindow = timeDialog.getWindow();

				// Each dialog is centered through its window after its title is set and before it
				// is shown.
				timeWindow.setGravity(Gravity.CENTER);

				timeDialog.show();

			}

		}, c.get(Calendar.YEAR), c.get(Calendar.MONTH),c.get(Calendar.DAY_OF_MONTH));

		dateDialog.setTitle("请选择日期");

		Window dateWindow = dateDialog.getWindow();

		dateWindow.setGravity(Gravity.CENTER);

		dateDialog.show();
	}
	
	/**
	 * The same two-step date-then-time pick as pickStartTime, writing endTime and endTimeEdit
	 * instead. A dismissed time dialog leaves endTime and its field unchanged.
	 */
	private void pickEndTime() {
		final Calendar c = Calendar.getInstance();
		Dialog dateDialog = new DatePickerDialog(UploadServiceActivity.this, DatePickerDialog.THEME_HOLO_LIGHT, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker dp, int year, int month, int dayOfMonth) {
				String tempDayOfMonth = ""+ dayOfMonth;
				month = month + 1;
				String tempMonth = "" + month;
				tempMonth = (month < 10) ? "0"+ tempMonth : tempMonth;
				tempDayOfMonth = (dayOfMonth < 10) ? "0" + dayOfMonth : tempDayOfMonth;

				final String endDate = (year+ "-" +tempMonth + "-"+ tempDayOfMonth + " ");

				Dialog timeDialog = new TimePickerDialog(UploadServiceActivity.this, TimePickerDialog.THEME_HOLO_LIGHT, new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker view, int hourOfDay,int minute) {
						String tempHour = "" + hourOfDay;
						String tempMinute = "" + minute;
						tempHour = hourOfDay < 10 ? "0" + hourOfDay: tempHour;
						tempMinute = minute < 10 ? "0" + minute: tempMinute;
						// endDate ends in a space, so the stored value reads "yyyy-MM-dd HH:mm",
						// like the defaults set on creation.
						UploadServiceActivity.this.endTime = (endDate + tempHour+ ":" + tempMinute);
						UploadServiceActivity.this.endTimeEdit.setText(UploadServiceActivity.this.endTime);
					}
				}, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true);
				
				timeDialog.setTitle("请选择时间");

				Window timeWindow = timeDialog.getWindow();

				timeWindow.setGravity(Gravity.CENTER);

				timeDialog.show();

			}

		}, c.get(Calendar.YEAR), c.get(Calendar.MONTH),c.get(Calendar.DAY_OF_MONTH));

		dateDialog.setTitle("请选择日期");

		Window dateWindow = dateDialog.getWindow();

		dateWindow.setGravity(Gravity.CENTER);

		dateDialog.show();
	}

}
