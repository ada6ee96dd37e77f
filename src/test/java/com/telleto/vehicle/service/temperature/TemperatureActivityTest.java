/*
 * Robolectric tests of the temperature query form. open signs in and lets VehicleActivity store
 * the company's vehicles under "cars" in the carsSession preferences before the form is created.
 * chooseCar, pick and hoursFromNow drive the vehicle picker and the date-time dialogs. query
 * chains these into a successful search on the second vehicle and returns the chart intent, which
 * TemperatureChartTest reuses. The last test checks that bad time windows are rejected before any
 * query runs.
 */
package com.telleto.vehicle.service.temperature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.telleto.AppTest;
import com.telleto.model.StempModel;
import com.telleto.model.VehicleModel;
import com.telleto.vehicle.R;
import com.telleto.vehicle.ServersActivityTest;
import com.telleto.vehicle.VehicleActivity;
import com.telleto.vehicle.service.pub.QueryCar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class TemperatureActivityTest extends AppTest {

	/** Signs in, lets the Vehicles tab store the company's vehicles, and opens the temperature form. */
	static TemperatureActivity open() {
		ServersActivityTest.signIn("huadong", "110");
		Robolectric.setupActivity(VehicleActivity.class);
		// Half a simulated second lets the Vehicles tab's posted work run; the wait then lasts
		// until the cars key exists, before the form is built.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		waitFor(() -> RuntimeEnvironment.getApplication().getSharedPreferences("carsSession", Context.MODE_PRIVATE).contains("cars"));
		return Robolectric.setupActivity(TemperatureActivity.class);
	}

	/** Picks vehicle i of the list the form hands to QueryCar. */
	@SuppressWarnings("unchecked")
	static void chooseCar(TemperatureActivity a, int i) {
		a.findViewById(R.id.temp_carname).performClick();
		// Consumes the launch made for a result, then checks from the started-activity queue that
		// its target is QueryCar.
		Intent query = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(QueryCar.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// The car is taken from the form's own "carList" extra, so index i follows the stored
		// order; in query, index 1 is 沪B67890.
		VehicleModel car = ((List<VehicleModel>) query.getSerializableExtra("carList")).get(i);
		// Request code 1001, with the car under "result", mimics the picker returning a choice.
		shadowOf(a).receiveResult(query, 1001, new Intent().putExtra("result", car));
	}

	static void pick(TemperatureActivity a, int field, Calendar c) {
		a.findViewById(field).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((DatePicker) dialog.findViewById(R.id.date_picker)).updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		TimePicker time = dialog.findViewById(R.id.time_picker);
		time.setCurrentHour(c.get(Calendar.HOUR_OF_DAY));
		time.setCurrentMinute(c.get(Calendar.MINUTE));
		// OK writes the chosen time into the field; idling the main looper lets that finish before
		// the next step.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Relative to now, so the tests hold on any date; negative hours move into the past.
	 */
	static Calendar hoursFromNow(int hours) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.HOUR_OF_DAY, hours);
		return c;
	}

	/** Queries probe 2 of 沪B67890 over the last 24 hours and returns the chart screen it opens. */
	static Intent query() {
		TemperatureActivity a = open();
		// Before any choice, the form shows the first stored vehicle.
		assertEquals("沪A12345", ((TextView) a.findViewById(R.id.temp_carname)).getText().toString());
		chooseCar(a, 1);
		a.findViewById(R.id.temp2_radioBtn).performClick();
		a.findViewById(R.id.temp_search_btn).performClick();
		// The search finishes asynchronously, so this waits until an activity start is queued and
		// then consumes it.
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		return shadowOf(a).getNextStartedActivity();
	}

	@SuppressWarnings("unchecked")
	@Test
	public void queryOpensTheChartWithTheChosenProbe() {
		Intent chart = query();
		assertEquals(TemperatureChart.class.getName(), chart.getComponent().getClassName());
		assertEquals("沪B67890", chart.getStringExtra("carName"));
		assertEquals("2", chart.getStringExtra("tempCtrl"));
		List<StempModel> readings = (ArrayList<StempModel>) chart.getSerializableExtra("sList");
		// Probe 2 of that vehicle has two readings in the last 24 hours, and the second one is
		// -17.
		assertEquals(2, readings.size());
		assertEquals(-17, readings.get(1).getTemp2());
	}

	@Test
	public void aWindowWithoutReadingsSaysSo() {
		TemperatureActivity a = open();
		// Vehicle index 2 has no readings in the default window, so the search ends in the no-data
		// toast.
		chooseCar(a, 2);
		a.findViewById(R.id.temp_search_btn).performClick();
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("该时间段内无数据", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void endBeforeStartOrOverADayIsNotQueried() {
		TemperatureActivity a = open();
		// With only the end moved 30 hours back, the start is after the end and the
		// start-too-large message appears; moving the start to 60 hours back then makes a 30-hour
		// span, over the 24-hour limit.
		pick(a, R.id.temp_endTime, hoursFromNow(-30));
		a.findViewById(R.id.temp_search_btn).performClick();
		assertEquals(a.getString(R.string.msg_start_time_too_large), ShadowToast.getTextOfLatestToast());
		pick(a, R.id.temp_startTime, hoursFromNow(-60));
		a.findViewById(R.id.temp_search_btn).performClick();
		assertEquals("时间跨度在24小时内", ShadowToast.getTextOfLatestToast());
		// Neither rejected search launched anything.
		assertNull(shadowOf(a).getNextStartedActivity());
	}
}
