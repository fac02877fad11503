package com.game.list;

import javax.microedition.lcdui.Graphics;

import com.game.widget.Sprite;

/**
 * Marks the selected row of a CardBar. Action 0 of a list sprite is the plain row; the marks
 * follow, so type 0 draws action 1.
 */
public class CellSelector {
	public int type;
	private final Sprite sprite;

	public CellSelector(Sprite sprite) {
		this.sprite = sprite;
	}

	/** (x, y) is the row's top-left corner. */
	public void draw(Graphics g, int x, int y) {
		sprite.drawFrame(g, x, y, type + 1, null);
	}
}
