/*
 * Plots a vehicle's temperature records and speed as a zoomable line chart. onCreate runs a fixed
 * pipeline. loadIntentData reads the records and labels from the intent, and computeTempRange
 * finds the min and max over both temperature channels. Then come the x labels, the y labels and
 * the series, and buildChart assembles the lines, axes and viewport. Speed shares the temperature
 * axis through a linear mapping whose step, scale, is set by buildYLabels, so buildYLabels must
 * run before buildSeries. Only the channel chosen by tempCtrl is drawn, and a tapped point shows
 * its record in a toast.
 */
package com.telleto.vehicle.service.temperature;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.telleto.model.StempModel;
import com.telleto.vehicle.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import lecho.lib.hellocharts.gesture.ZoomType;
import lecho.lib.hellocharts.listener.LineChartOnValueSelectListener;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.ValueShape;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.view.LineChartView;

public class TempHelloChart extends Activity {

	private LineChartView chartView;
	private ImageButton backButton;
	private TextView startTimeView, endTimeView, titleView;
	/**
	 * "1" selects temp1; any other value selects temp2. The choice drives the title, the visible
	 * line and the toast text.
	 */
	private String tempCtrl;
	private List<PointValue> temp1Points = new ArrayList<PointValue>();
	private List<PointValue> temp2Points = new ArrayList<PointValue>();
	private List<PointValue> speedPoints = new ArrayList<PointValue>();
	/**
	 * These two lists hold hidden points one scale step above the maximum and below the minimum.
	 * They give the data bounds a margin around both channels.
	 */
	private List<PointValue> maxLimitPoints = new ArrayList<PointValue>();
	private List<PointValue> minLimitPoints = new ArrayList<PointValue>();
	private List<AxisValue> xLabels = new ArrayList<AxisValue>();
	private List<AxisValue> tempLabels = new ArrayList<AxisValue>();
	private List<AxisValue> speedLabels = new ArrayList<AxisValue>();
	private List<StempModel> records = new ArrayList<StempModel>();
	/**
	 * Both start inverted, so the first record sets them. With no records they stay at -100 and
	 * 1000.
	 */
	private int maxTemp = -100;
	private int minTemp = 1000;
	/**
	 * Width of x over which all records are spread. Record i sits at i * 8 / size, so 16 records
	 * land 0.5 apart and always fill [0, 8).
	 */
	private int visibleSpan = 8;
	/**
	 * The y label step chosen by buildYLabels, which is also the speed multiplier in buildSeries.
	 * It stays 0 until buildYLabels runs.
	 */
	private int scale = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.temperature_hello_chart);
		chartView = (LineChartView) this.findViewById(R.id.hello_chart);
		loadIntentData();
		// The range must be known before labels and series, since both offset from minTemp and
		// maxTemp.
		computeTempRange();
		buildXLabels();
		buildYLabels();
		buildSeries();
		buildChart();
	}

	private void loadIntentData() {
		records = (List<StempModel>) getIntent().getSerializableExtra("sList");
		tempCtrl = getIntent().getStringExtra("tempCtrl");
		String carName = getIntent().getStringExtra("carName");
		String title;
		if (tempCtrl.equals("1")) {
			title = carName + " — 温控1";
		} else {
			title = carName + " — 温控2";
		}
		String startTime = getIntent().getStringExtra("timeStart");
		String endTime = getIntent().getStringExtra("timeEnd");

		titleView = (TextView) findViewById(R.id.temp_title);
		titleView.setText(title);
		startTimeView = (TextView) findViewById(R.id.startTime);
		startTimeView.setText(startTime);
		endTimeView = (TextView) findViewById(R.id.endTime);
		endTimeView.setText(endTime);

		backButton = (ImageButton) findViewById(R.id.back_btn);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TempHelloChart.this.finish();
			}
		});
	}

	private void computeTempRange() {
		// Both channels feed one shared range, so either line fits the same axis whichever one
		// tempCtrl shows.
		for (int i = 0; i < records.size(); i++) {
			if (records.get(i).getTemp1() > maxTemp) {
				maxTemp = records.get(i).getTemp1();
			}
			if (minTemp > records.get(i).getTemp1()) {
				minTemp = records.get(i).getTemp1();
			}
			if (records.get(i).getTemp2() > maxTemp) {
				maxTemp = records.get(i).getTemp2();
			}
			if (minTemp > records.get(i).getTemp2()) {
				minTemp = records.get(i).getTemp2();
			}
		}
		Log.e("miny", minTemp + "");
		Log.e("maxy", maxTemp + "");
	}

	private void buildYLabels() {

		// The step grows with the range to keep the tick count near 25 or fewer. Min 2 and max 40
		// give delta 38, step 2 and labels 2, 4, up to 38; maxTemp itself gets no label because
		// the loops stop below it.
		int deltaTemp = maxTemp - minTemp;
		if (deltaTemp <= 25) {
			scale = 1;
			for (int temp = minTemp; temp < maxTemp; temp++) {
				addYLabel(temp, 1);
			}
		} else if (deltaTemp > 25 && deltaTemp <= 50) {
			scale = 2;
			for (int temp = minTemp; temp < maxTemp; temp = temp + 2) {
				addYLabel(temp, 2);
			}
		} else if (deltaTemp > 50 && deltaTemp <= 75) {
			scale = 3;
			for (int temp = minTemp; temp < maxTemp; temp = temp + 3) {
				addYLabel(temp, 3);
			}
		} else {
			scale = 4;
			for (int temp = minTemp; temp < maxTemp; temp = temp + 4) {
				addYLabel(temp, 4);
			}
		}
	}

	/**
	 * Each tick gets a temperature label and a speed label at the same height. Speed is (temp -
	 * minTemp) * 10 / step, the inverse of the mapping in buildSeries. With min 2, step 2 and
	 * temp 12, the speed label is 50.
	 */
	private void addYLabel(int temp, int step) {
		float i = temp;
		AxisValue yLabel_temp = new AxisValue(i);
		yLabel_temp.setLabel(temp + "");
		tempLabels.add(yLabel_temp);
		AxisValue yLabel_speed = new AxisValue(i);
		yLabel_speed.setLabel(((temp - minTemp) * 10 / step) + "");
		speedLabels.add(yLabel_speed);
	}

	private void buildXLabels() {
		try {
			// buildSeries uses the same spacing, so each point sits above its time label.
			float xStep = (float) visibleSpan / records.size();
			int recordsSize = records.size();
			SimpleDateFormat longformat = new SimpleDateFormat(
					"yyyy/MM/dd HH:mm:ss");
			SimpleDateFormat shortformat = new SimpleDateFormat("HH:mm");
			for (int i = 0; i < recordsSize; i++) {
				// gpsTime must match "yyyy/MM/dd HH:mm:ss", and only HH:mm is shown. A parse
				// failure ends the loop, keeping only the labels built so far.
				String time = shortformat.format(longformat.parse(records
						.get(i).getGpsTime()));
				AxisValue xLabel = new AxisValue(i * xStep);
				xLabel.setLabel(time);
				xLabels.add(xLabel);
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	private void buildSeries() {
		int n = records.size();
		temp1Points.clear();
		temp2Points.clear();
		speedPoints.clear();
		Log.e("beishu", scale + "");
		float xStep = (float) visibleSpan / records.size();
		for (int i = 0; i < n; i++) {
			float x = i * xStep;
			// Worked example of the speed mapping below: with scale 2 and minTemp 2, speed 50
			// becomes 50 / 10 * 2 + 2 = 12. That is the height where addYLabel puts the speed
			// label 50.
			temp1Points.add(new PointValue(x, records.get(i).getTemp1()));
			temp2Points.add(new PointValue(x, records.get(i).getTemp2()));
			// speed is mapped onto the temperature axis
			speedPoints.add(new PointValue(x, records.get(i).getSpeed()
					/ 10f
					* scale + minTemp));
			// The limit lines are not cleared above, so they grow if this method runs again.
			maxLimitPoints.add(new PointValue(x, maxTemp + scale));
			minLimitPoints.add(new PointValue(x, minTemp - scale));
		}
	}

	private void buildChart() {
		Line line_temp1 = new Line(temp1Points);
		List<Line> lines = new ArrayList<Line>();

		line_temp1.setColor(Color.RED);
		line_temp1.setStrokeWidth(1);
		line_temp1.setFilled(false);
		line_temp1.setCubic(false);
		line_temp1.setPointColor(Color.RED);
		line_temp1.setPointRadius(1);
		line_temp1.setHasLabels(true);
		line_temp1.setShape(ValueShape.CIRCLE);
		// Temperature values are labelled only for the point the user selects, not along the whole
		// line.
		line_temp1.setHasLabelsOnlyForSelected(true);
		line_temp1.setAreaTransparency(3);

		Line line_temp2 = new Line(temp2Points);
		line_temp2.setColor(Color.RED);
		line_temp2.setStrokeWidth(1);
		line_temp2.setFilled(false);
		line_temp2.setCubic(false);
		line_temp2.setPointColor(Color.RED);
		line_temp2.setPointRadius(1);
		line_temp2.setHasLabels(true);
		line_temp2.setShape(ValueShape.CIRCLE);
		line_temp2.setHasLabelsOnlyForSelected(true);
		line_temp2.setAreaTransparency(3);

		Line line_maxLimit = new Line(maxLimitPoints);
		line_maxLimit.setHasLabels(true);
		line_maxLimit.setHasLines(false);
		line_maxLimit.setHasPoints(false);

		Line line_minLimit = new Line(minLimitPoints);
		line_minLimit.setHasLines(false);
		line_minLimit.setHasPoints(false);

		// The hidden channel stays in the data without lines or points, so it still counts toward
		// the range and the viewport bounds.
		if (tempCtrl.equals("1")) {
			line_temp2.setHasLines(false);
			line_temp2.setHasPoints(false);
			line_temp1.setHasLines(true);
			line_temp1.setHasPoints(true);
		} else {
			line_temp2.setHasLines(true);
			line_temp2.setHasPoints(true);
			line_temp1.setHasLines(false);
			line_temp1.setHasPoints(false);
		}

		Line line_speed = new Line(speedPoints);
		line_speed.setColor(Color.BLUE);
		line_speed.setStrokeWidth(1);
		line_speed.setFilled(false);
		line_speed.setCubic(false);
		line_speed.setPointColor(Color.BLUE);
		line_speed.setPointRadius(1);
		line_speed.setHasLabels(false);
		line_speed.setHasLines(true);
		line_speed.setHasPoints(true);
		line_speed.setShape(ValueShape.CIRCLE);
		line_speed.setHasLabelsOnlyForSelected(false);
		line_speed.setAreaTransparency(3);

		// This order sets the lineIndex reported on touch: 0 speed, 1 temp1, 2 temp2, 3 min limit,
		// 4 max limit. The listener uses only pointIndex.
		lines.add(line_speed);
		lines.add(line_temp1);
		lines.add(line_temp2);
		lines.add(line_minLimit);
		lines.add(line_maxLimit);

		Axis axis_x = new Axis();
		axis_x.setInside(true);
		axis_x.setTextColor(Color.WHITE);
		axis_x.setTextSize(10);
		axis_x.setMaxLabelChars(5);
		axis_x.setValues(xLabels);
		axis_x.setHasLines(true);
		axis_x.setLineColor(Color.rgb(71, 71, 71));

		Axis axis_temp_y = new Axis();
		axis_temp_y.setName("温度 / ℃");
		axis_temp_y.setTextSize(10);
		axis_temp_y.setTextColor(Color.RED);
		axis_temp_y.setHasLines(true);
		// Turning auto-generation off makes the axis show exactly the ticks from buildYLabels.
		axis_temp_y.setAutoGenerated(false);
		axis_temp_y.setValues(tempLabels);
		axis_temp_y.setMaxLabelChars(5);
		axis_temp_y.setLineColor(Color.rgb(71, 71, 71));

		Axis axis_speed_y = new Axis();
		axis_speed_y.setName("速度 / km/h");
		axis_speed_y.setTextSize(10);
		axis_speed_y.setHasLines(false);
		axis_speed_y.setAutoGenerated(false);
		axis_speed_y.setValues(speedLabels);
		axis_speed_y.setTextColor(Color.BLUE);
		axis_speed_y.setMaxLabelChars(5);
		axis_speed_y.setInside(false);
		axis_speed_y.setLineColor(Color.rgb(71, 71, 71));

		LineChartData lineData = new LineChartData(lines);
		lineData.setAxisYLeft(axis_temp_y);
		lineData.setAxisXTop(axis_speed_y);
		lineData.setAxisXBottom(axis_x);
		lineData.setBaseValue(20f);

		// This first viewport is replaced by the one set at the end of this method.
		Viewport initialViewport = new Viewport(0, 5, 9, 0);
		chartView.setCurrentViewport(initialViewport);
		chartView.setLineChartData(lineData);
		// Zoom is horizontal only, so the user can stretch time while the temperature scale stays
		// fixed.
		chartView.setZoomType(ZoomType.HORIZONTAL);
		chartView.setMaxZoom(100f);
		chartView.setZoomEnabled(true);
		chartView.setInteractive(true);
		chartView
				.setOnValueTouchListener(new LineChartOnValueSelectListener() {

					@Override
					public void onValueSelected(int lineIndex, int pointIndex,
							PointValue value) {
						Log.e("x", lineIndex + "");
						Log.e("y", pointIndex + "");
						// Each line holds one point per record in record order, so pointIndex also
						// serves as the record index.
						String time = records.get(pointIndex).getGpsTime();
						int speed = records.get(pointIndex).getSpeed();
						int temp1 = records.get(pointIndex).getTemp1();
						int temp2 = records.get(pointIndex).getTemp2();
						// The toast shows time, speed and the temperature of the channel being
						// drawn.
						if (tempCtrl.equals("1")) {
							Toast.makeText(getApplicationContext(),
									time + "，" + speed + "km/h，" + temp1 + "℃",
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(getApplicationContext(),
									time + "，" + speed + "km/h，" + temp2 + "℃",
									Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onValueDeselected() {
					}
				});

		// Starts from the full data bounds and narrows them to x 0 to visibleSpan and y minTemp to
		// maxTemp. This leaves out the one-step margin added by the limit lines.
		Viewport v = new Viewport(chartView.getMaximumViewport());
		v.left = 0;
		v.right = visibleSpan;
		v.bottom = minTemp;
		v.top = maxTemp;
		chartView.setCurrentViewport(v);
	}
}
