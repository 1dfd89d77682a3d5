/*
 * Splash screen that fades in a logo and then opens GameMainActivity. onCreate sets up the SQLite
 * helper, stores the static instance, and builds a handler on the main looper. It then starts a
 * thread that posts updateAlpha every 100 ms until isDown is cleared, and then posts startGame.
 * The handler runs updateAlpha and loadGame on the main thread, so all view changes happen there.
 * onCreate also reports user step 1 and reads the telephony and OS info that
 * GameMainClass.getPhoneInfo returns later.
 */
package com.fenrenor.zjtl;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;

import com.fenrenor.collect.CollectUserStep;
import com.fenrenor.data.ZjtlSQLiteHelper;
import com.fenrenor.macinfo.OsInfo;
import com.fenrenor.macinfo.TelephonyInfo;
import com.fenrenor.zjtl.hy.R;

public class StartActivity extends Activity {

	/**
	 * Set in onCreate; the fade thread uses it to reach messageHandler.
	 */
	private static StartActivity Instance = null;

	public static StartActivity getInstance() {

		return Instance;
	}

	public Handler messageHandler;

	public static final int startGame = 0;
	public static final int updateAlpha = 1;
	int alpha = 0;
	/**
	 * Cleared only by updateAlpha on the main thread once the logo is fully opaque, which ends the
	 * fade thread's loop.
	 */
	boolean isDown = true;

	public static ImageView logoImg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.logo);
		ZjtlSQLiteHelper.getInstance().init(this);

		Instance = StartActivity.this;

		Looper looper = Looper.myLooper();
		messageHandler = new MessageHandler(looper);

		logoImg = (ImageView) findViewById(R.id.image1);

		logoImg.setAlpha(0);
		logoImg.invalidate();

		new Thread(new LogoFadeRunnable()).start();
		
		CollectUserStep.httpCollect(StartActivity.this, 1);
		
		TelephonyInfo.initTelephonyInfo(this);
		OsInfo.initOsInfo(this);
	}

	// Fades the logo in step by step, then starts the game
	class LogoFadeRunnable implements Runnable {
		@Override
		public void run() {
			// The loop polls isDown, so startGame is posted only after updateAlpha has cleared it.
			while (isDown) {
				try {
					Thread.sleep(100);
					Message msg = new Message();
					msg.what = updateAlpha;
					StartActivity.getInstance().messageHandler.sendMessage(msg);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			Message msg = new Message();
			msg.what = startGame;
			StartActivity.getInstance().messageHandler.sendMessage(msg);
		}

	}

	class MessageHandler extends Handler {
		public MessageHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case startGame:

				loadGame();
				break;

			case updateAlpha:
				updateAlpha();
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}

	}

	public void loadGame() {
		Intent intent = new Intent(this, GameMainActivity.class);
		// finish removes the splash from the back stack, so the back button does not return to it.
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
		finish();
	}

	/**
	 * Alpha rises by 20 per tick: 0, 20, ..., 240, 260. The 260 step fails the range check and is
	 * not applied. On the next tick alpha is clamped to 255 and isDown is cleared, so the fade
	 * takes about 14 ticks, or 1.4 s.
	 */
	public void updateAlpha() {

		if (isDown) {
			if (alpha < 255) {
				alpha += 20;

			} else {
				alpha = 255;
				isDown = false;
			}
		}

		if (alpha >= 0 && alpha <= 255) {

			Log.v("aaaa", "" + alpha);

			logoImg.setAlpha(alpha);
			logoImg.invalidate();
		}

	}
}
