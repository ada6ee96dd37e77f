/*
 * Checks the launcher's routing: with every listed runtime permission granted and credentials
 * stored in config, WelcomeActivity signs in and starts exactly one next screen, which is login,
 * the user tabs or the admin tabs depending on the stored account. Without the permissions it asks
 * PermissionsActivity for a result and finishes when that is refused.
 */
package com.telleto.vehicle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.telleto.AppTest;
import com.telleto.vehicle.admin.AdminTabActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

public class WelcomeActivityTest extends AppTest {

	/**
	 * The runtime permissions granted up front by start; refusedPermissionEndsTheApp skips start
	 * and so leaves them ungranted.
	 */
	static final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
			Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CHANGE_WIFI_STATE,
			Manifest.permission.ACCESS_WIFI_STATE};

	/** Starts the launcher activity with the permissions granted and the given stored credentials. */
	static WelcomeActivity start(String account, String password) {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(PERMISSIONS);
		// putString with null removes the key, which is how the no-credentials case is set up.
		app.getSharedPreferences("config", Context.MODE_PRIVATE).edit().putString("account", account).putString("upswd", password).commit();
		return Robolectric.setupActivity(WelcomeActivity.class);
	}

	static Intent next(Activity activity) {
		ShadowActivity shadow = shadowOf(activity);
		// The next screen may only be started after an asynchronous sign-in, so the intent is
		// peeked until it appears and then consumed.
		waitFor(() -> shadow.peekNextStartedActivity() != null);
		return shadow.getNextStartedActivity();
	}

	@Test
	public void withoutCredentialsOpensLoginOnce() throws InterruptedException {
		WelcomeActivity activity = start(null, null);
		assertEquals(LoginActivity.class.getName(), next(activity).getComponent().getClassName());
		// Real time passes 3.5 s so any delayed start would be due; the empty queue afterwards
		// shows login is opened only once.
		Thread.sleep(3500);
		waitFor(() -> true);
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void storedUserSignsInToMainTabs() {
		WelcomeActivity activity = start("huadong", "hd123456");
		assertEquals(MainTabActivity.class.getName(), next(activity).getComponent().getClassName());
		// A successful sign-in stores the company id of the account.
		assertEquals("101", activity.getSharedPreferences("config", Context.MODE_PRIVATE).getString("cs_id", null));
	}

	@Test
	public void storedAdminSignsInToAdminTabs() {
		assertEquals(AdminTabActivity.class.getName(), next(start("admin", "admin888")).getComponent().getClassName());
	}

	@Test
	public void changedPasswordOpensLogin() {
		// A stored password that no longer matches fails sign-in and falls back to login.
		assertEquals(LoginActivity.class.getName(), next(start("huadong", "old")).getComponent().getClassName());
	}

	@Test
	public void refusedPermissionEndsTheApp() {
		ActivityController<WelcomeActivity> controller = Robolectric.buildActivity(WelcomeActivity.class).setup();
		// Without the permissions the launcher starts PermissionsActivity for a result; result
		// code 1 is the refusal the test name refers to.
		Intent request = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
		assertEquals(PermissionsActivity.class.getName(), request.getComponent().getClassName());
		shadowOf(controller.get()).receiveResult(request, 1, null);
		assertTrue(controller.get().isFinishing());
	}
}
