/*
 * Shows one vehicle's readings from TemperatureActivity as two line charts that share time labels:
 * the chosen temperature channel and speed. In onCreate, loadIntentExtras must run before the
 * chart setup, because it fills stempList and tempCtrl, which every later step reads. Each chart's
 * entries use the list position as x index, so a tapped point maps straight back into stempList,
 * and that reading is shown in the single-line text view. fillTempEntries also records the lowest
 * and highest temperature, and styleTempYAxis uses them to size the axis.
 */
package com.telleto.vehicle.service.temperature;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.YAxisValueFormatter;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.telleto.model.StempModel;
import com.telleto.vehicle.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 温度分析剖面图
 * 
 */
public class TemperatureChart extends Activity {
	
	/**温度折线图*/
	private LineChart tempChart;
	/**速度折线图*/
	private LineChart speedChart;
	/**车名TextView*/
	private TextView titleTextView;
	/**点击线上点显示单项信息TextView*/
	private TextView singleTextView;
	
	/**返回Button*/
	private ImageButton backButton;
	
	/**车名*/
	private String carName;
	/**开始时间*/
	private String timeStart;
	/**结束时间*/
	private String timeEnd;
	
	/**截取出的温度Item集合*/
	private List<StempModel> stempList = new ArrayList<StempModel>();
	/**最大的温度值*/
	private int maxTemp = -100;
	/**最小的温度值*/
	private int minTemp = 200;
	
	/**起始时间EditText*/
	private EditText startTimeEditText;
	/**结束时间EditText*/
	private EditText endTimeEditText;
	
