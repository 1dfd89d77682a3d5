/*
 * Tests of GameMainClass.sendRequestJson as the page sees it: each command's answer must come back
 * as a call of the named page function. Further tests cover chat mode, a login from elsewhere and
 * a lost connection. Each test starts in game through Play.inGame.
 */
package com.fenrenor.zjtl;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import com.fenrenor.data.GlobalInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.AndroidHost;
import stubs.GameServer;

@RunWith(RobolectricTestRunner.class)
public class GameConnectionTest {

	@After
	public void leaveChat() {
		GameMainActivity.onChating = 0;
	}

	@Test
	public void commandsComeBackToTheNamedPageMethod() throws Exception {
		AndroidHost host = Play.inGame();
		GameMainClass game = Play.game(host);
		game.sendRequestJson(1002, "{\"city\":1}", "showCity");
		assertTrue(host.runUntilLoaded("javascript:showCity("));
		assertEquals("{\"city\":1}", Play.argument(host, "showCity"));
		// The Java text is {"name":"O'Neil \"Ace\""}. Both kinds of quote must survive into the
		// page's string literal and parse back unchanged through Play.argument.
		String quoted = "{\"name\":\"O'Neil \\\"Ace\\\"\"}";
		game.sendRequestJson(1002, quoted, "showName");
		assertTrue(host.runUntilLoaded("javascript:showName("));
		assertEquals(quoted, Play.argument(host, "showName"));

		// With the guide state set to this command, the answer must be followed by the guide load,
		// and the state must then return to 0.
		game.nowNewGayState(1003);
		game.sendRequestJson(1003, "{}", "showGuide");
		assertTrue(host.runUntilLoaded("javascript:NewGuideClass.LoadNewGuide()"));
		// Adding one to indexOf checks that the guide load is the very next load after showGuide,
		// not merely a later one.
		assertEquals(host.loads.indexOf("javascript:showGuide(\"{}\")") + 1, host.loads.indexOf("javascript:NewGuideClass.LoadNewGuide()"));
		assertEquals(0, GameMainClass.newGayState);
	}

	@Test
	public void chatDropsOnlyCommand1085() throws Exception {
		AndroidHost host = Play.inGame();
		GameMainClass game = Play.game(host);
		game.onChating(1);
		// In chat mode only 1085 is dropped; 1086 must still arrive.
		game.sendRequestJson(1085, "{}", "chatDropped");
		game.sendRequestJson(1086, "{}", "chatKept");
		assertTrue(host.runUntilLoaded("javascript:chatKept("));
		game.onChating(0);
		// With chat off, 1085 gets through again. Because afterChat arrives after the earlier
		// request, chatDropped had its chance to appear first.
		game.sendRequestJson(1085, "{}", "afterChat");
		assertTrue(host.runUntilLoaded("javascript:afterChat("));
		assertTrue(host.loads.stream().noneMatch(load -> load.startsWith("javascript:chatDropped(")));
	}

	@Test
	public void loginElsewhereShowsItsInfo() throws Exception {
		AndroidHost host = Play.inGame();
		// Command 1049 shows its info field in an alert instead of calling synLogin.
		Play.game(host).sendRequestJson(1049, "{\"info\":\"账号在别处登录\"}", "synLogin");
		assertTrue(host.runUntil(() -> "账号在别处登录".equals(Play.message(Play.dialog()))));
		assertTrue(host.loads.stream().noneMatch(load -> load.startsWith("javascript:synLogin(")));
		// The negative button must close the game, leaving no activity on top.
		Play.click(Play.dialog(), BUTTON_NEGATIVE);
		assertTrue(host.runUntil(() -> host.top() == null));
	}

	@Test
	public void lostConnectionOffersToReconnect() throws Exception {
		AndroidHost host = Play.inGame();
		// Stopping the server must raise the network-error alert. start sits in finally so that
		// later tests have a server even if the wait fails.
		GameServer.stop();
		try {
			assertTrue(host.runUntil(() -> "网络异常".equals(Play.title(Play.dialog()))));
		} finally {
			GameServer.start();
		}
		AlertDialog lost = Play.dialog();
		// Cleared so the wait below can only pass once the reconnect sets it again.
		GlobalInfo.socketConnected = false;
		Play.click(lost, BUTTON_POSITIVE);
		assertTrue(host.runUntil(() -> GlobalInfo.socketConnected));
		Play.game(host).sendRequestJson(1002, "{}", "afterReconnect");
		// A request sent after reconnecting must be answered.
		assertTrue(host.runUntilLoaded("javascript:afterReconnect("));
	}
}
