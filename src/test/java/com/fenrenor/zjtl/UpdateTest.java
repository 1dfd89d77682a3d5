/*
 * Drives the update check that comes with the server list. Each test rewrites the gameinfo object
 * in the local list, launches StartActivity and waits for the dialog that this version info leads
 * to. With t 1 the prompt's negative button reads 退出游戏, and with t 0 it reads 取消更新 and dismisses
 * the prompt. Accepting hands the URL to DownloadService, and the test follows its DownloadManager
 * request through to completion. A finished download recorded under downloadId leads to an install
 * prompt, but an archive that is not signed like the app is never installed.
 */
package com.fenrenor.zjtl;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.fenrenor.download.DownloadService;
import com.fenrenor.download.PreferencesUtils;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.AndroidHost;
import stubs.WebServices;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
	/**
	 * The application Robolectric made for this test; its shadow records the services and
	 * activities the app asks to start, without running them.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The server list as read from the file, kept so that restoreList can undo the edits that
	 * prompt makes.
	 */
	private String list;

	@Before
	public void keepList() throws Exception {
		// Starting the services first makes sure serverList has been read before it is kept; start
		// returns at once if they already run.
		AndroidHost.startServices();
		list = WebServices.serverList;
	}

	@After
	public void restoreList() {
		WebServices.serverList = list;
	}

	/** Starts the app with this update info and waits for a dialog with this title or message. */
	private AlertDialog prompt(String gameinfo, String text) throws Exception {
		// Only the first gameinfo object is replaced, and the pattern stops at its first closing
		// brace, so it assumes gameinfo holds no nested object. For example, gameinfo "v":2,"t":1
		// makes the list carry "gameinfo":{"v":2,"t":1}.
		WebServices.serverList = list.replaceFirst("\"gameinfo\":\\{[^}]*\\}", "\"gameinfo\":{" + gameinfo + "}");
		AndroidHost host = new AndroidHost().launch(StartActivity.class);
		// The text is matched against the title or the message, because the tests wait for both
		// kinds of text.
		assertTrue(host.runUntil(() -> text.equals(Play.title(Play.dialog())) || text.equals(Play.message(Play.dialog()))));
		return Play.dialog();
	}

	/** Leaves an archive that the app did not sign where the download of zjtl-v2.apk goes. */
	private static void downloadedApkNotSignedByTheApp() throws Exception {
		// The same path that mustUpdateHandsTheDownloadToTheService checks the download's
		// destination against, so the app finds this file where the download would have put it.
		File apk = new File(Environment.getExternalStorageDirectory(), "fenrenor/zjtl-v2.apk");
		apk.getParentFile().mkdirs();
		Files.write(apk.toPath(), "not signed by the app".getBytes());
	}

	@Test
	public void mustUpdateHandsTheDownloadToTheService() throws Exception {
		// The prompt is found by its title 下载更新提示 and must carry msg as its message.
		AlertDialog prompt = prompt("\"v\":2,\"url\":\"" + WebServices.URL + "zjtl-v2.apk\",\"t\":1,\"msg\":\"v2\"", "下载更新提示");
		assertEquals("v2", Play.message(prompt));
		assertEquals("退出游戏", prompt.getButton(BUTTON_NEGATIVE).getText());
		assertTrue(Play.click(prompt, BUTTON_POSITIVE));

		// Accepting starts DownloadService with an intent that carries the URL and the file name
		// zjtl-v2.apk.
		Intent download = shadowOf(app).getNextStartedService();
		assertEquals(WebServices.URL + "zjtl-v2.apk", download.getStringExtra("url"));
		assertEquals("zjtl-v2.apk", download.getStringExtra("apkname"));
		// Created and given its start command by hand, because Robolectric only records a started
		// service and runs none.
		Robolectric.buildService(DownloadService.class, download).create().startCommand(0, 1);
		// The service leaves the id of its DownloadManager request in the downloadId preference,
		// and the request is looked up through it.
		long id = PreferencesUtils.getLongPreferences(app, "downloadId");
		DownloadManager.Request request = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE)).getRequest(id);
		assertEquals(Uri.parse(WebServices.URL + "zjtl-v2.apk"), shadowOf(request).getUri());
		assertTrue(shadowOf(request).getDestination().getPath().endsWith("/fenrenor/zjtl-v2.apk"));

		downloadedApkNotSignedByTheApp();
		// Announces the completion of that id as DownloadManager would. With the unsigned file in
		// place, no install activity may be started.
		app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
		// Idling the main looper delivers the broadcast to its receiver before the check runs.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void optionalUpdateCanBeCancelled() throws Exception {
		AlertDialog prompt = prompt("\"v\":2,\"url\":\"" + WebServices.URL + "zjtl-v2.apk\",\"t\":0,\"msg\":\"v2\"", "下载更新提示");
		assertEquals("取消更新", prompt.getButton(BUTTON_NEGATIVE).getText());
		// Cancelling must close the prompt and start no download service.
		assertFalse(Play.click(prompt, BUTTON_NEGATIVE));
		assertFalse(prompt.isShowing());
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void finishedDownloadOffersTheInstallButOnlyTheAppsOwnSignatureIsInstalled() throws Exception {
		DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
		// Sets up a download that finished before the app starts: a request is enqueued and marked
		// successful, its id is stored as downloadId, and the unsigned file is left where it would
		// have gone.
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(WebServices.URL + "zjtl-v2.apk"));
		long id = manager.enqueue(request);
		shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
		PreferencesUtils.putLongPreferences(app, "downloadId", id);
		downloadedApkNotSignedByTheApp();

		AlertDialog install = prompt("\"v\":2,\"url\":\"" + WebServices.URL + "zjtl-v2.apk\",\"t\":1,\"msg\":\"v2\"", "安装提示");
		// Pressing the install prompt's negative button must lead, for this foreign archive, to a
		// dialog titled 游戏安装失败 and to no started activity.
		assertTrue(Play.click(install, BUTTON_NEGATIVE));
		assertEquals("游戏安装失败", Play.title(Play.dialog()));
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void unreachableUpdateShowsTheAlert() throws Exception {
		// A URL that WebServices answers with 404 must end in this alert text, found in the
		// dialog's title or message.
		prompt("\"v\":2,\"url\":\"" + WebServices.URL + "missing\",\"t\":1,\"msg\":\"v2\"", "亲，更新下载地址错误，请联系客服MM");
	}

	@Test
	public void noNewerVersionForgetsTheStoredDownload() throws Exception {
		// With the list's gameinfo left as read, a stored id of 7 must be reset to -1 while the
		// host runs toward the login page.
		PreferencesUtils.putLongPreferences(app, "downloadId", 7);
		AndroidHost host = Play.toLoginPage();
		assertTrue(host.runUntil(() -> PreferencesUtils.getLongPreferences(app, "downloadId") == -1));
	}
}
