/*
 * Checks the services screen: which buttons are shown for an account and its permission value,
 * where each button leads, and how scanned codes are handled. signIn writes company 101's sign-in
 * preferences directly, while one test signs in through the real screen. scan and scanned drive
 * the scanner screen for real and pass its result back.
 */
package com.telleto.vehicle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.zxing.activity.CaptureActivity;
import com.telleto.AppTest;
import com.telleto.model.TempDev;
import com.telleto.vehicle.admin.AdminSetActivity;
import com.telleto.vehicle.service.alarm.AlarmActivity;
import com.telleto.vehicle.service.gps.GPSServer;
import com.telleto.vehicle.service.map.MapNavigationActivity;
import com.telleto.vehicle.service.oilmanager.OilService;
import com.telleto.vehicle.service.temperature.TemperatureActivity;
import com.telleto.vehicle.service.usermanager.UserService;
import com.telleto.vehicle.service.version.VersionActivity;
import com.telleto.vehicle.service.wirelesstemp.WirelessChart;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class ServersActivityTest extends AppTest {

	/** Signs in as the given account of company 101 (the stored prefs of a sign-in). */
	public static void signIn(String account, String permission) {
		// The services screen reads these keys to choose which buttons to show.
		RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE).edit().putString("account", account)
				.putString("cs_id", "101").putString("cs_role", "1").putString("attchid", "0").putString("permission", permission).commit();
	}

	/** The text of the app's latest custom toast. */
	public static String toast() {
		// The app's toasts use a custom view, so their text is read from the R.id.toast view
		// inside it.
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast)).getText().toString();
	}

	public static ServersActivity open(String account, String permission) {
		signIn(account, permission);
		return Robolectric.setupActivity(ServersActivity.class);
	}

	static String opened(Activity a) {
		// Takes the started activity off the list, so each call sees the next start.
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void everyButtonOpensItsScreen() {
		ServersActivity a = open("huadong", "110");
		// Permission "110" for account huadong shows the oil and scan rows and hides the wireless
		// row.
		assertEquals(View.VISIBLE, a.findViewById(R.id.oil_layout).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.scan_layout).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.wireless_layout).getVisibility());
		// buttons[i] has to open screens[i]; the two arrays have to stay the same length and in
		// the same order.
		int[] buttons = {R.id.serversGps, R.id.serversMap, R.id.serversfuel, R.id.serversdegrees, R.id.serverswarning, R.id.serversUser,
				R.id.version};
		Class<?>[] screens = {GPSServer.class, MapNavigationActivity.class, OilService.class, TemperatureActivity.class,
				AlarmActivity.class, UserService.class, VersionActivity.class};
		for (int i = 0; i < buttons.length; i++) {
			a.findViewById(buttons[i]).performClick();
			assertEquals(screens[i].getName(), opened(a));
		}
	}

	@Test
	public void permissionBitsAndAccountChooseTheButtons() {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		// A real sign-in as account "56", so that the preferences are the ones the server's reply
		// leaves.
		LoginActivityTest.signIn(login, "56", "wx560056");
		assertEquals(MainTabActivity.class.getName(), WelcomeActivityTest.next(login).getComponent().getClassName());
		ServersActivity a = Robolectric.setupActivity(ServersActivity.class);
		// That account hides oil and scan but shows the temperature and wireless rows.
		assertEquals(View.GONE, a.findViewById(R.id.oil_layout).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.tem_layout).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.scan_layout).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.wireless_layout).getVisibility());
		// The wireless button opens AdminSetActivity.
		a.findViewById(R.id.wirelessBtn).performClick();
		assertEquals(AdminSetActivity.class.getName(), opened(a));
		// Permission "2" hides the temperature row.
		assertEquals(View.GONE, open("huadong", "2").findViewById(R.id.tem_layout).getVisibility());
	}

	public static void scan(Activity a, String text) {
		a.findViewById(R.id.scan).performClick();
		scanned(a, text);
	}

	/** The scanner a started for its result: text typed into it and its button pressed, its result handed back. */
	public static void scanned(Activity a, String text) {
		// Takes the for-result start record, whose intent is needed to send the result back.
		Intent request = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(CaptureActivity.class.getName(), opened(a));
		CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class, request).setup().get();
		// Relies on the scanner's content view holding a box whose child 0 is the text field and
		// child 1 the confirm button.
		ViewGroup box = (ViewGroup) ((ViewGroup) scanner.findViewById(android.R.id.content)).getChildAt(0);
		((EditText) box.getChildAt(0)).setText(text);
		box.getChildAt(1).performClick();
		// Delivers the scanner's result code and intent to a, as if the scanner had closed.
		shadowOf(a).receiveResult(request, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
	}

	@Test
	public void scannedUrlOpensTheBrowser() {
		ServersActivity a = open("huadong", "110");
		// A code that is a URL opens the browser with that exact URL as its data.
		scan(a, "https://example.com/dev?id=1");
		Intent view = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("https://example.com/dev?id=1", view.getDataString());
	}

	@Test
	public void scannedSnOpensItsWirelessChart() {
		ServersActivity a = open("huadong", "110");
		scan(a, "WT20001");
		// A serial number is looked up on the server first, so the chart starts only after the
		// reply.
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent chart = shadowOf(a).getNextStartedActivity();
		assertEquals(WirelessChart.class.getName(), chart.getComponent().getClassName());
		assertEquals("servers", chart.getStringExtra("flag"));
		TempDev dev = (TempDev) chart.getSerializableExtra("tempDev");
		// Serial WT20001 maps to container 1001.
		assertEquals(1001, dev.getContainerID());
		assertEquals("WT20001", dev.getSN());

		// An unknown serial shows the custom "device not found" toast.
		scan(a, "WT99999");
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("设备不存在", toast());

		int toasts = ShadowToast.shownToastCount();
		scan(a, "WT99999 http://example.com/dev"); // a code with a link in its text is no link
		// The code with a link inside its text starts nothing and is looked up as a serial number.
		assertNull(shadowOf(a).getNextStartedActivity());
		waitFor(() -> ShadowToast.shownToastCount() > toasts);
		assertEquals("设备不存在", toast());
	}
}
