/*
 * Tests WirelessMpChartActivity, the MPAndroidChart-based wireless temperature chart, reached from
 * the Vehicles tab. open() signs in through ServersActivityTest, opens VehicleActivity and presses
 * temp_btn. It then waits until the first row of the device list shows its ll_wireless part,
 * clicks that row, and builds the chart from the intent the click started. The tests check the
 * title, the default one-day window, one HH:mm x label per point, the highlight text and the
 * history intent. They also repeat the time-field rules of WirelessChartTest, reusing its pick,
 * minutesFromNow and dayStart helpers.
 */
package com.telleto.vehicle.service.wirelesstemp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineData;
import com.telleto.AppTest;
import com.telleto.vehicle.R;
import com.telleto.vehicle.ServersActivityTest;
import com.telleto.vehicle.VehicleActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;

public class WirelessMpChartActivityTest extends AppTest {

	/** Opens the chart of the first wireless device (WT20001 in 沪A12345) from the Vehicles tab's device list. */
	static WirelessMpChartActivity open() {
		ServersActivityTest.signIn("huadong", "110");
		VehicleActivity vehicles = Robolectric.setupActivity(VehicleActivity.class);
		// Runs main-thread work that VehicleActivity posted with a delay during setup, before the
		// button is pressed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		vehicles.findViewById(R.id.temp_btn).performClick();
		// The app's ListView wraps a platform ListView, whose rows are the real child views. Both
		// classes share a simple name, so both are written out in full.
		android.widget.ListView list = ((com.telleto.widgets.adapterview.ListView) vehicles.findViewById(R.id.image_list)).getListView();
		// Rows are laid out asynchronously, and the first row must be visible with its wireless
		// section shown before it can be clicked.
		waitFor(() -> list.getChildCount() > 0 && list.getChildAt(0).findViewById(R.id.ll_wireless).isShown());
		list.getChildAt(0).performClick();
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		WirelessMpChartActivity chart = Robolectric.buildActivity(WirelessMpChartActivity.class, intent).setup().get();
		waitFor(() -> chart.tempList.size() > 0);
		return chart;
	}

	static String text(WirelessMpChartActivity chart, int id) {
		return ((TextView) chart.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTheDayOfTheDeviceWithOneLabelAPoint() throws Exception {
		WirelessMpChartActivity chart = open();
		assertEquals("沪A12345", text(chart, R.id.tv_title));
		String end = text(chart, R.id.et_endTime);
		assertEquals(WirelessChartTest.dayStart(end), text(chart, R.id.et_startTime));
		LineChart view = chart.findViewById(R.id.wireless_chart);
		LineData data = view.getData();
		int last = data.getDataSetByIndex(0).getYVals().size() - 1;
		// There is one x label per y value: a data set whose last index is n has n+1 labels.
		assertEquals(last + 1, data.getXVals().size());
		String time = chart.tempList.get(last).getTempTime();
		// Characters 11 to 15 of a "yyyy-MM-dd HH:mm…" time are its HH:mm, so each label is the
		// reading's clock time.
		assertEquals(time.substring(11, 16), data.getXVals().get(last));
		// The first 16 characters of the last reading's time, its date and minute, equal the end
		// field.
		assertEquals(end, time.substring(0, 16));
		// highlightValue(xIndex, dataSetIndex) selects the last point of data set 0, which writes
		// that reading's full time and value into tv_tempVal.
		view.highlightValue(last, 0);
		assertEquals(time + ",  5.2℃", text(chart, R.id.tv_tempVal));

		chart.findViewById(R.id.fl_history).performClick();
		Intent history = shadowOf(chart).getNextStartedActivity();
		assertEquals(WlHistoryActivity.class.getName(), history.getComponent().getClassName());
		assertEquals(1001, history.getIntExtra("containerID", 0));
	}

	@Test
	public void timeChecksKeepTheWindowInThePastAndWithinADay() {
		WirelessMpChartActivity chart = open();
		String start = text(chart, R.id.et_startTime);
		WirelessChartTest.pick(chart.findViewById(R.id.et_startTime), WirelessChartTest.minutesFromNow(120));
		assertEquals("请不要超过当前时间", ServersActivityTest.toast());
		assertEquals(start, text(chart, R.id.et_startTime));

		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		Calendar end = WirelessChartTest.minutesFromNow(-3 * 24 * 60);
		WirelessChartTest.pick(chart.findViewById(R.id.et_endTime), end);
		// The expected start goes through dayStart on the picked end, formatted to the minute.
		// This keeps the check right even when the picked end falls at midnight.
		assertEquals(WirelessChartTest.dayStart(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(end.getTime())), text(chart, R.id.et_startTime));

		end.add(Calendar.DAY_OF_MONTH, -2);
		// The start is picked five days back, more than a day before the end. The end is then
		// reset to 00:00 of the day after the start, which is four days back.
		WirelessChartTest.pick(chart.findViewById(R.id.et_startTime), end);
		end.add(Calendar.DAY_OF_MONTH, 1);
		assertEquals(day.format(end.getTime()) + " 00:00", text(chart, R.id.et_endTime));
	}
}
