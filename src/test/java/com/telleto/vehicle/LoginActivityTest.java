/*
 * Drives the sign-in screen: choosing the next screen by account, what gets saved in preferences,
 * the remember-password checkbox, server error messages and empty-field checks. It also checks the
 * radio-button tabs of the main and admin tab screens. Server replies arrive through the main
 * looper, so these tests use waitFor before reading results.
 */
package com.telleto.vehicle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;

import com.telleto.AppTest;
import com.telleto.vehicle.admin.AdminTabActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends AppTest {

	/**
	 * JUnit creates a new instance for each test, so every test gets its own freshly set-up
	 * sign-in screen.
	 */
	LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);

	/**
	 * Shared with ServersActivityTest so that it can sign in through the real screen.
	 */
	static void signIn(LoginActivity activity, String user, String password) {
		((EditText) activity.findViewById(R.id.username)).setText(user);
		((EditText) activity.findViewById(R.id.password)).setText(password);
		activity.findViewById(R.id.login).performClick();
	}

	String next() {
		// Waits for a start to be recorded, then takes it off the list, so each call reads the
		// next screen that was started.
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void userSignsInToMainTabsAndSessionIsSaved() {
		((CheckBox) activity.findViewById(R.id.remember)).setChecked(false);
		// The trailing space in the password is expected to be trimmed: "hd123456" is what gets
		// stored under upswd.
		signIn(activity, "huadong", "hd123456 ");
		assertEquals(MainTabActivity.class.getName(), next());
		assertEquals("110", activity.getSharedPreferences("config", Context.MODE_PRIVATE).getString("permission", null));
		assertEquals("hd123456", activity.getSharedPreferences("config", Context.MODE_PRIVATE).getString("upswd", null));
		// With remember unchecked, no password is stored under the UserInfo preferences.
		assertNull(activity.getSharedPreferences("UserInfo", Context.MODE_PRIVATE).getString("password", null));
	}

	@Test
	public void rememberedPasswordIsOfferedNextTime() {
		((CheckBox) activity.findViewById(R.id.remember)).setChecked(true);
		signIn(activity, "admin", "admin888");
		assertEquals(AdminTabActivity.class.getName(), next());
		// A new sign-in screen reads the saved password and checkbox state back in.
		LoginActivity again = Robolectric.setupActivity(LoginActivity.class);
		assertEquals("admin888", ((EditText) again.findViewById(R.id.password)).getText().toString());
		assertEquals(true, ((CheckBox) again.findViewById(R.id.remember)).isChecked());
	}

	@Test
	public void wrongPasswordShowsServerMessage() {
		signIn(activity, "huadong", "nope");
		// The toast carries the server's message, so the test waits for the reply rather than
		// checking right away.
		waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void emptyFieldsAreRefusedAndClearButtonsClear() {
		signIn(activity, "", "x");
		// Empty fields are refused before any request, so the toast can be checked without
		// waiting.
		assertEquals("用户名不可以为空", ShadowToast.getTextOfLatestToast());
		// A password of only a space counts as empty.
		signIn(activity, "huadong", " ");
		assertEquals("密码不可以为空", ShadowToast.getTextOfLatestToast());
		activity.findViewById(R.id.clear_username).performClick();
		assertEquals("", ((EditText) activity.findViewById(R.id.username)).getText().toString());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void tabsSwitchByRadioButtons() {
		MainTabActivity tabs = Robolectric.setupActivity(MainTabActivity.class);
		((RadioButton) tabs.findViewById(R.id.radio_button2)).setChecked(true);
		assertEquals("C_TAB", tabs.getTabHost().getCurrentTabTag());
		((RadioButton) tabs.findViewById(R.id.radio_button1)).setChecked(true);
		assertEquals("B_TAB", tabs.getTabHost().getCurrentTabTag());
		// One back press only shows the exit hint and does not leave.
		tabs.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		AdminTabActivity admin = Robolectric.setupActivity(AdminTabActivity.class);
		((RadioButton) admin.findViewById(R.id.radio_button3)).setChecked(true);
		assertEquals("C_TAB", admin.getTabHost().getCurrentTabTag());
	}
}
