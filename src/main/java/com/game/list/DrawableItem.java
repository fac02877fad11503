package com.game.list;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A row renderer held in ListPanelParams.items; CardBar calls it for every visible row.
 */
public interface DrawableItem {
	/**
	 * Draws row index: x is the row's left edge and centerY its vertical centre, width and height
	 * its size. data is the list's ListPanelParams.data, count the number of rows, and selected 1
	 * for the selected row (else 0).
	 */
	void draw(Graphics g, int x, int centerY, int width, int height, Vector data, int index,
			int count, int selected);

	/** The row size, given before the first draw and again when the list is laid out anew. */
	void onResize(int width, int height);
}
