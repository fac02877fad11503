package com.game.list;

import javax.microedition.lcdui.Graphics;

import com.game.event.ClickListener;
import com.game.widget.Sprite;

/**
 * A slot row of the deploy page: column 0 holds the building's icon frame (BuildingData.iconFrame
 * in Shop_ItemIcon.sprite), the other columns text.
 */
public class CellForCardBar extends ShopCellItem {
	static Sprite iconSprite;

	/** The page that owns the list; a row needs nothing from it to draw. */
	public CellForCardBar(ClickListener page) {
	}

	public static void prepareList() {
		if (iconSprite == null) {
			iconSprite = new Sprite(SKIN, "Shop_ItemIcon.sprite");
			iconSprite.load();
		}
	}

	void drawColumn(Graphics g, String text, int column, int x, int centerY) {
		if (column == 0) {
			drawIcon(g, iconSprite, Integer.parseInt(text), x, centerY);
		} else {
			super.drawColumn(g, text, column, x, centerY);
		}
	}
}
