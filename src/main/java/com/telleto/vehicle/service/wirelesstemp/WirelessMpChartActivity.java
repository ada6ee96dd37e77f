/*
 * Shows one device's wireless temperature readings for a time window as a line chart. onCreate
 * reads the device from the intent. onResume takes the end time from VehicleDataUtil.chartEndTime,
 * derives the start as midnight of that day and queues a POST query. The response listener
 * rebuilds tempList, and updateChart turns it into entries and HH:mm labels. Chained date and time
 * pickers edit either bound, validation keeps the window in the past and within a day, then
 * re-queries. requestHistory reads both text boxes, so the timeStart/timeEnd fields and the boxes
 * must be kept in step before every query.
 */
package com.telleto.vehicle.service.wirelesstemp;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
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
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.telleto.model.QryPraModel;
import com.telleto.model.TempDev;
import com.telleto.model.TgpsInfo;
import com.telleto.model.WlTemp;
import com.telleto.util.VehicleDataUtil;
import com.telleto.util.DialogToastUtil;
import com.telleto.vehicle.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 无线温度曲线图
 */
public class WirelessMpChartActivity extends Activity {
	/**
	 * Queue for every history query. Requests are added with what=1, which is the only case
	 * onSucceed acts on.
	 */
	public RequestQueue httpClient = NoHttp.newRequestQueue();
	private LineChart lineChart;
	/**
	 * Readings in chart order: position i in this list is x index i on the chart. The history
	 * screen opens only while it is non-empty.
	 */
	public List<WlTemp> tempList = new ArrayList<WlTemp>();
	private ImageButton backButton;
	private TempDev tempDev;
	public TgpsInfo tgpsInfo;
	private FrameLayout historyLayout;
	private Dialog loadingDialog;
	/**
	 * Sent as gpsID in each query and passed on to the history screen.
	 */
	private int containerId = 0;
	private TextView emptyHintView, tempValView, titleView;
	private JSONArray dataArray;
	private JSONObject responseJson;
	private String timeStart, timeEnd, deviceName;

