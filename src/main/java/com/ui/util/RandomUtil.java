/*
 * Static helpers that format, search and parse integers and draw bounded random integers from one
 * shared Random.
 */
package com.ui.util;

import java.util.Random;

public class RandomUtil {
	public static String toHexUpper(int i) {
		return Integer.toHexString(i).toUpperCase();
	}

	/**
	 * Returns the first matching index, or -1 when there is no match.
	 */
	public static int indexOf(int value, int[] values) {
		for (int j = 0; j < values.length; j++) {
			if (value == values[j]) {
				return j;
			}
		}
		return -1;
	}

	public static int[] parseIntArray(String[] s) {
		int[] a = new int[s.length];
		for (int i = 0; i < s.length; i++) {
			a[i] = Integer.parseInt(s[i].trim());
		}
		return a;
	}

	public static int parseLeadingInt(String text) {
		if (text.indexOf(".") != -1) {
			// Keeps only the part before the first dot, so "12.7" gives 12 and "-3.9" gives -3.
			return Integer.parseInt(text.substring(0, text.indexOf(".")));
		}
		return Integer.parseInt(text);
	}

	public static Random random = new Random();

	public static int randomInRange(int lowBound, int highBound) {
		// For -5 to 5 the modulus is 11, so the remainder lies in -10 to 10; abs maps it to 0 to
		// 10, and adding -5 gives -5 to 5 inclusive.
		return Math.abs(random.nextInt() % (highBound - lowBound + 1)) + lowBound;
	}
}
