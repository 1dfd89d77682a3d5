/*
 * Loads a fixed set of short effect sounds from the assets into a SoundPool, keyed by name, and
 * plays them by name while GlobalInfo.music is non-zero. Construct it once, call playSoundPool as
 * needed, and call onDestroy to release the pool.
 */
package com.fenrenor.tools;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.Log;

import com.fenrenor.data.GlobalInfo;

import java.io.IOException;
import java.util.HashMap;

public class DMSoundPool {

	String[] idMusic = { "adv", "bs", "button", "close", "gem", "heroLvup",
			"icon", "lvup", "menu", "sell", "jia", "sun", "zhao" };

	String oggExtension = ".ogg";

	String mp3Extension = ".mp3";

	private SoundPool soundPool;
	private HashMap<String, Integer> soundPoolMap;

	@SuppressLint("UseSparseArrays")
	public DMSoundPool(Context mainActivity) {
		// Up to 10 sounds can play at once, on the music stream.
		soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 100);

		soundPoolMap = new HashMap<String, Integer>();

		// A single IOException stops the loop, so that name and every later name are never put in
		// the map.
		try {
			AssetFileDescriptor assetFileDescriptor;
			for (int i = 0; i < idMusic.length; i++) {
				// Indexes 0 to 9 (adv to sell) load .ogg files, and indexes 10 to 12 (jia, sun,
				// zhao) load .mp3 files.
				if (i < 10) {
					assetFileDescriptor = mainActivity.getAssets().openFd(
							"res/music/" + idMusic[i] + oggExtension);
				} else {
					assetFileDescriptor = mainActivity.getAssets().openFd(
							"res/music/" + idMusic[i] + mp3Extension);
				}
				soundPoolMap.put(idMusic[i],
						soundPool.load(assetFileDescriptor, 1));
				assetFileDescriptor.close();
			}

		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	public void playSoundPool(String name) {

		/* 根据name从soundPoolMap中取出相应的ID */
		if (GlobalInfo.music != 0) {

			Log.v("playSoundPool", "soundPool:" + soundPool
					+ "       soundPoolMap.get(name):"
					+ String.valueOf(soundPoolMap.get(name)));
			// name must be a key that loaded, because otherwise get returns null and intValue
			// throws.
			soundPool.play(soundPoolMap.get(name).intValue(), 1, 1, 0, 0, 1);
		}
	}

	public void onPause() {
	}

	public void onDestroy() {
		soundPool.release();
	}

}
