package com.game.core;

import javax.microedition.lcdui.Font;

/**
 * Shared resources.
 */
public class GameResources {

	public static GameResources instance = new GameResources();

	private static final int[] SIZES = { Font.SIZE_SMALL, Font.SIZE_MEDIUM, Font.SIZE_LARGE };

	/**
	 * MIDP knows only the sizes SMALL, MEDIUM and LARGE, so the one whose height is nearest to
	 * pixelSize is taken.
	 */
	public Font createFont(int face, int style, int pixelSize) {
		Font best = null;
		for (int i = 0; i < SIZES.length; i++) {
			Font f = Font.getFont(face, style, SIZES[i]);
			if (best == null || Math.abs(f.getHeight() - pixelSize) < Math.abs(best.getHeight() - pixelSize)) {
				best = f;
			}
		}
		return best;
	}
}
