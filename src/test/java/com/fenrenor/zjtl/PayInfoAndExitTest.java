/*
 * Tests of paying through the account SDK's pay page and of the analytics calls. They also cover
 * the phone and version info the page reads, the loading overlay and the back-key exit dialog.
 */
package com.fenrenor.zjtl;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.fenrenor.data.GlobalInfo;
import com.melbera.sdk.JoyCenterActivity;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.AndroidHost;

@RunWith(RobolectricTestRunner.class)
public class PayInfoAndExitTest {

	/**
	 * Clears loads so checks see only this pay page, and returns its WebView for simulating
	 * gateway redirects.
	 */
	private static WebView payPage(AndroidHost host, String payNo) {
		host.loads.clear();
		Play.game(host).payOrder(10, payNo, "Gold", "100 gold", "");
		assertTrue(host.runUntilLoaded("joy88/pay.html"));
		return ((JoyCenterActivity) host.top()).centerLayout.centerView;
	}

	@Test
	public void payOpensThePayPageWithTheAmountFixedAndTheGatewayAnswersTheListener() throws Exception {
		AndroidHost host = Play.inGame();
		WebView page = payPage(host, "P100");
		// The amount 10 is fixed on the page through two script variables.
		assertTrue(host.loads.contains("javascript:var isSetMoney = 1"));
		assertTrue(host.loads.contains("javascript:var setMoneyNum = 10"));
		// Opening the pay page must pause the music; returning to the game must resume it.
		assertEquals("pause", Play.lastLog("BackgroundMusic"));

		Play.joy88(host).pay("10", "alipay");
		// The expected sign is the MD5 of pay number, amount, user id, app id and app key joined
		// in that order. %032x restores leading zeros that BigInteger would drop.
		String sign = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5")
				.digest(("P100" + "10" + GlobalInfo.userId + "YOUR_JOY88_APP_ID" + "YOUR_JOY88_APP_KEY").getBytes("UTF-8"))));
		assertTrue(host.runUntilLoaded("http://api.gamecenter.example/index.php/Pay/go_pay/order/P100/pay_num/10/uid/"
				+ GlobalInfo.userId + "/appid/YOUR_JOY88_APP_ID/sign/" + sign + "/way/alipay"));

		// The client must take over a msg_ok_6001 redirect, log success with status ok and bring
		// the game back on top.
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://msg_ok_6001/"));
		assertTrue(Play.logs("joy88PayFor").contains("pay success: ok"));
		assertTrue(host.runUntil(() -> host.top() instanceof GameMainActivity));
		assertTrue(Play.logs("BackgroundMusic").contains("resume"));

		page = payPage(host, "P101");
		// From msg_closed_6003 the listener gets status closed and msgid 6003, logged as pay
		// failed: 6003 closed.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://msg_closed_6003/");
		assertTrue(Play.logs("joy88PayFor").contains("pay failed: 6003 closed"));
	}

	@Test
	public void analyticsReachTalkingData() throws Exception {
		AndroidHost host = Play.inGame();
		GameMainClass game = Play.game(host);
		// Each call must leave its own line in the analytics log, and setUid must also reach the
		// native log.
		game.setUid(10001);
		game.UpdateLevel("10001", 5);
		game.OnChargeRequest("P1", "gold", 6.0, "CNY", 60.0, "alipay");
		game.onChargeSuccess("P1");
		game.onReward(10.0, "login");
		game.onUse("potion", 2);
		game.onPurchase("sword", 1, 100.0);
		game.MissiononBegin("m1");
		game.MissiononCompleted("m1");
		game.MissiononFailed("m2", "timeout");
		assertEquals("setUid 10001", Play.lastLog("libzjtl"));
		assertTrue(Play.logs("TalkingData").containsAll(Arrays.asList("account 10001 server 三区",
				"account 10001 level 5", "charge request P1 gold 6.0 CNY 60.0 alipay", "charge success P1",
				"reward 10.0: login", "use potion x2", "purchase sword x1 for 100.0", "mission begin m1",
				"mission completed m1", "mission failed m2: timeout")));
	}

	@Test
	public void pageGetsPhoneAndVersionInfoAndSetsTheLoadingOverlay() throws Exception {
		AndroidHost host = Play.toLoginPage();
		GameMainClass game = Play.game(host);
		// Splits on | with limit -1 so that empty trailing fields are kept; there must be eight
		// fields.
		String[] phone = game.getPhoneInfo().split("\\|", -1);
		assertEquals(8, phone.length);
		// Field 0 reads null here, field 3 the SDK level, and fields 4 and 6 Build's release and
		// model.
		assertArrayEquals(new String[] { "null", "35", Build.VERSION.RELEASE, Build.MODEL },
				new String[] { phone[0], phone[3], phone[4], phone[6] });
		assertEquals("v1.0(204)", game.getVersionName());

		// Child 3 of the frame is the overlay that setLoading shows and hides.
		View overlay = ((FrameLayout) Play.webView(host.top()).getParent()).getChildAt(3);
		game.setLoading(1);
		assertTrue(host.runUntil(() -> overlay.getVisibility() == View.VISIBLE));
		game.setLoading(0);
		assertTrue(host.runUntil(() -> overlay.getVisibility() == View.GONE));

		// Any step number, even one outside the launch-to-game steps, is passed through to the
		// stats service.
		game.CollectUserStep(7);
		assertTrue(Play.reported(host, 7));
	}

	@Test
	public void backAsksBeforeLeavingTheGame() throws Exception {
		AndroidHost host = Play.toLoginPage();
		// Back must ask before leaving. The negative button closes the dialog without exiting,
		// while the positive one exits.
		host.top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog exit = Play.dialog();
		assertEquals("是否退出游戏？", Play.message(exit));
		assertFalse(Play.click(exit, BUTTON_NEGATIVE));
		assertFalse(exit.isShowing());

		host.top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(Play.click(Play.dialog(), BUTTON_POSITIVE));
	}
}
