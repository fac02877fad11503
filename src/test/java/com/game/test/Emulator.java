package com.game.test;

import com.game.core.GameCanvas;

/**
 * Boots MicroEmulator headless once per test JVM, with RMS in memory, running the game's own
 * MIDlet, so that lcdui images, record stores and the game itself work in tests.
 */
public class Emulator {

	public static synchronized void start() throws InterruptedException {
		if (GameCanvas.instance != null) {
			return;
		}
		System.setProperty("java.awt.headless", "true");
		Thread boot = new Thread() {
			public void run() {
				org.microemu.app.Headless.main(new String[] { "--rms", "memory", "--resizableDevice", "480", "800", "--appclassloader", "system",
						"main.MainMIDlet" });
			}
		};
		boot.setDaemon(true);
		boot.start();
		for (int i = 0; i < 200 && GameCanvas.instance == null; i++) {
			Thread.sleep(50);
		}
		if (GameCanvas.instance == null) {
			throw new IllegalStateException("MicroEmulator did not start the MIDlet");
		}
	}
}
