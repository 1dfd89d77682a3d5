/*
 * Stand-in for the Android host's part, played under Robolectric: not the app. It starts the
 * stand-in services and points the app's settings at them, launches the launcher activity, lets
 * time pass, starts the activities that the app asks for and pauses, resumes or destroys them as
 * Android would, and, as Robolectric's WebView runs no script, makes the bridge call that each
 * loaded page's script makes on load, then gives the WebView's client onPageFinished. It prints
 * what a user would see, and keeps in loads each page shown and each javascript: call that Java
 * makes on a page.
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.fenrenor.data.GlobalInfo;
import com.fenrenor.zjtl.GameMainClass;
import com.melbera.sdk.JavascriptInterface;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

public class AndroidHost {
	public final List<String> loads = new CopyOnWriteArrayList<>();
	private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	private AlertDialog shownDialog;
	private CharSequence shownToast;

	public static void startServices() throws IOException {
		GameServer.start();
		WebServices.start();
	}

	/** Starts the services and the launcher activity with the settings that point at them. */
	public AndroidHost launch(Class<? extends Activity> launcher) throws IOException {
		startServices();
		GlobalInfo.getServerListUrl = WebServices.URL + "GetServers.ashx";
		GlobalInfo.collectUserStepUrl = WebServices.URL + "SetStep.ashx";
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		if (!(System.getSecurityManager() instanceof ExitGuard))
			System.setSecurityManager(new ExitGuard());
		HostWebView.loads.clear();
		start(new Intent(RuntimeEnvironment.getApplication(), launcher));
		return this;
	}

	public Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	/** Lets time pass until the condition holds, for at most ten seconds; says whether it held. */
	public boolean runUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				return false;
			step();
		}
		return true;
	}

	/** Lets time pass until a page or call starting with this text is loaded. */
	public boolean runUntilLoaded(String prefix) {
		return runUntil(() -> loads.stream().anyMatch(load -> load.startsWith(prefix)));
	}

	/**
	 * Unlike an Android looper, which runs queued tasks by itself, the main looper here moves only
	 * when step is called. It runs one task per call, or sleeps 5 ms when nothing is queued, so
	 * work from other threads shows up only as steps pass.
	 */
	public void step() {
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		if (main.isIdle())
			sleep(5);
		else
			main.runOneTask();
		for (Object[] load; (load = HostWebView.loads.poll()) != null;)
			loaded((WebView) load[0], (String) load[1], (String) load[2]);
		Application app = RuntimeEnvironment.getApplication();
		for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null;)
			start(intent);
		for (ActivityController<? extends Activity> controller : new ArrayList<>(stack))
			if (controller.get().isFinishing())
				destroy(controller);
		show();
	}

	private void loaded(WebView webView, String load, String url) {
		loads.add(load);
		boolean call = load.startsWith("javascript:");
		System.out.println(call ? "  page gets " + load : "page: " + load);
		Object game = shadowOf(webView).getJavascriptInterface("GameMainClass");
		Object joy88 = shadowOf(webView).getJavascriptInterface("Joy88");
		if (load.equals("no.htm"))
			((GameMainClass) game).noPageFinish();
		else if (load.equals("realLogin.htm"))
			((GameMainClass) game).loginLoadFinish();
		else if (load.equals("city.htm"))
			((GameMainClass) game).cityPageFinish();
		else if (load.equals("joy88/main.html"))
			((JavascriptInterface) joy88).initLogin();
		WebViewClient client = shadowOf(webView).getWebViewClient();
		if (!call && client != null)
			client.onPageFinished(webView, url);
	}

	private void start(Intent intent) {
		Class<?> cls;
		try {
			cls = Class.forName(intent.getComponent().getClassName());
		} catch (Exception notAnActivity) {
			cls = null;
		}
		// An intent that has no component, such as an implicit one, or whose class is not an
		// activity, is only printed and dropped. Android would resolve it and start a matching
		// activity, which may belong to another app.
		if (cls == null || !Activity.class.isAssignableFrom(cls)) {
			System.out.println("intent: " + intent);
			return;
		}
		if (!stack.isEmpty())
			stack.get(stack.size() - 1).pause().stop();
		System.out.println("screen: " + cls.getSimpleName());
		stack.add(Robolectric.buildActivity(cls.asSubclass(Activity.class), intent).setup());
	}

	private void destroy(ActivityController<? extends Activity> controller) {
		boolean wasTop = controller == stack.get(stack.size() - 1);
		stack.remove(controller);
		if (wasTop)
			controller.pause().stop();
		controller.destroy();
		if (wasTop && !stack.isEmpty()) {
			System.out.println("screen: " + top().getClass().getSimpleName());
			stack.get(stack.size() - 1).restart().resume();
		}
	}

	private void show() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != null && dialog != shownDialog && dialog.isShowing()) {
			shownDialog = dialog;
			String buttons = "";
			for (int which : new int[] { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE }) {
				Button button = dialog.getButton(which);
				if (button != null && button.getText().length() > 0)
					buttons += " [" + button.getText() + "]";
			}
			System.out.println("dialog: " + shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage() + buttons);
		}
		CharSequence toast = ShadowToast.getTextOfLatestToast();
		if (toast != null && toast != shownToast) {
			shownToast = toast;
			System.out.println("toast: " + toast);
		}
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** Keeps the app's System.exit from ending the run: it throws SecurityException instead. */
	static class ExitGuard extends SecurityManager {
		/**
		 * The empty body grants every permission, unlike SecurityManager's own check against the
		 * installed policy, so this manager refuses only exits.
		 */
		@Override
		public void checkPermission(java.security.Permission perm) {
		}

		@Override
		public void checkExit(int status) {
			for (StackTraceElement frame : Thread.currentThread().getStackTrace())
				if (frame.getClassName().startsWith("com.fenrenor."))
					throw new SecurityException("System.exit(" + status + ") by the app");
		}
	}
}
