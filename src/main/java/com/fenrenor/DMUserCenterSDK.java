/*
 * Wraps Joy88SDK behind a singleton that is created on first use. init hands the SDK an Activity
 * plus the app id and key. login turns the SDK's Bundle answers into DMcallBack calls. joy88PayFor
 * starts a payment whose result only reaches the log.
 */
package com.fenrenor;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.fenrenor.data.GlobalInfo;
import com.melbera.sdk.CallbackListenner;
import com.melbera.sdk.Joy88SDK;

/**
 * Joins the game to the Joy88 account and pay dialogs.
 */
public class DMUserCenterSDK {
	private static DMUserCenterSDK instance = null;

	/**
	 * Built on the first call; every later call returns that same object.
	 */
	public static DMUserCenterSDK getInstance() {
		if (instance == null)
			instance = new DMUserCenterSDK();
		return instance;
	}

	public void init(Activity activity) {
		Joy88SDK.getInstance().init(activity, "YOUR_JOY88_APP_ID", "YOUR_JOY88_APP_KEY");
	}

	/**
	 * Opens the account dialog. Its sign-in answer carries the account as uid and token, and the
	 * result as msgid.
	 */
	public void login(final DMcallBack callBack, int utype) {
		Joy88SDK.getInstance().startLoginDialog(new CallbackListenner() {
			public void onSuccess(Bundle rs) {
				// uid and token reach DMcallBack as its username and md5psw. msgid must be decimal
				// text, since Integer.parseInt throws on anything else, null included.
				callBack.onSuccess(rs.getString("uid"), rs.getString("token"),
						Integer.parseInt(rs.getString("msgid")));
			}

			public void onError(Bundle rs) {
				callBack.onFailure(rs.getString("status"), Integer.parseInt(rs.getString("msgid")));
			}
		});
	}

	public void joy88PayFor(int money, String payNo) {
		// The user id is read from GlobalInfo.userId at call time, and the amount is sent as
		// decimal text, so 10 becomes "10".
		Joy88SDK.getInstance().pay(payNo, GlobalInfo.userId, String.valueOf(money),
				new CallbackListenner() {
					public void onSuccess(Bundle rs) {
						// The pay result goes only to the log under the joy88PayFor tag; the
						// caller gets nothing back.
						Log.i("joy88PayFor", "pay success: " + rs.getString("status"));
					}

					public void onError(Bundle rs) {
						Log.i("joy88PayFor", "pay failed: " + rs.getString("msgid") + " " + rs.getString("status"));
					}
				});
	}
}
