/*
 * Checks how the launcher's server-list fetch reaches the login page, played through AndroidHost
 * against the local WebServices. The page must receive servers with sids in the order 3, 2, 1 and
 * an empty lastserver at first, then the server used by a login on the next start. A notice whose
 * isshow is set to 0 must never be sent to the page. A failed connection and an error answer must
 * both end in the same alert. WebServices.serverList and steps are static and shared by every
 * test, so a test that edits the list puts it back in finally.
 */
package com.fenrenor.zjtl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import com.fenrenor.data.GlobalInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.AndroidHost;
import stubs.WebServices;

@RunWith(RobolectricTestRunner.class)
public class ServerListTest {

	/**
	 * Parses the text that Play.argument gives for this page call as one JSON object; JSONObject
	 * throws if that text is not an object.
	 */
	private static JSONObject argument(AndroidHost host, String call) throws Exception {
		return new JSONObject(Play.argument(host, call));
	}

	@Test
	public void loginPageGetsTheSortedListWithTheLastServerAndTheNotice() throws Exception {
		AndroidHost host = Play.toLoginPage();
		JSONObject list = argument(host, "getServerList");
		assertEquals(3, list.getJSONArray("serverlist").getJSONObject(0).getInt("sid"));
		assertEquals(2, list.getJSONArray("serverlist").getJSONObject(1).getInt("sid"));
		assertEquals(1, list.getJSONArray("serverlist").getJSONObject(2).getInt("sid"));
		// On this first start lastserver must be an object with no keys.
		assertEquals(0, list.getJSONObject("lastserver").length());
		assertTrue(host.runUntilLoaded("javascript:loginShowNotice("));
		assertEquals("欢迎来到游戏", argument(host, "loginShowNotice").getJSONArray("data").get(0));
		assertTrue(Play.reported(host, 2));

		// After a login through pressLogin(1), a new trip to the login page must report 一区 as
		// lastserver, so the chosen server is kept between starts.
		Play.game(host).pressLogin(1);
		host = Play.toLoginPage();
		assertEquals("一区", argument(host, "getServerList").getJSONObject("lastserver").getString("sname"));
	}

	@Test
	public void noticeIsLeftOutUnlessIsshowIs1() throws Exception {
		AndroidHost.startServices();
		String list = WebServices.serverList;
		WebServices.serverList = list.replace("\"isshow\":1", "\"isshow\":0");
		try {
			// steps keeps the reports of earlier tests too, so the count taken here is the
			// baseline and the wait below looks for exactly two more from this start.
			long reports = WebServices.steps.stream().filter(s -> s.endsWith("step=2")).count();
			AndroidHost host = Play.toLoginPage();
			assertTrue(host.runUntil(() -> WebServices.steps.stream().filter(s -> s.endsWith("step=2")).count() == reports + 2));
			// Drains the main looper and takes one more step, so a notice call queued after the
			// reports would already be in loads when the check runs.
			shadowOf(Looper.getMainLooper()).idle();
			host.step();
			assertTrue(host.loads.stream().noneMatch(load -> load.startsWith("javascript:loginShowNotice(")));
		} finally {
			WebServices.serverList = list;
		}
	}

	@Test
	public void failedFetchOrErrorAnswerShowsTheAlert() throws Exception {
		// One port where nothing listens and one path that WebServices answers with 404 must both
		// give the same alert.
		for (String url : new String[] { "http://127.0.0.1:1/GetServers.ashx", WebServices.URL + "NoServers.ashx" }) {
			// The dialog from the previous round is kept so that the wait needs a new dialog, not
			// one left over.
			AlertDialog before = Play.dialog();
			AndroidHost host = new AndroidHost().launch(StartActivity.class);
			// Set after launch because launch itself points this field at the local
			// GetServers.ashx.
			GlobalInfo.getServerListUrl = url;
			assertTrue(url, host.runUntil(() -> Play.dialog() != before
					&& "获取服务器列表失败,请重新登录".equals(Play.message(Play.dialog()))));
		}
	}
}
