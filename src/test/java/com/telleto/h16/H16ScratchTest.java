package com.telleto.h16;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.app.Application;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class H16ScratchTest {
	@Test
	public void probe() throws Exception {
		org.robolectric.shadows.ShadowLog.stream = System.out; Application app = RuntimeEnvironment.getApplication();
		PackageManager pm = app.getPackageManager();
		System.out.println("SOURCEDIR " + app.getApplicationInfo().sourceDir + " exists " + new java.io.File(app.getApplicationInfo().sourceDir).exists());
		PackageInfo own = pm.getPackageInfo(app.getPackageName(), PackageManager.GET_SIGNATURES);
		System.out.println("OWN sigs " + java.util.Arrays.toString(own.signatures) + " vc " + own.versionCode);
		System.out.println("EXT " + android.os.Environment.getExternalStorageDirectory() + " " + android.os.Environment.getExternalStorageState());
		for (String p : new String[] {"/tmp/h16/signed.apk", "/tmp/h16/unsigned.apk"}) {
			android.content.pm.parsing.result.ParseTypeImpl input = android.content.pm.parsing.result.ParseTypeImpl.forDefaultParsing();
			android.content.pm.parsing.result.ParseResult<android.content.pm.parsing.ApkLite> r = android.content.pm.parsing.ApkLiteParseUtils.parseApkLite(input.reset(), new java.io.File(p), 1 << 5);
			System.out.println("LITE " + p + " err " + r.isError() + " " + r.getErrorCode() + " " + r.getErrorMessage());
			if (r.getException() != null) r.getException().printStackTrace(System.out);
			if (!r.isError()) System.out.println("LITE pkg " + r.getResult().getPackageName() + " " + r.getResult().getSigningDetails());
			try {
				PackageInfo a = pm.getPackageArchiveInfo(p, PackageManager.GET_SIGNATURES);
				System.out.println("ARCHIVE " + p + " -> " + (a == null ? null : a.packageName + " sigs " + java.util.Arrays.toString(a.signatures) + " vc " + a.versionCode));
			} catch (Throwable t) {
				t.printStackTrace(System.out);
			}
		}
	}
}
