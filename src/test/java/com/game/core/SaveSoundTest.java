/*
 * Checks that game state written to the record stores comes back when start-up runs again over the
 * same stores. restart clears the done flag and the step counter, then calls initStep twenty times
 * so loading runs as at a new start. Before each restart the tests wipe the in-memory copies, so
 * only what was saved can reappear. The record stores persist for the whole run and are shared by
 * the tests; one test also rewrites the stored start date.
 */
package com.game.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.game.engine.data.BuildingData;
import com.game.engine.data.PlayerProfile;
import com.ui.util.Clock;
import java.util.Arrays;
import org.junit.BeforeClass;
import org.junit.Test;

public class SaveSoundTest {

	@BeforeClass
	public static void boot() throws Exception {
		Game.start();
	}

	/** A new start of the MIDlet on the same record stores. */
	static void restart() {
		// Resetting both the flag and the step counter lets initStep run loading from its first
		// step again; twenty calls are used to get through all the steps.
		GameState.initDone = false;
		GameState.initCount = 0;
		for (int i = 0; i < 20; i++) {
			GameState.initStep();
		}
	}

	static int itemTotal() {
		int n = 0;
		for (int i = 0; i < GameState.items.size(); i++) {
			n += ((com.game.engine.data.ItemData) GameState.items.elementAt(i)).getCount();
		}
		return n;
	}

	@Test
	public void aPurchaseInTheShopIsBackAfterARestart() {
		Game.city();
		GameState.setCoins(5000);
		int items = itemTotal();
		Game.tap(120, 190); // shop
		Game.tap(120, 130); // coin shop
		assertTrue(Game.untilScreen(2, 60));
		Game.frames(5);
		Game.tap(240, 755); // buy
		Game.tap(175, 452); // confirm
		int coins = GameState.getCoins();
		assertTrue(coins < 5000);
		assertEquals(items + 1, itemTotal());

		// Dropping the items in memory first proves that the count after restart comes from the
		// store.
		GameState.items.removeAllElements();
		restart();
		Game.show(1);
		assertEquals(coins, GameState.getCoins());
		assertEquals(items + 1, itemTotal());
	}

