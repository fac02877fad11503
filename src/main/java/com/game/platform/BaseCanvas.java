package com.game.platform;

import javax.microedition.lcdui.game.GameCanvas;

/**
 * The game's canvas base over MIDP's GameCanvas: a synchronous repaint for the frame loop, and
 * show/hide hooks for pausing.
 */
public abstract class BaseCanvas extends GameCanvas {

	protected BaseCanvas(boolean suppressKeyEvents) {
		super(suppressKeyEvents);
	}

	/** Paints the frame now; game logic runs inside paint. */
	public void repaintNow() {
		repaint();
		serviceRepaints();
	}

	protected void showNotify() {
		onShow();
	}

	protected void hideNotify() {
		onHide();
	}

	public abstract void onShow();

	public abstract void onHide();

	public abstract void onLoadStep(int index);
}
