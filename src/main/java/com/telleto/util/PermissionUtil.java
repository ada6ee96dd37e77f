package com.telleto.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

/**
 * The static checks read the context saved by the constructor, so one instance must be built
 * before any check. Only the application context is kept.
 */
public class PermissionUtil {

	private static Context context;

	public PermissionUtil(Context context) {
		PermissionUtil.context = context.getApplicationContext();
	}

	/**
	 * Checks if one of given permissions are not granted for app
	 * 
	 * @param permissions
	 *            array of permissions from {@link Manifest}
	 * @return true if at least one permission is not granted; otherwise false
	 */
	public static boolean hasAnyDenied(String... permissions) {
		// Stops at the first denied permission. An empty list returns false.
		for (String permission : permissions) {
			if (isPermissionDenied(permission)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Checks if given permission is not granted for the app
	 * 
	 * @param permission
	 *            permission from {@link Manifest}
	 * @return true if permission is not granted; otherwise false
	 */
	public static boolean isPermissionDenied(String permission) {
		return ContextCompat.checkSelfPermission(context, permission)
				== PackageManager.PERMISSION_DENIED;
	}

}
