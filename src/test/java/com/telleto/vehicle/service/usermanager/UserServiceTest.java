/*
 * Robolectric tests of the account screen: the signed-in account, logging out, and the version
 * check that downloads an update package served by OssStub and hands it to the installer.
 * olderInstalled lowers the installed versionCode to 0 and mounts a temporary SD card.
 * publishUpdate also generates an RSA key with keytool, marks the installed app as signed with it,
 * and places the app's own package as the update object, either signed with that key or left as
 * built. confirm and assertInstallerGetsTheUpdate walk the dialogs and check the handoff, and the
 * @After hook deletes the update object after every test.
 */
package com.telleto.vehicle.service.usermanager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.android.apksig.ApkSigner;
import com.telleto.AppTest;
import com.telleto.stubs.ApkArchiveShadow;
import com.telleto.stubs.OssStub;
import com.telleto.vehicle.LoginActivity;
import com.telleto.vehicle.R;
import com.telleto.vehicle.ServersActivityTest;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.List;

@Config(shadows = ApkArchiveShadow.class)
public class UserServiceTest extends AppTest {

	/** The update object of the OSS stand-in (bucket apksfortoc, key 车助手.apk). */
	public static final File UPDATE = OssStub.file("apksfortoc", "车助手.apk");

	/**
	 * Deleting after each test means a later test never finds an update left over from an earlier
	 * one.
	 */
	@After
	public void removeUpdate() {
		UPDATE.delete();
	}

	/** The phone's SD card: one folder for the run, as a phone has one (FileProvider keeps the roots it first finds). */
	static File sdCard;

