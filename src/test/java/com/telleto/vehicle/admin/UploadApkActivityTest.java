/*
 * Checks that the APK upload screen sends the running app's own package: after a click on the
 * upload button the test waits for the result text, then compares the file at
 * UserServiceTest.UPDATE byte for byte with the installed APK at sourceDir.
 */
package com.telleto.vehicle.admin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.telleto.AppTest;
import com.telleto.vehicle.R;
import com.telleto.vehicle.service.usermanager.UserServiceTest;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;

public class UploadApkActivityTest extends AppTest {

	@After
	public void removeUpload() {
		// Deletes the shared upload file after each test, so no later test sees bytes that this
		// one stored.
		UserServiceTest.UPDATE.delete();
	}

	@Test
	public void uploadsTheAppsPackageAsTheUpdate() throws Exception {
		UploadApkActivity activity = Robolectric.setupActivity(UploadApkActivity.class);
		activity.findViewById(R.id.btn_upload_apk).performClick();
		TextView result = activity.findViewById(R.id.tv_upload_result);
		waitFor(() -> result.getText().toString().startsWith("上传"));
		assertEquals("上传成功：apksfortoc/车助手.apk", result.getText().toString());
		assertArrayEquals(Files.readAllBytes(new File(activity.getApplicationInfo().sourceDir).toPath()),
				Files.readAllBytes(UserServiceTest.UPDATE.toPath()));
	}
}
