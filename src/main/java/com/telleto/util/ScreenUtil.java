/*
 * Reads the display width in physical pixels from the context's current resources.
 */
package com.telleto.util;

import android.content.Context;

public class ScreenUtil {

	/**
	 * 屏幕宽度(像素)
	 */
	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}
}
