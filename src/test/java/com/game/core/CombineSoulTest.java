package com.game.core;

import static org.junit.Assert.*;

import com.game.engine.data.ItemData;
import com.game.list.CardStorageCell;
import com.game.ui.CardCombinePage;
import com.game.ui.CombineFormula;
import com.ui.util.RandomUtil;
import java.lang.reflect.Method;
import java.util.Random;
import java.util.Vector;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

public class CombineSoulTest {

	static final Random RANDOM = RandomUtil.random;

	@BeforeClass
	public static void boot() throws Exception {
		Game.start();
		Game.city();
	}

	@After
	public void restoreRandom() {
		RandomUtil.random = RANDOM;
	}

	/** The next rolls (0..100) come in this order. */
	static void rolls(final int[] values) {
		RandomUtil.random = new Random() {
			int i;

			public int nextInt() {
				return i < values.length ? values[i++] : super.nextInt();
			}
		};
	}

	/** Owns only this card (id, count, fallen) and these stacks of item 1. */
	static CardData own(int id, int count, int fallen, int stones) {
		CardStorageCell.selectMode = false; // a storage left in sell mode
		GameState.totalCards = new Vector();
		CardData card = new CardData();
		card.loadCard(id);
		card.setReduction(fallen);
		GameState.addCardCount(card, count, false);
		GameState.items = new Vector();
		GameState.addItemById(1, stones, false);
		return card;
	}

	static int count(int id) {
		CardData card = GameState.findCard(id);
		return card == null ? 0 : card.getPoints();
	}

	@Test
	public void combineOnceFromTheStorageTakesMaterialsAndAddsTheResult() {
		own(0, 6, 0, 2); // formula 0: 3 of card 0 and 2 of item 1 give card 1
		Game.show(24);
		Game.tap(85, 755); // storage: combine
		assertTrue(Game.untilScreen(29, 5));
		CardCombinePage page = (CardCombinePage) GameCanvas.instance.currentScreen;
		Game.tap(90, 200); // base card: the storage opens
		Game.tap(240, 140); // picks card 0, back to the combine page
		assertNull(Game.child(page));
		Game.tap(130, 730); // combine: the count slider (max 1)
		rolls(new int[] { 95 });
		Game.tap(175, 452); // ok
		assertEquals(3, count(0));
		assertEquals(0, GameState.getItemCount(1));
		assertEquals(2, count(1)); // roll 95: the top tier gives 2
		Game.frames(40);
		assertFalse(page.effects.isEmpty()); // the result shows
		Game.tap(65, 38);
		assertTrue(page.effects.isEmpty());
	}

	@Test
	public void formulaMaterialsAndOddsTiers() throws Exception {
		CardData card = own(3, 20, 0, 10);
		CombineFormula formula = CombineFormula.create(card);
		assertEquals(4, formula.resultId);
		CardData material = (CardData) formula.materials[0];
		assertEquals(3, material.getId());
		assertEquals(3, material.getPoints());
		ItemData item = (ItemData) formula.materials[1];
		assertEquals(1, item.getValue());
		assertEquals(2, item.getCount());

		CardCombinePage page = (CardCombinePage) Game.show(29);
		page.setFirstCard(card);
		Method combine = CardCombinePage.class.getDeclaredMethod("combine", new Class[] { int.class });
		combine.setAccessible(true);
		rolls(new int[] { 19, 20, 89, 90 }); // odds 0;20;90: tiers 0, 1, 1, 2 giving 0, 1, 1, 2
		combine.invoke(page, new Object[] { new Integer(4) });
		assertEquals(4, count(4));
		assertEquals(20 - 4 * 3, count(3));
		assertEquals(10 - 4 * 2, GameState.getItemCount(1));
	}

	/** Shows the detail of the only stored card, then its soul stone page. */
	static void openSoulStones() {
		Game.show(24);
		Game.tap(240, 140);
		Game.tap(380, 675); // detail: revive
	}

	static void stones(int n) {
		GameState.addStock(n - GameState.getStock());
	}

	@Test
	public void reviveAllFallenPaysRankTimesCount() {
		CardData card = own(1, 5, 3, 0); // rank B: 2 stones a unit
		stones(20);
		openSoulStones();
		Game.tap(292, 630); // max: the fallen count
		Game.tap(407, 630); // revive
		assertEquals(0, card.getReduction());
		assertEquals(20 - 2 * 3, GameState.getStock());
		Game.tap(407, 630); // again, with none fallen: nothing is spent
		assertEquals(0, card.getReduction());
		assertEquals(20 - 2 * 3, GameState.getStock());
	}

	@Test
	public void reviveCountStopsAtTheFallenAndNeedsTheWholeCost() {
		CardData card = own(1, 5, 2, 0);
		stones(3);
		openSoulStones();
		Game.tap(440, 550); // +: 2
		Game.tap(440, 550); // stays 2, the fallen count
		Game.tap(407, 630); // costs 4, only 3 owned: nothing happens
		assertEquals(2, card.getReduction());
		assertEquals(3, GameState.getStock());
		Game.tap(260, 550); // -: 1
		Game.tap(407, 630);
		assertEquals(1, card.getReduction());
		assertEquals(1, GameState.getStock());
	}
}
