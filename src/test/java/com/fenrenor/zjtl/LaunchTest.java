/*
 * Checks the start sequence from StartActivity. First comes the splash, with its logo, database,
 * OsInfo and launch report. Then the game activity loads no.htm followed by realLogin.htm.
 */
package com.fenrenor.zjtl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ImageView;

import com.fenrenor.macinfo.OsInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.AndroidHost;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Test
	public void splashFadesTheLogoInThenOpensTheGame() throws Exception {
		AndroidHost host = new AndroidHost().launch(StartActivity.class);
		Activity splash = host.top();
		ImageView logo = splash.findViewById(com.fenrenor.zjtl.hy.R.id.image1);
		// The database file must already exist while the splash is still on top.
		assertTrue(splash.getDatabasePath("zjtl.db").exists());

		assertTrue(host.runUntil(() -> host.top() instanceof GameMainActivity));
		// The alpha must be the full 255 once the game is up, so the fade ran to its end.
		assertEquals(255, logo.getImageAlpha());
		assertEquals("20", Play.logs("aaaa").get(0));
		assertTrue(splash.isFinishing());
		// OsInfo must have been filled during launch.
		assertEquals("35", OsInfo.SDK);
		// Step 1, launch, must reach the stats service.
		assertTrue(Play.reported(host, 1));
	}

	@Test
	public void gameShowsTheLoadingPageThenTheLoginPage() throws Exception {
		AndroidHost host = new AndroidHost().launch(StartActivity.class);
		assertTrue(host.runUntilLoaded("no.htm"));
		GameMainActivity game = (GameMainActivity) host.top();
		// The page must reach GameMainClass under exactly that name.
		assertNotNull(shadowOf(Play.webView(game)).getJavascriptInterface("GameMainClass"));
		// Login music and the native music switch start with the game page.
		assertTrue(Play.logs("BackgroundMusic").contains("play bmusic/login1.mp3"));
		assertTrue(Play.logs("libzjtl").contains("setMusic 1"));
		assertFalse(host.loads.contains("realLogin.htm"));

		long noPageFinish = System.currentTimeMillis();
		assertTrue(host.runUntilLoaded("realLogin.htm"));
		// realLogin.htm must come at least one second after no.htm has loaded, and be the second
		// load.
		assertTrue(System.currentTimeMillis() - noPageFinish >= 1000);
		assertEquals("realLogin.htm", host.loads.get(1));
	}
}
