package com.game.test;

import javax.microedition.midlet.MIDlet;

/**
 * Boots MicroEmulator headless once per test JVM, with RMS in memory, so that lcdui images and
 * record stores work in tests.
 */
public class Emulator {

	static volatile boolean started;

	public static class BootMIDlet extends MIDlet {
		protected void startApp() {
			started = true;
		}

		protected void pauseApp() {
		}

		protected void destroyApp(boolean unconditional) {
		}
	}

	public static synchronized void start() throws InterruptedException {
		if (started) {
			return;
		}
		System.setProperty("java.awt.headless", "true");
		Thread boot = new Thread() {
			public void run() {
				org.microemu.app.Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system",
						BootMIDlet.class.getName() });
			}
		};
		boot.setDaemon(true);
		boot.start();
		for (int i = 0; i < 200 && !started; i++) {
			Thread.sleep(50);
		}
		if (!started) {
			throw new IllegalStateException("MicroEmulator did not start the MIDlet");
		}
	}
}
