/*
 * Stand-in for the platform's package archive reader (PackageManager.getPackageArchiveInfo), which Robolectric cannot
 * run here (the platform reads APKs with native zip and memory-mapped code): it verifies the file's APK signatures and
 * reads its package name with apksig, and gives the signers' certificates; a file that is no verified package gives null.
 * Tests that install an update use it with @Config(shadows = ApkArchiveShadow.class).
 */
package com.telleto.stubs;

import android.app.ApplicationPackageManager;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.android.apksig.ApkVerifier;
import com.android.apksig.apk.ApkUtils;
import com.android.apksig.util.DataSources;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;

import java.io.File;
import java.io.RandomAccessFile;
import java.security.cert.X509Certificate;
import java.util.List;

@Implements(value = ApplicationPackageManager.class, isInAndroidSdk = false)
public class ApkArchiveShadow extends ShadowApplicationPackageManager {

	@Implementation
	protected PackageInfo getPackageArchiveInfo(String path, int flags) {
		try (RandomAccessFile apk = new RandomAccessFile(path, "r")) {
			ApkVerifier.Result result = new ApkVerifier.Builder(new File(path)).build().verify();
			if (!result.isVerified())
				return null;
			// Only packageName and, with GET_SIGNATURES, signatures are filled in; the platform's
			// PackageInfo for an archive also carries versionCode, versionName and
			// applicationInfo, which stay unset here.
			PackageInfo info = new PackageInfo();
			info.packageName = ApkUtils.getPackageNameFromBinaryAndroidManifest(ApkUtils.getAndroidManifest(DataSources.asDataSource(apk)));
			if ((flags & PackageManager.GET_SIGNATURES) != 0) {
				List<X509Certificate> signers = result.getSignerCertificates();
				info.signatures = new Signature[signers.size()];
				for (int i = 0; i < signers.size(); i++)
					info.signatures[i] = new Signature(signers.get(i).getEncoded());
			}
			return info;
		} catch (Exception e) {
			return null;
		}
	}
}
