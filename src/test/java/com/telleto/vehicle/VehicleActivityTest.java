/*
 * Drives the vehicle list screen under Robolectric by seeding the shared "config" preferences with
 * a company id and permission bits, starting VehicleActivity, and advancing the main looper so its
 * loads and delayed work run. The static helpers are shared by every test: open signs in, row
 * waits for a laid-out row whose address has been resolved, text and shown read a child view, and
 * started takes the next launched Intent and checks its target. The tests then assert on row
 * texts, tab counts, toasts and started intents, so each assertion depends on the data served for
 * companies 101, 102 and 103.
 */
package com.telleto.vehicle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.telleto.AppTest;
import com.telleto.stubs.ApkArchiveShadow;
import com.telleto.model.TgpsInfo;
import com.telleto.model.VehicleModel;
import com.telleto.util.MapGeoUtil;
import com.telleto.util.TimeCheckUtil;
import com.telleto.vehicle.service.gps.TrackActivity;
import com.telleto.vehicle.service.usermanager.UserServiceTest;
import com.telleto.vehicle.service.vehicle.VehicleDetails;
import com.telleto.vehicle.service.vehicle.VehicleDetailsMap;
import com.telleto.vehicle.service.wirelesstemp.WirelessMpChartActivity;
import com.telleto.widgets.adapterview.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

public class VehicleActivityTest extends AppTest {

