/*
 * Exercises the version screen under Robolectric with ApkArchiveShadow installed for every test.
 * checkOnWifi fakes a connected Wi-Fi network and the right to request package installs, opens
 * VersionActivity and presses its check button. The first test publishes an update through
 * UserServiceTest and expects the installer to receive it. The second starts from
 * UserServiceTest.olderInstalled() and expects a failed download to show a toast and leave the
 * progress dialog closed. UserServiceTest.UPDATE is deleted after each test, so no test starts
 * with another's download in place.
 */
package com.telleto.vehicle.service.version;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.TextView;

import com.telleto.AppTest;
import com.telleto.stubs.ApkArchiveShadow;
import com.telleto.vehicle.R;
import com.telleto.vehicle.service.usermanager.UserServiceTest;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@Config(shadows = ApkArchiveShadow.class)
public class VersionActivityTest extends AppTest {

	@After
	public void removeUpdate() {
		UserServiceTest.UPDATE.delete();
	}

	/** The phone on Wi-Fi, allowed to install packages from this app; the version screen opened and its check pressed. */
	static VersionActivity checkOnWifi() {
		Application app = RuntimeEnvironment.getApplication();
		// Network and install permission are set before setupActivity, because the activity is
		// created and resumed there and the click follows at once, so both the screen's start-up
		// and the check see them.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
		// setupActivity drives the activity through create, start and resume, so its views exist
		// and the old-version label is filled when this returns.
		VersionActivity activity = Robolectric.setupActivity(VersionActivity.class);
		activity.findViewById(R.id.btn_checkVersion).performClick();
		return activity;
	}

	@Test
	public void showsTheVersionAndInstallsANewerOne() throws Exception {
		UserServiceTest.publishUpdate(true);
		VersionActivity activity = checkOnWifi();
		assertEquals("当前版本：1.0", ((TextView) activity.findViewById(R.id.tv_oldVersion)).getText().toString());
		UserServiceTest.confirm("发现新版本，是否升级?");
		UserServiceTest.assertInstallerGetsTheUpdate(activity);
	}

	@Test
	public void aFailedDownloadClosesTheProgressAndSaysSo() throws Exception {
		UserServiceTest.olderInstalled();
		checkOnWifi();
		UserServiceTest.confirm("发现新版本");
		waitFor(() -> "下载失败".equals(ShadowToast.getTextOfLatestToast()));
		// Idling the main looper runs work still queued after the toast, such as the dialog's
		// dismissal, before the dialog is inspected.
		shadowOf(Looper.getMainLooper()).idle();
		// The latest dialog must be the download's ProgressDialog, and it must no longer be
		// showing.
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
