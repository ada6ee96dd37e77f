/*
 * Robolectric tests of the fuel statistics screens. Each report is reached from the services grid
 * through the fuel entry, which opens a PublicServer query form. Pressing the form's query button
 * leads to a result screen, whose rows the tests build through the list adapter; the last test
 * instead builds result screens directly from an intent holding one record. follow, list, services
 * and text are the helpers of GpsServicesTest.
 */
package com.telleto.vehicle.service.oilmanager;

import static com.telleto.vehicle.service.gps.GpsServicesTest.follow;
import static com.telleto.vehicle.service.gps.GpsServicesTest.list;
import static com.telleto.vehicle.service.gps.GpsServicesTest.services;
import static com.telleto.vehicle.service.gps.GpsServicesTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.telleto.AppTest;
import com.telleto.model.AddOliModel;
import com.telleto.model.SubOilModel;
import com.telleto.vehicle.R;
import com.telleto.vehicle.service.pub.PublicServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

public class FuelServicesTest extends AppTest {

	/**
	 * Two hops: the fuel entry of the services screen opens OilService, and the given button there
	 * chooses which report the PublicServer form queries.
	 */
	static PublicServer form(int button) {
		return follow(follow(services(), R.id.serversfuel, OilService.class), button, PublicServer.class);
	}

	/**
	 * Fails unless the list holds exactly one row, then builds that row's view with no recycled
	 * view, as the list itself would.
	 */
	static View onlyRow(Activity result) {
		assertEquals(1, list(result).getAdapter().getCount());
		return list(result).getAdapter().getView(0, null, list(result));
	}

	@Test
	public void refuelsShowTheRiseAndWhereItHappened() {
		View row = onlyRow(follow(form(R.id.RefuelingStatistics), R.id.query_dayly_miileage, AddOliResult.class));
		// A refuel row shows the starting level 28 and the rise with an explicit plus sign, +67;
		// the address shows without a label.
		assertEquals("28", text(row, R.id.start_oli));
		assertEquals("+67", text(row, R.id.result_oil));
		assertEquals("上海市松江区新松江路附近", text(row, R.id.add_oil_address));
	}

	@Test
	public void fuelLossShowsTheDropAndItsAddress() {
		View row = onlyRow(follow(form(R.id.OilReductionStatistics), R.id.query_dayly_miileage, SubOliResult.class));
		// A loss row shows a signed -8, and its address carries a label prefix that the refuel row
		// lacks.
		assertEquals("-8", text(row, R.id.result_oil));
		assertEquals("地址:上海市松江区新松江路附近", text(row, R.id.add_oil_address));
	}

	@Test
	public void fuelQueryWithNothingInRangeToastsNoData() {
		PublicServer form = form(R.id.OilReductionStatistics);
		((EditText) form.findViewById(R.id.start_time)).setText("2020-01-01 00:00");
		((EditText) form.findViewById(R.id.end_time)).setText("2020-01-02 00:00");
		form.findViewById(R.id.query_dayly_miileage).performClick();
		waitFor(() -> form.getString(R.string.msg_pause_null).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void dailyFuelListsEachDaysMileageAndUse() {
		DayOliResult result = follow(form(R.id.DailyFuelConsumption), R.id.query_dayly_miileage, DayOliResult.class);
		View row = list(result).getAdapter().getView(0, null, list(result));
		// Only formats are checked, because the values depend on the day: a yyyy-MM-dd date,
		// mileage with one decimal place, and use as digits and dots.
		assertTrue(text(row, R.id.alarm_time).matches("\\d{4}-\\d\\d-\\d\\d"));
		assertTrue(text(row, R.id.road_length).matches("\\d+\\.\\d"));
		assertTrue(text(row, R.id.day_oil).matches("[\\d.]+"));
		assertEquals("每日耗油", text(result.getWindow().getDecorView(), R.id.oil_title));
	}

	@Test
	public void fuelRowsShowAStartTimeOutsideTheSlashPatternAsGiven() {
		// SubOilModel is used through the AddOliModel type so the same setters serve both;
		// instanceof then picks SubOliResult for it and AddOliResult otherwise.
		for (AddOliModel record : new AddOliModel[] {new AddOliModel(), new SubOilModel()}) {
			// A dashed time does not match the slash pattern, so it must appear in alarm_time
			// exactly as given.
			record.setoEnt_StTime("2024-03-09 10:00:00");
			record.setoEnt_stOil("80");
			record.setoEnt_spOil("62");
			ArrayList<AddOliModel> records = new ArrayList<>();
			records.add(record);
			// The result screens read their records from the "model" extra as a serializable
			// ArrayList.
			Intent intent = new Intent().putExtra("model", records);
			Class<? extends Activity> screen = record instanceof SubOilModel ? SubOliResult.class : AddOliResult.class;
			Activity result = Robolectric.buildActivity(screen, intent).setup().get();
			assertEquals("2024-03-09 10:00:00", text(onlyRow(result), R.id.alarm_time));
		}
	}
}
