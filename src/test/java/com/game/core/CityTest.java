/*
 * Checks the city's navigation by tapping rects read from the skin sprites and reading the screen
 * each tap asks for, mostly without painting, so no screen ever opens. ask presses and releases
 * and reads getReturnIndex; opened runs updateScreen, notes screenId and switches back to screen 1
 * at once. pick, menu, area and panel build on these; panel offsets plug rects from the bottom
 * left of city rect 8.
 */
package com.game.core;

import static org.junit.Assert.*;

import com.game.engine.data.GiftItem;
import com.game.ui.*;
import com.game.widget.Rect;
import com.game.widget.Sprite;
import org.junit.BeforeClass;
import org.junit.Test;

public class CityTest {

	static Rect[] city, plug;

	@BeforeClass
	public static void boot() throws Exception {
		Game.start();
		Game.city();
		city = layout("Page_1.sprite");
		plug = layout("Page_1_plug2.sprite");
	}

	static Rect[] layout(String file) {
		Sprite s = new Sprite("/Images/PageUI/Skin/", file);
		s.load();
		return s.getRects();
	}

	/** A city menu lists its items a button height apart from the area's top. */
	static int item(Rect area, int i) {
		// One button height per item: item 2 sits two heights of skin sprite 6 below the area's
		// top.
		return area.top + PageWindow.skin.sprites[6].getHeight() * i;
	}

	/** Taps (x,y) unpainted; the screen the page asks for (-1: none). */
	static int ask(int x, int y) {
		GameCanvas.instance.pointerPressed(x, y);
		GameCanvas.instance.pointerReleased(x, y);
		return GameCanvas.instance.currentScreen.getReturnIndex();
	}

	/** The screen that opens next; back to the city before it is painted. */
	static int opened() {
		GameCanvas.instance.updateScreen();
		int id = GameCanvas.instance.screenId;
		GameCanvas.instance.switchScreen(1, 0);
		return id;
	}

	static int open(int x, int y) {
		ask(x, y);
		return opened();
	}

	/** Taps a city area, then the item of its menu. */
	static int pick(int area, int item) {
		Game.city();
		Rect r = city[area];
		Game.tap(r.centerX, r.centerY);
		return ask(r.centerX, item(r, item));
	}

	static int menu(int area, int item) {
		pick(area, item);
		return opened();
	}

	static int area(int i) {
		Game.city();
		return open(city[i].centerX, city[i].centerY);
	}

	static int panel(int i) {
		Game.city();
		return open(city[8].x + plug[i].centerX, city[8].bottom + plug[i].centerY);
	}

	@Test
	public void areaMenusGiftsAndPanelLeadToTheirScreens() {
		// Each row is area, menu item and expected screen: {4, 1, 60} means item 1 of area 4 opens
		// screen 60.
		int[][] menus = { { 1, 0, 2 }, { 2, 0, 3 }, { 4, 0, 24 }, { 4, 1, 60 }, { 5, 0, 6 }, { 6, 0, 21 },
				{ 6, 2, 14 }, { 7, 0, 12 }, { 2, 1, 1 } };
		for (int i = 0; i < menus.length; i++) {
			assertEquals("menu " + i, menus[i][2], menu(menus[i][0], menus[i][1]));
		}
		// Both shop entries open screen 2 and differ only in the static mode they set.
		assertEquals(2, pick(1, 1));
		assertEquals(1, ShopItemPage.currencyType);
		assertEquals(2, pick(6, 1));
		assertEquals(1, ShopItemPage.shopMode);
		TipBar.tips.removeAllElements();
		assertEquals(1, menu(3, 0)); // star house: a level notice
		GameState.gifts.removeAllElements();
		assertEquals(1, area(10)); // no gift: a notice
		// Two tips: the star house notice and the no-gift notice.
		assertEquals(2, TipBar.tips.size());
		GameState.gifts.addElement(new GiftItem());
		assertEquals(22, area(10));
		GameState.gifts.removeAllElements();
		assertEquals(23, area(11));

		assertEquals(21, panel(1));
		assertEquals(2, panel(3));
		assertEquals(2, panel(4));
		// With no saved battle and maxCards at 1, the battle button goes straight to screen 3.
		GameState.clearBattleState();
		GameState.maxCards = 1;
		assertEquals(3, panel(2));
	}

