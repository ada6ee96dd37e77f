/*
 * Robolectric tests of the vehicle map screen. open signs in, grants fine location, sets a last
 * GPS fix in Shanghai and adds an orientation sensor, then builds the activity and waits until
 * vehicle markers appear on the Baidu map. The helpers read those markers back from the map's
 * overlays, by title and by the drawable resource their icon bitmap was created from. Each test
 * then drives the map, the sensor, the looper clock or result intents, and checks the markers, the
 * my-location data, the camera target and the popup info window. The map field is set only by
 * open, so every test must call open first.
 */
package com.telleto.vehicle.service.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Text;
import com.baidu.mapapi.model.LatLng;
import com.telleto.AppTest;
import com.telleto.model.VehicleModel;
import com.telleto.vehicle.R;
import com.telleto.vehicle.ServersActivityTest;
import com.telleto.vehicle.service.pub.QueryCar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class MapNavigationActivityTest extends AppTest {

	/**
	 * Assigned by open from the activity's MapView; the helpers below dereference it, so using
	 * them before open throws a NullPointerException.
	 */
	BaiduMap map;

	/** Company 101 signed in, the phone's last GPS fix in Shanghai and a compass; the map opened and its vehicles loaded. */
	MapNavigationActivity open() {
		return open(Robolectric.buildActivity(MapNavigationActivity.class));
	}

	/**
	 * Taking a controller lets a test alter the activity before setup, as the locator test does;
	 * all the fixture state must exist before setup creates and resumes the activity.
	 */
	MapNavigationActivity open(ActivityController<MapNavigationActivity> controller) {
		Application app = RuntimeEnvironment.getApplication();
		ServersActivityTest.signIn("huadong", "110");
		// Granted before setup so the permission is already held when the activity is created.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(31.2304);
		here.setLongitude(121.4737);
		// This fix is the value the phone-location test expects as both the my-location data and
		// the first camera target.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		// The heading test sends its event through this sensor; getDefaultSensor finds an
		// orientation sensor only because one is added here.
		shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
		MapNavigationActivity activity = controller.setup().get();
		map = ((MapView) activity.findViewById(R.id.bmapView)).getMap();
		// Markers appear only once the vehicle list has loaded, so open waits for them instead of
		// asserting right after setup.
		waitFor(() -> !markers().isEmpty());
		return activity;
	}

	/**
	 * Keeps only markers, in overlay order; the licence Text labels sit among the same overlays
	 * and are skipped.
	 */
	List<Marker> markers() {
		List<Marker> list = new ArrayList<>();
		for (Overlay o : map.getOverlays())
			if (o instanceof Marker)
				list.add((Marker) o);
		return list;
	}

	/**
	 * Matches on the marker title, which carries the licence plate; if no marker matches, the test
	 * fails with the plate as the message.
	 */
	Marker marker(String name) {
		for (Marker m : markers())
			if (m.getTitle().equals(name))
				return m;
		throw new AssertionError(name);
	}

	/**
	 * Returns the drawable resource id the icon bitmap was decoded from, so tests compare against
	 * R.drawable constants instead of pixels.
	 */
	int icon(String name) {
		return shadowOf(marker(name).getIcon().getBitmap()).getCreatedFromResId();
	}

	static String text(View popup, int id) {
		return ((TextView) popup.findViewById(id)).getText().toString();
	}

	@Test
	public void showsEachVehicleByStateWithItsLicenceAndPollsAgain() {
		open();
		// The signed-in company has three vehicles, shown with three different state icons:
		// running, warning and waiting.
		assertEquals(3, markers().size());
		assertEquals(R.drawable.car_run, icon("沪A12345"));
		assertEquals(R.drawable.car_warn, icon("沪B67890"));
		assertEquals(R.drawable.car_wait, icon("沪C24680"));
		// Labels are collected in overlay order, so this also checks that they were added in the
		// same order as the vehicles.
		List<String> labels = new ArrayList<>();
		for (Overlay o : map.getOverlays())
			if (o instanceof Text)
				labels.add(((Text) o).getText());
		assertEquals(List.of("沪A12345", "沪B67890", "沪C24680"), labels);
		// Keeps the first marker instance so the reload can be detected: after 30 simulated
		// seconds it must be gone from the overlays and replaced, still with three markers.
		Marker before = markers().get(0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		waitFor(() -> !map.getOverlays().contains(before) && markers().size() == 3);
	}

	@Test
	public void showsThePhoneWithItsHeadingCentredAtTheFirstFix() {
		open();
		// The planted fix appears unchanged, to within 1e-9 degrees, both as the my-location data
		// and as the camera target.
		assertEquals(31.2304, map.getMyLocationData().latitude, 1e-9);
		assertEquals(121.4737, map.getMyLocationData().longitude, 1e-9);
		assertEquals(31.2304, map.getMapStatus().target.latitude, 1e-9);
		assertEquals(121.4737, map.getMapStatus().target.longitude, 1e-9);
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		// An orientation event with azimuth 90 in values[0] must set the my-location direction to
		// 90 and leave the latitude as it was, so a heading update does not reset the position.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(sensors.getDefaultSensor(Sensor.TYPE_ORIENTATION)).setValues(new float[] {90, 0, 0}).build());
		assertEquals(90, map.getMyLocationData().direction, 0);
		assertEquals(31.2304, map.getMyLocationData().latitude, 1e-9);
	}

	@Test
	public void eachRefreshKeepsOneLocatorAndAPauseStopsTheCompassUntilResume() {
		ActivityController<MapNavigationActivity> controller = Robolectric.buildActivity(MapNavigationActivity.class);
		// A one-element array, because the anonymous subclass may capture only effectively final
		// locals and still has to count.
		int[] fixes = {0};
		// get() without setup only constructs the activity, so its listener can be replaced before
		// open runs the lifecycle.
		MapNavigationActivity activity = controller.get();
		activity.ownLocationListener = activity.new OwnLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				fixes[0]++;
				super.onReceiveLocation(location);
			}
		};
		open(controller);
		// Runs past two 30-second refreshes and then resets the count; over the next ten seconds
		// there must be 10±1 fixes, about one per second, which an extra locator left by a refresh
		// would multiply.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(65));
		fixes[0] = 0;
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals(10, fixes[0], 1);
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		// Pausing must unregister the activity itself as a sensor listener, and resuming must
		// register it again.
		controller.pause();
		assertFalse(shadowOf(sensors).hasListener(activity));
		controller.resume();
		assertTrue(shadowOf(sensors).hasListener(activity));
	}

	@Test
	public void aGpsTimeWithoutSlashesShowsAsItCame() {
		open();
		Marker standing = marker("沪B67890");
		((VehicleModel) standing.getExtraInfo().get("model")).setGpsTime("2024-03-09 10:00:00");
		assertTrue(map.clickMarker(standing));
		assertEquals("2024-03-09 10:00:00", text(map.getInfoWindow().getView(), R.id.map_time));
	}

	@Test
	public void tappingAVehicleShowsItsPopupAndTappingTheMapHidesIt() {
		open();
		Marker standing = marker("沪B67890");
		assertTrue(map.clickMarker(standing));
		View popup = map.getInfoWindow().getView();
		assertEquals("沪B67890", text(popup, R.id.map_carname));
		assertEquals("李师傅", text(popup, R.id.map_contacts));
		// The expected time is the model's own gpsTime with every slash turned into a dash, the
		// popup's display format.
		assertEquals(((VehicleModel) standing.getExtraInfo().get("model")).getGpsTime().replace('/', '-'), text(popup, R.id.map_time));
		// The actual text doubles as the failure message; a standing vehicle's speed field starts
		// with a line break and a standstill label instead of a speed.
		assertTrue(text(popup, R.id.map_speed), text(popup, R.id.map_speed).startsWith("\r\n静止："));
		map.clickMarker(marker("沪A12345"));
		// Clicking another marker replaces the popup; a moving vehicle shows its speed in km/h
		// with one decimal place.
		assertEquals("速度：52.0km/h", text(map.getInfoWindow().getView(), R.id.map_speed));
		// A tap on the map away from any marker removes the info window, so getInfoWindow returns
		// null.
		map.clickMap(new LatLng(31.0, 121.0));
		assertNull(map.getInfoWindow());
	}

	@Test
	public void aVehiclePickedInTheSearchIsCentredWithItsPopup() {
		MapNavigationActivity activity = open();
		VehicleModel picked = (VehicleModel) marker("沪C24680").getExtraInfo().get("model");
		activity.findViewById(R.id.search).performClick();
		Intent query = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(QueryCar.class.getName(), query.getComponent().getClassName());
		// Request code 1001, with the picked model under "result", is the reply the search
		// screen's launch expects.
		shadowOf(activity).receiveResult(query, 1001, new Intent().putExtra("result", picked));
		// One simulated second lets the work the activity posts on the main looper run before the
		// checks.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("沪C24680", text(map.getInfoWindow().getView(), R.id.map_carname));
		// The expected centre is the model's raw lat and lng passed through convertCoordinate,
		// compared within 1e-3 degrees at zoom 16.
		LatLng at = MapNavigationActivity.convertCoordinate(new LatLng(picked.getLat(), picked.getLng()));
		assertEquals(at.latitude, map.getMapStatus().target.latitude, 1e-3);
		assertEquals(at.longitude, map.getMapStatus().target.longitude, 1e-3);
		assertEquals(16, map.getMapStatus().zoom, 0);
	}
}
