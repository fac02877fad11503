package com.game.list;

/**
 * Only its static cache remains; GameCanvas drops it on every screen change.
 */
public class ListCell {
	public static Object cache;
}
