package com.game.list;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.game.core.CardData;
import com.game.core.CardRenderer;
import com.game.engine.data.BuildSlot;
import com.game.ui.CardCombinePage;
import com.game.ui.CardStoragePage;
import com.game.widget.Sprite;
import com.ui.util.TextRenderer;

/**
 * A storage row for one card stack: data holds one BuildSlot per row (occupant = the card,
 * slotIndex = the stack's count). A tap shows the card, or picks it for the combine page that
 * opened the storage; while selling, a tap marks the stack and keeps the page's total price.
 */
public class CardStorageCell implements DrawableItem {
	public static boolean selectMode;
	/** SystemIcon.sprite: frame 0 coins, 15-18 ranks C, B, A, S */
	public static Sprite iconSprite;
	/** card pictures by card id */
	private static Hashtable cache = new Hashtable();

	public boolean selected;
	public BuildSlot entry;
	private final CardStoragePage page;
	private int height;

	public CardStorageCell(CardStoragePage page) {
		this.page = page;
	}

	public static void clearCache() {
		cache = new Hashtable();
	}

	/**
	 * Binds the stack and renders its card picture once per card (a card the renderer cannot draw
	 * keeps its key and shows no picture).
	 */
	public void load(BuildSlot entry) {
		this.entry = entry;
		CardData card = entry.occupant;
		Integer key = new Integer(card.getId());
		if (cache.get(key) == null) {
			int h = height - 8;
			Image picture = new CardRenderer().renderCard(card, h * 440 / 612, h);
			cache.put(key, picture != null ? (Object) picture : key);
		}
	}

	public void draw(Graphics g, int x, int centerY, int width, int height, Vector data, int index,
			int count, int selected) {
		load((BuildSlot) data.elementAt(index));
		CardData card = entry.occupant;
		Object picture = cache.get(new Integer(card.getId()));
		if (picture instanceof Image) {
			g.drawImage((Image) picture, x + 10, centerY, Graphics.LEFT | Graphics.VCENTER);
		}
		ShopCellItem.drawIcon(g, iconSprite, 14 + card.getRankIndex(), x + 100, centerY);
		TextRenderer.drawText(g, card.getDisplayName(), x + 130, centerY, width,
				Graphics.LEFT | Graphics.VCENTER);
		String value = "x" + entry.slotIndex;
		if (selectMode) {
			value = price() + "";
			ShopCellItem.drawIcon(g, iconSprite, 0, x + width - 110, centerY);
		}
		TextRenderer.drawText(g, value, x + width - 20, centerY, width,
				Graphics.RIGHT | Graphics.VCENTER);
		if (selectMode && this.selected) {
			g.setColor(0xFFD700);
			g.drawRect(x + 1, centerY - height / 2 + 1, width - 3, height - 3);
		}
	}

	public void onResize(int width, int height) {
		this.height = height;
	}

	/** A tap on the row (from CardBar.onClick). */
	public void onClick(Vector data, int index) {
		entry = (BuildSlot) data.elementAt(index);
		CardData card = entry.occupant;
		if (selectMode) {
			selected = !selected;
			page.setSellTotal(page.getSellTotal() + (selected ? price() : -price()));
		} else if (page.getParent() instanceof CardCombinePage) {
			((CardCombinePage) page.getParent()).setFirstCard(card);
			page.switchTo(page.getParent(), 1);
		} else {
			page.showDetail(card);
		}
	}

	/**
	 * Pulling the list past its end turns the storage page (step 1 next, -1 previous); the marks of
	 * the old page go with its cells, and a pull at either end keeps them.
	 */
	public void turnPage(int step) {
		if (step > 0) {
			page.nextPage();
		} else {
			page.previousPage();
		}
	}

	/** A stack sells for its count times the card's combat tier. */
	private int price() {
		return entry.slotIndex * entry.occupant.getCombatTier();
	}
}
