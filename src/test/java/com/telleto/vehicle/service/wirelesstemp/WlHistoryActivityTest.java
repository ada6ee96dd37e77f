/*
 * Tests WlHistoryActivity's pull-to-refresh list of readings. The static list holds the activity's
 * lv_history widget, and rows(), row() and pull() all read it, so each test sets it before using
 * them. pull() runs a refresh, a load-more or nothing, then waits for any sign of an answer. The
 * first test enters from WirelessChart and pages back until the empty-range toast appears. The
 * second swaps the readings WebStub serves for WT20001 to drive an empty window, an empty refresh
 * and a bad reading, and always restores them.
 */
package com.telleto.vehicle.service.wirelesstemp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Adapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.telleto.AppTest;
import com.telleto.stubs.WebStub;
import com.telleto.vehicle.R;
import com.telleto.vehicle.ServersActivityTest;
import com.telleto.widgets.adapterview.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;

public class WlHistoryActivityTest extends AppTest {

	static ListView list;

	static int rows() {
		Adapter adapter = list.getListView().getAdapter();
		// Before the first load answers there is no adapter, which counts as zero rows.
		return adapter == null ? 0 : adapter.getCount();
	}

	static String row(int i, int id) {
		// Builds a fresh view for position i, with no view to reuse, and reads one TextView from
		// it.
		return ((TextView) list.getListView().getAdapter().getView(i, null, list.getListView()).findViewById(id)).getText().toString();
	}

	/** Runs a pull (its load starts 0.5 s later) and waits for its answer: a new list, more rows, or a toast. */
	static void pull(Runnable pull) {
		// The old adapter is kept so that a replaced adapter counts as an answer even when the row
		// count stays the same.
		Adapter adapter = list.getListView().getAdapter();
		int before = rows();
		pull.run();
		// Advancing 600 ms passes the 0.5 s delay, so the load has started before polling begins.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		// The wait also ends on any toast, so callers reset ShadowToast before a pull whose answer
		// may be a toast.
		waitFor(() -> list.getListView().getAdapter() != adapter || rows() != before || ShadowToast.getLatestToast() != null);
	}

	@Test
	public void listsTheChartWindowAndPagesBackThreeHours() {
		WirelessChart chart = WirelessChartTest.open();
		chart.findViewById(R.id.fl_history).performClick();
		WlHistoryActivity history = Robolectric.buildActivity(WlHistoryActivity.class, shadowOf(chart).getNextStartedActivity()).setup().get();
		list = history.findViewById(R.id.lv_history);
		// An empty pull just waits for the first load, which the activity starts on its own.
		pull(() -> {});
		int window = rows();
		assertEquals(chart.tempList.size(), window);
		String end = ((TextView) chart.findViewById(R.id.tv_endTime)).getText().toString();
		// Row 0 is the newest reading: its time equals the chart's end and its value is 5.2℃.
		assertEquals(end, row(0, R.id.tv_time));
		assertEquals("5.2℃", row(0, R.id.tv_temp));

		pull(list::refresh);
		// A refresh reloads the same window, so the row count is unchanged.
		assertEquals(window, rows());

		String start = ((TextView) chart.findViewById(R.id.tv_startTime)).getText().toString();
		pull(list::loadMore);
		assertTrue(rows() > window);
		// Times are "yyyy-MM-dd HH:mm" strings, so comparing them as strings orders them by time.
		// The last row must lie at or before the chart's start.
		assertTrue(row(rows() - 1, R.id.tv_time).substring(0, 16).compareTo(start) <= 0);

		// Loads up to 12 more pages and stops at the first toast.
		for (int i = 0; i < 12 && ShadowToast.getLatestToast() == null; i++)
			pull(list::loadMore);
		assertTrue(ServersActivityTest.toast().matches("从.*到.*内没有数据！"));
	}

	/** The readings the server holds for device WT20001 (container 1001); returns the ones it held. */
	static JSONArray readings(JSONArray readings) {
		for (JSONObject dev : WebStub.rows("tempDevs"))
			if (dev.getString("SN").equals("WT20001"))
				return (JSONArray) dev.put("readings", readings);
		return null;
	}

	@Test
	public void moreRowsAfterAnEmptyWindowAndAnEmptyOrBadRefreshShowInTheList() {
		SimpleDateFormat minute = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		// The server starts with no readings for the device, and the old ones are kept so they can
		// be restored.
		JSONArray held = readings(new JSONArray());
		try {
			WlHistoryActivity history = Robolectric.buildActivity(WlHistoryActivity.class, new Intent().putExtra("containerID", 1001)
					.putExtra("startTime", minute.format(WebStub.at(170))).putExtra("endTime", minute.format(WebStub.at(0)))).setup().get();
			list = history.findViewById(R.id.lv_history);
			// The first load finds nothing in the window.
			pull(() -> {});
			readings(held);
			// Clears the earlier toast so this pull waits for the load-more result rather than
			// returning at once.
			ShadowToast.reset();
			pull(list::loadMore);
			assertTrue(rows() > 0);
			assertEquals(rows(), list.getListView().getCount());

			readings(new JSONArray());
			pull(list::refresh);
			// A refresh that returns no readings empties the list instead of keeping the old rows.
			assertEquals(0, list.getListView().getCount());
			// A reading with an empty tempVal must produce the failure toast.
			readings(JSONArray.parseArray("[{\"ago\":3,\"tempVal\":\"\",\"moisVal\":62}]"));
			ShadowToast.reset();
			pull(list::refresh);
			assertEquals("获取数据失败", ServersActivityTest.toast());
		} finally {
			// Restores the readings even when an assertion fails, so other tests see the server's
			// original data.
			readings(held);
		}
	}
}
