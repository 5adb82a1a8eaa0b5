package com.garvazo.guesstheplace;

import android.app.Activity;
import android.media.MediaPlayer;

/**
 * Plays a short sound from res/raw and releases its player when it ends.
 */
public class SoundClass {
	private Activity activity;

	public SoundClass(Activity activity) {
		this.activity = activity;
	}

	public void playSound(int soundId) {
		// MediaPlayer.create returns null when the sound can't be prepared.
		MediaPlayer player = MediaPlayer.create(activity, soundId);
		if (player == null) {
			return;
		}
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				mp.release();
			}
		});
		player.start();
	}
}
