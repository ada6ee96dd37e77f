/*
 * Starts WirelessTempActivity with a carname extra of 沪A12345, then checks that the title shows
 * that name and that the inner list of the app's ListView holds 30 rows once setup returns.
 */
package com.telleto.vehicle.service.wirelesstemp;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.telleto.AppTest;
import com.telleto.vehicle.R;
import com.telleto.widgets.adapterview.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class WirelessTempActivityTest extends AppTest {

	@Test
	public void opensWithItsTitleAndRows() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WirelessTempActivity.class).putExtra("carname", "沪A12345");
		WirelessTempActivity a = Robolectric.buildActivity(WirelessTempActivity.class, intent).setup().get();
		assertEquals("沪A12345", ((TextView) a.findViewById(R.id.wireless_title)).getText().toString());
		assertEquals(30, ((ListView) a.findViewById(R.id.image_list)).getListView().getAdapter().getCount());
	}
}