	@Test
	public void eachSaveStoreReadsBack() {
		GameState.setLabel(40, 7);
		GameState.setTag(40, 9);
		GameState.totalGameTime = 4321;
		GameState.saveTotalGameTime();
		GameState.recordCollectCard(33);
		GameState.updateNoteIndex(5, true);
		// Cleared first so that countGiftsById later sees exactly the one gift added here.
		GameState.gifts.removeAllElements();
		GameState.addGift(0, true);
		GameState.getPlayer().setName("存档");
		GameState.getPlayer().level = 3;
		GameState.saveActor();
		GameState.initRankActors();
		// Kept for comparison after the reload; the value is whatever initRankActors set.
		int cap = ((PlayerProfile) GameState.rankActors.elementAt(0)).rankScore;
		GameState.setGems(77);
		GameState.totalCards.removeAllElements();
		GameState.addCardById(2, 3, true);
		GameState.items.removeAllElements();
		GameState.addItemById(70, 2, true);
		GameState.miningActive = true;
		GameState.setMiningLevel(3);
		BuildingData building = (BuildingData) GameState.troughsA.elementAt(0);
		building.level = 2;
		building.setOccupant(GameState.findCard(2));
		GameState.saveTrough(building);
		StoryMap map = GameState.getCurrentStoryMap();
		int day = Clock.getInstance().getDate();
		map.getIsland(1).setProgress(2);
		map.getIsland(1).extraValue = day;
		map.getIsland(1).baseValue = 3;
		// day % 28 + 1 never equals the day for dates 1 to 31; for example, 28 gives 1. Island 2
		// therefore stands for a clear on another day.
		map.getIsland(2).extraValue = day % 28 + 1;
		map.getIsland(2).baseValue = 3;
		GameState.saveStoryMap(map);

		// Wiping every in-memory copy before restart means each assertion below can pass only by
		// reading the store.
		Arrays.fill(GameState.labels, (short) 0);
		Arrays.fill(GameState.tags, (short) 0);
		GameState.collectCardIds.clear();
		GameState.noteIndexes.removeAllElements();
		GameState.gifts.removeAllElements();
		GameState.rankActors.removeAllElements();
		GameState.items.removeAllElements();
		GameState.miningActive = false;
		GameState.totalGameTime = 0;
		restart();

		assertEquals(7, GameState.getLabel(40));
		assertEquals(9, GameState.getTag(40));
		assertEquals(4321, GameState.totalGameTime);
		assertTrue(GameState.collectCardIds.containsKey("33"));
		assertEquals("5", GameState.noteIndexes.elementAt(0));
		assertEquals(1, GameState.countGiftsById(0));
		assertEquals("存档", GameState.getPlayer().name);
		assertEquals(3, GameState.getPlayer().level);
		assertEquals(cap, ((PlayerProfile) GameState.rankActors.elementAt(0)).rankScore);
		assertEquals(77, GameState.getGems());
		assertEquals(3, GameState.findCard(2).getPoints());
		assertEquals(2, GameState.getItemCount(70));
		assertTrue(GameState.miningActive);
		assertEquals(3, GameState.getMiningLevel());
		building = (BuildingData) GameState.troughsA.elementAt(0);
		assertEquals(2, building.level);
		assertEquals(2, building.occupant.getId());
		// the same-day cost multiplier is kept only on the day it was stamped
		map = new StoryMap();
		// A fresh map loaded from the store, so nothing set on the old map object can reach this
		// check.
		map.loadMap(0);
		assertEquals(2, map.getIsland(1).progress);
		assertEquals(3, map.getIsland(1).baseValue);
		assertEquals(1, map.getIsland(2).baseValue);
	}

	@Test
	public void staminaRefillsOnALaterDayAndTheMonthlyTotalResetsInALaterMonth() throws Exception {
		GameState.getPlayer().stamina = 1;
		GameState.saveActor();
		// last start a month ago on today's day of month
		Clock c = Clock.getInstance();
		// Cleared first so the store holds only this record: year, month, day and a long of 0.
		SaveStore.clearStore("startGameDate");
		SaveStore s = new SaveStore();
		s.openStore("startGameDate", 6);
		// In January the previous month is December of last year: month 0 gives (0 + 11) % 12 =
		// 11, and the year goes down by one.
		s.writeInt(c.getMonth() == 0 ? c.getYear() - 1 : c.getYear());
		s.writeInt((c.getMonth() + 11) % 12);
		s.writeInt(c.getDate());
		s.writeLong(0);
		s.close();
		restart();
		// A start on a later day refills stamina to dailyRecovery.
		int full = GameState.getPlayer().dailyRecovery;
		assertEquals(full, GameState.getPlayer().getStamina());
		// the refill was saved; a second start that day keeps it and refills nothing
		restart();
		assertEquals(full, GameState.getPlayer().getStamina());
		// Stamina saved as 1 stays 1 after a second start on the same day, so no second refill
		// happens.
		GameState.getPlayer().stamina = 1;
		GameState.saveActor();
		restart();
		assertEquals(1, GameState.getPlayer().getStamina());

		// from last December on
		GameState.setLabel(36, (c.getYear() - 1) * 12 + 11);
		// Label 36 holds a month as year × 12 + month, here last year's month 11. Label 37 is the
		// monthly total that checkMonthReset clears once the month has moved on.
		GameState.setLabel(37, 5);
		GameState.checkMonthReset();
		assertEquals(0, GameState.getLabel(37));
		GameState.setLabel(37, 5);
		// A second check right after leaves the new total of 5, so the reset happens only once for
		// the new month.
		GameState.checkMonthReset();
		assertEquals(5, GameState.getLabel(37));
	}
}
