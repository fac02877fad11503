package com.game.core;

/**
 * Debug log. Prints only while debugEnabled is set; the same flag enables the debug shortcuts.
 */
public class Logger {

	public static boolean debugEnabled = false;

	public static void log(String s) {
		if (debugEnabled) {
			System.out.println(s);
		}
	}

	public static void log(int i) {
		log(String.valueOf(i));
	}
}
