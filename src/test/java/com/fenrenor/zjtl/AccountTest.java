/*
 * Robolectric tests that drive the account flow through Play: choosing a server, then registering
 * and logging in through the account page's JavascriptInterface. They check what that leaves in
 * GlobalInfo, in the reported stats steps and in the page loads.
 */
package com.fenrenor.zjtl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.fenrenor.data.GlobalInfo;
import com.melbera.sdk.JavascriptInterface;
import com.melbera.sdk.JoyCenterActivity;

import java.io.File;
import java.util.Arrays;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.AndroidHost;
import stubs.WebServices;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	@Test
	public void choosingAServerOpensTheAccountDialogOnlyForAServerThatIsUp() throws Exception {
		AndroidHost host = Play.toLoginPage();
		// Reset so the test can show that pressing an unlisted server leaves the id at 0.
		GlobalInfo.selectServerId = 0;
		// Server 99 is not in the list, so nothing may open: the game stays on top and no dialog
		// appears.
		Play.game(host).pressLogin(99);
		host.step();
		assertTrue(host.top() instanceof GameMainActivity);
		assertEquals(0, GlobalInfo.selectServerId);
		assertNull(Play.dialog());

		// Server 2 must raise the maintenance alert while the game page stays on top.
		Play.game(host).pressLogin(2);
		assertTrue(host.runUntil(() -> "服务器维护中,请稍后重试".equals(Play.message(Play.dialog()))));
		assertTrue(host.top() instanceof GameMainActivity);

		// Cleared so the step-4 report checked below can only come from this press.
		WebServices.steps.clear();
		Play.game(host).pressLogin(3);
		assertTrue(host.runUntilLoaded("joy88/main.html"));
		assertTrue(host.top() instanceof JoyCenterActivity);
		assertEquals(3, GlobalInfo.selectServerId);
		// Step 4 is the login step in CollectUserStep's numbering.
		assertTrue(Play.reported(host, 4));
	}

	@Test
	public void registerTellsEachAnswerOfTheSignInService() throws Exception {
		AndroidHost host = Play.toLoginPage();
		Play.game(host).pressLogin(3);
		assertTrue(host.runUntilLoaded("joy88/main.html"));
		JavascriptInterface joy88 = Play.joy88(host);
		// The clock suffix keeps the name new across runs, since a later register call rejects a
		// taken name.
		String name = "newplayer" + System.currentTimeMillis() % 100000;
		// Each invalid case is confirmed by its toast before the next call: first a two-letter
		// name, then a three-character password.
		joy88.register("ab", "secret1");
		assertTrue(host.runUntil(() -> "用户名不合法！".equals(Play.toast())));
		joy88.register(name, "123");
		assertTrue(host.runUntil(() -> "密码不合法！".equals(Play.toast())));
		joy88.register(name, "secret1");
		assertTrue(host.runUntilLoaded("javascript:regSuccess()"));
		assertTrue(host.runUntil(() -> "注册成功，现在可以登陆了！".equals(Play.toast())));
		// Registering the same name again must be refused, which shows the first registration was
		// stored.
		joy88.register(name, "secret2");
		assertTrue(host.runUntil(() -> "用户名已经存在！".equals(Play.toast())));
	}

	@Test
	public void loginSavesTheAccountAndConnectsToTheChosenServer() throws Exception {
		AndroidHost host = Play.toLoginPage();
		// Double quotes and an apostrophe check that the password survives the trip into the
		// saved-account JSON and back.
		String password = "it's \"me\"";
		String name = Play.registered(host, password);
		// A wrong password must leave the account page on top.
		Play.joy88(host).login(name, "wrong12");
		assertTrue(host.runUntil(() -> "用户名或密码有误！".equals(Play.toast())));
		assertTrue(host.top() instanceof JoyCenterActivity);

		Play.joy88(host).login(name, password);
		assertTrue(host.runUntilLoaded("javascript:fetch("));
		assertTrue(host.top() instanceof GameMainActivity);
		// The fetch call must carry GlobalInfo.userId as set by this login.
		assertTrue(host.loads.contains("javascript:fetch('" + GlobalInfo.userId + "',204)"));
		// Step 5, in game, must reach the stats service.
		assertTrue(Play.reported(host, 5));
		assertFalse(new File(Environment.getExternalStorageDirectory(), "joy88").exists()); // not on shared storage
		// No thread may still be running code of a class named LoginRunnable or RegisterRunnable,
		// so the sign-in work must have ended.
		assertTrue(host.runUntil(() -> Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
				.noneMatch(frame -> frame.getClassName().matches("com\\.melbera\\.sdk\\.(Login|Register)Runnable.*"))));

		// Cleared so the initLoginList call found below comes from reopening the dialog.
		host.loads.clear();
		Play.game(host).pressLogin(3);
		assertTrue(host.runUntilLoaded("javascript:initLoginList("));
		// The saved list arrives as a JSON array literal, and this account must sit at index 0
		// with its password unchanged.
		JSONArray saved = new JSONArray(Play.argument(host, "initLoginList"));
		assertEquals(name, saved.getJSONObject(0).getString("id"));
		assertEquals(password, saved.getJSONObject(0).getString("password"));
	}

	@Test
	public void loginOnAServerThatLeftTheListShowsTheServerError() throws Exception {
		AndroidHost host = Play.toLoginPage();
		String name = Play.registered(host);
		// The server is switched to 99 after the dialog has opened on server 3, so login meets a
		// server that is not in the list.
		GlobalInfo.selectServerId = 99;
		Play.joy88(host).login(name, "secret1");
		assertTrue(host.runUntil(() -> "服务器错误,请从新选择".equals(Play.message(Play.dialog()))));
		// No fetch call may reach the page once the server error is shown.
		assertTrue(host.loads.stream().noneMatch(load -> load.startsWith("javascript:fetch(")));
	}
}
