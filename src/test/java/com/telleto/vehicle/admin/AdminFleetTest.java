package com.telleto.vehicle.admin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.telleto.AppTest;
import com.telleto.model.AlarmType;
import com.telleto.model.SEnt;
import com.telleto.vehicle.LoginActivity;
import com.telleto.vehicle.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

public class AdminFleetTest extends AppTest {

	@Before
	public void signInAsAdmin() {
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
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		waitFor(() -> list.getAdapter().getCount() == 2);
		android.view.View row = list.getAdapter().getView(0, null, list);
		assertEquals("华东物流", text(row, R.id.csName_textView));
		assertEquals("沪B67890", text(row, R.id.asName_textView));
		assertEquals(AlarmType.describeAlarms(5), text(row, R.id.alarmType_textView));
		waitFor(() -> text(row, R.id.position_textView).equals("上海市松江区新松江路附近"));
		assertEquals("沪C24680", text(list.getAdapter().getView(1, null, list), R.id.asName_textView));

		((com.telleto.widgets.adapterview.ListView) warns.findViewById(R.id.image_list)).refresh();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		waitFor(() -> list.getAdapter().getCount() == 2);
		warns.findViewById(R.id.admin_back).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(warns).getNextStartedActivity().getComponent().getClassName());
	}

	VehicleTeamActivity teams() {
		VehicleTeamActivity teams = Robolectric.setupActivity(VehicleTeamActivity.class);
		ListView list = teams.findViewById(R.id.carTeam_listView);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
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
		String[][] cases = {{"冷链", "顺达冷链"}, {"wuliu", "华东物流"}, {"sdll", "顺达冷链"}};
		for (String[] c : cases) {
			search.setText(c[0]);
			assertEquals(c[0], 1, list.getAdapter().getCount());
			assertEquals(c[1], text(list.getAdapter().getView(0, null, list), R.id.tv_csName));
		}
	}
}
