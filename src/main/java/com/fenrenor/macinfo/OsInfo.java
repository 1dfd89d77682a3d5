/*
 * Fills static strings from Build and the display metrics when initOsInfo runs; until then they
 * are null.
 */
package com.fenrenor.macinfo;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

/**
 * The system's version and screen, read once at launch.
 */
public class OsInfo {
	public static String SDK = null;
	public static String RELEASE = null;
	public static String RESOLUTION = null;

	public static void initOsInfo(Context context) {
		SDK = String.valueOf(Build.VERSION.SDK_INT);
		RELEASE = Build.VERSION.RELEASE;
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Stored as width*height in pixels, for example 720*1280.
		RESOLUTION = dm.widthPixels + "*" + dm.heightPixels;
	}

	/**
	 * Read from Build on each call rather than cached.
	 */
	public static String getModel() {
		return Build.MODEL;
	}
}
