/*
 * Collects a vehicle, a time range and a stop interval for a track replay, then opens
 * MoveTrailActivity with them. The launching intent decides where the vehicle comes from. Without
 * a "value" extra, the "model" extra is used as it is and the car field gets no listener. With it,
 * vehicles load from VehicleDao, the first one is preselected, and tapping the field lets QueryCar
 * replace it. onCreate must call loadSelectedCar before setListeners, because extraValue decides
 * whether the car field is clickable.
 */
package com.telleto.vehicle.service.gps;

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
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.yanzhenjie.nohttp.rest.RequestQueue;
import com.yanzhenjie.nohttp.NoHttp;
import com.telleto.db.VehicleDao;
import com.telleto.client.MyApplication;
import com.telleto.model.VehicleModel;
import com.telleto.util.DialogToastUtil;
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

/**
 * 轨迹回放
 *
 */
public class TrackActivity extends Activity implements View.OnClickListener {

	private EditText carNameEdit;
	private EditText startTimeEdit;
	private EditText endTimeEdit;
	private EditText stopIntervalEdit;
	private Button findButton;
	private ImageButton backButton;
	private VehicleDao vehicleDao;
	private TextView titleView;
	private Intent intent;
	private RequestQueue httpClient = NoHttp.newRequestQueue();
	private String carName;
	private String startTime;
	private String pendingValue;
	private String endTime;
	private List<VehicleModel> vehicles = new ArrayList<VehicleModel>();
	/**
	 * Comes from the model extra, from the first stored vehicle, or from the QueryCar answer;
	 * passed on whole to MoveTrailActivity.
	 */
	private VehicleModel selectedVehicle;
	/**
	 * Holds the value extra; null means a single vehicle was handed in and no picker is offered.
	 */
	String extraValue = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_track);
		MyApplication.getInstance().addActivity(this);
		initViews();
		loadSelectedCar();
		setListeners();
	}

	/**
	 * Creates the DAO on first use. If no vehicles are stored it shows a toast and returns before
	 * touching the car field, which stays empty, so the find check stops the search.
	 */
	private void loadSelectedCar() {
		if (vehicleDao == null)
			vehicleDao = new VehicleDao(this);
		// 有 value 参数时从本地加载车辆列表，否则使用传入的车辆
		extraValue = getIntent().getStringExtra("value");
		if (extraValue == null) {
			// The license is read right after, so this path needs a model extra to be present.
			selectedVehicle = (VehicleModel) getIntent().getSerializableExtra("model");
		} else {
			vehicles = vehicleDao.loadAll();
			if (vehicles.size() == 0) {
				DialogToastUtil.showToast(this, "您还没有车辆", 110);
				return;
			}
			// Keeps an earlier selection; on the call from onCreate it is still null, so the first
			// stored vehicle is chosen.
			if (selectedVehicle == null) {
				selectedVehicle = vehicles.get(0);
			}
		}
		carNameEdit.setText(selectedVehicle.getLicense());
	}

	private void initViews() {
		titleView = (TextView) findViewById(R.id.tv_title);
		carNameEdit = (EditText) findViewById(R.id.et_carName);
		findButton = (Button) findViewById(R.id.btn_find);
		backButton = (ImageButton) findViewById(R.id.ib_back);
		startTimeEdit = (EditText) findViewById(R.id.start_time);
		endTimeEdit = (EditText) findViewById(R.id.end_time);
		stopIntervalEdit = (EditText) findViewById(R.id.stop_time);

		// 获取当前日期
		Date currentDate = new Date();

		Calendar c = new GregorianCalendar();
		c.setTime(currentDate);
		// The default range is the last 24 hours, within the seven-day limit checked on find.
		c.add(Calendar.DATE, -1);
		Date beforeToday = c.getTime();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd  HH:mm");

		String start = sdf.format(beforeToday);
		startTimeEdit.setText(start);
		String end = sdf.format(currentDate);
		endTimeEdit.setText(end);
		titleView.setText(R.string.title_activity_move_trail);
		Log.e("取出来的值", "值是多少呢？" + pendingValue);
		httpClient = NoHttp.newRequestQueue();
	}

	private void setListeners() {
		// Only in list mode does the car field open the picker.
		if (extraValue != null)
			carNameEdit.setOnClickListener(this);
		backButton.setOnClickListener(this);
		findButton.setOnClickListener(this);
		startTimeEdit.setOnClickListener(this);
		endTimeEdit.setOnClickListener(this);
		stopIntervalEdit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_back:
			finish();
			break;
		case R.id.btn_find:
			// Checks run in order: car, start, end, order of the two times, span. The first
			// failure shows its toast and breaks out; the stop interval is not required here.
			carName = carNameEdit.getText().toString();
			startTime = startTimeEdit.getText().toString();
			endTime = endTimeEdit.getText().toString();
			if (carName.equals("")) {
				Toast.makeText(this, R.string.msg_find_car_not_null,
						Toast.LENGTH_LONG).show();
				break;
			}
			if (startTime.equals("")) {
				Toast.makeText(this, R.string.msg_start_time_not_null,
						Toast.LENGTH_LONG).show();
				break;
			}

			if (endTime.equals("")) {
				Toast.makeText(this, R.string.msg_end_time_not_null,
						Toast.LENGTH_LONG).show();
				break;
			}

			SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
			try {
				long end = sdf.parse(endTime).getTime();
				long start = sdf.parse(startTime).getTime();
				if (end < start) {
					Toast.makeText(this, R.string.msg_start_time_too_large,
							Toast.LENGTH_LONG).show();
					break;
				}
				// Whole days by integer division: a span of 7 days 23 hours gives 7 and passes,
				// while 8 days gives 8 and is rejected.
				long days = (end - start) / (1000 * 60 * 60 * 24);
				if (days > 7) {
					Log.e("end", end + "");
					Log.e("start", start + "");
					Toast.makeText(this, "日期不要超过7天", Toast.LENGTH_LONG)
							.show();
					break;
				}

			} catch (ParseException e) {
				e.printStackTrace();
				Toast.makeText(this, "时间格式不正确", Toast.LENGTH_LONG).show();
				break;
			}

			openMoveTrail();
			break;
		case R.id.et_carName:
			// Stops here when the DAO returned no vehicles, so QueryCar never receives an empty
			// list.
			if (vehicles.size() == 0) {
				DialogToastUtil.showToast(this, "您还没有车辆", 110);
				return;
			}
			intent = new Intent();
			intent.setClass(TrackActivity.this, QueryCar.class);
			intent.putExtra("carList", (Serializable) vehicles);
			startActivityForResult(intent, 1000);
			break;
			// 设置开始时间
		case R.id.start_time:
			showStartTimePicker();
			break;
		// 设置结束时间
		case R.id.end_time:
			showEndTimePicker();
			break;
		case R.id.stop_time:
			showIntervalDialog();

			break;
		}
	}

	/**
	 * The interval comes only from these fixed values; the tapped index copies the matching string
	 * into the field.
	 */
	private void showIntervalDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.icon_time);
		builder.setTitle("选择时间间隔");
		final String[] intervals = { "2", "5", "10" };
		// 指定下拉列表的显示数据
		// 设置一个下拉的列表选择项
		builder.setItems(intervals, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				stopIntervalEdit.setText(intervals[which]);
			}
		});
		builder.show();
	}

	private void openMoveTrail() {
		// Falls back to the first listed vehicle when none was chosen, and opens nothing when
		// there is none.
		if (selectedVehicle == null && vehicles.size() == 0) {
			DialogToastUtil.showToast(this, "您还没有车辆", 110);
			return;
		}
		if (selectedVehicle == null) {
			selectedVehicle = vehicles.get(0);
		}

		// The vehicle travels under the same "model" key that loadSelectedCar reads; start and end
		// are the copies checked in onClick.
		Intent intent = new Intent(this, MoveTrailActivity.class);
		intent.putExtra("startTime", startTime);
		intent.putExtra("endTime", endTime);
		intent.putExtra("stopTime", stopIntervalEdit.getText().toString());
		intent.putExtra("model", selectedVehicle);
		startActivity(intent);
		
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only the QueryCar answer is handled; a cancelled pick leaves the current selection.
		if (requestCode == 1000 && resultCode == 1001) {
			this.selectedVehicle = (VehicleModel) data
					.getSerializableExtra("result");
			carNameEdit.setText(this.selectedVehicle.getLicense());
		}
	}

	/**
	 * Pattern used both for the range check in onClick and to seed the pickers.
	 */
	private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm";

	/**
	 * 选择结束时间
	 */
	private void showEndTimePicker() {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				TrackActivity.this);
		// get data_time_dialog.xml view
		View view = View.inflate(TrackActivity.this,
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
						// The time part is appended without padding, so hour 9 and minute 5 give
						// "9:5"; the date part stays zero-padded and is followed by two spaces.
						sb.append(timePicker.getCurrentHour()).append(":")
								.append(timePicker.getCurrentMinute());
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
				TrackActivity.this);
		// get data_time_dialog.xml view
		View view = View.inflate(TrackActivity.this,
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
						sb.append(timePicker.getCurrentHour()).append(":")
								.append(timePicker.getCurrentMinute());
						startTimeEdit.setText(sb);
						dialog.cancel();
					}
				}).show();
	}

}
