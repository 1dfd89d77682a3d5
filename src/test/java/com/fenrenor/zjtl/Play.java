/*
 * Test helpers that launch the app, walk it to the login page, register and log in, and then reach
 * into it. GameMainClass and the account page's JavascriptInterface are taken from Robolectric's
 * WebView shadow. Page loads come from AndroidHost.loads, and logs, toasts and dialogs from
 * Robolectric's shadows.
 */
package com.fenrenor.zjtl;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.melbera.sdk.JavascriptInterface;
import com.melbera.sdk.JoyCenterActivity;

import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONException;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import stubs.AndroidHost;
import stubs.WebServices;

/** Brings the app, started as a user starts it, to the point where a job begins. */
class Play {
	/**
	 * Appended to each generated name so that two registrations within one millisecond still
	 * differ.
	 */
	private static int accounts = 0;

	static AndroidHost toLoginPage() throws Exception {
		AndroidHost host = new AndroidHost().launch(StartActivity.class);
		// The page asking for the server list marks the login page as ready.
		assertTrue(host.runUntilLoaded("javascript:getServerList("));
		return host;
	}

	static String registered(AndroidHost host) {
		return registered(host, "secret1");
	}

	/** Opens the account dialog on server 3 and registers a new account; returns its name. */
	static String registered(AndroidHost host, String password) {
		game(host).pressLogin(3);
		assertTrue(host.runUntilLoaded("joy88/main.html"));
		// The clock suffix plus the counter keeps names unique within and across runs; for
		// example, clock remainder 4213 and counter 0 give player42130.
		String name = "player" + System.currentTimeMillis() % 100000 + accounts++;
		joy88(host).register(name, password);
		assertTrue(host.runUntilLoaded("javascript:regSuccess()"));
		return name;
	}

	/** Logs in with a new account on server 3 and waits until the game has connected. */
	static AndroidHost inGame() throws Exception {
		AndroidHost host = toLoginPage();
		String name = registered(host);
		joy88(host).login(name, "secret1");
		assertTrue(host.runUntilLoaded("javascript:fetch("));
		return host;
	}

	static GameMainClass game(AndroidHost host) {
		// Reads GameMainActivity's static instance, not host.top(), so it works while the account
		// page is on top.
		return (GameMainClass) shadowOf(webView(GameMainActivity.getInstance())).getJavascriptInterface("GameMainClass");
	}

	static JavascriptInterface joy88(AndroidHost host) {
		return (JavascriptInterface) shadowOf(((JoyCenterActivity) host.top()).centerLayout.centerView)
				.getJavascriptInterface("Joy88");
	}

	static WebView webView(Activity activity) {
		// Depth-first search from the decor view; the first WebView found is returned.
		return find(activity.getWindow().getDecorView(), WebView.class);
	}

	static <T extends View> T find(View view, Class<T> type) {
		// Returns the view itself when it matches, else the first match in child order, or null.
		if (type.isInstance(view))
			return type.cast(view);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null)
					return found;
			}
		return null;
	}

	/** The text that Java's last call of this page function hands it, read from its string literal. */
	static String argument(AndroidHost host, String function) throws JSONException {
		String prefix = "javascript:" + function + "(", literal = null;
		for (String load : host.loads)
			if (load.startsWith(prefix))
				literal = load.substring(prefix.length(), load.length() - 1);
		if (literal == null)
			throw new AssertionError(function + " was not called");
		// Wrapping the literal in brackets lets JSONArray parse it and undo its escapes, so
		// "{\"a\":1}" gives {"a":1}.
		return new JSONArray("[" + literal + "]").getString(0);
	}

	static List<String> logs(String tag) {
		return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
	}

	static String lastLog(String tag) {
		List<String> logs = logs(tag);
		// Throws when the tag has no logs.
		return logs.get(logs.size() - 1);
	}

	/** Lets time pass until the stats service has this step. */
	static boolean reported(AndroidHost host, int step) {
		return host.runUntil(() -> WebServices.steps.stream().anyMatch(s -> s.endsWith("step=" + step)));
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static String message(AlertDialog dialog) {
		// Gives null when there is no dialog, so a runUntil check can run before one appears.
		return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
	}

	static String title(AlertDialog dialog) {
		return dialog == null ? null : String.valueOf(shadowOf(dialog).getTitle());
	}

	/** Clicks a button of the dialog as a user does; says whether the app then called System.exit. */
	static boolean click(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		try {
			// Runs pending main-thread work; a SecurityException thrown while idling is taken as
			// the exit.
			shadowOf(Looper.getMainLooper()).idle();
			return false;
		} catch (SecurityException exit) {
			return true;
		}
	}
}