	/**
	 * Reset to -200 and 1000 before each query, so that the first reading computeRange sees
	 * replaces both.
	 */
	private float maxTemp;
	private float minTemp;
	private EditText startTimeEdit, endTimeEdit;
	/**
	 * Copies of a bound taken when its picker opens. validateStartTime restores the start from
	 * startTimeBackup when the picked start is rejected.
	 */
	private String startTimeBackup, endTimeBackup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.temperature_mpchart);
		lineChart = (LineChart) findViewById(R.id.wireless_chart);
		backButton = (ImageButton) findViewById(R.id.back_btn);
		emptyHintView = (TextView) findViewById(R.id.hello_chart_sign);
		tempValView = (TextView) findViewById(R.id.tv_tempVal);
		endTimeEdit = (EditText) findViewById(R.id.et_endTime);
		startTimeEdit = (EditText) findViewById(R.id.et_startTime);
		titleView = (TextView) findViewById(R.id.tv_title);
		// 获取传入的查询条件

		initTimeParams();

		historyLayout = (FrameLayout) findViewById(R.id.fl_history);
		// Opens the history list with the same title and container and the current box texts. It
		// shows a toast and stops when no readings are loaded.
		historyLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (tempList == null || tempList.size() == 0) {
					DialogToastUtil.showToast(WirelessMpChartActivity.this, "没有数据",
							110);
					return;
				}

				Intent intent = new Intent();
				intent.setClass(WirelessMpChartActivity.this,
						WlHistoryActivity.class);
				Bundle bundle = new Bundle();
				intent.putExtra("title", titleView.getText().toString());
				intent.putExtra("containerID", containerId);
				intent.putExtra("startTime", startTimeEdit.getText()
						.toString());
				intent.putExtra("endTime", endTimeEdit.getText().toString());
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});

	}

	/**
	 * The device comes from the "flag" extra: "servers" reads a TempDev and uses its SN; anything
	 * else reads a TgpsInfo. The time extras read here are overwritten in onResume before any
	 * query.
	 */
	private void initTimeParams() {
		// 获取查询条件
		timeStart = this.getIntent().getStringExtra("timeStart");
		timeEnd = this.getIntent().getStringExtra("timeEnd");

		// 图表返回按钮逻辑
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 根据来源设置设备名称和容器ID
		if (this.getIntent().getStringExtra("flag").equals("servers")) {
			tempDev = (TempDev) this.getIntent().getSerializableExtra(
					"tempDev");
			deviceName = tempDev.getSN();
			titleView.setText(tempDev.getSN());

			containerId = tempDev.getContainerID();
		} else {
			tgpsInfo = (TgpsInfo) this.getIntent().getSerializableExtra("tgps");

			// A license that is null or the literal text "null" counts as absent, and the AsName
			// is used for both title and dataset label.
			if (tgpsInfo.getLicense() == null
					|| tgpsInfo.getLicense().equals("null")) {
				deviceName = tgpsInfo.getAsName();
				titleView.setText(tgpsInfo.getAsName());
			} else {
				deviceName = tgpsInfo.getLicense();
				titleView.setText(tgpsInfo.getLicense());
			}

			containerId = tgpsInfo.getContainerID();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 获取全局保存的结束时间
		timeEnd = VehicleDataUtil.chartEndTime;
		// Keeps the first 16 characters, the length of "yyyy-MM-dd HH:mm", dropping any seconds.
		// chartEndTime must be at least that long.
		timeEnd = timeEnd.substring(0, 16);
		// resetStartTime fills both boxes before requestHistory reads them back, so this order
		// matters.
		resetStartTime();
		requestHistory();
		// Runs on every resume, and each call replaces the previous click listeners on the two
		// boxes.
		bindTimeListeners();
	}

	// 根据结束时间设置开始时间
	public void resetStartTime() {
		// The start becomes midnight of the end's day. When the end is exactly 00:00, the previous
		// day is used instead, so the window covers that whole day. Example: end "…-05 13:20"
		// gives start "…-05 00:00", and end "…-05 00:00" gives start "…-04 00:00".
		DateFormat sFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		try {
			Date endTime = sFormat.parse(timeEnd);
			endTimeEdit.setText(timeEnd);
			timeEnd = endTimeEdit.getText().toString();
			Calendar c = Calendar.getInstance();
			c.setTime(endTime);
			// 结束时间为零点时，起始日期取前一天
			if (timeEnd.contains("00:00")) {
				c.add(Calendar.DATE, -1);// 日期减1
			}

			int year = c.get(Calendar.YEAR);
			int month = c.get(Calendar.MONTH);
			int day = c.get(Calendar.DATE);

			// Calendar.MONTH is zero-based, hence the +1. Month and day are zero-padded to two
			// digits, e.g. month index 2 becomes "03".
			StringBuffer sb = new StringBuffer();
			sb.append(year + "-");
			if ((month + 1) < 10) {
				sb.append("0");
			}
			sb.append((month + 1) + "-");
			if ((day) < 10) {
				sb.append("0");
			}

			sb.append(day + " " + "00:00");
			timeStart = sb.toString();
			startTimeEdit.setText(timeStart);
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	// 为时间输入框添加监听器
	public void bindTimeListeners() {
		endTimeEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showEndDatePicker();
			}
		});

		startTimeEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showStartDatePicker();
			}
		});
	}

	// 弹出开始时间日期选择按钮
	public void showStartDatePicker() {
		Calendar calendar = Calendar.getInstance();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");

		try {
			// If timeStart does not parse, the pickers open at the current time and
			// startTimeBackup keeps its old value.
			calendar.setTime(format.parse(timeStart));
			startTimeBackup = timeStart;
		} catch (ParseException e2) {
			e2.printStackTrace();

		}

		Dialog dp = new DatePickerDialog(WirelessMpChartActivity.this,
				DatePickerDialog.THEME_HOLO_LIGHT,
				new DatePickerDialog.OnDateSetListener() {

					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						// monthOfYear is zero-based. Month index 8 with day 5 gives "09" and "05".
						String dString = dayOfMonth + "";
						String mString = (monthOfYear + 1) + "";
						if ((monthOfYear + 1) < 10) {
							mString = "0" + mString;
						}
						if (dayOfMonth < 10) {
							dString = "0" + dayOfMonth;
						}
						// The "yyyy-MM-dd " part; the start changes only when the time dialog appends "HH:mm".
						final String startDay = year + "-" + mString + "-" + dString + " ";
						// 显示时间选择器对话框
						Dialog tp = new TimePickerDialog(
								WirelessMpChartActivity.this,
								TimePickerDialog.THEME_HOLO_LIGHT,
								new TimePickerDialog.OnTimeSetListener() {

									@Override
									public void onTimeSet(TimePicker view,
											int hourOfDay, int minute) {
										// The time picker uses a 24-hour clock (last argument
										// true). Hour 7 with minute 5 becomes "07:05".
										String hString = hourOfDay + "";
										String minString = minute + "";
										if (hourOfDay < 10) {
											hString = "0" + hString;
										}
										if (minute < 10) {
											minString = "0" + minString;
										}
										timeStart = startDay + hString + ":"
												+ minString;
										startTimeEdit.setText(timeStart);
										// Validation decides whether the new start stands and then
										// queries.
										validateStartTime();
									}
								}, calendar.get(Calendar.HOUR_OF_DAY), calendar
										.get(Calendar.MINUTE), true);
						tp.setTitle("请选择时间");
						tp.getWindow().setGravity(Gravity.CENTER);
						tp.show();
					}
				}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DATE));

		dp.setTitle("请选择日期");
		dp.getWindow().setGravity(Gravity.CENTER);
		dp.show();
	}

	// 弹出结束时间日期选择按钮
	public void showEndDatePicker() {
		// Mirrors showStartDatePicker, but writes timeEnd and the end box and then runs
		// validateEndTime.
		Calendar calendar = Calendar.getInstance();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");

		try {
			calendar.setTime(format.parse(timeEnd));
			endTimeBackup = timeEnd;
		} catch (ParseException e2) {
			e2.printStackTrace();

		}

		Dialog dp = new DatePickerDialog(WirelessMpChartActivity.this,
				DatePickerDialog.THEME_HOLO_LIGHT,
				new DatePickerDialog.OnDateSetListener() {

					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						String dString = dayOfMonth + "";
						String mString = (monthOfYear + 1) + "";
						if ((monthOfYear + 1) < 10) {
							mString = "0" + mString;
						}
						if (dayOfMonth < 10) {
							dString = "0" + dayOfMonth;
						}
						final String endDay = year + "-" + mString + "-" + dString + " ";
						// 显示时间选择器对话框
						Dialog tp = new TimePickerDialog(
								WirelessMpChartActivity.this,
								TimePickerDialog.THEME_HOLO_LIGHT,
								new TimePickerDialog.OnTimeSetListener() {

									@Override
									public void onTimeSet(TimePicker view,
											int hourOfDay, int minute) {
										String hString = hourOfDay + "";
										String minString = minute + "";
										if (hourOfDay < 10) {
											hString = "0" + hString;
										}
										if (minute < 10) {
											minString = "0" + minString;
										}
										timeEnd = endDay + hString + ":"
												+ minString;
										endTimeEdit.setText(timeEnd);
										validateEndTime();
									}
								}, calendar.get(Calendar.HOUR_OF_DAY), calendar
										.get(Calendar.MINUTE), true);
						tp.setTitle("请选择时间");
						tp.getWindow().setGravity(Gravity.CENTER);
						tp.show();
					}
				}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DATE));

		dp.setTitle("请选择日期");
		dp.getWindow().setGravity(Gravity.CENTER);
		dp.show();
	}

	// 判断开始时间是否合法
	public void validateStartTime() {
		try {
			// A start that is not in the past is rejected: the backup is restored and no query is
			// sent.
			boolean inPast = VehicleDataUtil.isPast(timeStart);
			if (!inPast) {
				DialogToastUtil.showToast(this.getApplicationContext(),
						"请不要超过当前时间", 150);
				timeStart = startTimeBackup;
				startTimeEdit.setText(timeStart);
				return;
			}

			// 开始时间比结束时间晚或者时间段过长
			if (!VehicleDataUtil.isAfter(timeStart, timeEnd)
					|| VehicleDataUtil.secondsBetween(timeStart, timeEnd) > 24 * 60 * 60) {
				advanceEndTime();
			}
			// The query is queued before the dialog appears; the response listener dismisses it on
			// either success or failure.
			requestHistory();
			showLoading("正在查询...");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 校验结束时间
	public void validateEndTime() {
		try {
			// Unlike the start, a future end is not rejected: it is clamped to the current minute
			// and the start is rebuilt from it.
			boolean inPast = VehicleDataUtil.isPast(timeEnd);
			if (!inPast) {
				DialogToastUtil.showToast(this.getApplicationContext(),
						"已经超过当前时间", 150);
				Date now = new Date();
				SimpleDateFormat timeFormat = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm");
				timeEnd = timeFormat.format(now);
				endTimeEdit.setText(timeEnd);
				syncStartWithEnd();
			}

			// 开始时间比结束时间晚或者时间段过长
			if (!VehicleDataUtil.isAfter(timeStart, timeEnd)
					|| VehicleDataUtil.secondsBetween(timeStart, timeEnd) > 24 * 60 * 60) {
				// The end is kept and the start is rebuilt from it. Example: end "…-05 14:30" with
				// start "…-03 09:00" spans more than 86400 s, so the start becomes "…-05 00:00".
				syncStartWithEnd();
			}
			showLoading("正在查询...");
			requestHistory();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 将开始时间设置为结束时间当天零点（结束时间为零点时取前一天）
	public void syncStartWithEnd() {
		DateFormat sFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Date currentTime = new Date();

		try {
			Date endTime = sFormat.parse(timeEnd);
			// Index 11 is where "HH:mm" begins in "yyyy-MM-dd HH:mm".
			String endhour = timeEnd.substring(11);
			endTimeEdit.setText(sFormat.format(endTime));

			Calendar c = Calendar.getInstance();
			c.setTime(endTime);

			// 结束时间为零点时，起始日期取前一天
			if (endhour.equals("00:00")) {
				c.add(Calendar.DATE, -1);// 日期减1
			}

			int year = c.get(Calendar.YEAR);
			int month = c.get(Calendar.MONTH);
			int day = c.get(Calendar.DATE);

			StringBuffer sb = new StringBuffer();
			sb.append(year + "-");
			if ((month + 1) < 10) {
				sb.append("0");
			}
			sb.append((month + 1) + "-");
			if ((day) < 10) {
				sb.append("0");
			}

			sb.append(day + " " + "00:00");
			timeStart = sb.toString();
			startTimeEdit.setText(timeStart);
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	// 当开始时间比结束时间晚或者时间段过长时，将结束时间设置为开始时间的第二天
	public void advanceEndTime() {
		DateFormat sFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

		try {
			Date startDate = sFormat.parse(timeStart);
			Calendar c = Calendar.getInstance();
			Date date = null;

			c.setTime(startDate);
			c.add(Calendar.DAY_OF_YEAR, 1);// 日期加1
			date = c.getTime();

			int year = c.get(Calendar.YEAR);
			int month = c.get(Calendar.MONTH);
			int day = c.get(Calendar.DATE);

			StringBuffer sb = new StringBuffer();
			sb.append(year + "-");
			if ((month + 1) < 10) {
				sb.append("0");
			}
			sb.append((month + 1) + "-");
			if ((day) < 10) {
				sb.append("0");
			}

			sb.append(day + " " + "00:00");
			timeEnd = sb.toString();

			// 结束时间比当前时间晚时，设置结束时间为当前时间
			boolean inPast = VehicleDataUtil.isPast(timeEnd);
			if (!inPast) {
				Date now = new Date();
				SimpleDateFormat timeFormat = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm");
				timeEnd = timeFormat.format(now);
				endTimeEdit.setText(timeEnd);
			} else {
				endTimeEdit.setText(timeEnd);
			}
			// Of the methods here, only this one writes chartEndTime, which onResume reads back as
			// the end bound.
			VehicleDataUtil.chartEndTime = timeEnd;
		} catch (ParseException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Reads both boxes back into the fields, so the query always uses what the boxes show.
	 */
	private void requestHistory() {
		timeStart = startTimeEdit.getText().toString();
		timeEnd = endTimeEdit.getText().toString();

		QryPraModel qry = new QryPraModel();
		qry.setStTime(timeStart);
		qry.setSpTime(timeEnd);
		qry.setGpsID(containerId);
		maxTemp = -200.0f;
		minTemp = 1000.0f;
		Request request = NoHttp.createStringRequest(
				"http://www.server.example:81/vHelpSvr.asmx/GetWTemp",
				RequestMethod.POST);
		// The whole query model goes as one JSON string in the form field "sPra".
		request.add("sPra", JSON.toJSONString(qry));
		Log.e("历史温度请求数据", JSON.toJSONString(qry));

		// 添加到请求队列
		httpClient.add(1, request, responseCallback);

	}

	/**
	 * Shared listener for all history requests. Only onFailed and onSucceed do anything.
	 */
	public OnResponseListener<String> responseCallback = new OnResponseListener<String>() {

		@Override
		public void onFailed(int what, Response<String> response) {
			// 请求超时回调
			DialogToastUtil.showToast(
					WirelessMpChartActivity.this.getApplicationContext(),
					"网络连接超时！", 150);
			dismissLoading();
		}

		@Override
		public void onStart(int what) {

		}

		@Override
		public void onFinish(int what) {

		}

		// 请求服务器响应结果返回
		@Override
		public void onSucceed(int what, Response<String> response) {
			// The dialog is dismissed first, so it closes even if parsing later throws.
			try {
				dismissLoading();
				Log.e("服务器响应结果", response.get());
				String sResult = response.get();
				switch (what) {
				case 1:
					responseJson = new JSONObject(sResult);
					// Only code 1 rebuilds the list. Any other code leaves the list and the chart
					// as they were.
					if (responseJson.getInt("code") == 1) {
						// Any exception below ends in the failure toast, and a bad record leaves
						// the list holding only the records read before it.
						tempList.clear();
						dataArray = responseJson.getJSONArray("obj");
						for (int index = 0; index < dataArray.length(); index++) {
							JSONObject qryResult = (JSONObject) dataArray
									.get(index);
							WlTemp wTemp = new WlTemp();
							wTemp.setGateID(qryResult.getInt("gateID"));
							wTemp.setGateName(qryResult.getString("gateName"));
							wTemp.setMoisVal(qryResult.getInt("moisVal"));
							wTemp.setTempDevID(qryResult.getInt("tempDevID"));
							wTemp.setTempID(qryResult.getInt("tempID"));
							wTemp.setTempTime(qryResult.getString("tempTime"));
							// tempVal arrives as a string and is parsed to a float. A non-numeric
							// value throws into the failure toast.
							wTemp.setTempVal(Float.parseFloat(qryResult
									.getString("tempVal")));

							// Inserting at the front reverses the server order: records [a, b, c]
							// become [c, b, a].
							tempList.add(0, wTemp);

						}

						// An empty result hides the chart and shows a red message in its place.
						if (tempList == null || tempList.size() == 0) {
							lineChart.setVisibility(View.GONE);
							emptyHintView.setVisibility(View.VISIBLE);
							emptyHintView.setText("当前时间段内没有数据。");
							emptyHintView.setTextColor(Color.RED);
						} else {
							updateChart();
							lineChart.setVisibility(View.VISIBLE);
							emptyHintView.setVisibility(View.GONE);
						}

					} else {
						break;
					}
					break;
				default:
					break;
				}
			} catch (Exception e) {
				DialogToastUtil.showToast(
						WirelessMpChartActivity.this.getApplicationContext(),
						"获取数据失败", 150);
			}
		}
	};

	@SuppressWarnings("deprecation")
	public void updateChart() {

		// 重绘获取最新数据
		lineChart.invalidate();

		// Folds the readings into maxTemp/minTemp. Readings 3.5 and -1.2 give max 3.5 and min
		// -1.2.
		computeRange();
		lineChart.setDescription("线性统计图");
		lineChart.setData(createLineData());

		// 若无数据时，响应数据
		lineChart.setNoDataTextDescription("该时间段没有数据");

		lineChart.notifyDataSetChanged();
		lineChart.setDoubleTapToZoomEnabled(false);
		// Zoom works only along X; Y scaling and double-tap zoom are off.
		lineChart.setScaleEnabled(true);
		lineChart.setScaleXEnabled(true);
		lineChart.setScaleYEnabled(false);
		lineChart.setPinchZoom(true);
		lineChart.setGridBackgroundColor(Color.WHITE);

		lineChart
				.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {

					@Override
					public void onValueSelected(Entry e, int dataSetIndex,
							Highlight h) {
						Log.e("点击是的e", "" + e.getVal());
						Log.e("点击是的dataSetIndex", "" + dataSetIndex);
						Log.e("点击是的h", h.toString());

						// The highlight's x index equals the tempList position (see buildEntries),
						// which gives that reading's time for the label above the chart.
						int x = h.getXIndex();
						String tempTime = tempList.get(x).getTempTime();
						tempValView.setText(tempTime + ",  " + e.getVal() + "℃");
						tempValView.setTextColor(Color.BLUE);
					}

					@Override
					public void onNothingSelected() {
						tempValView.setText("");
					}
				});
	}

	/**
	 * Builds one blue dataset, labelled deviceName and drawn without point circles, with one x
	 * label per reading. It also sets up both axes.
	 */
	private LineData createLineData() {
		List<Entry> yVals = buildEntries();
		LineDataSet dataSet = new LineDataSet(yVals, deviceName);

		dataSet.setHighLightColor(Color.GREEN);
		dataSet.setCircleColor(Color.BLUE);
		dataSet.setColor(Color.BLUE);
		dataSet.setLineWidth(1f);
		dataSet.setDrawCircles(false);
		List<LineDataSet> dataSets = new ArrayList<LineDataSet>();
		dataSets.add(dataSet); // add the datasets

		// create a data object with the datasets
		LineData data = new LineData(buildXLabels(), dataSets);

		configureXAxis();
		configureYAxis();

		return data;
	}

	private List<Entry> buildEntries() {
		List<Entry> chartData = new ArrayList<Entry>();
		if (tempList == null || tempList.size() == 0) {
			// An empty list yields null rather than an empty list.
			return null;
		}
		for (int i = 0; i < tempList.size(); i++) {
			// The x index is the list position, which the selection listener relies on.
			chartData.add(new Entry(tempList.get(i).getTempVal(), i));
		}
		Log.e("chartData.size", chartData.size() + "");
		return chartData;
	}

	private void configureXAxis() {
		XAxis xAxis = lineChart.getXAxis();
		xAxis.setPosition(XAxis.XAxisPosition.BOTTOM); // 设置x轴显示位置
		xAxis.setSpaceBetweenLabels(1);
		xAxis.enableGridDashedLine(10.0f, 10.0f, 0.0f);
		xAxis.setTextColor(Color.BLACK);
		xAxis.setTextSize(12.0f);
		xAxis.setTypeface((Typeface) null);
		xAxis.setAvoidFirstLastClipping(true);
	}

	/**
	 * Uses the values reset in requestHistory, so the range covers only the current result.
	 */
	private void computeRange() {
		for (int i = 0; i < tempList.size(); i++) {
			if (maxTemp < tempList.get(i).getTempVal()) {
				maxTemp = tempList.get(i).getTempVal();
			}
			if (minTemp > tempList.get(i).getTempVal()) {
				minTemp = tempList.get(i).getTempVal();
			}
		}
	}

	private void configureYAxis() {
		YAxis leftAxis = lineChart.getAxisLeft();
		leftAxis.enableGridDashedLine(10.0f, 5.0f, 0.0f);
		YAxis rightAxis = lineChart.getAxisRight();

		rightAxis.setEnabled(false);
		// Not forcing zero lets the axis fit the reading range. setLabelCount(6, true) forces
		// exactly six evenly spaced labels.
		leftAxis.setStartAtZero(false);
		leftAxis.setLabelCount(6, true);
		leftAxis.resetAxisMinValue();
		rightAxis.resetAxisMinValue();
	}

	/**
	 * Returns one label per record. Each tempTime must start with "yyyy-MM-dd HH:mm"; any parse
	 * failure yields null.
	 */
	private List<String> buildXLabels() {
		if (tempList == null || tempList.size() == 0) {
			return null;
		}
		
		List<String> xLabels = new ArrayList<String>();
		
		try {
			// The first record is parsed before the loop, so a bad first time fails at once.
			String dateString = tempList.get(0).getTempTime();
			SimpleDateFormat sFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			Date asdate = sFormat.parse(dateString);
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");

			for (int i = 0; i < tempList.size(); i++) {
				// Only the leading "yyyy-MM-dd HH:mm" is parsed, and trailing seconds are ignored.
				// "…-05 13:20:11" becomes the label "13:20".
				asdate = sFormat.parse(tempList.get(i).getTempTime());
				simpleDateFormat = new SimpleDateFormat("HH:mm");

				// 添加横坐标到图表中
				xLabels.add(simpleDateFormat.format(asdate));

			}
		} catch (ParseException e) {
			e.printStackTrace();
			return null;
		}

		 Log.e("点的个数", xLabels.size()+"");
		return xLabels;
	}

	private void showLoading(String content) {
		// Closes any open dialog first, so at most one is showing.
		dismissLoading();
		loadingDialog = DialogToastUtil.createLoadingDialog(this, content);
		loadingDialog.setCancelable(false);
		loadingDialog.show();
	}

	private void dismissLoading() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			// Cleared so that later calls do nothing until a new dialog is created.
			loadingDialog = null;
		}
	}
}
