/*
 * Covers the GPS services reached from ServersActivity: daily mileage, stop search, track replay
 * on a Baidu map, and the vehicle pickers. services signs in through the config preferences and
 * lets VehicleActivity store the vehicles. follow waits for each recorded start, checks its class
 * and builds it, so gps and the tests chain screens click by click. Replay tests take the polyline
 * from MoveTrailActivity.trailLine, find the moving car among the map overlays by its icon, and
 * advance time with idle. list reaches the plain ListView inside each result's
 * refresh-and-loadMore wrapper.
 */
package com.telleto.vehicle.service.gps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.model.LatLng;
import com.telleto.AppTest;
import com.telleto.db.VehicleDao;
import com.telleto.model.VehicleModel;
import com.telleto.stubs.VehicleCalls;
import com.telleto.stubs.WebStub;
import com.telleto.util.MapGeoUtil;
import com.telleto.vehicle.R;
import com.telleto.vehicle.ServersActivity;
import com.telleto.vehicle.VehicleActivity;
import com.telleto.vehicle.service.pub.PublicServer;
import com.telleto.vehicle.service.pub.QueryCar;
import com.telleto.vehicle.service.pub.SearchCar;
import com.telleto.vehicle.service.vehicle.VehicleDetails;
import com.telleto.widgets.adapterview.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.List;
import java.util.Map;

public class GpsServicesTest extends AppTest {

	/** Signs in as huadong (company 101, every permission bit), lets the Vehicles tab store the vehicles, opens Services. */
	public static ServersActivity services() {
		Application app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences("config", Context.MODE_PRIVATE).edit().putString("account", "huadong").putString("cs_id", "101")
				.putString("cs_role", "1").putString("attchid", "0").putString("permission", "110").commit();
		// VehicleActivity is created so that, after 500 ms of idling, VehicleDao holds three
		// vehicles before Services opens.
		Robolectric.setupActivity(VehicleActivity.class);
		idle(500);
		waitFor(() -> new VehicleDao(app).loadAll().size() == 3);
		return Robolectric.setupActivity(ServersActivity.class);
	}