	/** Signs in as a user of company csId with the given permission bits and opens the Vehicles tab. */
	static VehicleActivity open(String csId, String permission) {
		// commit() writes synchronously, so the activity created on the next line already sees
		// these values; each call overwrites the cs_id and permission left by an earlier open.
		RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE).edit().putString("cs_id", csId)
				.putString("cs_role", "1").putString("attchid", "0").putString("permission", permission).commit();
		VehicleActivity activity = Robolectric.setupActivity(VehicleActivity.class);
		// Half a second of looper time lets posts and short delays started during creation run
		// before the caller inspects the screen; anything delayed longer stays pending until a
		// test idles further.
		idle(500);
		return activity;
	}

	/**
	 * Moves the main looper's clock forward by millis and runs every task that falls due in that
	 * window, so delayed posts and timers fire without real waiting.
	 */
	static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/**
	 * The screen's list is a custom ListView widget around a platform ListView; rows are children
	 * of the inner one, so getChildCount counts only laid-out rows.
	 */
	static android.widget.ListView list(VehicleActivity activity) {
		return ((ListView) activity.findViewById(R.id.image_list)).getListView();
	}

	/** Row i of the list once it shows, with its address read. */
	static View row(VehicleActivity activity, int i) {
		// Waits for two things: enough laid-out rows, and the address text ending in 附近, the
		// suffix every resolved address in these tests carries; reading the row earlier could
		// catch it before its address is filled in.
		waitFor(() -> list(activity).getChildCount() > i && text(list(activity).getChildAt(i), R.id.address_textview).endsWith("附近"));
		return list(activity).getChildAt(i);
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	static boolean shown(View parent, int id) {
		return parent.findViewById(id).getVisibility() == View.VISIBLE;
	}

	static Intent started(Class<?> screen) {
		// getNextStartedActivity removes the intent from the application's queue, so each call
		// consumes one launch and a test must call started once per launch, in order; if nothing
		// was started the intent is null and this fails with a NullPointerException.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	static String model(Intent intent) {
		// Only the licence of the serialized VehicleModel extra is returned, which is enough to
		// tell which row launched the screen.
		return ((VehicleModel) intent.getSerializableExtra("model")).getLicense();
	}

	@Test
	public void listSplitsOnlineAndOfflineWithEachRowsState() {
		VehicleActivity activity = open("101", "110");
		View moving = row(activity, 0), stopped = row(activity, 1);
		// The tab labels carry the counts of each group: company 101 has two online vehicles, row
		// 0 moving and row 1 stopped, and one offline.
		assertEquals("在线车辆（2）", text(activity.getWindow().getDecorView(), R.id.frg_zx));
		assertEquals("离线车辆（1）", text(activity.getWindow().getDecorView(), R.id.frg_lx));
		assertEquals("沪A12345", text(moving, R.id.carNum_textView));
		assertEquals("移动：52.0km/h", text(moving, R.id.speed_textview));
		assertEquals("76L", text(moving, R.id.oil_textview));
		assertEquals("5℃/5℃", text(moving, R.id.temp_textview));
		assertEquals("关", text(moving, R.id.open_lock_textview));
		assertFalse(shown(moving, R.id.open_door_textview) || shown(moving, R.id.alarm_textView1));
		assertEquals("上海市黄浦区人民大道附近", text(moving, R.id.address_textview));
		assertEquals("沪B67890", text(stopped, R.id.carNum_textView));
		// The stopped time depends on the wall clock, so only a range is pinned: the regex accepts
		// 5 to 9 or 10 to 59 minutes, then any seconds.
		assertTrue(text(stopped, R.id.speed_textview).matches("静止：([5-9]|[1-5][0-9])分[0-9]+秒"));
		assertEquals("开", text(stopped, R.id.open_lock_textview));
		assertEquals("后门开", text(stopped, R.id.open_door_textview));
		// Each alarm is followed by three spaces, the last one included.
		assertEquals("油量可疑   油箱连接错误   ", text(stopped, R.id.alarm_textView1));

		// Switching to the offline tab replaces the list contents, so row 0 is waited for again
		// with its own address.
		activity.findViewById(R.id.frg_lx).performClick();
		View offline = row(activity, 0);
		assertEquals(1, list(activity).getChildCount());
		assertEquals("沪C24680", text(offline, R.id.carNum_textView));
		assertTrue(text(offline, R.id.speed_textview).startsWith("静止：2天0小时"));
		assertFalse(TimeCheckUtil.isWithinFifteenMinutes("2026-01-01 10:00:00"));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void aRecycledRowShowsOnlyItsOwnAlarmAndAddress() throws Exception {
		VehicleActivity activity = open("101", "110");
		row(activity, 1);
		// Reflection reaches the private list the adapter draws from, so changing an element
		// changes what getView renders without any reload.
		Field field = VehicleActivity.class.getDeclaredField("currentVehicles");
		field.setAccessible(true);
		List<VehicleModel> vehicles = (List<VehicleModel>) field.get(activity);
		vehicles.get(0).setAlarm(4); // 油量可疑: the short alarm line
		vehicles.get(0).setAddress(null);
		// Clearing the in-memory cache and the local database forces a fresh address lookup for
		// vehicle 0, so that lookup is still pending when its view is reused.
		MapGeoUtil.cache.clear();
		activity.deleteDatabase("localHelper.db");
		android.widget.ListView list = list(activity);
		// Row 1 is inflated first so its view carries the long alarm line and row 1's address;
		// passing that view as convertView for row 0 then tests recycling.
		View recycled = list.getAdapter().getView(1, null, list);
		list.getAdapter().getView(0, recycled, list); // its address is looked up
		// Row 0's single alarm must switch to the short alarm view and hide the long one left over
		// from row 1.
		assertTrue(shown(recycled, R.id.alarm_textView));
		assertFalse(shown(recycled, R.id.alarm_textView1));
		list.getAdapter().getView(1, recycled, list); // scrolled on before the address came
		// When row 0's lookup completes it fills in the vehicle, but must not write into the view
		// now bound to row 1, which keeps row 1's address.
		waitFor(() -> vehicles.get(0).getAddress() != null);
		assertEquals("上海市松江区新松江路附近", text(recycled, R.id.address_textview));
	}

	@Test
	public void permissionBitsHideFields() {
		// Company 102 has a single vehicle; with permission 8 the oil, lock and door fields and
		// the wireless toggle are hidden while the temperature stays.
		VehicleActivity activity = open("102", "8");
		View car = row(activity, 0);
		assertEquals("苏E11223", text(car, R.id.carNum_textView));
		assertEquals("2℃/2℃", text(car, R.id.temp_textview));
		assertFalse(shown(car, R.id.oil_textview) || shown(car, R.id.open_lock_textview) || shown(car, R.id.open_door_textview));
		assertFalse(shown(activity.getWindow().getDecorView(), R.id.temp_btn));
	}

	@Test
	public void emptyCompanyShowsNoData() {
		// Company 103 has no vehicles: the screen toasts 没有数据返回 and leaves the adapter empty.
		VehicleActivity activity = open("103", "110");
		waitFor(() -> "没有数据返回".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, list(activity).getAdapter().getCount());
	}

	@Test
	public void pullDownAndTimerRefreshTheList() {
		VehicleActivity activity = open("101", "110");
		row(activity, 0);
		ListView widget = activity.findViewById(R.id.image_list);
		Context context = activity;
		// Clearing carsSession lets the test detect a reload, since the "cars" key is written
		// again after each fetch.
		context.getSharedPreferences("carsSession", Context.MODE_PRIVATE).edit().clear().commit();
		// A down, two moves and an up at x=50 drag the list 140 px down from y=10, enough here to
		// put the header into its refreshing state.
		for (int[] e : new int[][] {{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 40}, {MotionEvent.ACTION_MOVE, 150}, {MotionEvent.ACTION_UP, 150}})
			widget.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), e[0], 50, e[1], 0));
		// The pull header is the widget's first child, above the inner list.
		TextView header = (TextView) widget.getChildAt(0);
		assertEquals(activity.getString(R.string.pull_refreshing), header.getText().toString());
		idle(500);
		// The refresh counts as done once the cars key is back and the header has been hidden
		// again.
		waitFor(() -> context.getSharedPreferences("carsSession", Context.MODE_PRIVATE).contains("cars") && header.getVisibility() == View.GONE);

		context.getSharedPreferences("carsSession", Context.MODE_PRIVATE).edit().clear().commit();
		// Idling a full minute lets the periodic refresh fire without any gesture, which again
		// rewrites the cleared key.
		idle(60000);
		waitFor(() -> context.getSharedPreferences("carsSession", Context.MODE_PRIVATE).contains("cars"));
	}

	@Test
	public void searchFiltersByNameAndDeleteClears() {
		VehicleActivity activity = open("101", "110");
		row(activity, 1);
		activity.findViewById(R.id.search).performClick();
		assertTrue(shown(activity.getWindow().getDecorView(), R.id.searchBox));
		((EditText) activity.findViewById(R.id.search_et_input)).setText("b6");
		// "b6" matches 沪B67890 regardless of case, and the offline count drops to 0 because the
		// filter applies to both groups.
		waitFor(() -> list(activity).getChildCount() == 1);
		assertEquals("沪B67890", text(list(activity).getChildAt(0), R.id.carNum_textView));
		assertEquals("离线车辆（0）", text(activity.getWindow().getDecorView(), R.id.frg_lx));

		// The delete icon clears the input and restores both groups: two online rows and one
		// offline.
		activity.findViewById(R.id.search_iv_delete).performClick();
		assertEquals("", text(activity.getWindow().getDecorView(), R.id.search_et_input));
		waitFor(() -> list(activity).getChildCount() == 2);
		assertEquals("离线车辆（1）", text(activity.getWindow().getDecorView(), R.id.frg_lx));
	}

	@Test
	public void rowTapsOpenTrackDetailsAndMap() {
		VehicleActivity activity = open("101", "110");
		View car = row(activity, 1);
		// Each tap launches a different screen with the same VehicleModel extra; the started calls
		// follow the order of the taps because each one consumes the queue.
		car.findViewById(R.id.ll_guiji).performClick();
		assertEquals("沪B67890", model(started(TrackActivity.class)));
		car.findViewById(R.id.ll_detail).performClick();
		assertEquals("沪B67890", model(started(VehicleDetails.class)));
		// A tap on the row itself, outside its two buttons, opens the map.
		car.performClick();
		assertEquals("沪B67890", model(started(VehicleDetailsMap.class)));
	}

	@Test
	public void detailsShowTheCardAndOpenTheMap() {
		VehicleActivity list = open("101", "110");
		row(list, 1).findViewById(R.id.ll_detail).performClick();
		// The detail screen is built from the very intent the list sent, so it gets the same
		// serialized model.
		VehicleDetails details = Robolectric.buildActivity(VehicleDetails.class, started(VehicleDetails.class)).setup().get();
		View card = details.getWindow().getDecorView();
		waitFor(() -> text(card, R.id.Car_More_pozation).endsWith("附近"));
		assertEquals("沪B67890", text(card, R.id.Car_More_Texview));
		assertEquals("59L", text(card, R.id.Car_More_fule));
		assertEquals("上海市松江区新松江路附近", text(card, R.id.Car_More_pozation));
		assertEquals("油量可疑   油箱连接错误   ", text(card, R.id.Car_More_warn));
		details.findViewById(R.id.map_imageview).performClick();
		Intent other = started(VehicleDetailsMap.class);
		VehicleModel car = (VehicleModel) other.getSerializableExtra("model");
		assertEquals("沪B67890", car.getLicense());
		// Changing the gps time on the model handed to the map and feeding it back checks that the
		// card shows the model's time as given.
		car.setGpsTime("2026-12-15 21:53:51");
		details = Robolectric.buildActivity(VehicleDetails.class, other.putExtra("model", car)).setup().get();
		assertEquals("2026-12-15 21:53:51", text(details.getWindow().getDecorView(), R.id.Car_More_time));
	}

	@Test
	public void mapPollsAndPutsTheCarWithItsLicence() {
		VehicleActivity list = open("101", "110");
		row(list, 0).performClick();
		VehicleDetailsMap map = Robolectric.buildActivity(VehicleDetailsMap.class, started(VehicleDetailsMap.class)).setup().get();
		com.baidu.mapapi.map.BaiduMap baiduMap = ((com.baidu.mapapi.map.MapView) map.findViewById(R.id.bmapView)).getMap();
		// Once the car is placed the map holds exactly two overlays: a Marker at index 0 and a
		// Text label with the licence at index 1.
		waitFor(() -> baiduMap.getOverlays().size() == 2 && text(map.getWindow().getDecorView(), R.id.tv_message).endsWith("附近"));
		assertTrue(baiduMap.getOverlays().get(0) instanceof com.baidu.mapapi.map.Marker);
		assertEquals("沪A12345", ((com.baidu.mapapi.map.Text) baiduMap.getOverlays().get(1)).getText());
		assertTrue(text(map.getWindow().getDecorView(), R.id.tv_message).contains("速度：52.0km/h"));

		// Clearing the overlays and idling 15 s shows that the screen polls again and redraws both
		// overlays on its own.
		baiduMap.clear();
		idle(15000);
		waitFor(() -> baiduMap.getOverlays().size() == 2);
	}

	@Test
	public void wirelessDevicesOpenTheChartOrTellWhyNot() {
		VehicleActivity activity = open("101", "110");
		row(activity, 0);
		// The wireless toggle is visible here with permission 110, unlike with the 8 used in
		// permissionBitsHideFields.
		ToggleButton wireless = activity.findViewById(R.id.temp_btn);
		assertTrue(shown(activity.getWindow().getDecorView(), R.id.temp_btn));
		wireless.performClick();
		// In wireless mode the list shows three rows with their device panels; row 0 has a device
		// with data and row 2 none.
		waitFor(() -> list(activity).getChildCount() == 3 && shown(list(activity).getChildAt(0), R.id.ll_wireless));
		View withData = list(activity).getChildAt(0), unbound = list(activity).getChildAt(2);
		assertEquals("WT20001", text(withData, R.id.tv_code));
		withData.performClick();
		Intent chart = started(WirelessMpChartActivity.class);
		assertEquals("WT20001", ((TgpsInfo) chart.getSerializableExtra("tgps")).getSN());
		assertEquals("未绑定", text(unbound, R.id.tv_code));
		unbound.performClick();
		// The unbound message comes through a custom toast view, so its text is read from
		// R.id.toast instead of getTextOfLatestToast.
		assertEquals("当前车辆未绑定设备！", text(ShadowToast.getLatestToast().getView(), R.id.toast));
	}

	@Test
	@Config(shadows = ApkArchiveShadow.class)
	public void updateNeedsAnSdCardAndTheAppsSignatureAndIsAskedAnewAfterATurn() throws Exception {
		UserServiceTest.publishUpdate(true);
		// With storage unmounted the download is refused after both confirmations, with the 无SD卡
		// toast.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		open("101", "110");
		UserServiceTest.confirm("发现新版本，是否升级?");
		UserServiceTest.confirm("下载将消耗流量");
		waitFor(() -> "无SD卡".equals(ShadowToast.getTextOfLatestToast()));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Each open starts a fresh activity, so the update question and the data warning must be
		// answered again.
		VehicleActivity activity = open("101", "110");
		UserServiceTest.confirm("发现新版本，是否升级?");
		UserServiceTest.confirm("下载将消耗流量");
		UserServiceTest.assertInstallerGetsTheUpdate(activity);
		UserServiceTest.UPDATE.delete();
		UserServiceTest.publishUpdate(false);
		VehicleActivity foreign = open("101", "110");
		UserServiceTest.confirm("发现新版本，是否升级?");
		UserServiceTest.confirm("下载将消耗流量");
		// A package whose signature differs from the app's is rejected with a log line under tag
		// VehicleActivity; no installer is started and no 车助手.apk is left in external storage.
		waitFor(() -> ShadowLog.getLogsForTag("VehicleActivity").stream().anyMatch(l -> l.msg.equals("安装包签名与当前应用不一致")));
		assertNull(shadowOf(foreign).getNextStartedActivity());
		assertFalse(new File(Environment.getExternalStorageDirectory(), "车助手.apk").exists());
		UserServiceTest.UPDATE.delete();

		// A bare build shows the update question as its only fragment; recreate then acts as a
		// screen rotation.
		ActivityController<VehicleActivity> turned = Robolectric.buildActivity(VehicleActivity.class).setup();
		waitFor(() -> turned.get().getFragmentManager().getFragments().size() == 1); // the update question
		// The dialog count before recreation lets the wait spot a new dialog, which must carry a
		// message, showing the question was rebuilt with its text.
		int before = ShadowDialog.getShownDialogs().size();
		turned.recreate(); // the phone turned: the question is asked anew, and no blank one stays
		waitFor(() -> {
			List<Dialog> shown = ShadowDialog.getShownDialogs();
			return shown.size() > before && shadowOf((AlertDialog) shown.get(shown.size() - 1)).getMessage() != null;
		});
		// Exactly one fragment after recreation means the old question was not kept beside the new
		// one.
		assertEquals(1, turned.get().getFragmentManager().getFragments().size());
	}

	@Test
	public void backTwiceExits() {
		VehicleActivity activity = open("101", "110");
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first back press only warns and keeps the activity; the second is expected to leave
		// the app, which assertExits checks.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		assertExits(() -> activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertTrue(activity.isFinishing());
	}
}
