/*
 * Checks start-up. Loading finishes with 12 troughs and some display cards. A start over deleted
 * record stores gives the starter profile of 2000 coins, 50 gems and level 1, and the next start
 * reads that save back. The tests also check fixed rules: card points split into stacks of twenty,
 * buildings top out at level 9, a cleared island costs base × weight, and random names have at
 * most 8 characters.
 */
package com.game.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.game.engine.data.BuildingData;
import javax.microedition.rms.RecordStore;
import org.junit.BeforeClass;
import org.junit.Test;

public class StartTest {

	@BeforeClass
	public static void boot() throws Exception {
		Game.start();
	}

	@Test
	public void startLoadsDataThenAFreshSaveGetsTheStarterProfile() throws Exception {
		Game.untilScreen(1, 400);
		assertTrue(GameState.initDone);
		assertEquals(12, GameState.allTroughs.size());
		assertTrue(GameState.displayCards.size() > 0);

		// a fresh save: no record stores and nothing in hand, then a start
		GameState.setCoins(0);
		GameState.setGems(0);
		String[] stores = RecordStore.listRecordStores();
		for (int i = 0; stores != null && i < stores.length; i++) {
			RecordStore.deleteRecordStore(stores[i]);
		}
		// With no stores left, loading takes the fresh-save path.
		restart();
		assertEquals(2000, GameState.getCoins());
		assertEquals(50, GameState.getGems());
		assertEquals(1, GameState.getPlayer().level);

		// the next start reads the save back
		GameState.addCoins(123);
		restart();
		// 2000 + 123 = 2123, read back from the store.
		assertEquals(2123, GameState.getCoins());
	}

	static void restart() {
		GameState.initDone = false;
		GameState.initCount = 0;
		for (int i = 0; i < 20; i++) {
			GameState.initStep();
		}
	}

	@Test
	public void stacksOfTwentyBuildingMaxLevelStaminaCostAndNameLength() {
		Game.untilScreen(1, 400);
		CardData card = new CardData();
		card.setPoints(20);
		assertEquals(1, card.segments.length);
		assertEquals(20, card.segments[0]);
		// 45 points make stacks of 20, 20 and 5.
		card.setPoints(45);
		assertEquals(3, card.segments.length);
		assertEquals(5, card.segments[2]);

		BuildingData building = (BuildingData) GameState.allTroughs.elementAt(0);
		building.level = 8;
		assertTrue(building.getNextValueText().indexOf("当前为最高等级") < 0);
		building.level = 9;
		// At level 9 the next-value text reports the maximum level; at level 8 it does not.
		assertTrue(building.getNextValueText().indexOf("当前为最高等级") >= 0);

		Island island = GameState.getCurrentStoryMap().getIsland(0);
		island.progress = 0;
		assertEquals(0, island.getWeightedValue());
		island.progress = 1;
		island.baseValue = 2;
		assertEquals(2 * island.weight, island.getWeightedValue());

		for (int i = 0; i < 30; i++) {
			assertTrue(GameState.generateRandomName().length() <= 8);
		}
	}
}
