/*
 * Runs the admin's socket screens, registration, gateway, device and Wi-Fi settings, over the
 * app's socket client, with the phone's IMEI set through Robolectric's TelephonyManager shadow.
 * open builds a screen, starts the GetMsgService it requested and waits until the client is
 * connected and its reader has a listener, so that replies reach the service before the test acts.
 * Results are read from the custom toast layout and from the screens' text fields. Two tests drive
 * PacketUtil and the reader and writer threads directly over a loopback socket pair.
 */
package com.telleto.vehicle.admin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.telleto.AppTest;
import com.telleto.client.GetMsgService;
import com.telleto.client.MyApplication;
import com.telleto.client.SocketClient;
import com.telleto.client.SocketReader;
import com.telleto.client.SocketWriter;
import com.telleto.util.PacketUtil;
import com.telleto.vehicle.R;
import com.telleto.vehicle.ServersActivityTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.DataInputStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The admin's socket screens against the socket stand-in: the phone's IMEI is the terminal id. */
public class SocketLinkTest extends AppTest {

	static final String IMEI = "866123456789012"; // a terminal of the data file

	/** Shows a socket screen on a phone with this IMEI and runs the GetMsgService it starts until its link is up. */
	static <T extends MyActivity> T open(Class<T> type, String imei) throws Exception {
		// The device id is set on the controller's activity before setup, so it is in place from
		// onCreate on.
		ActivityController<T> controller = Robolectric.buildActivity(type);
		shadowOf(controller.get().getSystemService(TelephonyManager.class)).setDeviceId(imei);
		T activity = controller.setup().get();
		Application app = RuntimeEnvironment.getApplication();
		// Robolectric only queues started services: the intent the screen started is taken from
		// the queue and driven through onCreate and onStartCommand with start id 1.
		Robolectric.buildService(GetMsgService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		SocketClient client = ((MyApplication) app).getSocketClient();
		// listener is private in SocketReader, so it is read reflectively; non-null means incoming
		// frames are handed on.
		Field listener = SocketReader.class.getDeclaredField("listener");
		listener.setAccessible(true);
		waitFor(() -> {
			try {
				return client.checkConnection() && listener.get(client.getReader()) != null;
			} catch (IllegalAccessException e) {
				// The lambda cannot throw a checked exception, so the reflective failure is
				// rethrown as an assertion.
				throw new AssertionError(e);
			}
		});
		return activity;
	}

	static String toast() {
		// Returns null while no toast has been shown, so waitForToast keeps waiting instead of
		// failing on a null view.
		return ShadowToast.getLatestToast() == null ? null
				: ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast)).getText().toString();
	}

	static void waitForToast(String text) {
		waitFor(() -> text.equals(toast()));
	}

	static String texts(Activity a, int... ids) {
		StringBuilder sb = new StringBuilder();
		for (int id : ids)
			sb.append(sb.length() > 0 ? " " : "").append(((TextView) a.findViewById(id)).getText());
		return sb.toString();
	}

	static void fill(Activity a, int[] ids, String... values) {
		// ids and values pair by position, so values must be at least as long as ids.
		for (int i = 0; i < ids.length; i++)
			((EditText) a.findViewById(ids[i])).setText(values[i]);
	}

	@Test
	public void builtPacketHasTheFrameLayout() {
		byte[] id = {(byte) 0x86, 0x61, 0x23, 0x45, 0x67, (byte) 0x89, 0x01, 0x20};
		// Pins the exact bytes buildPacket produces for one command, id, two values and a payload,
		// so any change in field order, widths or length shows up.
		byte[] packet = PacketUtil.buildPacket((byte) 0x84, id, new int[] {1, 0x1A2}, new byte[] {0x00, 0x0C});
		assertArrayEquals(new byte[] {0x32, 0x32, 15, (byte) 0x84, (byte) 0x86, 0x61, 0x23, 0x45, 0x67, (byte) 0x89, 0x01, 0x20,
				1, (byte) 0xA2, 0x00, 0x0C, 0x25, 0x25, 0x5A, 0x5A}, packet);
	}

	@Test
	public void aFrameBeforeTheListenerAndASendDuringAWriteAreKept() throws Exception {
		// Port 0 picks a free port; socket is the app's end and peer the test's end of one
		// loopback connection.
		try (ServerSocket server = new ServerSocket(0); Socket socket = new Socket("127.0.0.1", server.getLocalPort());
				Socket peer = server.accept()) {
			byte[] frame = {0x32, 0x32, 6, (byte) 0x81, 1, 0, 0, 0x5A, 0x5A};
			// The frame is written before the reader starts, so it is already waiting in the
			// socket when read.
			peer.getOutputStream().write(frame);
			SocketReader reader = new SocketReader(socket);
			reader.start();
			Thread.sleep(300); // the frame is read before the service sets the listener
			List<byte[]> frames = new CopyOnWriteArrayList<>();
			// The listener gets the buffer with inclusive start and end offsets, hence end + 1
			// when copying.
			reader.setListener((r, start, end) -> frames.add(Arrays.copyOfRange(r, start, end + 1)));
			// The frame read before a listener existed must still be delivered once one is set.
			waitFor(() -> frames.size() == 1);
			assertArrayEquals(frame, frames.get(0));

			SocketWriter writer = new SocketWriter(socket);
			writer.start();
			// 32 << 20 is 32 MiB, more than the socket buffers hold, so the writer stays blocked
			// until the peer reads.
			byte[] big = new byte[32 << 20], small = {1, 2, 3}, after = new byte[3];
			writer.send(big);
			Thread.sleep(300); // the writer is still writing big: the peer has read nothing yet
			// A send while the writer is busy must be queued behind big, neither dropped nor
			// interleaved: the peer reads all of big and then exactly small.
			writer.send(small);
			// A five-second read timeout turns a lost packet into a failure instead of a hang.
			peer.setSoTimeout(5000);
			DataInputStream in = new DataInputStream(peer.getInputStream());
			in.readFully(new byte[big.length]);
			in.readFully(after);
			assertArrayEquals(small, after);
		}
	}

	@Test
	public void registerSucceedsForAKnownPhone() throws Exception {
		AdminSetActivity a = open(AdminSetActivity.class, IMEI);
		a.findViewById(R.id.registerBtn).performClick();
		waitForToast("注册成功！");
	}

	@Test
	public void registerFailsForAnUnknownPhone() throws Exception {
		// A phone whose IMEI is not on record is refused.
		open(AdminSetActivity.class, "866999999999999").findViewById(R.id.registerBtn).performClick();
		waitForToast("注册失败！");
	}

	@Test
	public void registerFailsForAPhoneWithoutAnId() throws Exception {
		// A phone reporting no device id gets the same failure.
		open(AdminSetActivity.class, null).findViewById(R.id.registerBtn).performClick();
		waitForToast("注册失败！");
	}

	@Test
	public void gatewayReadShowsItsSettingsAndSetChangesThem() throws Exception {
		GatewayActivity a = open(GatewayActivity.class, IMEI);
		int[] fields = {R.id.gate_ip, R.id.gate_port, R.id.gate_time, R.id.dev_time, R.id.gate_rf_chanle};
		waitFor(() -> texts(a, R.id.gateway_id).equals("8661200000000501")); // the first gateway of GetLsGate
		a.findViewById(R.id.gate_read).performClick();
		// Reading is asynchronous; a non-empty ip field marks the reply.
		waitFor(() -> texts(a, R.id.gate_ip).length() > 0);
		// texts joins the fields in array order: ip, port, gateway time, device time, RF channel.
		assertEquals("198.51.100.20 9000 60 300 3", texts(a, fields));

		fill(a, fields, "10.1.2.3", "7001", "90", "300", "7");
		a.findViewById(R.id.gate_set).performClick();
		waitForToast("设置成功！");
		a.findViewById(R.id.gate_read).performClick();
		waitFor(() -> texts(a, R.id.gate_ip).length() > 0);
		assertEquals("10.1.2.3 7001 90 300 7", texts(a, fields));
		// A short gateway id is refused at once with a toast, so it is read without waiting.
		fill(a, new int[] {R.id.gateway_id}, "86612000");
		a.findViewById(R.id.gate_set).performClick();
		assertEquals("请选择网关设备号，或者扫描设备", toast());
		fill(a, new int[] {R.id.gateway_id, R.id.dev_time}, "8661200000000501", ""); // the device cycle isn't sent
		a.findViewById(R.id.gate_set).performClick();
		waitForToast("设置成功！");
	}

	static DeviceActivity deviceScreen(String scanned) throws Exception {
		DeviceActivity a = open(DeviceActivity.class, IMEI);
		// The device screen also takes the first gateway before a device is scanned into it.
		waitFor(() -> texts(a, R.id.gate_id).equals("8661200000000501"));
		a.findViewById(R.id.device_scan).performClick();
		ServersActivityTest.scanned(a, scanned);
		return a;
	}

	@Test
	public void deviceReadShowsItsSettingsAndSetChangesThem() throws Exception {
		DeviceActivity a = deviceScreen("20A1B2C3");
		int[] fields = {R.id.chanel, R.id.temp_door, R.id.get_rate, R.id.update_cycle, R.id.temp_deviation};
		a.findViewById(R.id.device_read).performClick();
		waitFor(() -> texts(a, R.id.chanel).length() > 0);
		// The order is channel, temperature threshold, rate, update cycle and deviation; negative
		// values survive a set and a read.
		assertEquals("3 8 90 5 -1", texts(a, fields));

		fill(a, fields, "4", "-5", "95", "15", "2");
		a.findViewById(R.id.device_set).performClick();
		waitForToast("设置成功！");
		a.findViewById(R.id.device_read).performClick();
		waitFor(() -> texts(a, R.id.chanel).length() > 0);
		assertEquals("4 -5 95 15 2", texts(a, fields));
	}

	@Test
	public void deviceChecksItsFieldsAndAnUnknownDeviceFails() throws Exception {
		DeviceActivity a = deviceScreen("20A1B2FF");
		// Set with empty fields is refused at once with 请填写完整！.
		a.findViewById(R.id.device_set).performClick();
		assertEquals("请填写完整！", toast());
		a.findViewById(R.id.device_read).performClick();
		// A well-formed but unknown device fails only after the round trip.
		waitForToast("操作失败！");
		fill(a, new int[] {R.id.device_id}, "20A1");
		a.findViewById(R.id.device_read).performClick();
		// A four-character device id fails its check at once.
		assertEquals("设备号不正确", toast());
		fill(a, new int[] {R.id.device_id, R.id.gate_id}, "20A1B2C3", "86612000");
		a.findViewById(R.id.device_read).performClick();
		// With a valid device but a short gateway id, read and set both stop at the gateway check.
		assertEquals("网关号不正确", toast());
		a.findViewById(R.id.device_set).performClick();
		assertEquals("网关号不正确", toast());
	}

	/** The Wi-Fi screen, its name picked from the scan list, its other fields filled. */
	static WifiSetActivity wifiScreen(String password) throws Exception {
		WifiSetActivity a = open(WifiSetActivity.class, IMEI);
		// Two scan results are offered, and row 1 of the picker, which the test taps, must be
		// HD-Depot.
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(WifiManager.class)).setScanResults(Arrays.asList(
				ShadowScanResult.newInstance("Guest", "00:11:22:33:44:55", "", -70, 2412),
				ShadowScanResult.newInstance("HD-Depot", "00:11:22:33:44:66", "", -45, 2437)));
		a.findViewById(R.id.wifi_name).performClick();
		// The name field opens WifiListActivity for a result; that activity is built separately,
		// so its result is handed back by hand.
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		WifiListActivity list = Robolectric.buildActivity(WifiListActivity.class, pick).setup().get();
		ListView lv = ((com.telleto.widgets.adapterview.ListView) list.findViewById(R.id.lv_wifi)).getListView();
		waitFor(() -> lv.getAdapter() != null);
		lv.getAdapter().getView(1, null, lv).performClick();
		shadowOf(a).receiveResult(pick, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
		fill(a, new int[] {R.id.wifi_password, R.id.wifi_ip, R.id.wifi_port}, password, "10.1.2.3", "7001");
		joined("TOC007_AP"); // the phone is on the gateway's own access point
		return a;
	}

	static void joined(String ssid) {
		// Sets the SSID the WifiManager reports as connected, which the screen checks before
		// sending.
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(ssid);
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(WifiManager.class)).setConnectionInfo(info);
	}

	@Test
	public void wifiSetJoinsTheDeviceToThePickedNetwork() throws Exception {
		WifiSetActivity a = wifiScreen("hd20240601");
		assertEquals("HD-Depot", texts(a, R.id.wifi_name));
		a.findViewById(R.id.wifi_set).performClick();
		// This toast ends in an ASCII exclamation mark, unlike the full-width one on the other
		// screens.
		waitForToast("设置成功!");
	}

	@Test
	public void wifiSetFailsWithAWrongPasswordOrOffTheDeviceNetwork() throws Exception {
		WifiSetActivity a = wifiScreen("wrong-pass");
		a.findViewById(R.id.wifi_set).performClick();
		waitForToast("操作失败，请重试!");
		// On another network the screen refuses at once with 设备WIFI不正确, so the toast is read
		// without waiting.
		joined("HD-Depot");
		a.findViewById(R.id.wifi_set).performClick();
		assertEquals("设备WIFI不正确", toast());
	}

	@Test
	public void pollingWithoutNetworkTellsTheUser() throws Exception {
		open(GatewayActivity.class, IMEI);
		// With the default network inactive, the screen's next poll fails and toasts 网络连接失败！.
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setDefaultNetworkActive(false);
		Thread.sleep(5500); // the next poll, 5 s after the screen resumed
		waitForToast("网络连接失败！");
	}
}
