/*
 * Drives the admin upload-record flow: a gateway or vehicle is chosen, and a search starts
 * UploadRecordActivity with type, time window and subject as extras. The record list then pages,
 * refreshes, and opens the detail and reading screens. Robolectric only records started intents,
 * so each step builds the next activity from the intent the shadow recorded. recordsOf builds the
 * records intent directly for the list tests.
 */
package com.telleto.vehicle.admin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.telleto.AppTest;
import com.telleto.model.TgpsInfo;
import com.telleto.model.WlGate;
import com.telleto.vehicle.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

public class UploadRecordsTest extends AppTest {

	/**
	 * Null when no toast has been shown; otherwise the text of the R.id.toast view inside the
	 * toast's custom layout.
	 */
	static String toast() {
		return ShadowToast.getLatestToast() == null ? null
				: ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast)).getText().toString();
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The gate screen as AdminSetActivity's upload button opens it, with the gateway picked in SearchWlGateActivity. */
	static UploadGateServiceActivity gateScreen(int gateRow) {
		ActivityController<AdminSetActivity> set = Robolectric.buildActivity(AdminSetActivity.class);
		// The device id is set on the telephony shadow before setup(), so it is in place when the
		// activity is created.
		shadowOf(set.get().getSystemService(TelephonyManager.class)).setDeviceId("866123456789012");
		set.setup().get().findViewById(R.id.btn_upload).performClick();
		UploadGateServiceActivity screen = Robolectric.buildActivity(UploadGateServiceActivity.class,
				shadowOf(set.get()).getNextStartedActivity()).setup().get();
		set.pause().stop(); // ends its socket polling
		// The gateway field starts SearchWlGateActivity for a result, and its request intent is
		// kept so the pick can be returned against it.
		screen.findViewById(R.id.et_gate).performClick();
		Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
		SearchWlGateActivity search = Robolectric.buildActivity(SearchWlGateActivity.class, pick).setup().get();
		ListView gates = search.findViewById(R.id.lv_wlgate);
		// The gateway list fills asynchronously; gateRow 0 and 1 index its two rows.
		waitFor(() -> gates.getAdapter().getCount() == 2);
		gates.getAdapter().getView(gateRow, null, gates).performClick();
		shadowOf(screen).receiveResult(pick, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
		// Clears the intents started so far, so a test's next read of started activities sees only
		// what its own clicks start.
		shadowOf(screen).clearNextStartedActivities();
		return screen;
	}

	@Test
	public void gatewaySearchOpensItsRecords() {
		UploadGateServiceActivity screen = gateScreen(0);
		assertEquals("松江冷库网关", ((EditText) screen.findViewById(R.id.et_gate)).getText().toString());
		screen.findViewById(R.id.btn_search_upload).performClick();
		// The records screen starts only after an asynchronous reply, so the test waits for a
		// recorded start.
		waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
		Intent records = shadowOf(screen).getNextStartedActivity();
		assertEquals(UploadRecordActivity.class.getName(), records.getComponent().getClassName());
		assertEquals("gate", records.getStringExtra("type"));
		assertEquals(501, ((WlGate) records.getSerializableExtra("wlGate")).getGateID());
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()), records.getStringExtra("endTime"));
	}

	@Test
	public void gatewayWithoutRecordsUntilAnEarlierStartIsPicked() {
		UploadGateServiceActivity screen = gateScreen(1);
		screen.findViewById(R.id.btn_search_upload).performClick();
		// Row 1's gateway has no records in the default window, so the first search shows a toast
		// instead of starting anything.
		waitFor(() -> "没有响应数据".equals(toast()));
		screen.findViewById(R.id.et_start_time).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Moves the start date two days before the date the picker opened on, which widens the
		// window.
		date.updateDate(date.getDatePicker().getYear(), date.getDatePicker().getMonth(), date.getDatePicker().getDayOfMonth() - 2);
		date.onClick(date, DialogInterface.BUTTON_POSITIVE);
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		time.updateTime(0, 5);
		time.onClick(time, DialogInterface.BUTTON_POSITIVE);
		String start = ((EditText) screen.findViewById(R.id.et_start_time)).getText().toString();
		// Time 00:05 gives a known tail: substring(10) skips the yyyy-MM-dd part and leaves "
		// 00:05".
		assertEquals(" 00:05", start.substring(10));
		screen.findViewById(R.id.btn_search_upload).performClick();
		waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
		assertEquals(start, shadowOf(screen).getNextStartedActivity().getStringExtra("startTime"));
		for (int field : new int[] {R.id.et_start_time, R.id.et_end_time}) { // a date picked, its time dialog cancelled
			screen.findViewById(field).performClick();
			DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
			d.onClick(d, DialogInterface.BUTTON_POSITIVE);
			// Cancelling the time dialog after confirming a date must leave both fields unchanged,
			// which the next search checks against the earlier start and the shown end.
			ShadowDialog.getLatestDialog().cancel();
		}
		screen.findViewById(R.id.btn_search_upload).performClick();
		waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
		Intent again = shadowOf(screen).getNextStartedActivity();
		assertEquals(start + " " + text(screen.getWindow().getDecorView(), R.id.et_end_time),
				again.getStringExtra("startTime") + " " + again.getStringExtra("endTime"));
	}

	@Test
	public void vehicleLongPressSearchesItsRecords() {
		WlCarsActivity cars = AdminFleetTest.cars();
		AdminFleetTest.row(AdminFleetTest.list(cars), 0).performLongClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
		UploadServiceActivity screen = Robolectric.buildActivity(UploadServiceActivity.class,
				shadowOf(cars).getNextStartedActivity()).setup().get();
		assertEquals("沪A12345", text(screen.getWindow().getDecorView(), R.id.tv_title));
		screen.findViewById(R.id.btn_search_upload).performClick();
		Intent records = shadowOf(screen).getNextStartedActivity();
		assertEquals(UploadRecordActivity.class.getName(), records.getComponent().getClassName());
		assertEquals("dev", records.getStringExtra("type"));
		assertEquals(1001, ((TgpsInfo) records.getSerializableExtra("tgpsInfo")).getContainerID());
	}

	/**
	 * endTime is now and startTime is daysBack days earlier, both to the minute. For example,
	 * daysBack 2 subtracts 2 × 86400000 = 172800000 ms, and the long literal keeps the product
	 * from overflowing int.
	 */
	static Intent recordsOf(String type, int daysBack) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Intent intent = new Intent().putExtra("type", type).putExtra("endTime", f.format(new Date()))
				.putExtra("startTime", f.format(new Date(System.currentTimeMillis() - daysBack * 86400000L)));
		WlGate gate = new WlGate();
		gate.setGateID(501);
		gate.setGateName("松江冷库网关");
		TgpsInfo car = new TgpsInfo();
		car.setContainerID(1001);
		car.setAsName("沪A12345");
		// A gateway and a vehicle are attached whatever the type, so one intent serves both the
		// gate and dev tests.
		return intent.putExtra("wlGate", gate).putExtra("tgpsInfo", car);
	}

	static ListView open(UploadRecordActivity records) {
		// Runs the main-looper tasks due in the next 500 ms, so the first load is posted before
		// tests wait on the adapter.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		// The records view is a wrapper with refresh and loadMore; the plain ListView inside it
		// carries the adapter the tests count.
		return ((com.telleto.widgets.adapterview.ListView) records.findViewById(R.id.lv_upload)).getListView();
	}

	@Test
	public void recordsComeTwentyAPageAndOpenTheirDetail() {
		UploadRecordActivity records = Robolectric.buildActivity(UploadRecordActivity.class, recordsOf("gate", 1)).setup().get();
		ListView list = open(records);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 20);
		com.telleto.widgets.adapterview.ListView pull = records.findViewById(R.id.lv_upload);
		// The first page holds 20 rows and one more record exists: the first loadMore brings the
		// count to 21, and the second finds nothing and shows a toast.
		pull.loadMore();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		waitFor(() -> list.getAdapter().getCount() == 21);
		pull.loadMore();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		waitFor(() -> "已经没有更多了".equals(toast()));
		// refresh reloads from the first page, so the count falls back to 20.
		pull.refresh();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		waitFor(() -> list.getAdapter().getCount() == 20);

		list.getAdapter().getView(0, null, list).performClick();
		Intent detail = shadowOf(records).getNextStartedActivity();
		assertEquals("gate", detail.getStringExtra("type"));
		UploadDetailActivity screen = Robolectric.buildActivity(UploadDetailActivity.class, detail).setup().get();
		assertEquals("沪A12345", text(screen.getWindow().getDecorView(), R.id.tv_asName));
		// A gate-type detail hides the readings button that the dev-type detail uses in
		// deviceRecordShowsItsReadings.
		assertEquals(View.GONE, screen.findViewById(R.id.btn_search_data).getVisibility());
	}

	@Test
	public void refreshWithoutRecordsEmptiesTheList() {
		UploadRecordActivity records = Robolectric.buildActivity(UploadRecordActivity.class, recordsOf("dev", 2)).setup().get();
		ListView list = open(records);
		waitFor(() -> list.getAdapter() != null && list.getCount() == 19);
		AdminFleetTest.move("WT20001", 0); // taken off its vehicle on the server's side
		try {
			((com.telleto.widgets.adapterview.ListView) records.findViewById(R.id.lv_upload)).refresh();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			waitFor(() -> list.getCount() == 0);
		} finally {
			// Moves the device back to vehicle 1001 even when the wait fails, so other tests still
			// find its records.
			AdminFleetTest.move("WT20001", 1001);
		}
	}

	@Test
	public void deviceRecordShowsItsReadings() {
		UploadRecordActivity records = Robolectric.buildActivity(UploadRecordActivity.class, recordsOf("dev", 2)).setup().get();
		ListView list = open(records);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 19);
		// Row 18 is the last of the 19 device records in a two-day window.
		list.getAdapter().getView(18, null, list).performClick();
		UploadDetailActivity detail = Robolectric.buildActivity(UploadDetailActivity.class,
				shadowOf(records).getNextStartedActivity()).setup().get();
		View d = detail.getWindow().getDecorView();
		// Gateway name, reading count, and maximum and minimum temperature are joined with spaces,
		// so one assertion checks all four.
		assertEquals("杭州中转网关 2 4.9℃ 4.5℃", text(d, R.id.tv_gateName) + " " + text(d, R.id.tv_dataCnt) + " "
				+ text(d, R.id.tv_maxTemp) + " " + text(d, R.id.tv_minTemp));
		detail.findViewById(R.id.btn_search_data).performClick();
		UploadHistoryActivity history = Robolectric.buildActivity(UploadHistoryActivity.class,
				shadowOf(detail).getNextStartedActivity()).setup().get();
		assertEquals("沪A12345", text(history.getWindow().getDecorView(), R.id.tv_title));
		ListView readings = history.findViewById(R.id.lv_history);
		// The readings screen lists two readings, matching the count of 2 on the detail.
		waitFor(() -> readings.getAdapter() != null && readings.getAdapter().getCount() == 2);
	}
}
