package com.game.core;

import java.io.InputStream;

/**
 * A sound named by a key. /Music/wav/<key>.wav is an effect played once; otherwise
 * /Music/mid/<key>.mid is music, looped until other music replaces it. Both go through
 * SoundManager, so its music toggle applies.
 */
public class SoundPlayer {

	private String path;
	private boolean effect;

	private SoundPlayer(String path, boolean effect) {
		this.path = path;
		this.effect = effect;
	}

	/**
	 * Returns null when neither file exists.
	 */
	public static SoundPlayer get(String key) {
		String wav = "/Music/wav/" + key + ".wav";
		if (exists(wav)) {
			return new SoundPlayer(wav, true);
		}
		String mid = "/Music/mid/" + key + ".mid";
		if (exists(mid)) {
			return new SoundPlayer(mid, false);
		}
		return null;
	}

	private static boolean exists(String path) {
		InputStream is = SoundPlayer.class.getResourceAsStream(path);
		if (is == null) {
			return false;
		}
		try {
			is.close();
		} catch (Exception e) {
		}
		return true;
	}

	public void play() {
		if (effect) {
			SoundManager.getInstance().playEffect(path);
		} else {
			SoundManager.getInstance().playMusic(path);
		}
	}
}