	/**
	 * "1" charts temp1; any other value charts temp2.
	 */
	private String tempCtrl;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.temperature_chart);
		
		tempChart = (LineChart)findViewById(R.id.temp_chart);
		speedChart = (LineChart)findViewById(R.id.speed_chart);
		titleTextView = (TextView)findViewById(R.id.tv_title);
		singleTextView = (TextView)findViewById(R.id.tv_single);
		backButton = (ImageButton)findViewById(R.id.back_btn);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		loadIntentExtras();
		
		setupTempChart();
		setupSpeedChart();
	}

	/**
	 * 载入Intent传递的数据
	 */
	private void loadIntentExtras() {
		carName = getIntent().getStringExtra("carName");
		timeStart = getIntent().getStringExtra("timeStart");
		timeEnd = getIntent().getStringExtra("timeEnd");
		
		stempList = (List<StempModel>)getIntent().getSerializableExtra("sList");
		
		tempCtrl = getIntent().getStringExtra("tempCtrl");
		
		titleTextView.setText(carName);
		
		startTimeEditText = (EditText)findViewById(R.id.et_start);
		endTimeEditText = (EditText)findViewById(R.id.et_end);
		startTimeEditText.setText(timeStart);
		endTimeEditText.setText(timeEnd);
		
		// Shows the first reading before any tap. This requires a non-empty list, which
		// TemperatureActivity guarantees by starting this screen only when items exist.
		StempModel s = stempList.get(0);
		
		if (tempCtrl.equals("1")) {
			singleTextView.setText(s.getGpsTime() + ", " + s.getTemp1() + "℃, " + s.getSpeed() + "km/h");
		} else {
			singleTextView.setText(s.getGpsTime() + ", " + s.getTemp2() + "℃, " + s.getSpeed() + "km/h");
		}
	}
	
	/**
	 * 配置Temperature折线图
	 * 设置Description、设置空数据Description、设置Data
	 */
	private void setupTempChart() {
		// no description text
		tempChart.setDescription("");
		tempChart.setNoDataTextDescription("该时间段没有数据");
		
		tempChart.setData(buildTempDataSet());
		tempChart.invalidate();
		//动画
		tempChart.notifyDataSetChanged();
		
		// Zoom works only along the time axis: pinch and X scaling are on, while Y scaling and
		// double-tap zoom are off.
		tempChart.setPinchZoom(true);
		tempChart.setDoubleTapToZoomEnabled(false);
		tempChart.setScaleEnabled(true);
		tempChart.setScaleXEnabled(true);
		tempChart.setScaleYEnabled(false);
		
		tempChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
			
			@Override
			public void onValueSelected(Entry e, int dataSetIndex, com.github.mikephil.charting.highlight.Highlight h) {
				
				Log.e("点击是的e", e.getVal() + "");
				Log.e("点击是的dataSetIndex", dataSetIndex + "");
				Log.e("点击是的h", h.toString());
				
				// Entries were created with x index equal to the list position, so this index
				// picks the matching StempModel.
				int index = h.getXIndex();
				
				StempModel s = stempList.get(index);
				
				if (tempCtrl.equals("1")) {
					singleTextView.setText(s.getGpsTime() + ", " + s.getTemp1() + "℃, " + s.getSpeed() + "km/h");
				} else {
					singleTextView.setText(s.getGpsTime() + ", " + s.getTemp2() + "℃, " + s.getSpeed() + "km/h");
				}
				
			}
			
			@Override
			public void onNothingSelected() {
				
			}
		});
	}
	
	/**
	 * 配置Speed折线图
	 * 设置Description、设置空数据Description、设置Data
	 */
	private void setupSpeedChart() {
		// no description text
		speedChart.setDescription("");
		speedChart.setNoDataTextDescription("该时间段没有数据");
		
		speedChart.setData(buildSpeedDataSet());
		speedChart.invalidate();
		//动画
		speedChart.notifyDataSetChanged();
		
		speedChart.setPinchZoom(true);
		speedChart.setDoubleTapToZoomEnabled(false);
		speedChart.setScaleEnabled(true);
		speedChart.setScaleXEnabled(true);
		speedChart.setScaleYEnabled(false);
		
		speedChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
			
			@Override
			public void onValueSelected(Entry e, int dataSetIndex, com.github.mikephil.charting.highlight.Highlight h) {
				
				Log.e("点击是的e", e.getVal() + "");
				Log.e("点击是的dataSetIndex", dataSetIndex + "");
				Log.e("点击是的h", h.toString());
				
				int index = h.getXIndex();
				
				// Same mapping as the temperature chart, so tapping either chart updates the same
				// text line.
				StempModel s = stempList.get(index);
				
				if (tempCtrl.equals("1")) {
					singleTextView.setText(s.getGpsTime() + ", " + s.getTemp1() + "℃, " + s.getSpeed() + "km/h");
				} else {
					singleTextView.setText(s.getGpsTime() + ", " + s.getTemp2() + "℃, " + s.getSpeed() + "km/h");
				}
				
			}
			
			@Override
			public void onNothingSelected() {
				
			}
		});
	}
	
	/**
	 * 建立温度分析的DataSet
	 * @return
	 */
	private LineData buildTempDataSet() {
		
		LineDataSet dataSet = null;
		
		if (tempCtrl.equals("1")) {
			dataSet = new LineDataSet(fillTempEntries(), "温度1 / ℃");
		} else {
			dataSet = new LineDataSet(fillTempEntries(), "温度2 / ℃");
		}
		// point color
		dataSet.setCircleColor(Color.RED);
		// line color
		dataSet.setColor(Color.RED);
		// line width
		dataSet.setLineWidth(1.0f);
		// draw point
		dataSet.setDrawCircles(false);
		
		List<LineDataSet> dataSets = new ArrayList<LineDataSet>();
		dataSets.add(dataSet);
		
		// Both charts use labels from buildTimeLabels, one per reading, so the label count equals
		// the entry count.
		LineData lineData = new LineData(buildTimeLabels(), dataSets);
		
		// Must come after fillTempEntries has run in the LineDataSet constructor above, since the
		// Y-axis styling reads the minTemp and maxTemp it sets.
		styleTempXAxis();
		styleTempYAxis();
		
		return lineData;
	}
	
	/**
	 * 建立速度分析的DataSet
	 * @return
	 */
	private LineData buildSpeedDataSet() {
		
		LineDataSet dataSet = new LineDataSet(fillSpeedEntries(), "速度 / km/h");
		// point color
		dataSet.setCircleColor(Color.GREEN);
		// line color
		dataSet.setColor(Color.GREEN);
		// line width
		dataSet.setLineWidth(1.0f);
		// draw point
		dataSet.setDrawCircles(false);
		
		List<LineDataSet> dataSets = new ArrayList<LineDataSet>();
		dataSets.add(dataSet);
		
		LineData lineData = new LineData(buildTimeLabels(), dataSets);
		
		styleSpeedXAxis();
		styleSpeedYAxis();
		
		return lineData;
	}
	
	/**
	 * XAxis Style For Temperature Chart
	 */
	private void styleTempXAxis() {
		XAxis xAxis = tempChart.getXAxis();
		xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
		xAxis.enableGridDashedLine(10f, 10f, 0f);
		xAxis.setTextColor(Color.BLACK);
		xAxis.setTextSize(12f);
		xAxis.setTypeface((Typeface) null);
		xAxis.setSpaceBetweenLabels(1);
		xAxis.setAvoidFirstLastClipping(true);
	}
	
	/**
	 * YAxis Style For Temperature Chart
	 */
	private void styleTempYAxis() {
		YAxis yAxis = tempChart.getAxisLeft();
		yAxis.enableGridDashedLine(10f, 10f, 0f);
		
		// do not repeat
		tempChart.getAxisRight().setEnabled(false);
		
		yAxis.setStartAtZero(true);
		yAxis.setLabelCount(6, false);
		//Y轴颜色
		yAxis.setTextColor(Color.RED);
		
		//setting the y value label
		if (maxTemp - minTemp < 6) {
			
			// Narrow ranges get a fixed top. For readings from 3 to 5, max minus min is 2, which
			// is less than 6, so the top becomes 8 and the bottom 2. Spans of 6 or more leave the
			// top to the chart.
			yAxis.setAxisMaxValue(minTemp + 5);
		}
		
		// The bottom sits one degree below the lowest reading.
		yAxis.setAxisMinValue(minTemp - 1);
		yAxis.setValueFormatter(new YAxisValueFormatter() {
			
			@Override
			public String getFormattedValue(float value, YAxis yAxis) {
				// Casting drops the fraction, so 23.7 is labelled 23.
				return (((int)value) + "");
			}
		});
		
	}
	
	/**
	 * XAxis Style For Speed Chart
	 */
	private void styleSpeedXAxis() {
		XAxis xAxis = speedChart.getXAxis();
		xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
		xAxis.enableGridDashedLine(10f, 10f, 0f);
		xAxis.setTextColor(Color.BLACK);
		xAxis.setTextSize(12f);
		xAxis.setTypeface((Typeface) null);
		xAxis.setSpaceBetweenLabels(1);
		xAxis.setAvoidFirstLastClipping(true);
	}
	
	/**
	 * YAxis Style For Speed Chart
	 */
	private void styleSpeedYAxis() {
		YAxis yAxis = speedChart.getAxisLeft();
		yAxis.enableGridDashedLine(10f, 5f, 0f);
		
		YAxis rightYAxis = speedChart.getAxisRight();
		rightYAxis.enableGridDashedLine(10f, 5f, 0f);
		// do not repeat
		rightYAxis.setEnabled(false);
		
		yAxis.setStartAtZero(true);
		// Asks for about 10 speed labels; false lets the chart pick rounded steps instead of
		// forcing exactly 10.
		yAxis.setLabelCount(10, false);
		//Y轴颜色
		yAxis.setTextColor(Color.GREEN);
	}
	
	/**
	 * 生成温度折线图的Entry集合
	 * @return
	 */
	private List<Entry> fillTempEntries() {
		List<Entry> entries = new ArrayList<Entry>();
		
		if (stempList == null || stempList.size() == 0) {
			// Returns null, not an empty list, when there are no readings; minTemp and maxTemp
			// then keep their starting 200 and -100.
			return null;
		}// end if
		
		for (int i = 0; i < stempList.size(); i++) {
			if (tempCtrl.equals("1")) {
				entries.add(new Entry(stempList.get(i).getTemp1(), i));
				
				// minTemp starts at 200 and maxTemp at -100, so the first reading replaces both.
				// For readings 4, 7 and 5, the minimum ends at 4 and the maximum at 7.
				if (minTemp > stempList.get(i).getTemp1()) {
					minTemp = stempList.get(i).getTemp1();
				}// end if
				
				if (maxTemp < stempList.get(i).getTemp1()) {
					maxTemp = stempList.get(i).getTemp1();
				}
			} else {
				entries.add(new Entry(stempList.get(i).getTemp2(), i));
				
				if (minTemp > stempList.get(i).getTemp2()) {
					minTemp = stempList.get(i).getTemp2();
				}// end if
				
				if (maxTemp < stempList.get(i).getTemp2()) {
					maxTemp = stempList.get(i).getTemp2();
				}
			}
		}
		
		return entries;
	}
	
	/**
	 * 生成速度折线图的Entry集合
	 * @return
	 */
	private List<Entry> fillSpeedEntries() {
		List<Entry> entries = new ArrayList<Entry>();
		
		if (stempList == null || stempList.size() == 0) {
			return null;
		}// end if
		
		for (int i = 0; i < stempList.size(); i++) {
			// Speed uses the same list positions as the temperature entries, so the two charts
			// line up point by point.
			entries.add(new Entry(stempList.get(i).getSpeed(), i));
		}
		
		return entries;
	}
	
	/**
	 * 生成X轴的标签（时间标签）集合
	 * @return
	 */
	private List<String> buildTimeLabels() {
		
		List<String> xvals = null;
		
		try {
			
			if(stempList == null || stempList.size() == 0){
				return null;
			}// end if
			
			xvals = new ArrayList<String>();
			
			// gpsTime must match yyyy/MM/dd HH:mm:ss, and the label keeps only hour and minute; a
			// time ending 14:05:33 becomes 14:05.
			SimpleDateFormat gpsTimeFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
			SimpleDateFormat labelFormat = new SimpleDateFormat("HH:mm");
			for (int i = 0; i < stempList.size(); i++) {
				
				xvals.add(labelFormat.format(gpsTimeFormat.parse(stempList.get(i).getGpsTime())));
			}
			
			Log.e("点的个数",xvals.size()+"");
			
		} catch (ParseException e) {
			
			e.printStackTrace();
			// One unparseable gpsTime discards every label and returns null.
			return null;
		}
		
		return xvals;
	}
	
	/**
	 * This and the lifecycle overrides below only delegate to the superclass.
	 */
	@Override
	protected void onDestroy() {
		
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		
		super.onPause();
	}

	@Override
	protected void onStart() {
		
		super.onStart();
	}
	
	@Override
	protected void onResume() {
		
		super.onResume();
	}
	
	@Override
	protected void onStop() {
		
		super.onStop();
	}
	
}
