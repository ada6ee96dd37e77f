/*
 * Asks for a set of runtime permissions in a screen of its own and hands back one result code. A
 * caller starts it with startForResult, passing the permissions in an intent extra. The request
 * goes out as soon as the screen is created, and the answer is turned into RESULT_OK or
 * PERMISSIONS_DENIED before the screen closes.
 */
package com.telleto.vehicle;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

/**
 * 申请运行时权限: 有任何一项被拒绝时以结果码 1 返回, 全部允许时返回 RESULT_OK
 */
public class PermissionsActivity extends Activity {

	public static final int PERMISSIONS_DENIED = 1; // 权限被拒绝

	private static final String EXTRA_PERMISSIONS = "permissions";
	/**
	 * Only one request is ever made, so onRequestPermissionsResult does not check this code.
	 */
	private static final int PERMISSION_REQUEST_CODE = 0;

	public static void startForResult(Activity activity, int requestCode, String[] permissions) {
		Intent intent = new Intent(activity, PermissionsActivity.class);
		intent.putExtra(EXTRA_PERMISSIONS, permissions);
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_permissions);
		// The array is read back from the extra that startForResult put in, so this screen has to
		// be launched through that method.
		ActivityCompat.requestPermissions(this,
				getIntent().getStringArrayExtra(EXTRA_PERMISSIONS), PERMISSION_REQUEST_CODE);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// A single entry that is not granted is enough to turn the result into PERMISSIONS_DENIED.
		// An empty grantResults array leaves RESULT_OK.
		int result = RESULT_OK;
		for (int grant : grantResults) {
			if (grant != PackageManager.PERMISSION_GRANTED) {
				result = PERMISSIONS_DENIED;
			}
		}
		setResult(result);
		// setResult has to come before finish, so that the caller's onActivityResult receives this
		// code.
		finish();
	}
}