	/** The phone has an older build of the app installed (the data's version is newer) and its SD card mounted. */
	public static PackageInfo olderInstalled() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Created once per run and reused; as the field note says, FileProvider keeps the roots it
		// finds first, so a fresh folder for each test would not match them.
		if (sdCard == null)
			sdCard = Files.createTempDirectory("sdcard").toFile();
		ShadowEnvironment.setExternalStorageDirectory(sdCard.toPath());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		PackageInfo installed = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
		// With versionCode 0, any published version counts as newer, which leads to the update
		// prompt.
		installed.versionCode = 0;
		return installed;
	}

	/**
	 * An older build is installed, signed with a new key; the OSS update object is the app's own package (its sourceDir
	 * here), signed with that key when signed is true, else as built.
	 */
	public static void publishUpdate(boolean signed) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		PackageInfo installed = olderInstalled();
		File store = new File(Files.createTempDirectory("key").toFile(), "key.p12");
		// keytool from the running JDK writes a PKCS12 keystore with alias "app"; waitFor blocks
		// until the process exits, so the file exists before it is loaded.
		new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keystore", store.getPath(), "-storepass",
				"secret", "-alias", "app", "-keyalg", "RSA", "-dname", "CN=telleto", "-validity", "365").start().waitFor();
		KeyStore keys = KeyStore.getInstance("PKCS12");
		keys.load(new FileInputStream(store), "secret".toCharArray());
		X509Certificate cert = (X509Certificate) keys.getCertificate("app");
		// The installed package now reports this certificate, so only an update signed with the
		// same key matches it.
		installed.signatures = new Signature[] {new Signature(cert.getEncoded())};
		File built = new File(app.getApplicationInfo().sourceDir);
		UPDATE.getParentFile().mkdirs();
		// If signed is true, the built package is re-signed with the new key into UPDATE;
		// otherwise it is copied as built, so its signature differs from the installed one.
		if (signed)
			new ApkSigner.Builder(List.of(new ApkSigner.SignerConfig.Builder("app", (PrivateKey) keys.getKey("app", "secret".toCharArray()),
					List.of(cert)).build())).setInputApk(built).setOutputApk(UPDATE).build().sign();
		else
			Files.copy(built.toPath(), UPDATE.toPath());
	}

	/** Waits for the confirm dialog whose message starts with text and presses its positive button. */
	public static void confirm(String text) {
		// Requires a dialog that is showing and whose message starts with the text, so an earlier
		// dialog that is still the latest does not satisfy the wait.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith(text));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** Waits for the installer intent and checks it hands over the downloaded update through the app's FileProvider. */
	public static void assertInstallerGetsTheUpdate(Activity activity) throws Exception {
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent install = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// Uri.decode undoes the percent-encoding of the file name; the download is served under
		// the FileProvider's "external" root.
		assertEquals("content://com.telleto.vehicle.fileprovider/external/车助手.apk", Uri.decode(install.getData().toString()));
		// The file on the SD card must match the published update byte for byte.
		assertArrayEquals(Files.readAllBytes(UPDATE.toPath()), Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "车助手.apk").toPath()));
	}

	@Test
	public void showsTheAccountAndLogsOutAfterConfirming() {
		ServersActivityTest.signIn("huadong", "110");
		SharedPreferences config = RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE);
		// csName is written straight into config before the screen opens, and the screen displays
		// it.
		config.edit().putString("csName", "华东物流").commit();
		UserService activity = Robolectric.setupActivity(UserService.class);
		assertEquals("huadong", ((TextView) activity.findViewById(R.id.PeopleNum)).getText().toString());
		assertEquals("华东物流", ((TextView) activity.findViewById(R.id.peopleId)).getText().toString());
		activity.findViewById(R.id.people_Exit).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定退出账号吗？", shadowOf(dialog).getMessage().toString());
		assertExits(() -> {
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		});
		// Logging out must remove every one of these config keys.
		for (String key : new String[] {"account", "cs_id", "cs_role", "attchid", "permission"})
			assertNull(key, config.getString(key, null));
		assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void upToDateSaysSo() {
		// No older install is set up and nothing is published, so the check ends in the up-to-date
		// toast.
		UserService activity = Robolectric.setupActivity(UserService.class);
		activity.findViewById(R.id.btn_checkVersion).performClick();
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("已经是最新版本", ServersActivityTest.toast());
	}

	@Test
	public void aNewerVersionIsDownloadedOverMobileDataAndHandedToTheInstaller() throws Exception {
		publishUpdate(true);
		UserService activity = Robolectric.setupActivity(UserService.class);
		activity.findViewById(R.id.btn_checkVersion).performClick();
		// Two confirmations come in order: the update prompt, then the warning that the download
		// uses mobile data.
		confirm("发现新版本，是否升级?");
		confirm("下载将消耗流量");
		assertInstallerGetsTheUpdate(activity);
	}

	@Test
	public void aFailedDownloadClosesTheProgressAndSaysSo() throws Exception {
		// The installed version is older but nothing is published at UPDATE, so the download
		// fails; the failure toast must appear and the progress dialog must be closed.
		olderInstalled();
		UserService activity = Robolectric.setupActivity(UserService.class);
		activity.findViewById(R.id.btn_checkVersion).performClick();
		confirm("发现新版本");
		confirm("下载将消耗流量");
		waitFor(() -> ShadowToast.getLatestToast() != null && "下载失败".equals(ServersActivityTest.toast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void aPackageNotSignedLikeTheAppIsRefused() throws Exception {
		publishUpdate(false);
		UserService activity = Robolectric.setupActivity(UserService.class);
		activity.findViewById(R.id.btn_checkVersion).performClick();
		confirm("发现新版本");
		confirm("下载将消耗流量");
		// A package signed with a different key is refused: an error is logged under the tag
		// UserService, no installer is started, and the downloaded file is removed from the SD
		// card.
		waitFor(() -> ShadowLog.getLogsForTag("UserService").stream().anyMatch(l -> l.msg.equals("安装包签名与当前应用不一致")));
		assertNull(shadowOf(activity).getNextStartedActivity());
		waitFor(() -> !new File(Environment.getExternalStorageDirectory(), "车助手.apk").exists());
	}
}
