/*
 * Stand-in for the TalkingData game analytics SDK: each call is written to the log (tag
 * "TalkingData") instead of being sent.
 */
package com.tendcloud.tenddata;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class TalkingDataGA {
	public static boolean DEBUG = false;

	static void log(String event) {
		Log.i("TalkingData", event);
	}

	public static void init(Context context, String appId, String channelId) {
		log("init " + appId + " channel " + channelId);
	}

	public static void onResume(Activity activity) {
		log("onResume " + activity.getClass().getSimpleName());
	}

	public static void onPause(Activity activity) {
		log("onPause " + activity.getClass().getSimpleName());
	}
}
