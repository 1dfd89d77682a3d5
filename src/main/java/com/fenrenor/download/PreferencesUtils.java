/*
 * Reads, writes and removes long values in one private SharedPreferences file named by
 * PREFERENCE_NAME, which is fetched again on every call.
 */
package com.fenrenor.download;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Long values kept in the app's preferences; a missing key reads as -1.
 */
public class PreferencesUtils {
	public static final String PREFERENCE_NAME = "fenrenor";

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
	}

	public static long getLongPreferences(Context context, String key) {
		// A stored value of -1 cannot be told apart from a missing key.
		return getPreferences(context).getLong(key, -1);
	}

	public static boolean putLongPreferences(Context context, String key, long value) {
		// commit writes synchronously and its boolean is passed back, so false means the write was
		// not saved.
		return getPreferences(context).edit().putLong(key, value).commit();
	}

	public static boolean deleteLongPreferences(Context context, String key) {
		return getPreferences(context).edit().remove(key).commit();
	}
}