	@Test
	public void aSavedBattleOffersContinueOrGiveUp() throws Exception {
		// Writing any record into the battleState store makes the battle button ask first.
		SaveStore store = new SaveStore();
		store.openStore("battleState", 6);
		store.writeInt(0);
		store.close();
		GameState.maxCards = 1;
		Rect a = city[8], popup = city[5]; // continue (10) or give up
		for (int item = 0; item < 2; item++) {
			Game.city();
			Game.tap(a.x + plug[2].centerX, a.bottom + plug[2].centerY); // battle
			// Continue opens screen 10; giving up asks for no screen and drops the saved battle.
			assertEquals(item == 0 ? 10 : -1, ask(popup.centerX, item(popup, item)));
		}
		assertFalse(GameState.hasBattleState());
	}

	static MainScreen title;

	static void button(int block) {
		// Block offsets in Page_0_plug1 are relative to the center of Page_0's rect 1.
		Rect anchor = layout("Page_0.sprite")[1], b = layout("Page_0_plug1.sprite")[block];
		Game.tap(anchor.centerX + b.centerX, anchor.centerY + b.centerY);
	}

	/** Confirms the next title item; returns what it opens. */
	static Page next() {
		// Block 3 advances the selection, block 1 confirms it.
		button(3);
		button(1);
		return title.childPage;
	}

	@Test
	public void titleArrowsCycleAndEachItemDoesItsJob() {
		Game.city();
		MainScreen.needsLogin = true;
		title = (MainScreen) Game.show(1);
		// From item 0, block 2 wraps to 4 and block 3 wraps 4 back to 0.
		button(2);
		assertEquals(4, title.selectedIndex);
		button(3);
		assertEquals(0, title.selectedIndex);

		ExpPanel settings = (ExpPanel) next();
		assertEquals(1, settings.stage);
		Rect[] p = layout("Page_25.sprite");
		boolean music = SoundManager.getInstance().isMusicEnabled();
		// The second tap restores the music setting for later tests.
		Game.tap(p[2].centerX, p[2].centerY);
		assertEquals(!music, SoundManager.getInstance().isMusicEnabled());
		Game.tap(p[2].centerX, p[2].centerY);
		Game.tap(p[4].centerX, p[4].centerY);
		assertTrue(settings.childPage instanceof Popups); // help
		Game.tap(240, 572); // a dialog's buttons: 48 px over its bottom
		assertNull(settings.childPage);
		Game.tap(p[1].centerX, p[1].centerY);
		assertNull(title.childPage);

		assertTrue(next() instanceof Popups); // about (no SDK screen)
		Game.tap(240, 572);
		assertTrue(next() instanceof Popups); // FAQ
		Game.tap(240, 572);
		assertTrue(next() instanceof Popups); // exit asks
		// The exit popup's right button at x 341 cancels; x 240 closes the single-button dialogs.
		Game.tap(341, 572); // cancel
		assertNull(title.childPage);

		button(3);
		assertEquals(0, title.selectedIndex);
		button(1); // start: the title scrolls up to the city
		// Start scrolls over frames, so up to 200 are run until expDone.
		for (int i = 0; i < 200 && !title.expDone; i++) {
			Game.frames(1);
		}
		assertTrue(title.expDone);
	}

	@Test
	public void aMoveUnderTenPixelsStaysATapAndALongerOneDrags() {
		GameCanvas c = GameCanvas.instance;
		int x = city[1].centerX, y = city[1].centerY;
		// y moves 9 in both rounds; x moves 9 then 10, which decides tap (eventType 2) or drag
		// (1).
		for (int move = 9; move <= 10; move++) {
			Game.city();
			c.pointerPressed(x, y);
			Game.frames(1);
			c.pointerDragged(x + move, y + 9);
			assertEquals(move == 9 ? 2 : 1, c.eventType);
			c.pointerReleased(x + move, y);
			Game.frames(1);
			// After a tap the shop menu is open, so its top item asks for screen 2; after a drag
			// no menu opened and nothing is asked.
			assertEquals(move == 9 ? 2 : -1, ask(x, city[1].top)); // the shop menu is open
		}
	}

	@Test
	public void tipBarsQueueAndCloseOnTheirCloseBlock() {
		Game.city();
		TipBar.tips.removeAllElements();
		TipBar.show("<Data>1;1;1</Data><Info>第一条通知</Info>");
		TipBar.show("<Data>1;1;1</Data><Info>第二条通知</Info>");
		Object first = TipBar.tips.elementAt(0);
		Game.frames(15); // slid in: 40 px bars from y 60
		Rect close = layout("TipIcon.sprite")[3];
		// The second bar sits 40 px under the first; closing it leaves the first one queued.
		Game.tap(close.centerX, 60 + 40 + close.centerY);
		assertEquals(1, TipBar.tips.size());
		assertSame(first, TipBar.tips.elementAt(0));
		Game.tap(close.centerX, 60 + close.centerY);
		assertEquals(0, TipBar.tips.size());
	}
}
