/*
 * Exercises the alarm-statistics and over-speed searches reached from the Services tab. follow
 * clicks a view, checks the class of the activity the shadow recorded as started, and builds it,
 * so fromAlarmMenu chains ServersActivity, AlarmActivity and the chosen form. signIn writes the
 * sign-in values to the config preferences before every test. Each test then fills a form, follows
 * search into a result screen and reads rows through row. emptiedByAnEmptyRefresh and refused are
 * shared checks for an empty window and for rejected input.
 */
package com.telleto.vehicle.service.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.telleto.AppTest;
import com.telleto.db.AddressCache;
import com.telleto.util.MapGeoUtil;
import com.telleto.vehicle.R;
import com.telleto.vehicle.ServersActivity;
import com.telleto.widgets.adapterview.ListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;

public class AlarmServicesTest extends AppTest {

	@Before
	public void signIn() {
		// commit() writes synchronously, so the values are stored before any activity in the test
		// reads them.
		RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE).edit().putString("account", "huadong")
				.putString("cs_id", "101").putString("cs_role", "1").putString("attchid", "0").putString("permission", "110").commit();
	}

	/** Clicks a view and sets up the activity it starts, which must be of class cls. */
	static <T extends Activity> T follow(Activity from, int id, Class<T> cls) {
		from.findViewById(id).performClick();
		// The start is read right after the click, without waiting, so the click must start the
		// activity synchronously.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** The Services tab's alarm button, then a button of the alarm menu. */
	static <T extends Activity> T fromAlarmMenu(int button, Class<T> cls) {
		return follow(follow(Robolectric.setupActivity(ServersActivity.class), R.id.serverswarning, AlarmActivity.class), button, cls);
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** Row position of the result list, once it holds rows rows. */
	static View row(Activity result, int rows, int position) {
		// Idles 500 ms so the list's first load is posted, then waits for the expected count. It
		// builds the row from the adapter, so the row exists even when the list lays out no
		// children.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		android.widget.ListView list = ((ListView) result.findViewById(R.id.image_list)).getListView();
		waitFor(() -> list.getAdapter().getCount() == rows);
		return list.getAdapter().getView(position, null, list);
	}

	@Test
	public void alarmStatisticsListsTheCompanysAlarmsOfTheChosenType() {
		AlarmService form = fromAlarmMenu(R.id.AlarmStatistics, AlarmService.class);
		View page = form.getWindow().getDecorView();
		// The vehicle field is filled from an asynchronous reply, so the test waits before reading
		// the default type.
		waitFor(() -> text(page, R.id.AlarmN_carName).equals("沪A12345"));
		assertEquals("温控1连接错误", text(page, R.id.AlarmN_type));
		page.findViewById(R.id.AlarmN_type).performClick();
		ShadowAlertDialog types = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		// The type is picked by its label rather than a fixed index, so the order of the dialog's
		// items does not matter.
		types.clickOnItem(Arrays.asList(types.getItems()).indexOf("断电报警"));
		AlarmResult result = follow(form, R.id.AlarmN_search, AlarmResult.class);
		assertEquals("断电报警", text(result.getWindow().getDecorView(), R.id.alarm_title));
		View row = row(result, 1, 0);
		assertEquals("沪B67890", text(row, R.id.alarm_asname));
		// The address is resolved after the row is built, so the test waits for it.
		waitFor(() -> text(row, R.id.alarm_position).equals("上海市松江区新松江路附近"));
	}

	@Test
	public void overSpeedListsTheVehiclesRecordsInTheWindowWithTheirAddresses() {
		OverSpeedActivity form = fromAlarmMenu(R.id.OverSpeedStatistics, OverSpeedActivity.class);
		waitFor(() -> text(form.getWindow().getDecorView(), R.id.overSpeed_carName).equals("沪A12345"));
		Calendar start = Calendar.getInstance();
		// Two hours back, written as %tF, two spaces and an unpadded hour:minute; for example,
		// 9:07 becomes "9:7".
		start.add(Calendar.HOUR_OF_DAY, -2);
		((TextView) form.findViewById(R.id.overSpeed_startTime)).setText(String.format("%tF  %d:%d", start,
				start.get(Calendar.HOUR_OF_DAY), start.get(Calendar.MINUTE)));
		// With the in-memory cache cleared and one point saved to AddressCache, row 1's address
		// comes from the local store while row 0's is resolved.
		MapGeoUtil.cache.clear();
		new AddressCache(form).saveAddress(new LatLng(31.2350, 121.4800), "本地缓存的地址");
		OverSpeedResult result = follow(form, R.id.overSpeed_search, OverSpeedResult.class);
		assertEquals("沪A12345", text(result.getWindow().getDecorView(), R.id.OverSpeed_carname));
		View newest = row(result, 2, 0);
		assertEquals("95km/h", text(newest, R.id.alaram_speed));
		waitFor(() -> text(newest, R.id.alaram_addr).equals("上海市黄浦区人民大道附近"));
		View cached = row(result, 2, 1);
		assertEquals("88km/h", text(cached, R.id.alaram_speed));
		assertEquals("本地缓存的地址", text(cached, R.id.alaram_addr));
		// The over-speed screen's empty message is R.string.msg_no_more; the alarm screen passes
		// its own text.
		emptiedByAnEmptyRefresh(result, result.getString(R.string.msg_no_more));
	}

	/** Refreshes the result list on a window without records: the message shows and the list shows no rows. */
	static void emptiedByAnEmptyRefresh(Activity result, String message) {
		// Rewrites the window in the result's own intent, so refresh queries a span with no
		// records.
		result.getIntent().putExtra("startTime", "2020-01-01 00:00").putExtra("endTime", "2020-01-02 00:00");
		((ListView) result.findViewById(R.id.image_list)).refresh();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		waitFor(() -> message.equals(ShadowToast.getTextOfLatestToast()));
		// Another 100 ms lets the emptied adapter reach the list before its count is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(0, ((ListView) result.findViewById(R.id.image_list)).getListView().getCount());
	}

	@Test
	public void alarmRowReusedWhileItsAddressLoadsShowsItsOwnAddress() {
		MapGeoUtil.cache.clear();
		AlarmService form = fromAlarmMenu(R.id.AlarmStatistics, AlarmService.class);
		waitFor(() -> text(form.getWindow().getDecorView(), R.id.AlarmN_carName).equals("沪A12345"));
		new AddressCache(form).saveAddress(new LatLng(31.1, 121.3), "本地缓存的地址");
		AlarmResult result = follow(form, R.id.AlarmN_search, AlarmResult.class);
		android.widget.ListView list = ((ListView) result.findViewById(R.id.image_list)).getListView();
		list.setVisibility(View.GONE); // rows come only from the calls below, so row 0's address is still on its way
		View view = row(result, 3, 0);
		// Rebinding row 0's view to position 1 while row 0's address is still pending acts like a
		// recycled row.
		list.getAdapter().getView(1, view, list);
		waitFor(() -> MapGeoUtil.getCachedValue("31.09,121.3") != null);
		// The reused view must keep row 1's cached address rather than take row 0's address when
		// it arrives, while a fresh row 0 still shows its own.
		assertEquals("本地缓存的地址", text(view, R.id.alarm_position));
		assertEquals("上海市松江区新松江路附近", text(list.getAdapter().getView(0, null, list), R.id.alarm_position));
		emptiedByAnEmptyRefresh(result, "没有数据了");
	}

	@Test
	public void overSpeedWithoutVehiclesRefusesTheSearch() {
		// Company 103 has no vehicles, so the form shows a toast on creation; the reset lets the
		// search's toast be told apart from that one.
		RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE).edit().putString("cs_id", "103").commit();
		OverSpeedActivity form = Robolectric.setupActivity(OverSpeedActivity.class);
		waitFor(() -> "没有车辆数据返回".equals(ShadowToast.getTextOfLatestToast()));
		ShadowToast.reset();
		((TextView) form.findViewById(R.id.overSpeed_carName)).setText("沪A12345");
		form.findViewById(R.id.overSpeed_search).performClick();
		// Even with a plate typed, the search is refused while the form holds no vehicles, and no
		// result screen starts.
		assertEquals("没有车辆数据返回", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(form).getNextStartedActivity());
	}

	/** Sets a field, presses search, and expects the message and no result screen. */
	static void refused(Activity form, int field, String value, int search, int message) {
		((TextView) form.findViewById(field)).setText(value);
		form.findViewById(search).performClick();
		assertEquals(form.getString(message), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(form).getNextStartedActivity());
	}

	@Test
	public void searchFormsRefuseAnEmptyVehicleOrTypeAndAnEndBeforeTheStart() {
		AlarmService alarms = Robolectric.setupActivity(AlarmService.class);
		// Each refusal is followed by a valid value in that field, so every later message comes
		// from one bad field only.
		refused(alarms, R.id.AlarmN_carName, "", R.id.AlarmN_search, R.string.msg_find_car_not_null);
		((TextView) alarms.findViewById(R.id.AlarmN_carName)).setText("沪A12345");
		refused(alarms, R.id.AlarmN_type, "", R.id.AlarmN_search, R.string.msg_alarmType_not_null);
		((TextView) alarms.findViewById(R.id.AlarmN_type)).setText("断电报警");
		// An end time before the default start trips the order check.
		refused(alarms, R.id.AlarmN_endTime, "2020-01-01  9:5", R.id.AlarmN_search, R.string.msg_start_time_too_large);
		OverSpeedActivity overSpeed = Robolectric.setupActivity(OverSpeedActivity.class);
		refused(overSpeed, R.id.overSpeed_carName, "", R.id.overSpeed_search, R.string.msg_find_car_not_null);
		((TextView) overSpeed.findViewById(R.id.overSpeed_carName)).setText("沪A12345");
		refused(overSpeed, R.id.overSpeed_endTime, "2020-01-01  9:5", R.id.overSpeed_search, R.string.msg_start_time_too_large);
	}
}
