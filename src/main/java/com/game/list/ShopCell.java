package com.game.list;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import com.game.engine.data.ItemData;
import com.game.widget.Sprite;
import com.ui.util.TextRenderer;

/**
 * A shop row: data[0] is the Vector of ItemData, data[1] a Vector of (Integer shopMode, Integer
 * currencyType). Buying shows the price in that currency, using shows the count owned.
 */
public class ShopCell implements DrawableItem {
	/** item icons: frame = ItemData.iconId */
	public static Sprite iconSprite;
	/** the currency icons (SystemIcon.sprite: frame 0 coins, 1 gems) */
	public static Sprite cache;

	public static void prepare() {
		if (iconSprite == null) {
			iconSprite = new Sprite(ShopCellItem.SKIN, "Shop_ItemIcon.sprite");
			iconSprite.load();
		}
		if (cache == null) {
			cache = new Sprite(ShopCellItem.SKIN, "SystemIcon.sprite");
			cache.load();
		}
	}

	public void draw(Graphics g, int x, int centerY, int width, int height, Vector data, int index,
			int count, int selected) {
		ItemData item = (ItemData) ((Vector) data.elementAt(0)).elementAt(index);
		Vector mode = (Vector) data.elementAt(1);
		ShopCellItem.drawIcon(g, iconSprite, item.iconId, x + 40, centerY);
		TextRenderer.drawText(g, item.displayName, x + 90, centerY, width, Graphics.LEFT | Graphics.VCENTER);
		String value = "x" + item.getCount();
		// shopMode 0 buys, currency 0 is coins and 1 gems
		if (((Integer) mode.elementAt(0)).intValue() == 0) {
			int currency = ((Integer) mode.elementAt(1)).intValue();
			value = (currency == 0 ? item.priceGold : item.pricePoint) + "";
			ShopCellItem.drawIcon(g, cache, currency, x + width - 110, centerY);
		}
		TextRenderer.drawText(g, value, x + width - 20, centerY, width, Graphics.RIGHT | Graphics.VCENTER);
	}

	public void onResize(int width, int height) {
	}
}
