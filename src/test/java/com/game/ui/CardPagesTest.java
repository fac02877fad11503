/*
 * Drives the card storage and card book pages through simulated screen taps and drags, then checks
 * coins, the card collection and the page state. Game.start and Game.city run once for the class,
 * so every test shares one game and resets what it needs: the collection through own and, where
 * coins are checked, the coin count. own builds a CardData per (id, count) pair and installs them
 * as GameState.totalCards. rows reads the visible rows from the page's card bar.
 */
package com.game.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.game.core.CardData;
import com.game.core.Game;
import com.game.core.GameState;
import com.game.engine.data.BuildSlot;
import com.game.engine.data.BuildingData;
import java.util.Vector;
import org.junit.BeforeClass;
import org.junit.Test;

public class CardPagesTest {

	@BeforeClass
	public static void boot() throws Exception {
		Game.start();
		Game.city();
	}

	/** Sets the collection to these (card id, count) pairs. */
	static CardData[] own(int[] idCounts) {
		GameState.totalCards = new Vector();
		CardData[] cards = new CardData[idCounts.length / 2];
		for (int i = 0; i < cards.length; i++) {
			cards[i] = new CardData();
			cards[i].loadCard(idCounts[2 * i]);
			cards[i].setPoints(idCounts[2 * i + 1]);
			GameState.totalCards.addElement(cards[i]);
		}
		return cards;
	}

	static Vector rows(CardStoragePage page) {
		return page.cardBar.getParams().data;
	}

	@Test
	public void storageSellsTappedStacksForTheirPrice() {
		CardData[] cards = own(new int[] { 6, 5, 9, 3 });
		GameState.setCoins(1000);
		CardStoragePage page = (CardStoragePage) Game.show(24);
		Game.tap(415, 38); // sell mode
		Game.tap(240, 240); // second row: 3 of card 9
		// 320 / 100 is integer division, so each card of id 9 sells for 3, giving 9 coins for the
		// stack of 3.
		assertEquals(3 * (320 / 100), page.getSellTotal());
		Game.tap(405, 755); // sell
		assertEquals(1009, GameState.getCoins());
		assertEquals(1, GameState.totalCards.size());
		assertEquals(cards[0], GameState.totalCards.elementAt(0));
		assertEquals(1, rows(page).size());
		assertEquals(0, page.getSellTotal());
		// This marks the only remaining row, the five of card 6. They sell at 3 each, adding 15
		// coins. The second sell tap then has an empty storage, and the coins must not change.
		Game.tap(240, 140);
		Game.tap(405, 755); // the last stack: the storage is empty
		Game.tap(405, 755);
		assertEquals(1009 + 5 * 3, GameState.getCoins());
		assertEquals(0, GameState.totalCards.size());
	}

	@Test
	public void cardBookCardsTabShowsLockEmptyOrCardAndOpensTheDetail() throws Exception {
		CardData card = own(new int[] { 7, 1 })[0];
		BuildingData[] slots = new BuildingData[3];
		for (int i = 0; i < 3; i++) {
			slots[i] = (BuildingData) GameState.troughsA.elementAt(i);
			slots[i].firstTime = i == 2;
			slots[i].occupant = i == 0 ? card : null;
		}
		CardBookPage page = (CardBookPage) Game.show(21);
		Game.tap(305, 38); // cards tab
		// The pictures load asynchronously, so this polls for up to 100 × 50 ms for the fifth one
		// before asserting.
		for (int i = 0; i < 100 && page.firstRowPics[4] == null; i++) {
			Thread.sleep(50);
		}
		assertNotNull(page.firstRowPics[0]);
		assertEquals(88, page.firstRowPics[0].getWidth());
		assertTrue(page.firstRowPics[0] != page.cardNoPic);
		assertEquals(page.cardNoPic, page.firstRowPics[1]);
		assertEquals(page.cardLockPic, page.firstRowPics[2]);
		// Slot 1 has no occupant, so tapping it must open no child page. Slot 0 holds the card and
		// opens its detail.
		Game.tap(140, 191); // empty slot
		assertEquals(null, Game.child(page));
		Game.tap(50, 191);
		assertTrue(Game.child(page) instanceof SkillDetailPage);
		SkillDetailPage detail = (SkillDetailPage) Game.child(page);
		assertEquals(card, detail.card);
		assertFalse(detail.infoText.equals(""));
		CardData goblin = new CardData(); // no skills
		goblin.loadCard(40);
		detail.setCard(goblin);
		assertEquals("", detail.infoText);
	}

