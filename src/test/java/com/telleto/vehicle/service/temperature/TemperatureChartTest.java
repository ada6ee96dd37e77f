/*
 * Tests of the two temperature chart screens, both opened with the intent that
 * TemperatureActivityTest.query builds for probe 2 of 沪B67890 and its two readings. The LineChart
 * screen must plot the readings, show the first one in a text line and switch that line to any
 * highlighted point; its back button finishes the activity. The hellocharts screen must title
 * itself with the car and probe and toast the details of a selected point.
 */
package com.telleto.vehicle.service.temperature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.telleto.AppTest;
import com.telleto.model.StempModel;
import com.telleto.vehicle.R;
import com.telleto.vehicle.service.wirelesstemp.WirelessChartTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import lecho.lib.hellocharts.model.SelectedValue;
import lecho.lib.hellocharts.view.LineChartView;

public class TemperatureChartTest extends AppTest {

	/**
	 * Builds the line expected in tv_single: GPS time, probe-2 temperature and speed, separated by
	 * commas.
	 */
	static String shown(StempModel s) {
		return s.getGpsTime() + ", " + s.getTemp2() + "℃, " + s.getSpeed() + "km/h";
	}

	@SuppressWarnings("unchecked")
	@Test
	public void plotsTheReadingsShowsATappedOneAndGoesBack() {
		Intent intent = TemperatureActivityTest.query();
		List<StempModel> readings = (List<StempModel>) intent.getSerializableExtra("sList");
		TemperatureChart chart = Robolectric.buildActivity(TemperatureChart.class, intent).setup().get();
		TextView single = chart.findViewById(R.id.tv_single);
		assertEquals(shown(readings.get(0)), single.getText().toString());
		LineChart temps = chart.findViewById(R.id.temp_chart);
		// Data set 0, entry 1 holds the second reading, -17.
		assertEquals(-17f, temps.getData().getDataSetByIndex(0).getYVals().get(1).getVal(), 0f);
		// Highlighting x index 1 of data set 0 must change the text line to the second reading.
		temps.highlightValue(1, 0);
		assertEquals(shown(readings.get(1)), single.getText().toString());

		chart.findViewById(R.id.back_btn).performClick();
		assertTrue(chart.isFinishing());
	}

	@SuppressWarnings("unchecked")
	@Test
	public void theHellochartsVersionOpensWithTheSameExtras() {
		Intent intent = TemperatureActivityTest.query();
		StempModel first = ((List<StempModel>) intent.getSerializableExtra("sList")).get(0);
		// The same extras are reused; only the target class changes, to TempHelloChart.
		intent.setClass(RuntimeEnvironment.getApplication(), TempHelloChart.class);
		TempHelloChart chart = Robolectric.buildActivity(TempHelloChart.class, intent).setup().get();
		assertEquals("沪B67890 — 温控2", ((TextView) chart.findViewById(R.id.temp_title)).getText().toString());
		LineChartView view = chart.findViewById(R.id.hello_chart);
		WirelessChartTest.assertReadable(view);
		view.selectValue(new SelectedValue(2, 0, SelectedValue.SelectedValueType.NONE));
		assertEquals(first.getGpsTime() + "，" + first.getSpeed() + "km/h，" + first.getTemp2() + "℃", ShadowToast.getTextOfLatestToast());
	}
}
