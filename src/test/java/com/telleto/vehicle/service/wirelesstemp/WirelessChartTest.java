/*
 * Tests the WirelessChart screen as a user reaches it. open() opens ServersActivity through
 * ServersActivityTest, scans device WT20001, builds a WirelessChart from the intent the scan
 * started, and waits until its tempList holds readings. pick() fills a time field through its date
 * dialog and then its time dialog. minutesFromNow builds the times to pick, and dayStart computes
 * the start the screen should derive from an end. The tests cover the default one-day window, the
 * last point and its toast, the history intent's extras, the midnight rule driven by
 * VehicleDataUtil.chartEndTime, and the checks on picked times.
 */
package com.telleto.vehicle.service.wirelesstemp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.graphics.ColorUtils;
import android.view.View;
import android.widget.Button;

import com.telleto.AppTest;
import com.telleto.util.VehicleDataUtil;
import com.telleto.vehicle.R;
import com.telleto.vehicle.ServersActivity;
import com.telleto.vehicle.ServersActivityTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.Calendar;
import java.util.List;

import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.SelectedValue;
import lecho.lib.hellocharts.view.LineChartView;

public class WirelessChartTest extends AppTest {

	/** Scans device WT20001 on the Services tab and opens the chart it starts. */
	static WirelessChart open() {
		ServersActivity servers = ServersActivityTest.open("huadong", "110");
		ServersActivityTest.scan(servers, "WT20001");
		// The scan starts the chart asynchronously, so the test waits until an intent is queued;
		// getNextStartedActivity then takes that intent to build the chart.
		waitFor(() -> shadowOf(servers).peekNextStartedActivity() != null);
		WirelessChart chart = Robolectric.buildActivity(WirelessChart.class, shadowOf(servers).getNextStartedActivity()).setup().get();
		// tempList fills after setup returns, so the test polls until at least one reading has
		// arrived.
		waitFor(() -> chart.tempList.size() > 0);
		return chart;
	}

	/** Picks a date and time in the date and time dialogs a time field opens. */
	static void pick(View field, Calendar c) {
		field.performClick();
		// The field opens a DatePickerDialog, and confirming it opens a TimePickerDialog, which
		// then becomes the latest dialog. Calendar.MONTH is zero-based, like DatePickerDialog's
		// month, so it is passed unchanged.
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		date.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		date.onClick(date, DialogInterface.BUTTON_POSITIVE);
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		time.updateTime(c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
		time.onClick(time, DialogInterface.BUTTON_POSITIVE);
	}

	static Calendar minutesFromNow(int minutes) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.MINUTE, minutes);
		return c;
	}

	/** The start the charts give an end time: 00:00 of its day, or of the day before when it is midnight. */
	static String dayStart(String end) {
		// The first 10 characters are the yyyy-MM-dd day and offset 11 is where the time begins.
		// An end of D 10:00 gives D 00:00, and an end of D 00:00 gives D-1 00:00, so the window
		// always spans time before the end.
		return LocalDate.parse(end.substring(0, 10)).minusDays(end.startsWith("00:00", 11) ? 1 : 0) + " 00:00";
	}

	/** The chart's time labels read on its background. */
	public static void assertReadable(LineChartView view) {
		// The chart's background must be a ColorDrawable, or the cast throws.
		int background = ((ColorDrawable) view.getBackground()).getColor();
		// 4.5:1 is the WCAG AA minimum contrast for normal-size text, measured between the bottom
		// axis labels and the background.
		assertTrue(ColorUtils.calculateContrast(view.getLineChartData().getAxisXBottom().getTextColor(), background) >= 4.5);
	}

	static String text(WirelessChart chart, int id) {
		return ((Button) chart.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTheDayUpToTheLastReading() {
		WirelessChart chart = open();
		String end = text(chart, R.id.tv_endTime);
		assertEquals(dayStart(end), text(chart, R.id.tv_startTime));
		LineChartView view = chart.findViewById(R.id.hello_chart);
		assertReadable(view);
		List<PointValue> points = view.getLineChartData().getLines().get(0).getValues();
		assertEquals(5.2f, points.get(points.size() - 1).getY(), 0.001f);
		// Selecting that point fires the chart's value handler, which toasts the point's time and
		// value. The toast's time equals the end field, so the default window ends at the last
		// reading.
		view.selectValue(new SelectedValue(0, points.size() - 1, SelectedValue.SelectedValueType.NONE));
		assertEquals(end + "，5.2℃", ShadowToast.getTextOfLatestToast());

		chart.findViewById(R.id.fl_history).performClick();
		Intent history = shadowOf(chart).getNextStartedActivity();
		assertEquals(WlHistoryActivity.class.getName(), history.getComponent().getClassName());
		// 1001 is the container ID that the history screen must receive for WT20001.
		assertEquals(1001, history.getIntExtra("containerID", 0));
		assertEquals(end, history.getStringExtra("endTime"));
	}

	@Test
	public void anEndOnTheHourStartsThatDayAndMidnightTheDayBefore() {
		WirelessChart chart = open();
		// Two days back keeps both ends in the past. Each fresh activity, built from the same
		// intent, takes its end from the static VehicleDataUtil.chartEndTime set just before it.
		String day = LocalDate.now().minusDays(2).toString();
		VehicleDataUtil.chartEndTime = day + " 10:00:00";
		assertEquals(day + " 00:00", text(Robolectric.buildActivity(WirelessChart.class, chart.getIntent()).setup().get(), R.id.tv_startTime));
		VehicleDataUtil.chartEndTime = day + " 00:00:00";
		// A midnight end moves the start back a full day, to the day before.
		assertEquals(LocalDate.now().minusDays(3) + " 00:00",
				text(Robolectric.buildActivity(WirelessChart.class, chart.getIntent()).setup().get(), R.id.tv_startTime));
	}

	@Test
	public void timeChecksKeepTheWindowInThePastAndWithinADay() throws Exception {
		WirelessChart chart = open();
		String start = text(chart, R.id.tv_startTime);
		// Two hours ahead is in the future, so the pick is refused with a toast and the start
		// field keeps its old value.
		pick(chart.findViewById(R.id.tv_startTime), minutesFromNow(120));
		assertEquals("请不要超过当前时间", ServersActivityTest.toast());
		assertEquals(start, text(chart, R.id.tv_startTime));

		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		// The end is picked three days back, at the current time of day, which pulls the start to
		// 00:00 of that day so the window stays within a day.
		Calendar end = minutesFromNow(-3 * 24 * 60);
		pick(chart.findViewById(R.id.tv_endTime), end);
		assertEquals(day.format(end.getTime()) + " 00:00", text(chart, R.id.tv_startTime));

		// The start is now picked at five days back, more than a day before the end. The end is
		// therefore reset to 00:00 of the following day, four days back, which is why one day is
		// added before the check.
		end.add(Calendar.DAY_OF_MONTH, -2);
		pick(chart.findViewById(R.id.tv_startTime), end);
		end.add(Calendar.DAY_OF_MONTH, 1);
		assertEquals(day.format(end.getTime()) + " 00:00", text(chart, R.id.tv_endTime));
	}
}