	@Test
	public void stacksOfTwentyFillPagesOfDefaultSlotsEach() {
		// 250 cards of id 6 give 13 stacks and card 9 gives one more, 14 in all. Page 1 shows only
		// two of them, so page 0 holds the other twelve, the default slot count.
		own(new int[] { 6, 250, 9, 20 }); // 12 stacks of 20 and one of 10, then one of 20
		CardStoragePage page = (CardStoragePage) Game.show(24);
		assertEquals(14, CardStoragePage.countEntries());
		assertEquals(GameState.defaultSlots, rows(page).size());
		// Turning back from page 0, or forward past the last page, leaves the index where it is.
		page.previousPage();
		assertEquals(0, page.pageIndex);
		page.nextPage();
		assertEquals(2, rows(page).size());
		// The first row on page 1 is the leftover stack of 10 cards of id 6.
		assertEquals(10, ((BuildSlot) rows(page).elementAt(0)).slotIndex);
		assertEquals(9, ((BuildSlot) rows(page).elementAt(1)).occupant.getId());
		page.nextPage();
		assertEquals(1, page.pageIndex);
	}

	@Test
	public void sellTotalFollowsMarksAndOnlyMarkedStacksLeave() {
		CardData[] cards = own(new int[] { 6, 25, 12, 2 }); // stacks 20, 5 of card 6 and 2 of card 12
		GameState.setCoins(0);
		CardStoragePage page = (CardStoragePage) Game.show(24);
		Game.tap(415, 38);
		Game.tap(240, 140);
		Game.tap(240, 340);
		// 20 cards of id 6 at 3 each plus 2 of id 12 at 9 each makes 78. Unmarking the second
		// stack drops the total back to 60.
		assertEquals(20 * 3 + 2 * 9, page.getSellTotal());
		Game.tap(240, 340); // unmarked again
		assertEquals(60, page.getSellTotal());
		Game.tap(405, 755);
		assertEquals(60, GameState.getCoins());
		assertEquals(5, cards[0].getPoints());
		assertEquals(2, cards[1].getPoints());
		assertFalse(page.cardBar.getParams() == null);
		assertEquals(2, rows(page).size());
	}

	@Test
	public void pullTurnsThePageUnmarkedAndAPullAtTheEndKeepsMarksAndTotal() {
		CardData[] cards = own(new int[] { 6, 250, 9, 20 }); // page 1: 10 of card 6, 20 of card 9
		GameState.setCoins(0);
		CardStoragePage page = (CardStoragePage) Game.show(24);
		Game.tap(415, 38);
		Game.tap(240, 140);
		// The first pull only scrolls to the end of page 0. The second turns the page and clears
		// the marks.
		Game.drag(240, 630, 240, 100); // to the end of page 0
		Game.drag(240, 630, 240, 100); // a real turn
		assertEquals(1, page.pageIndex);
		assertEquals(0, page.getSellTotal());
		Game.tap(240, 140);
		Game.tap(240, 240);
		assertEquals(30 * 3, page.getSellTotal());
		// A pull past the last page keeps both the marks and the total of 90 (10 + 20 cards at 3).
		Game.drag(240, 400, 240, 150); // past the last page
		assertEquals(1, page.pageIndex);
		assertEquals(90, page.getSellTotal());
		Game.tap(405, 755);
		assertEquals(90, GameState.getCoins());
		assertEquals(240, cards[0].getPoints());
		assertEquals(1, GameState.totalCards.size());
	}
}
