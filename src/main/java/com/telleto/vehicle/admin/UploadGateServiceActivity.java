/*
 * Lets the user choose a gateway and a start and end time, posts a by-gateway transfer query, and
 * opens UploadRecordActivity with the returned records. onCreate wires the views, fills both time
 * fields with defaults (now minus one day, and now), and preselects the first gateway from a list
 * cached in shared preferences. The startTime, endTime and selectedGate fields hold what the query
 * uses; the pickers, the defaults, the cache loader and onActivityResult each update one of them
 * together with the text shown for it. The search click checks the fields, searchTransByGate sends
 * request 1, and httpCallback parses the reply and navigates.
 */
package com.telleto.vehicle.admin;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TimePicker;

import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.RequestQueue;
import com.yanzhenjie.nohttp.rest.Response;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.alibaba.fastjson.JSON;
import com.telleto.model.QryPraModel;
import com.telleto.model.Trans;
import com.telleto.model.WlGate;
import com.telleto.util.DialogToastUtil;
import com.telleto.vehicle.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadGateServiceActivity extends Activity {

	private ImageButton backButton;
	private EditText startTimeEdit;
	private EditText endTimeEdit;
	private EditText gateEdit;
	private Button searchButton;
	/**
	 * Filled from the query reply and passed whole to the next screen; it is an ArrayList, so the
	 * Serializable cast when putting it into the Intent holds.
	 */
	private List<Trans> transList = new ArrayList<Trans>();
	/**
	 * resultJson and resultArray keep only the last parsed envelope and its obj array; the cache
	 * loader and the response callback both overwrite them.
	 */
	private JSONObject resultJson;
	private JSONArray resultArray;
	/**
	 * Gateways parsed from the cache or from a request-2 reply are appended here, and index 0 is
	 * the one that gets preselected.
	 */
	private List<WlGate> gateList = new ArrayList<WlGate>();
	private RequestQueue httpClient;

	private String startTime;
	private String endTime;
	private WlGate selectedGate;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_upload_gate_service);
		endTimeEdit = (EditText) findViewById(R.id.et_end_time);
		startTimeEdit = (EditText) findViewById(R.id.et_start_time);
		gateEdit = (EditText) findViewById(R.id.et_gate);
		backButton = (ImageButton) findViewById(R.id.back_btn);
		searchButton = (Button) findViewById(R.id.btn_search_upload);
		httpClient = NoHttp.newRequestQueue();
		backButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				UploadGateServiceActivity.this.finish();
			}
		});
		endTimeEdit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showEndTimePicker();
			}
		});
		startTimeEdit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showStartTimePicker();
			}
		});
		gateEdit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UploadGateServiceActivity.this,
						SearchWlGateActivity.class);
				// Request code 1000 is the one onActivityResult checks before accepting the chosen
				// gateway.
				startActivityForResult(intent, 1000);
			}
		});

		searchButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The checks run on the visible text in the order gateway, start, end, and stop
				// with a toast at the first empty field. The query itself then uses startTime,
				// endTime and selectedGate, which are set alongside that text.
				if (gateEdit.getText().toString().equals("")) {
					showToast("请选择网关号");
				} else if (startTimeEdit.getText().toString().equals("")) {
					showToast("请选择开始时间");
				} else if (endTimeEdit.getText().toString().equals("")) {
					showToast("请选择结束时间");
				} else {
					searchTransByGate();
				}
			}
		});
		// setDefaultEndTime ends by calling setDefaultStartTime, so both fields and both time
		// strings are filled by this one call.
		setDefaultEndTime();
		loadCachedGates();
	}

	private void loadCachedGates() {
		SharedPreferences preferences = getSharedPreferences("gateResult",
				MODE_PRIVATE);
		// The cached string is parsed with the same envelope as a request-2 reply: an integer
		// code, where 1 means success, and an obj array of gateway objects. A missing or empty
		// entry leaves the list empty and the gate field blank.
		String gateResult = preferences.getString("gates", null);
		if (gateResult != null && !gateResult.equals("")) {
			try {
				resultJson = new JSONObject(gateResult);
				// Any missing key or wrong type throws JSONException, which is caught below.
				// Gateways parsed before the bad entry stay in gateList, but none is preselected,
				// because the preselection runs only after the loop.
				if (resultJson.getInt("code") == 1) {
					resultArray = resultJson.getJSONArray("obj");
					for (int i = 0; i < resultArray.length(); i++) {
						JSONObject object = (JSONObject) resultArray.get(i);
						WlGate gate = new WlGate();
						gate.setGateID(object.getInt("gateID"));
						gate.setAlarm(object.getInt("alarm"));
						gate.setChannel(object.getInt("channel"));
						gate.setDpContact(object.getString("dpContact"));
						gate.setDpName(object.getString("dpName"));
						gate.setGateAddr(object.getString("gateAddr"));
						gate.setGateName(object.getString("gateName"));
						gate.sethCycle(object.getInt("hCycle"));
						gate.setHwVer(object.getInt("hwVer"));
						gate.setImei(object.getString("imei"));
						gate.setPort(object.getString("port"));
						gate.setSfVer(object.getInt("sfVer"));
						gate.setSimNo(object.getString("simNo"));
						gate.setTempNum(object.getInt("tempNum"));
						gateList.add(gate);
					}
					if (gateList != null && gateList.size() > 0) {
						gateEdit.setText("" + gateList.get(0).getGateName());
						selectedGate = gateList.get(0);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private void searchTransByGate() {
		SharedPreferences preferences = getSharedPreferences("config",
				MODE_PRIVATE);
		// The query asks for the first page (index 0) of 10 records between startTime and endTime;
		// the gateway id is passed as a string in extraPra.
		QryPraModel qryPraModel = new QryPraModel();
		qryPraModel.setCntPerPg(10);
		qryPraModel.setIndxPg(0);
		qryPraModel.setStTime(startTime);
		qryPraModel.setSpTime(endTime);
		qryPraModel.setExtraPra(selectedGate.getGateID() + "");

		Request request = NoHttp.createStringRequest("http://www.vehicle-service.example:81/vHelpSvr.asmx/GetTransByGate", RequestMethod.POST);
		// The whole model is serialized with fastjson and sent as the single form field sPra; the
		// request tag 1 routes the reply to the transfer branch of httpCallback.
		String qryPraStr = JSON.toJSONString(qryPraModel);
		request.add("sPra", qryPraStr);
		Log.e("按网关获取网关记录的spra", JSON.toJSONString(qryPraModel));
		httpClient.add(1, request, httpCallback);
	}

	/**
	 * Dispatches on the request tag: 1 is the transfer search and 2 is a gateway list reply. Only
	 * onSucceed and onFailed act. A JSONException in either branch is printed, and the rest of the
	 * reply is ignored.
	 */
	private OnResponseListener<String> httpCallback = new OnResponseListener<String>() {

		@Override
		public void onStart(int what) {
		}

		@Override
		public void onSucceed(int what, Response<String> response) {
			try {
				String json = response.get();
				if (what == 1) {
					Log.e("按网关查询的结果：", json);
					resultJson = new JSONObject(response.get());
					if (resultJson.getInt("code") == 1) {
						resultArray = resultJson.getJSONArray("obj");
						// Cleared first so that a repeated search replaces the previous results
						// instead of adding to them.
						transList.clear();
						for (int i = 0; i < resultArray.length(); i++) {
							Trans trans = new Trans();
							JSONObject object = resultArray.getJSONObject(i);
							trans.setAsName(object.getString("asName"));
							trans.setDataCnt(object.getInt("dataCnt"));
							trans.setGateAddr(object.getString("gateAddr"));
							trans.setGateName(object.getString("gateName"));
							trans.setMaxTemp(object.getDouble("maxTemp"));
							trans.setMaxTime(object.getString("maxTime"));
							trans.setMinTemp(object.getDouble("minTemp"));
							trans.setMinTime(object.getString("minTime"));
							trans.setStTime(object.getString("stTime"));
							trans.setSpTime(object.getString("spTime"));
							trans.setTransTime(object.getString("transTime"));
							transList.add(trans);
						}
						// The next screen gets the gateway, the records, the time range and the
						// type "gate", the same value UploadDetailActivity tests to hide its
						// history search.
						if (transList.size() > 0) {
							Intent intent = new Intent(
									UploadGateServiceActivity.this,
									UploadRecordActivity.class);
							Bundle bundle = new Bundle();
							bundle.putSerializable("wlGate", selectedGate);
							intent.putExtras(bundle);
							intent.putExtra("transList",
									(Serializable) transList);
							intent.putExtra("startTime", startTime);
							intent.putExtra("endTime", endTime);
							intent.putExtra("type", "gate");
							startActivity(intent);
						} else {
							showToast("还没有数据");
						}
					} else {
						// A code other than 1 shows this toast; a code of 1 with an empty obj
						// array shows the different toast above.
						showToast("没有响应数据");
					}
				} else if (what == 2) {
					resultJson = new JSONObject(json);
					if (resultJson.getInt("code") == 1) {
						resultArray = resultJson.getJSONArray("obj");
						for (int i = 0; i < resultArray.length(); i++) {
							JSONObject object = (JSONObject) resultArray.get(i);
							WlGate gate = new WlGate();
							gate.setGateID(object.getInt("gateID"));
							gate.setAlarm(object.getInt("alarm"));
							gate.setChannel(object.getInt("channel"));
							gate.setDpContact(object.getString("dpContact"));
							gate.setDpName(object.getString("dpName"));
							gate.setGateAddr(object.getString("gateAddr"));
							gate.setGateName(object.getString("gateName"));
							gate.sethCycle(object.getInt("hCycle"));
							gate.setHwVer(object.getInt("hwVer"));
							gate.setImei(object.getString("imei"));
							gate.setPort(object.getString("port"));
							gate.setSfVer(object.getInt("sfVer"));
							gate.setSimNo(object.getString("simNo"));
							gate.setTempNum(object.getInt("tempNum"));
							gateList.add(gate);
						}
						if (gateList != null && gateList.size() > 0) {
							// The first gateway is preselected on the UI thread, which overwrites
							// any earlier choice.
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									gateEdit.setText(""
											+ gateList.get(0).getGateName());
									selectedGate = gateList.get(0);
								}
							});
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFinish(int what) {
		}

		@Override
		public void onFailed(int what, Response<String> response) {
			// Any failed request, whatever its tag, shows the same toast.
			showToast("获取数据失败");
		}
	};

	private void showToast(String message) {
		DialogToastUtil.showToast(UploadGateServiceActivity.this, message, 110);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a reply to request 1000 carrying SearchWlGateActivity.RESULT_GATE replaces the
		// selection; any other result keeps the previous gateway and text.
		if (1000 == requestCode && SearchWlGateActivity.RESULT_GATE == resultCode) {
			selectedGate = (WlGate) data.getSerializableExtra("wlGate");
			gateEdit.setText(selectedGate.getGateName());
		}
	}

	// Default start time: one day before now
	public void setDefaultStartTime() {
		Date date = new Date();
		try {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);
			// Subtracting from DAY_OF_YEAR lets Calendar roll back across month and year
			// boundaries, so the first day of a month becomes the last day of the previous one.
			calendar.add(Calendar.DAY_OF_YEAR, -1);
			int year = calendar.get(Calendar.YEAR);
			int month = calendar.get(Calendar.MONTH);
			int day = calendar.get(Calendar.DATE);
			StringBuffer dateBuffer = new StringBuffer();
			dateBuffer.append(year + "-");
			// Calendar.MONTH is zero-based, hence the +1. Month, day, hour and minute are each
			// padded to two digits, so month index 2, day 5, hour 7 and minute 3 give "03-05
			// 07:03" after the year.
			if (month + 1 < 10) {
				dateBuffer.append("0");
			}
			dateBuffer.append((month + 1) + "-");
			if (day < 10) {
				dateBuffer.append("0");
			}
			dateBuffer.append(day + " ");
			int hour = calendar.get(Calendar.HOUR_OF_DAY);
			if (hour < 10) {
				dateBuffer.append("0");
			}
			dateBuffer.append(hour + ":");
			int minute = calendar.get(Calendar.MINUTE);
			if (minute < 10) {
				dateBuffer.append("0");
			}
			dateBuffer.append(minute);
			startTime = dateBuffer.toString();
			startTimeEdit.setText(startTime);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Formats the current time as yyyy-MM-dd HH:mm, the same layout the pickers produce, then has
	 * setDefaultStartTime derive the start time from a fresh reading of now.
	 */
	public void setDefaultEndTime() {
		Date date = new Date();
		try {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);
			int year = calendar.get(Calendar.YEAR);
			int month = calendar.get(Calendar.MONTH);
			int day = calendar.get(Calendar.DATE);
			StringBuffer dateBuffer = new StringBuffer();
			dateBuffer.append(year + "-");
			if (month + 1 < 10) {
				dateBuffer.append("0");
			}
			dateBuffer.append((month + 1) + "-");
			if (day < 10) {
				dateBuffer.append("0");
			}
			dateBuffer.append(day + " ");
			int hour = calendar.get(Calendar.HOUR_OF_DAY);
			if (hour < 10) {
				dateBuffer.append("0");
			}
			dateBuffer.append(hour + ":");
			int minute = calendar.get(Calendar.MINUTE);
			if (minute < 10) {
				dateBuffer.append("0");
			}
			dateBuffer.append(minute);
			endTime = dateBuffer.toString();
			endTimeEdit.setText(endTime);
			setDefaultStartTime();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showStartTimePicker() {
		// The date dialog opens at the current date, and the time dialog chained from onDateSet
		// opens at the current time in 24-hour mode (the final true).
		final Calendar calendar = Calendar.getInstance();
		DatePickerDialog datePickerDialog = new DatePickerDialog(this,
				AlertDialog.THEME_HOLO_LIGHT, new DatePickerDialog.OnDateSetListener() {

					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						String dayStr = dayOfMonth + "";
						// monthOfYear is zero-based, so it is shifted by one, and both parts are
						// padded to two digits: monthOfYear 0 and dayOfMonth 9 give "01-09".
						String monthStr = Integer.valueOf(monthOfYear + 1)
								+ "";
						if (monthOfYear + 1 < 10) {
							monthStr = "0" + monthStr;
						}
						if (dayOfMonth < 10) {
							dayStr = "0" + dayStr;
						}
						// The date and a trailing space are kept here; startTime is set only in
						// onTimeSet, so a cancelled time dialog leaves it as the field shows it.
						final String startDate = year + "-" + monthStr + "-" + dayStr + " ";
						TimePickerDialog timePickerDialog = new TimePickerDialog(
								UploadGateServiceActivity.this,
								AlertDialog.THEME_HOLO_LIGHT,
								new TimePickerDialog.OnTimeSetListener() {

									@Override
									public void onTimeSet(TimePicker view,
											int hourOfDay, int minute) {

										String hourStr = hourOfDay + "";
										String minuteStr = minute + "";
										if (hourOfDay < 10) {
											hourStr = "0" + hourStr;
										}
										if (minute < 10) {
											minuteStr = "0" + minuteStr;
										}
										startTime = startDate + hourStr + ":"
												+ minuteStr;
										startTimeEdit.setText(startTime);
									}
								}, calendar.get(Calendar.HOUR_OF_DAY), calendar
										.get(Calendar.MINUTE), true);
						timePickerDialog.setTitle("请选择时间");
						timePickerDialog.getWindow().setGravity(Gravity.CENTER);
						timePickerDialog.show();
					}
				}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DATE));
		datePickerDialog.setTitle("请选择日期");
		datePickerDialog.getWindow().setGravity(Gravity.CENTER);
		datePickerDialog.show();
	}

	private void showEndTimePicker() {
		// Runs the same two-step date-then-time flow as showStartTimePicker, but writes endTime
		// and endTimeEdit instead.
		final Calendar calendar = Calendar.getInstance();
		DatePickerDialog datePickerDialog = new DatePickerDialog(this,
				AlertDialog.THEME_HOLO_LIGHT, new DatePickerDialog.OnDateSetListener() {

					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						String dayStr = dayOfMonth + "";
						String monthStr = Integer.valueOf(monthOfYear + 1)
								+ "";
						if (monthOfYear + 1 < 10) {
							monthStr = "0" + monthStr;
						}
						if (dayOfMonth < 10) {
							dayStr = "0" + dayStr;
						}
						final String endDate = year + "-" + monthStr + "-" + dayStr + " ";
						TimePickerDialog timePickerDialog = new TimePickerDialog(
								UploadGateServiceActivity.this,
								AlertDialog.THEME_HOLO_LIGHT,
								new TimePickerDialog.OnTimeSetListener() {

									@Override
									public void onTimeSet(TimePicker view,
											int hourOfDay, int minute) {

										String hourStr = hourOfDay + "";
										String minuteStr = minute + "";
										if (hourOfDay < 10) {
											hourStr = "0" + hourStr;
										}
										if (minute < 10) {
											minuteStr = "0" + minuteStr;
										}
										// endTime changes only when a time is confirmed;
										// cancelling either dialog keeps the previous value and
										// text.
										endTime = endDate + hourStr + ":"
												+ minuteStr;
										endTimeEdit.setText(endTime);
									}
								}, calendar.get(Calendar.HOUR_OF_DAY), calendar
										.get(Calendar.MINUTE), true);
						timePickerDialog.setTitle("请选择时间");
						timePickerDialog.getWindow().setGravity(Gravity.CENTER);
						timePickerDialog.show();
					}
				}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DATE));
		datePickerDialog.setTitle("请选择日期");
		datePickerDialog.getWindow().setGravity(Gravity.CENTER);
		datePickerDialog.show();
	}
}
