/*
 * Exercises the admin screens for an admin account set before each test: the alarm list, the fleet
 * list with its search, and one fleet's vehicles with their wireless temperature devices, scanning
 * and binding. Helpers open a screen and wait until its adapter holds the expected rows, then
 * build row views by calling getView directly, so rows need not be laid out. move edits the device
 * rows the server answers from, and the @After hook puts WT20003 back in container 2001, so a test
 * that rebinds it leaves no trace for the next.
 */
package com.telleto.vehicle.admin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.telleto.AppTest;
import com.telleto.model.AlarmType;
import com.telleto.model.SEnt;
import com.telleto.model.TgpsInfo;
import com.telleto.stubs.WebStub;
import com.telleto.util.ConfirmDialog;
import com.telleto.vehicle.LoginActivity;
import com.telleto.vehicle.R;
import com.telleto.vehicle.ServersActivityTest;
import com.telleto.vehicle.service.wirelesstemp.WirelessMpChartActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

public class AdminFleetTest extends AppTest {

	@Before
	public void signInAsAdmin() {
		// Account admin with cs_id 0 and cs_role 0 make each screen load as the administrator;
		// commit writes before the activity is built.
		RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE).edit()
				.putString("account", "admin").putString("cs_id", "0").putString("cs_role", "0").commit();
	}

	static String text(android.view.View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void warnsListsAlarmAndOfflineVehicles() {
		WarnsActivity warns = Robolectric.setupActivity(WarnsActivity.class);
		ListView list = ((com.telleto.widgets.adapterview.ListView) warns.findViewById(R.id.image_list)).getListView();
		// A second of looper time lets the load and the address lookups it posts run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		waitFor(() -> list.getAdapter().getCount() == 2);
		android.view.View row = list.getAdapter().getView(0, null, list);
		assertEquals("华东物流", text(row, R.id.csName_textView));
		assertEquals("沪B67890", text(row, R.id.asName_textView));
		// The alarm text is compared with AlarmType.describeAlarms for the same code, so the test
		// follows changes to the wording.
		assertEquals(AlarmType.describeAlarms(5), text(row, R.id.alarmType_textView));
		waitFor(() -> text(row, R.id.position_textView).equals("上海市松江区新松江路附近"));
		assertEquals("沪C24680", text(list.getAdapter().getView(1, null, list), R.id.asName_textView));

		// The adapter from before the refresh is kept to prove the refresh installs a new one.
		Object shown = list.getAdapter();
		((com.telleto.widgets.adapterview.ListView) warns.findViewById(R.id.image_list)).refresh();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		waitFor(() -> list.getAdapter() != shown && list.getAdapter().getCount() == 2);
		// The admin's back button leads to login.
		warns.findViewById(R.id.admin_back).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(warns).getNextStartedActivity().getComponent().getClassName());
	}

	VehicleTeamActivity teams() {
		VehicleTeamActivity teams = Robolectric.setupActivity(VehicleTeamActivity.class);
		ListView list = teams.findViewById(R.id.carTeam_listView);
		// The fleet list is a plain platform ListView; the adapter is set only after the load, so
		// it is checked for null first, and three fleets come back for the admin.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		return teams;
	}

	@Test
	public void fleetOpensItsVehicles() {
		VehicleTeamActivity teams = teams();
		ListView list = teams.findViewById(R.id.carTeam_listView);
		android.view.View row = list.getAdapter().getView(0, null, list);
		assertEquals("华东物流", text(row, R.id.tv_csName));
		row.performClick();
		Intent intent = shadowOf(teams).getNextStartedActivity();
		assertEquals(WlCarsActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(101, ((SEnt) intent.getSerializableExtra("ent")).getCsID());
	}

	@Test
	public void searchMatchesNamePinyinAndInitials() {
		VehicleTeamActivity teams = teams();
		ListView list = teams.findViewById(R.id.carTeam_listView);
		EditText search = teams.findViewById(R.id.et_search);
		// Search matches a Chinese substring, full pinyin and the initials of each character; each
		// case must leave exactly one fleet.
		String[][] cases = {{"冷链", "顺达冷链"}, {"wuliu", "华东物流"}, {"sdll", "顺达冷链"}};
		for (String[] c : cases) {
			search.setText(c[0]);
			// The query is the assertion message, so a failure names the case.
			assertEquals(c[0], 1, list.getAdapter().getCount());
			assertEquals(c[1], text(list.getAdapter().getView(0, null, list), R.id.tv_csName));
		}
	}

	/**
	 * The vehicles screen expects an SEnt under "ent"; company 101 with role 1 gives three
	 * vehicles.
	 */
	static WlCarsActivity cars() {
		SEnt ent = new SEnt();
		ent.setCsID(101);
		ent.setRole(1);
		WlCarsActivity cars = Robolectric.buildActivity(WlCarsActivity.class,
				new Intent().putExtra("ent", ent)).setup().get();
		ListView list = ((com.telleto.widgets.adapterview.ListView) cars.findViewById(R.id.lv_cars)).getListView();
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		return cars;
	}

	static ListView list(WlCarsActivity cars) {
		return ((com.telleto.widgets.adapterview.ListView) cars.findViewById(R.id.lv_cars)).getListView();
	}

	static android.view.View row(ListView list, int i) {
		return list.getAdapter().getView(i, null, list);
	}

	/** Device sn put in a container on the server's side. */
	static void move(String sn, int containerID) {
		// Every device row with this SN is changed, and the screen sees the change on its next
		// fetch.
		for (JSONObject dev : WebStub.rows("tempDevs"))
			if (dev.getString("SN").equals(sn))
				dev.put("containerID", containerID);
	}

	@After
	public void deviceBackInItsVehicle() {
		move("WT20003", 2001);
	}

	@Test
	public void fleetVehiclesShowDevicesSearchAndRefresh() {
		WlCarsActivity cars = cars();
		ListView list = list(cars);
		assertEquals("WT20001", text(row(list, 0), R.id.tv_sn));
		// Row 2's vehicle has no device, shown as 未绑定.
		assertEquals("未绑定", text(row(list, 2), R.id.tv_sn));
		EditText search = cars.findViewById(R.id.et_search);
		// The filter runs on each text change and matches both device SN and licence.
		search.setText("WT20002");
		assertEquals(1, list.getAdapter().getCount());
		search.setText("沪C");
		assertEquals("沪C24680", text(row(list, 0), R.id.tv_asName));
		search.setText("");

		row(list, 0).performClick();
		Intent chart = shadowOf(cars).getNextStartedActivity();
		assertEquals(WirelessMpChartActivity.class.getName(), chart.getComponent().getClassName());
		// A chart opened from the admin screen carries flag "admin" beside the device.
		assertEquals("admin", chart.getStringExtra("flag"));
		assertEquals("WT20001", ((TgpsInfo) chart.getSerializableExtra("tgps")).getSN());

		move("WT20003", 1003); // bound by another admin meanwhile
		// Container 1003 belongs to row 2's vehicle; a minute of looper time lets the screen's
		// periodic reload pick up the move and show WT20003 on row 2.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		waitFor(() -> text(row(list, 2), R.id.tv_sn).equals("WT20003"));
	}

	@Test
	public void scanBindsDeviceAfterConfirm() {
		WlCarsActivity cars = cars();
		ListView list = list(cars);
		row(list, 2).findViewById(R.id.ib_scan).performClick();
		// The scan result arrives as the scanner's answer; a device already bound elsewhere asks
		// before it is moved.
		ServersActivityTest.scanned(cars, "WT20003");
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog);
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("设备WT20003已经绑定了其他车辆，是否更换？", ((TextView) confirm.findViewById(R.id.message)).getText().toString());
		// Confirming rebinds the device and shows a result dialog in place of the confirmation.
		confirm.findViewById(R.id.yes).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() != confirm);
		assertEquals("绑定成功！", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvLoad)).getText().toString());
		waitFor(() -> text(row(list, 2), R.id.tv_sn).equals("WT20003"));
	}

	@Test
	public void confirmWithoutACancelLabelHidesCancel() {
		// An empty cancel label hides the No button entirely.
		ConfirmDialog dialog = new ConfirmDialog(Robolectric.setupActivity(LoginActivity.class));
		dialog.setNoButton("", null);
		dialog.show();
		assertEquals(android.view.View.GONE, dialog.findViewById(R.id.no).getVisibility());
	}

	@Test
	public void scannedUrlOpensBrowser() {
		WlCarsActivity cars = cars();
		row(list(cars), 2).findViewById(R.id.ib_scan).performClick();
		// Scanned text that is a URL is opened with ACTION_VIEW instead of being taken as a device
		// number.
		ServersActivityTest.scanned(cars, "http://www.example.com/d");
		Intent view = shadowOf(cars).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://www.example.com/d", view.getDataString());
	}
}
