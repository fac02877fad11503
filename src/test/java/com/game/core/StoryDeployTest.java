/*
 * Checks the path from the story map through deploy to battle. It covers stamina and level gates,
 * the cost of an island cleared on the same day, parsing of an island's enemy list, how many of a
 * card a slot takes, and automatic slot filling. Tests share one running game, so setUp puts map
 * 0, the owned cards, the slots and the player into a known state before each flow. tryIsland then
 * taps through the map.
 */
package com.game.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.game.engine.data.BuildingData;
import com.game.ui.BattlePage;
import com.game.ui.DeployPage;
import com.ui.util.Clock;
import org.junit.BeforeClass;
import org.junit.Test;

public class StoryDeployTest {

	@BeforeClass
	public static void boot() throws Exception {
		Game.start();
		Game.city();
	}

	/** Map 0 with island 1 cleared once today (cost 3 x weight 1), owned cards and slot A0 open. */
	static Island setUp(int[] cardIds, int stamina) {
		GameState.storyMapId = 0;
		GameState.setLabel(43, 2);
		GameState.totalCards.removeAllElements();
		for (int i = 0; i < cardIds.length; i++) {
			GameState.addCardById(cardIds[i], 5, false);
		}
		for (int i = 0; i < GameState.allTroughs.size(); i++) {
			BuildingData slot = (BuildingData) GameState.allTroughs.elementAt(i);
			// Every slot except 1 and 2 is marked first-time, and only slot 1 holds a card, the
			// first id given.
			slot.firstTime = i != 1 && i != 2;
			slot.level = 1;
			slot.occupant = i == 1 ? GameState.findCard(cardIds[0]) : null;
			GameState.saveTrough(slot);
		}
		GameState.getPlayer().stamina = stamina;
		GameState.getPlayer().level = 1;
		Island island = GameState.getCurrentStoryMap().getIsland(1);
		island.progress = 1;
		// Progress 1 and base 3 make the island cost 3 × weight stamina.
		island.baseValue = 3;
		return island;
	}

	/** Taps island 1 on the story map, then the panel's ready button. */
	static void tryIsland(int x, int y) {
		Game.show(3);
		Game.tap(x, y);
		Game.tap(145, 600);
		Game.frames(3);
	}

	@Test
	public void storyMapToDeployToBattleTakesTheIslandsStamina() {
		Island island = setUp(new int[] { 6 }, 10);
		tryIsland(370, 217);
		assertTrue(Game.untilScreen(5, 20));
		assertEquals(1, GameState.storyStage);
		Game.tap(385, 752);
		assertTrue(Game.untilScreen(10, 20));
		// Stamina is taken when the battle starts: 10 − 3 × weight.
		assertEquals(10 - 3 * island.weight, GameState.getPlayer().getStamina());
		// the battle's loading overlay holds the touches until the battle is set up
		for (int i = 0; i < 200 && BattlePage.getInstance().state == 0; i++) {
			Game.frames(1);
		}
		Game.frames(2);
	}

	@Test
	public void staminaAndLevelGatesKeepTheStoryMap() {
		setUp(new int[] { 6 }, 2);
		tryIsland(370, 217);
		// 2 stamina is short of the cost, so the game stays on the map, screen 3.
		assertEquals(3, GameCanvas.instance.screenId);

		Island island2 = GameState.getCurrentStoryMap().getIsland(2);
		island2.progress = 0;
		tryIsland(110, 355);
		// Island 2 is not yet cleared and the player is below its level, so the map stays.
		assertEquals(3, GameCanvas.instance.screenId);
		GameState.getPlayer().level = island2.level;
		tryIsland(110, 355);
		assertTrue(Game.untilScreen(5, 20));
	}

	@Test
	public void sameDayClearsMultiplyTheCostAnotherDayResetsIt() {
		StoryMap map = new StoryMap();
		map.loadMap(0);
		Island island = map.getIsland(3);
		island.progress = 1;
		island.baseValue = 4;
		island.extraValue = Clock.getInstance().getDate();
		GameState.saveStoryMap(map);
		map.loadMap(0);
		// Stamped today, base 4 holds, so the cost is 4 × weight.
		assertEquals(4 * map.getIsland(3).weight, map.getIsland(3).getWeightedValue());

		// Tomorrow's date is not today, so the base falls back and the cost is weight alone.
		map.getIsland(3).extraValue = Clock.getInstance().getDate() + 1;
		GameState.saveStoryMap(map);
		map.loadMap(0);
		assertEquals(map.getIsland(3).weight, map.getIsland(3).getWeightedValue());
	}

	@Test
	public void enemyListEntriesMayBeSpacedAndEmptySlotsStayInactive() {
		Island island = new Island(0, "<IslandIndex=0><EnemyList>43; -1; 46</EnemyList><WallHp>1</WallHp>"
				+ "<Level>1</Level><Weight>1</Weight><Notation>0</Notation><Reward>0;0;0;0;0;0;0</Reward>"
				+ "<GoblinID>-1</GoblinID><Defense>1;0</Defense><Rhythm>1</Rhythm></IslandIndex=0>");
		// Spaces around the entries are trimmed; the raw list keeps -1 and the active list drops
		// it.
		assertArrayEquals(new int[] { 43, -1, 46 }, island.enemyList);
		assertArrayEquals(new int[] { 43, 46 }, island.activeEnemyList);
	}

	@Test
	public void slotCapacityIsTheLeastOfLimitOwnedAndBuildingRoom() {
		setUp(new int[] { 6, 7, 8 }, 10);
		BuildingData slot = (BuildingData) GameState.troughsA.elementAt(0);
		// The result is the least of the card's limit, its owned count and the room in the slot.
		// Card 8 is held to 3, and card 6 gets all 5 it owns.
		assertEquals(3, DeployPage.computeCardLimit(slot, GameState.findCard(8)));
		assertEquals(5, DeployPage.computeCardLimit(slot, GameState.findCard(6)));
		GameState.findCard(7).setPoints(20);
		// At 20 points the result is 8.
		assertEquals(16 / 2, DeployPage.computeCardLimit(slot, GameState.findCard(7)));
		GameState.findCard(7).setPoints(0);
		// With no points the slot takes none.
		assertEquals(0, DeployPage.computeCardLimit(slot, GameState.findCard(7)));
	}

	@Test
	public void autoAssignFillsOpenSlotsWithTheHighestLimitCard() {
		setUp(new int[] { 12, 8, 9, 16 }, 10);
		GameState.storyStage = 0;
		DeployPage page = (DeployPage) Game.show(5);
		// Slots are filled in order from the card with the highest limit; after two cards go in,
		// slot 2 stays empty.
		page.autoAssignCards();
		assertSame(GameState.findCard(8), ((BuildingData) GameState.troughsA.elementAt(0)).occupant);
		assertSame(GameState.findCard(9), ((BuildingData) GameState.troughsA.elementAt(1)).occupant);
		assertNull(((BuildingData) GameState.troughsA.elementAt(2)).occupant);
	}
}
