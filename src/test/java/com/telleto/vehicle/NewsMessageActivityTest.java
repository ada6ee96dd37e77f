/*
 * Checks the alarm message list: its first page, paging up and down, the timed reload, the
 * empty-company case, and opening an alarm's details. open writes the preferences a sign-in would
 * leave and creates the screen. idle moves Robolectric's clock so that delayed tasks run, and load
 * pairs a pull with a wait for the expected row count.
 */
package com.telleto.vehicle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.telleto.AppTest;
import com.telleto.vehicle.service.newsdetail.NewsDetails;
import com.telleto.widgets.adapterview.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class NewsMessageActivityTest extends AppTest {

	ListView list;

	/** Signs in as a company's user (as sign-in leaves the prefs) and opens the Messages tab. */
	NewsMessageActivity open(String csId, String permission) {
		// The company id, role and permission come from these preferences; a company with no
		// alarms uses company 102 with permission "8".
		RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE).edit().putString("cs_id", csId)
				.putString("cs_role", "1").putString("permission", permission).commit();
		NewsMessageActivity activity = Robolectric.setupActivity(NewsMessageActivity.class);
		list = activity.findViewById(R.id.image_list);
		// Moves the clock on half a second so the screen's delayed first load can run.
		idle(500);
		return activity;
	}

	static void idle(long ms) {
		// idleFor advances the virtual clock and runs every task that falls due within that time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	int rows() {
		// Reads the row count from the inner list's adapter, which is what the pull methods
		// refresh.
		return list.getListView().getAdapter().getCount();
	}

	String row(int position, int id) {
		View row = list.getListView().getAdapter().getView(position, null, list.getListView());
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * Runs the pull, moves the clock on half a second, then waits until the list holds exactly the
	 * given number of rows.
	 */
	void load(Runnable pull, int rows) {
		pull.run();
		idle(500);
		waitFor(() -> rows() == rows);
	}

	@Test
	public void listsTheCompanysAlarmsNewestFirst() {
		open("101", "110");
		// The first page for company 101 holds 10 rows.
		waitFor(() -> rows() == 10);
		assertEquals("沪A12345", row(0, R.id.vehicle_name));
		assertEquals("超速报警", row(0, R.id.alaram_type));
		// Alarm times are shown as "yyyy-MM-dd HH:mm:ss".
		assertTrue(row(0, R.id.alarm_time).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		assertEquals("温控1连接错误", row(1, R.id.alaram_type));
	}

	@Test
	public void pullUpAppendsPagesUntilAnEmptyOneAndPullDownReloadsPageOne() {
		open("101", "110");
		waitFor(() -> rows() == 10);
		// The second page adds 3 rows, 10 + 3 = 13.
		load(list::loadMore, 13);
		// The third page is empty: a toast says there is no more data and the list keeps its 13
		// rows.
		list.loadMore();
		idle(500);
		waitFor(() -> "无更多数据".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(13, rows());
		// Pulling down replaces the rows with page one alone, which brings the count back to 10.
		load(list::refresh, 10);
	}

	@Test
	public void reloadsPageOneEvery30Seconds() {
		open("101", "110");
		waitFor(() -> rows() == 10);
		load(list::loadMore, 13);
		// Together with load's own 500 ms this moves the clock 30 seconds on from the last load,
		// and the list falls back to page one's 10 rows.
		load(() -> idle(29500), 10);
	}

	@Test
	public void companyWithoutAlarmsIsToldAtEveryPull() {
		// Company 102 has no alarms, so a toast comes instead of rows.
		open("102", "8");
		waitFor(() -> "没有报警车辆".equals(ShadowToast.getTextOfLatestToast()));
		for (int pull = 0; pull < 2; pull++) {
			int shown = ShadowToast.shownToastCount();
			list.refresh();
			idle(500);
			// Each refresh has to show one more toast; the text may be the same as before.
			waitFor(() -> ShadowToast.shownToastCount() > shown);
		}
	}

	@Test
	public void tappingAnAlarmOpensItsDetails() {
		NewsMessageActivity activity = open("101", "110");
		waitFor(() -> rows() == 10);
		// A tap on a row's layout, not on the row itself, is what opens the details.
		list.getListView().getAdapter().getView(0, null, list.getListView()).findViewById(R.id.alaram_layout).performClick();
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		// The details screen is built from the exact intent that the list started.
		NewsDetails details = Robolectric.buildActivity(NewsDetails.class, intent).setup().get();
		assertEquals("沪A12345", text(details, R.id.Car_More_Texview));
		assertEquals("95km/h", text(details, R.id.Car_More_rate));
		assertEquals("76.0L", text(details, R.id.Car_More_fule));
		// The temperature text ends with a space after the degree sign.
		assertEquals("5.0℃ ", text(details, R.id.Car_More_temperature));
		assertEquals("超速报警", text(details, R.id.Car_More_warn));
		// The position is filled in later from an address lookup, so the test waits for it.
		waitFor(() -> text(details, R.id.Car_More_pozation).equals("上海市黄浦区人民大道附近"));
		// With permission "8" the fuel field shows "--", while the temperature is still shown.
		RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE).edit().putString("permission", "8").commit();
		NewsDetails tempOnly = Robolectric.buildActivity(NewsDetails.class, intent).setup().get();
		assertEquals("--", text(tempOnly, R.id.Car_More_fule));
		assertEquals("5.0℃ ", text(tempOnly, R.id.Car_More_temperature));
	}

	static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
