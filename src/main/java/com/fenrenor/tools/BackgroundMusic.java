/*
 * Owns at most one MediaPlayer. playBackgroundMusic releases any old player through end before
 * opening an asset. Pause and resume toggle the player through mIsPaused, stop halts it, and end
 * releases it. init must supply the Context before the first play, because assets are opened from
 * it.
 */
package com.fenrenor.tools;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.util.Log;

import com.fenrenor.data.GlobalInfo;

/**
 * Plays one music file from the assets at a time, only while GlobalInfo.music is on.
 */
public class BackgroundMusic {
	private Context mContext;
	private MediaPlayer mBackgroundMediaPlayer;
	/**
	 * True only between a pause and the next resume, stop or end, so resume does nothing unless a
	 * pause happened.
	 */
	private boolean mIsPaused = false;

	public void init(Context context) {
		mContext = context;
	}

	public void playBackgroundMusic(String path, boolean isLoop) {
		// With music off, the current player is left untouched and nothing new starts.
		if (GlobalInfo.music == 0)
			return;
		// Releasing first keeps only one player alive at a time.
		end();
		try {
			AssetFileDescriptor afd = mContext.getAssets().openFd(path);
			mBackgroundMediaPlayer = new MediaPlayer();
			mBackgroundMediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			afd.close();
			mBackgroundMediaPlayer.setLooping(isLoop);
			// prepare blocks the calling thread until the player is ready to start.
			mBackgroundMediaPlayer.prepare();
			mBackgroundMediaPlayer.start();
			Log.v("BackgroundMusic", "play " + path);
		} catch (Exception e) {
			// A missing asset or a failed prepare is only logged.
			Log.e("BackgroundMusic", "play " + path + ": " + e);
		}
	}

	public void pauseBackgroundMusic() {
		if (mBackgroundMediaPlayer != null && mBackgroundMediaPlayer.isPlaying()) {
			mBackgroundMediaPlayer.pause();
			mIsPaused = true;
			Log.v("BackgroundMusic", "pause");
		}
	}

	public void resumeBackgroundMusic() {
		if (mBackgroundMediaPlayer != null && mIsPaused) {
			mBackgroundMediaPlayer.start();
			mIsPaused = false;
			Log.v("BackgroundMusic", "resume");
		}
	}

	public void stopBackgroundMusic() {
		if (mBackgroundMediaPlayer != null) {
			// mIsPaused is cleared here, so a later resume will not restart a stopped player.
			mBackgroundMediaPlayer.stop();
			mIsPaused = false;
			Log.v("BackgroundMusic", "stop");
		}
	}

	public void end() {
		if (mBackgroundMediaPlayer != null) {
			mBackgroundMediaPlayer.release();
			mBackgroundMediaPlayer = null;
		}
		mIsPaused = false;
	}
}
