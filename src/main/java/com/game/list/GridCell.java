package com.game.list;

/**
 * Only its static cache remains; GameCanvas drops it on every screen change.
 */
public class GridCell {
	public static Object cache;
}
