package com.game.list;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import com.game.engine.data.BuildingData;
import com.game.engine.data.GiftItem;
import com.game.widget.AutoWindow;
import com.game.widget.Sprite;
import com.ui.util.TextRenderer;

/**
 * A plain row: data[0] is a Vector of GiftItem or BuildingData, drawn as icon and name. Built with
 * a tab skin it is a tab of a slider instead, labelled with the String data[index].
 */
public class ListItem implements DrawableItem {
	/** item, gift and building icons (Shop_ItemIcon.sprite) */
	public static Sprite iconSprite;
	private AutoWindow tab;

	public ListItem() {
	}

	public ListItem(AutoWindow tab) {
		this.tab = tab;
	}

	public static void init() {
		iconSprite = new Sprite(ShopCellItem.SKIN, "Shop_ItemIcon.sprite");
		iconSprite.load();
	}

	public void draw(Graphics g, int x, int centerY, int width, int height, Vector data, int index,
			int count, int selected) {
		int anchor = Graphics.LEFT | Graphics.VCENTER;
		if (tab != null) {
			tab.draw(g, x + width / 2, centerY, 0, 0, Graphics.HCENTER | Graphics.VCENTER);
			TextRenderer.drawText(g, (String) data.elementAt(index), x + width / 2, centerY, width,
					Graphics.HCENTER | Graphics.VCENTER);
			return;
		}
		Vector rows = (Vector) data.elementAt(0);
		// the gift Vector is shared with GameState and shrinks when a gift is claimed
		if (index >= rows.size()) {
			return;
		}
		Object row = rows.elementAt(index);
		if (row instanceof GiftItem) {
			GiftItem gift = (GiftItem) row;
			ShopCellItem.drawIcon(g, iconSprite, gift.iconId, x + 40, centerY);
			TextRenderer.drawText(g, gift.name, x + 90, centerY, width, anchor);
		} else {
			BuildingData building = (BuildingData) row;
			ShopCellItem.drawIcon(g, iconSprite, building.iconFrame, x + 40, centerY);
			TextRenderer.drawText(g, building.name, x + 90, centerY, width, anchor);
			TextRenderer.drawText(g, "等级：" + building.level, x + width - 20, centerY, width,
					Graphics.RIGHT | Graphics.VCENTER);
		}
	}

	public void onResize(int width, int height) {
	}
}
