package com.game.list;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import com.game.widget.Rect;
import com.game.widget.Sprite;
import com.ui.util.TextRenderer;

/**
 * A table row: data[0] is a String[rows][columns] (rich text), data[1] an int[] of column
 * centres measured from the row's left edge.
 */
public class ShopCellItem implements DrawableItem {
	static final String SKIN = "/Images/PageUI/Skin/";

	public void draw(Graphics g, int x, int centerY, int width, int height, Vector data, int index,
			int count, int selected) {
		String[] row = ((String[][]) data.elementAt(0))[index];
		int[] columns = (int[]) data.elementAt(1);
		for (int i = 0; i < row.length; i++) {
			drawColumn(g, row[i], i, x + columns[i], centerY);
		}
	}

	void drawColumn(Graphics g, String text, int column, int x, int centerY) {
		TextRenderer.drawText(g, text, x, centerY, 0xFFFF, Graphics.HCENTER | Graphics.VCENTER);
	}

	public void onResize(int width, int height) {
	}

	/** Draws the frame of an icon sprite centred on (centerX, centerY), by its area 0. */
	static void drawIcon(Graphics g, Sprite icon, int frame, int centerX, int centerY) {
		icon.setFrame(frame);
		Rect[] box = icon.getRects();
		if (box.length > 0) {
			centerX -= box[0].x + box[0].width / 2;
			centerY -= box[0].y + box[0].height / 2;
		}
		icon.draw(g, centerX, centerY);
	}
}
