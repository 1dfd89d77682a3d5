/*
 * Tests of page changes, battles and music, driven through GameMainClass. They are checked on the
 * FrameLayout that holds the WebView and on the BackgroundMusic and libzjtl logs.
 */
package com.fenrenor.zjtl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.AndroidHost;

@RunWith(RobolectricTestRunner.class)
public class PagesBattleMusicTest {

	@Test
	public void cityPageIsCoveredUntilItFinishesAndLogoutClosesTheSocket() throws Exception {
		AndroidHost host = Play.inGame();
		// Children of the frame are taken by index, as these tests use them: 1 the battle engine
		// view, 2 the login overlay, 3 the loading overlay.
		FrameLayout frame = (FrameLayout) Play.webView(host.top()).getParent();
		int views = frame.getChildCount();
		View loginOverlay = frame.getChildAt(2);
		assertTrue(host.runUntil(() -> loginOverlay.getVisibility() == View.VISIBLE));
		Play.game(host).changePage("city.htm");
		assertTrue(host.runUntilLoaded("city.htm"));
		// Changing page adds one covering view, which must go once the page finishes, and the
		// login overlay must then be hidden.
		assertEquals(views + 1, frame.getChildCount());
		assertEquals("play bmusic/city1.mp3", Play.lastLog("BackgroundMusic"));
		assertTrue(host.runUntil(() -> frame.getChildCount() == views));
		assertTrue(host.runUntil(() -> loginOverlay.getVisibility() == View.GONE));

		// a page on the class path, as the assets are, with 城 across its first 4096 bytes
		String page = "<p>" + "a".repeat(4092) + "城市</p>";
		// Written under target/test-classes so that it loads the way a packaged asset does. "<p>"
		// plus 4092 letters fills 4095 bytes, so the three UTF-8 bytes of 城 straddle the 4096
		// boundary.
		Files.write(Files.createDirectories(Paths.get("target/test-classes/assets")).resolve("long.htm"), page.getBytes("UTF-8"));
		Play.game(host).changePage("long.htm");
		// Matching the loaded data to page shows that the reader joins its chunks without breaking
		// the character.
		assertTrue(host.runUntil(() -> page.equals(shadowOf(Play.webView(host.top())).getLastLoadDataWithBaseURL().data)));

		host.loads.clear();
		// The socket must close at once, before the login page has loaded.
		Play.game(host).returnToLogin();
		assertEquals("socketClose", Play.lastLog("libzjtl"));
		assertTrue(host.runUntilLoaded("realLogin.htm"));
	}

	@Test
	public void battleShowsTheEngineViewWithMusicByCommandAndSpeedByVipAndLevel() throws Exception {
		AndroidHost host = Play.inGame();
		View engine = ((FrameLayout) Play.webView(host.top()).getParent()).getChildAt(1);
		GameMainClass game = Play.game(host);
		// Command 1128 picks the boss track, and the city track must return once the engine view
		// hides.
		game.startBattle(1128, "{}", "battleResult");
		assertTrue(host.runUntil(() -> engine.getVisibility() == View.VISIBLE));
		assertEquals("startBattle 1128", Play.lastLog("libzjtl"));
		assertEquals("play bmusic/bossbattle.mp3", Play.lastLog("BackgroundMusic"));
		assertTrue(host.runUntil(() -> engine.getVisibility() == View.GONE));
		assertEquals("play bmusic/city1.mp3", Play.lastLog("BackgroundMusic"));

		// Command 150 must play either battle2 or battle3.
		game.startBattle(150, "{}", "battleResult");
		assertTrue(host.runUntil(() -> engine.getVisibility() == View.VISIBLE));
		assertTrue(Play.lastLog("BackgroundMusic").matches("play bmusic/battle[23].mp3"));

		// Each row is VIP, level, expected speed. VIP 1 at level 10 gives 1, and VIP 1 at level 25
		// gives 2. VIP 4 at level 30 gives 2, and VIP 7 at level 1 gives 3.
		int[][] vipLevelSpeed = { { 1, 10, 1 }, { 4, 30, 2 }, { 7, 1, 3 }, { 1, 25, 2 } };
		for (int[] c : vipLevelSpeed) {
			game.setBattleSpeed(c[0], c[1]);
			assertEquals("setBattleSpeed " + c[2], Play.lastLog("libzjtl"));
		}
	}

	@Test
	public void musicStateIsKeptAcrossStartsAndRulesMusicAndSounds() throws Exception {
		AndroidHost host = Play.toLoginPage();
		GameMainClass game = Play.game(host);
		game.playEffectSound("button");
		game.palyActorSound("jia");
		// Exactly one pooled effect sound plays, while the actor sound goes through
		// BackgroundMusic from res/music.
		assertTrue(host.runUntil(() -> Play.logs("playSoundPool").size() == 1));
		assertTrue(host.runUntil(() -> Play.logs("BackgroundMusic").contains("play res/music/jia.mp3")));

		// Music off must stop the track, tell the native side and also silence effect sounds.
		// Idling the main looper runs any pending play before the count is checked again.
		game.setMusicState(0);
		assertEquals(0, game.getMusicState());
		assertEquals("stop", Play.lastLog("BackgroundMusic"));
		assertEquals("setMusic 0", Play.lastLog("libzjtl"));
		game.playEffectSound("button");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, Play.logs("playSoundPool").size());

		// A second launch must read the saved off state, so only the first launch played login1.
		host = Play.toLoginPage();
		game = Play.game(host);
		assertEquals(0, game.getMusicState());
		assertEquals(1, Play.logs("BackgroundMusic").stream().filter(log -> log.equals("play bmusic/login1.mp3")).count());
		// Turning music on plays the city track and tells the native side.
		game.setMusicState(1);
		assertEquals(1, game.getMusicState());
		assertEquals("play bmusic/city1.mp3", Play.lastLog("BackgroundMusic"));
		assertEquals("setMusic 1", Play.lastLog("libzjtl"));
	}
}
