package com.game.core;

import com.game.engine.help.TriggerManager;
import com.game.test.Emulator;
import com.game.ui.MainScreen;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Drives the running game from tests: its own frame loop is stopped, and each frame is painted
 * here into an offscreen image, so touches and frames happen in a fixed order.
 */
public class Game {

	static Graphics graphics;

	public static GameCanvas start() throws Exception {
		Emulator.start();
		GameCanvas canvas = GameCanvas.instance;
		if (graphics == null) {
			while (!canvas.running) {
				Thread.sleep(20); // the constructor sets running after initialize
			}
			canvas.running = false;
			Thread.sleep(300);
			graphics = Image.createImage(480, 800).getGraphics();
		}
		return canvas;
	}

	public static void frames(int n) {
		for (int i = 0; i < n; i++) {
			GameCanvas.instance.paint(graphics);
		}
	}

	/** Runs frames until the game shows screen id, at most max frames. */
	public static boolean untilScreen(int id, int max) {
		for (int i = 0; i < max && GameCanvas.instance.screenId != id; i++) {
			frames(1);
		}
		return GameCanvas.instance.screenId == id;
	}

	/** Loads, marks the first-play tutorial (tag 0) done and shows the city past its title. */
	public static void city() {
		untilScreen(1, 400);
		GameState.setTag(0, 1);
		TriggerManager.currentTrigger = null;
		MainScreen.needsLogin = false;
		show(1);
	}

	/** Switches to screen id as the game does and runs a few frames. */
	public static Page show(int id) {
		GameCanvas.instance.switchScreen(id, 0);
		frames(3);
		return GameCanvas.instance.currentScreen;
	}

	/** The child page shown over page (null if none). */
	public static Page child(Page page) {
		return page.childPage;
	}

	/** Presses at (x1,y1), moves past the tap tolerance there, then drags to (x2,y2) and releases. */
	public static void drag(int x1, int y1, int x2, int y2) {
		GameCanvas.instance.pointerPressed(x1, y1);
		frames(1);
		GameCanvas.instance.pointerDragged(x1, y1 + 12);
		frames(1);
		GameCanvas.instance.pointerDragged(x2, y2);
		frames(1);
		GameCanvas.instance.pointerReleased(x2, y2);
		frames(1);
	}

	public static void tap(int x, int y) {
		GameCanvas.instance.pointerPressed(x, y);
		frames(1);
		GameCanvas.instance.pointerReleased(x, y);
		frames(1);
	}
}