	/** Clicks a view and sets up the activity it starts, which must be of class cls. */
	public static <T extends Activity> T follow(Activity from, int id, Class<T> cls) {
		from.findViewById(id).performClick();
		// Waits for the start, since some screens start the next activity only after an
		// asynchronous reply.
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	public static void idle(long millis) {
		// Runs the main-looper tasks due within millis; this is how the replay and list tests
		// advance time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	public static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	public static android.widget.ListView list(Activity result) {
		return ((ListView) result.findViewById(R.id.image_list)).getListView();
	}

	static void setText(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static GPSServer gps() {
		return follow(services(), R.id.serversGps, GPSServer.class);
	}

	@Test
	public void dailyMileageListsTheKilometresOfEachDay() {
		PublicServer form = follow(gps(), R.id.Dailymileage, PublicServer.class);
		DayMileageResult result = follow(form, R.id.query_dayly_miileage, DayMileageResult.class);
		assertEquals("沪A12345", text(result.getWindow().getDecorView(), R.id.MInformation_name));
		View row = list(result).getAdapter().getView(0, null, list(result));
		// The row shows the day as yyyy-MM-dd and the mileage with one decimal, for example 12.3.
		assertTrue(text(row, R.id.alarm_time).matches("\\d{4}-\\d\\d-\\d\\d"));
		assertTrue(text(row, R.id.alaram_type).matches("\\d+\\.\\d"));
	}

	String query(PublicServer form, String start, String end) {
		setText(form, R.id.start_time, start);
		setText(form, R.id.end_time, end);
		form.findViewById(R.id.query_dayly_miileage).performClick();
		// Returns the latest toast, which carries the refusal when the form rejects the input.
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void dailyMileageFormChecksFieldsOrderAndSpan() {
		PublicServer form = follow(gps(), R.id.Dailymileage, PublicServer.class);
		// The first pair ends a day before it starts, and the second spans about two months, which
		// is over the allowed span; after that, each field is emptied in turn.
		assertEquals(form.getString(R.string.msg_start_time_too_large), query(form, "2024-03-10", "2024-03-09"));
		assertEquals(form.getString(R.string.msg_searchtime_too_large), query(form, "2024-01-01", "2024-03-02"));
		assertEquals(form.getString(R.string.msg_start_time_not_null), query(form, "", "2024-03-09"));
		assertEquals(form.getString(R.string.msg_end_time_not_null), query(form, "2024-03-09", ""));
		setText(form, R.id.dayily_mileage_query, "");
		assertEquals(form.getString(R.string.msg_find_car_not_null), query(form, "2024-03-09", "2024-03-10"));
		// Idles so that a delayed start would be recorded, then asserts that none of the queries
		// started a result screen.
		idle(500);
		assertNull(shadowOf(form).getNextStartedActivity());
	}

	@Test
	public void trailQueryPicksTheStopIntervalAndWithoutVehiclesStartsNothing() {
		// Built directly with the value extra this test needs; services() is never called, so no
		// vehicles are stored.
		PublicServer form = Robolectric.buildActivity(PublicServer.class, new Intent().putExtra("value", "6")).setup().get();
		form.findViewById(R.id.stop_time).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		// Item 1 of the interval dialog puts 5 in the stop-time field.
		assertEquals("5", text(form.getWindow().getDecorView(), R.id.stop_time));
		setText(form, R.id.dayily_mileage_query, "沪A12345");
		form.findViewById(R.id.query_dayly_miileage).performClick();
		// Without stored vehicles the query starts nothing, even with a plate typed.
		assertNull(shadowOf(form).getNextStartedActivity());
	}

	@Test
	public void stopSearchPagesTheStopsWithDurationAndAddress() {
		StopSearchService form = follow(gps(), R.id.Retentionindex, StopSearchService.class);
		waitFor(() -> text(form.getWindow().getDecorView(), R.id.dayily_mileage_query).equals("沪A12345"));
		form.findViewById(R.id.query_dayly_miileage).performClick();
		// An empty interval field is refused before any search starts.
		assertEquals("间隔时间不可以为空", ShadowToast.getTextOfLatestToast());
		setText(form, R.id.stop_time, "2");
		StopSearchResult result = follow(form, R.id.query_dayly_miileage, StopSearchResult.class);
		idle(1000);
		// Stops come ten to a page, and one loadMore adds the single remaining stop.
		waitFor(() -> list(result).getAdapter().getCount() == 10);
		((ListView) result.findViewById(R.id.image_list)).loadMore();
		idle(1000);
		waitFor(() -> list(result).getAdapter().getCount() == 11);
		View first = list(result).getAdapter().getView(0, null, list(result)), night = list(result).getAdapter().getView(2, null, list(result));
		// Durations are written in hours, minutes and seconds, with no hour part when it is zero,
		// as rows 0 and 2 show.
		assertEquals("20分0秒", text(first, R.id.alarm_time));
		assertEquals("上海市松江区新松江路附近", text(first, R.id.alaram_location));
		assertEquals("20小时10分0秒", text(night, R.id.alarm_time));
	}

	static List<LatLng> trail(MoveTrailActivity trail) {
		// Waits until MoveTrailActivity sets trailLine, then returns that polyline's points.
		waitFor(() -> trail.trailLine != null);
		return trail.trailLine.getPoints();
	}

	static Marker car(BaiduMap map) {
		// The moving car is the marker with the car_run_m icon; null means no such overlay is on
		// the map, as after playback ends.
		for (Overlay o : map.getOverlays())
			if (o instanceof Marker && ((Marker) o).getIcon().getResourceId() == R.drawable.car_run_m)
				return (Marker) o;
		return null;
	}

	@Test
	public void trackReplayDrawsTheDayAndMovesTheCarAlongIt() {
		MoveTrailActivity trail = follow(follow(gps(), R.id.trail, TrackActivity.class), R.id.btn_find, MoveTrailActivity.class);
		View page = trail.getWindow().getDecorView();
		List<LatLng> points = trail(trail);
		BaiduMap map = ((MapView) trail.findViewById(R.id.bmapView)).getMap();
		assertEquals(20, points.size()); // the last day's points, one for each change of speed
		int stops = 0;
		for (Overlay o : map.getOverlays())
			if (o instanceof Marker && ((Marker) o).getIcon().getResourceId() == R.drawable.stop)
				stops++;
		// Stop markers are counted by their stop icon.
		assertEquals(8, stops);
		// The loading dialog must be dismissed once the track is drawn.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		trail.findViewById(R.id.ib_play).performClick();
		idle(500);
		// After 500 ms of play the car sits on point 0, turned toward point 5, and the speed label
		// reads 30 km/h.
		assertEquals(points.get(0), car(map).getPosition());
		assertEquals(MapGeoUtil.lineAngle(points.get(0), points.get(5)), car(map).getRotate(), 0.01);
		assertEquals("30 km/h", text(page, R.id.tv_start_position));
		trail.findViewById(R.id.ib_fast_go).performClick();
		idle(500);
		// Fast forward jumps the car to point 5 and turns it toward point 15.
		assertEquals(points.get(5), car(map).getPosition());
		assertEquals(MapGeoUtil.lineAngle(points.get(5), points.get(15)), car(map).getRotate(), 0.01);
		String time = text(page, R.id.tv_time);
		trail.findViewById(R.id.ib_fast_back).performClick();
		assertEquals(View.INVISIBLE, trail.findViewById(R.id.ib_fast_back).getVisibility());
		// The next play click holds the car: after a second it is still at point 5 and the clock
		// has not moved.
		trail.findViewById(R.id.ib_play).performClick();
		idle(1000);
		assertEquals(points.get(5), car(map).getPosition());
		assertEquals(time, text(page, R.id.tv_time));
		// A further play click resumes, and within 500 ms the replay ends with a toast and its car
		// marker removed.
		trail.findViewById(R.id.ib_play).performClick();
		idle(500);
		assertEquals("播放完毕", ShadowToast.getTextOfLatestToast());
		assertNull(car(map));
	}

	@Test
	public void tripWithoutStopsIsStillDrawn() {
		TrackActivity form = follow(gps(), R.id.trail, TrackActivity.class);
		SimpleDateFormat minutes = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		// The window comes from WebStub.at values formatted to the minute; the trip in it has
		// three points and no stops.
		setText(form, R.id.start_time, minutes.format(WebStub.at(65)));
		setText(form, R.id.end_time, minutes.format(WebStub.at(-1)));
		MoveTrailActivity trail = follow(form, R.id.btn_find, MoveTrailActivity.class);
		assertEquals(3, trail(trail).size());
		// A trip without stops is still drawn, and a toast says there are none.
		assertEquals("没有停留点", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void aTrackTheServerRefusesEndsTheLoadingAndPlaysNothing() {
		VehicleModel gone = new VehicleModel();
		gone.setGpsID(9999);
		gone.setLicense("沪D13579");
		SimpleDateFormat minutes = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		// Built by hand for GPS id 9999 with an empty stop interval, so the track request goes out
		// without the form.
		Intent intent = new Intent().putExtra("model", gone).putExtra("startTime", minutes.format(WebStub.at(1440)))
				.putExtra("endTime", minutes.format(WebStub.at(0))).putExtra("stopTime", "");
		MoveTrailActivity trail = Robolectric.buildActivity(MoveTrailActivity.class, intent).setup().get();
		waitFor(() -> "没有该车辆".equals(ShadowToast.getTextOfLatestToast()));
		// The refusal must still dismiss the loading dialog.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		trail.findViewById(R.id.ib_play).performClick();
		idle(1000);
		// With no track to play, the latest toast after a second is still the refusal.
		assertEquals("没有该车辆", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void tappingTheMovingCarLeavesTheReplayAsItIs() {
		MoveTrailActivity trail = follow(follow(gps(), R.id.trail, TrackActivity.class), R.id.btn_find, MoveTrailActivity.class);
		trail(trail);
		BaiduMap map = ((MapView) trail.findViewById(R.id.bmapView)).getMap();
		trail.findViewById(R.id.ib_play).performClick();
		idle(500);
		String time = text(trail.getWindow().getDecorView(), R.id.tv_time);
		// clickMarker returns true when the tap is handled; the replay clock must then read as
		// before.
		assertTrue(map.clickMarker(car(map)));
		assertEquals(time, text(trail.getWindow().getDecorView(), R.id.tv_time));
	}

	@Test
	public void aRefreshWithoutStopsEmptiesTheShownList() {
		StopSearchService form = follow(gps(), R.id.Retentionindex, StopSearchService.class);
		waitFor(() -> text(form.getWindow().getDecorView(), R.id.dayily_mileage_query).equals("沪A12345"));
		setText(form, R.id.stop_time, "2");
		StopSearchResult result = follow(form, R.id.query_dayly_miileage, StopSearchResult.class);
		idle(1000);
		waitFor(() -> list(result).getCount() == 10);
		// Rewrites the shown result's window to a span without stops; refresh must then empty both
		// the adapter and the list.
		result.getIntent().putExtra("startTime", "2020-01-01 00:00").putExtra("endTime", "2020-01-02 00:00");
		((ListView) result.findViewById(R.id.image_list)).refresh();
		idle(1000);
		waitFor(() -> list(result).getAdapter().getCount() == 0);
		assertEquals(0, list(result).getCount());
	}

	@Test
	public void carHeadingFollowsEachCompassDirection() {
		// N, NE, E, SE, S, SW, W, NW: the marker turns counter-clockwise from north
		double[][] legs = {{1, 0, 0}, {1, 1, -45}, {0, 1, -90}, {-1, 1, -135}, {-1, 0, 180}, {-1, -1, 135}, {0, -1, 90}, {1, -1, 45}};
		LatLng from = new LatLng(31.0, 121.0);
		// Each leg steps 0.01 degree from (31, 121); for example, NE (1, 1) expects -45 and S (-1,
		// 0) expects 180.
		for (double[] leg : legs)
			assertEquals(leg[2], MapGeoUtil.lineAngle(from, new LatLng(31.0 + leg[0] * 0.01, 121.0 + leg[1] * 0.01)), 0.01);
	}

	@Test
	public void vehiclePickerFiltersAndAnswersTheTappedVehicle() {
		PublicServer form = follow(gps(), R.id.Dailymileage, PublicServer.class);
		QueryCar picker = follow(form, R.id.dayily_mileage_query, QueryCar.class);
		android.widget.ListView cars = picker.findViewById(R.id.SearchCar_list);
		assertEquals(3, cars.getAdapter().getCount());
		setText(picker, R.id.search_et_input, "b");
		// Typing b leaves one vehicle, which the tap at position 0 then picks.
		assertEquals(1, cars.getAdapter().getCount());
		cars.performItemClick(null, 0, 0);
		assertEquals(1001, shadowOf(picker).getResultCode());
		// The picker's result code is 1001; handing that result back to the form puts the tapped
		// plate in its vehicle field.
		shadowOf(form).receiveResult(picker.getIntent(), 1001, shadowOf(picker).getResultIntent());
		assertEquals("沪B67890", text(form.getWindow().getDecorView(), R.id.dayily_mileage_query));
	}

	@Test
	public void searchListsFilterTheCarsTheyAreGiven() {
		Map<String, String> company = Map.of("csID", "101", "csRole", "1");
		// Both search screens take the company's last GPS reply as JSON in result and the plates
		// in cars.
		Intent intent = new Intent().putExtra("result", JSON.toJSONString(VehicleCalls.GetLastGpsInfoByCSID(company)))
				.putExtra("cars", new String[] {"沪A12345", "沪B67890", "沪C24680"});
		Activity plain = Robolectric.buildActivity(com.telleto.util.SearchCar.class, intent).setup().get();
		setText(plain, R.id.search_et_input, "c2");
		// c2 leaves one car in the list of com.telleto.util.SearchCar.
		assertEquals(1, ((android.widget.ListView) plain.findViewById(R.id.SearchCar_list)).getAdapter().getCount());
		SearchCar search = Robolectric.buildActivity(SearchCar.class, intent).setup().get();
		android.widget.ListView cars = search.findViewById(R.id.SearchCar_list);
		setText(search, R.id.search_et_input, "b");
		cars.performItemClick(null, 0, 0);
		Intent details = shadowOf(search).getNextStartedActivity();
		assertEquals(VehicleDetails.class.getName(), details.getComponent().getClassName());
		// The pub SearchCar opens VehicleDetails for the tapped car, and GPS id 1002 belongs to
		// the car matched by b.
		assertEquals(1002, ((VehicleModel) details.getSerializableExtra("model")).getGpsID());
	}

	@Test
	public void searchKeepsTheCarsAfterOneWithANullField() {
		com.alibaba.fastjson.JSONObject result = (com.alibaba.fastjson.JSONObject) JSON.toJSON(VehicleCalls.GetLastGpsInfoByCSID(Map.of("csID", "101", "csRole", "1")));
		result.getJSONArray("obj").getJSONObject(0).put("oil", null);
		// The first car's oil is set to null and WriteMapNullValue keeps the key, so the parsed
		// reply contains an explicit null.
		Intent intent = new Intent().putExtra("result", JSON.toJSONString(result, com.alibaba.fastjson.serializer.SerializerFeature.WriteMapNullValue))
				.putExtra("cars", new String[] {"沪A12345", "沪B67890"});
		SearchCar search = Robolectric.buildActivity(SearchCar.class, intent).setup().get();
		((android.widget.ListView) search.findViewById(R.id.SearchCar_list)).performItemClick(null, 1, 1);
		// Position 1, the car after the one with the null field, still opens with GPS id 1002.
		assertEquals(1002, ((VehicleModel) shadowOf(search).getNextStartedActivity().getSerializableExtra("model")).getGpsID());
	}
}
