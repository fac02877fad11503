/*
 * Boots the game once per class and checks battles two ways: through the deploy screen, driven
 * frame by frame with Game's touch helpers, and through bare BattleUnits whose skills come from
 * '#'-separated code strings. Battle state lives in statics (GameState, BattlePage.unitList), so
 * each test that drives a battle calls deploy first to reset the story position, owned cards and
 * slots. The battle page's state field is read as 2 while fighting and 3 once decided.
 */
package com.game.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.game.engine.data.BuildingData;
import com.game.ui.BattlePage;
import com.game.widget.Sprite;
import com.ui.util.AnimatedValue;
import com.ui.util.Clock;
import com.ui.util.TextRenderer;
import org.junit.BeforeClass;
import org.junit.Test;

public class BattleTest {

	@BeforeClass
	public static void boot() throws Exception {
		Game.start();
		Game.city();
	}

	/** 30 owned card 6 in slot A1 (room for 20), island 0, then the battle from deploy. */
	static BattlePage deploy() {
		// Story map 0, stage 0 puts the battle on island 0, which the win test reads back.
		GameState.storyMapId = 0;
		GameState.storyStage = 0;
		GameState.totalCards.removeAllElements();
		GameState.addCardById(6, 30, false);
		// Every slot is rewritten and saved, so a slot left filled by an earlier test cannot add a
		// second card; only index 1 gets card 6.
		for (int i = 0; i < GameState.allTroughs.size(); i++) {
			BuildingData slot = (BuildingData) GameState.allTroughs.elementAt(i);
			slot.firstTime = false;
			slot.level = 2;
			slot.occupant = i == 1 ? GameState.findCard(6) : null;
			GameState.saveTrough(slot);
		}
		// Screen 5 is shown, then the tap is expected to open screen 10 within 20 frames.
		Game.show(5);
		Game.tap(385, 752);
		Game.untilScreen(10, 20);
		BattlePage page = BattlePage.getInstance();
		// Capped at 200 frames so a battle that never reaches state 2 returns instead of hanging;
		// the caller's asserts then fail.
		for (int i = 0; i < 200 && page.state != 2; i++) {
			Game.frames(1);
		}
		return page;
	}

	/**
	 * The unit gets exactly one Skill, each '#'-separated part of skillCode being one code entry,
	 * with fixed skillValues {1, -1}.
	 */
	static BattleUnit unit(int cardId, String skillCode) {
		CardData card = new CardData();
		card.loadCard(cardId);
		BattleUnit unit = new BattleUnit(1, card);
		Skill skill = new Skill();
		skill.codeEntries = TextRenderer.split(skillCode, '#');
		skill.skillValues = new int[] { 1, -1 };
		unit.skills.addElement(skill);
		return unit;
	}

	@Test
	public void battleFromDeployRunsUntilTheEnemyWallFallsAndPaysTheWin() {
		BattlePage page = deploy();
		Island island = GameState.getCurrentStoryMap().getIsland(0);
		int coins = GameState.getCoins();
		int clears = island.baseValue;
		island.progress = 0;
		GameState.getCurrentStoryMap().getIsland(1).progress = -1;
		// Every 20th frame drags a card into the field, stepping the drop row 24 px across 17
		// rows: i = 0 drops at y 130, i = 20 at 154, i = 340 back at 130; 3000 frames caps a
		// battle that never ends.
		for (int i = 0; page.state == 2 && i < 3000; i++) {
			if (i % 20 == 0) {
				Game.drag(50, 650, 200, 130 + i / 20 % 17 * 24);
			}
			Game.frames(1);
		}
		assertTrue(page.victory);
		CardData card = GameState.findCard(6);
		// each use takes one owned copy and one of the slot's 20, which stay its battle count
		assertEquals(20, card.getTotal());
		// Points are the 30 owned copies less the reduction that use left on the card.
		assertEquals(30 - card.getReduction(), card.getPoints());
		// The win pays the island's rewardSlot1 plus whatever the gold counter gathered during the
		// fight.
		assertEquals(coins + island.rewardSlot1 + page.goldCounter.getValue(), GameState.getCoins());
		assertTrue(island.progress > 0);
		// Island 1 was set to -1 before the fight; winning island 0 moves it to 0.
		assertEquals(0, GameState.getCurrentStoryMap().getIsland(1).progress);
		assertEquals(Clock.getInstance().getDate(), island.extraValue);
		assertEquals(clears + 1, island.baseValue);
		Game.frames(2);
		Game.tap(370, 732);
		assertTrue(Game.untilScreen(70, 10));
	}

	@Test
	public void damageFollowsTheArmourClassAndSkillsWithTheirConditions() {
		// armour 1 takes the kill damage (30), 2 the destroy damage (50), 4 none
		int[][] cases = { { 6, 120 - 30 }, { 8, 260 - 50 }, { 3, 1 } };
		// Each row is a card id and the hp expected after one timing-11 application; card 6 starts
		// at 120 hp by these numbers.
		for (int i = 0; i < cases.length; i++) {
			BattleUnit unit = unit(cases[i][0], "0;11;1;1;0;0;24;1;30;25;1;50");
			unit.applySkill(null, 11);
			unit.applyDamageReduction();
			assertEquals(cases[i][1], unit.getHp());
		}
		// once, while hp < 130: max hp 100; always, while hp > 90: 40 true damage
		BattleUnit unit = unit(6, "0;4;1;1;2;130;8;1;100;0;0;0#0;4;-1;1;1;90;26;1;40;0;0;0");
		// Two applications at hp 120: the once-only clause caps max hp at 100 the first time, and
		// the 40 true damage lands both times, so 100 - 80 = 20.
		unit.applySkill(null, 4);
		unit.applySkill(null, 4);
		unit.applyDamageReduction();
		assertEquals(100 - 80, unit.getHp());
		unit.resetModifiers();
		// At hp 20 the hp > 90 clause no longer fires and the once-only one is spent, so hp stays
		// 20.
		unit.applySkill(null, 4);
		unit.applyDamageReduction();
		assertEquals(20, unit.getHp());
	}

	@Test
	public void skillsWithoutTargetsForcedMovesAndReturnedCards() {
		// subjects both and enemy castle at a timing with no targets: 40 true damage each
		BattleUnit wall = unit(6, "0;0;0;0;0;0;0;0;0;0;0;0");
		// A wall on team -1 sits in unitList only while the skill applies, so the enemy-castle
		// subject has a unit to find.
		wall.initAsObject("/Images/Character/", "Battle_Wall_1_1.sprite");
		wall.team = -1;
		BattlePage.unitList.addElement(wall);
		BattleUnit unit = unit(6, "0;4;1;3;0;0;26;1;40;0;0;0#0;4;1;5;0;0;26;1;40;0;0;0");
		unit.applySkill(null, 4);
		BattlePage.unitList.removeElement(wall);
		unit.applyDamageReduction();
		// Both clauses hit the unit itself for 40 each: 120 - 80.
		assertEquals(120 - 80, unit.getHp());

		// a forced move queues the targets, not the caster
		BattleUnit caster = unit(6, "0;9;1;0;0;0;12;2;1;0;0;0");
		BattleUnit target = unit(6, "0;0;0;0;0;0;0;0;0;0;0;0");
		caster.applySkill(new BattleUnit[] { target }, 9);
		caster.restoreState();
		target.restoreState();
		assertEquals(2, target.getState());
		assertFalse(caster.getState() == 2);

		// a unit sent back to the pile returns its card once, however long it stays dying
		BattleUnit back = unit(6, "0;4;1;0;0;0;14;1;0;0;0;0");
		// The pile is counted before, so exactly one card must be added across the two updates.
		int pile = GameState.typeBCards.size();
		back.applySkill(null, 4);
		back.restoreState();
		back.update();
		back.update();
		assertEquals(pile + 1, GameState.typeBCards.size());

		// a counter with a small rise still moves
		AnimatedValue counter = new AnimatedValue(0);
		counter.configure(10, 0);
		counter.add(5);
		assertEquals(1, counter.getAnimatedValue());
	}

	/**
	 * The timeout fails the test if the spawn loop hangs instead of skipping.
	 */
	@Test(timeout = 60000)
	public void withNoPlainEnemyCardNothingSpawnsAndTheBattleGoesOn() {
		BattlePage page = deploy();
		// Extra trough entries 1 to 5 lose their occupants, leaving no plain enemy card to call.
		for (int i = 1; i <= 5; i++) {
			((BuildingData) GameState.extraTrough.elementAt(i)).occupant = null;
		}
		Island island = GameState.getCurrentStoryMap().getIsland(0);
		island.defenseSecond = 100; // every hit on the enemy wall calls for a defender
		island.defenseReserved = 0;
		// getBonus is read here as the enemy wall's hp; the loop stops at its first drop.
		int wall = GameState.getBonus();
		for (int i = 0; page.state == 2 && GameState.getBonus() == wall && i < 3000; i++) {
			if (i % 20 == 0) {
				Game.drag(50, 650, 200, 130 + i / 20 % 17 * 24);
			}
			Game.frames(1);
		}
		assertTrue(GameState.getBonus() < wall);
		Game.frames(24);
		assertTrue(page.state == 2 || page.victory);
	}

	@Test
	public void theEnemyWallFallingWinsEvenWhenTheOwnWallFallsTooAndTheOwnAloneLoses() {
		BattlePage page = deploy();
		// Index 3 of unitList is taken as the enemy wall in a fresh deploy.
		BattleUnit enemyWall = (BattleUnit) BattlePage.unitList.elementAt(3);
		enemyWall.applyDamage(-GameState.getBonus());
		// Both walls at zero in the same frames: the first half expects a win and state 3.
		GameState.setMoneyBonus(0);
		Game.frames(3);
		assertTrue(page.victory);
		assertEquals(3, page.state);

		// Second round: only the own wall falls, so the battle is lost; the taps then lead back to
		// screen 3.
		page = deploy();
		GameState.setMoneyBonus(0);
		Game.frames(3);
		assertFalse(page.victory);
		Game.frames(12);
		Game.tap(240, 720);
		Game.tap(370, 732);
		assertTrue(Game.untilScreen(3, 10));
	}

	@Test
	public void anInterruptedBattleContinuesFromTheCity() {
		deploy();
		Game.drag(50, 650, 200, 300);
		Game.frames(24);
		// Lowering the wall by 100 makes the saved battle differ from a fresh one, so equal values
		// after resuming prove it was restored.
		GameState.addBonus(-100);
		int units = BattlePage.unitList.size();
		int enemyWall = GameState.getBonus();
		Game.tap(240, 27);
		Game.tap(240, 565);
		Game.tap(140, 572);
		assertTrue(Game.untilScreen(3, 10));
		GameState.loadTotalCards(); // as after a restart: fresh owned cards, a one-slot enemy list
		GameState.extraTrough.setSize(1);
		Game.show(1);
		Game.tap(145, 745);
		Game.tap(120, 410);
		assertTrue(Game.untilScreen(10, 10));
		BattlePage page = BattlePage.getInstance();
		for (int i = 0; i < 200 && page.state != 2; i++) {
			Game.frames(1);
		}
		assertEquals(units, BattlePage.unitList.size());
		assertEquals(enemyWall, GameState.getBonus());
		// One copy was spent by the single drag before leaving.
		assertEquals(20 - 1, GameState.findCard(6).getTotal() - GameState.findCard(6).getReduction());
	}

	@Test
	public void manaQueueGoblinAndNotationSlipsStayMended() {
		BattlePage page = deploy();
		GameState.setHeat(1);
		GameState.setKarma(GameState.getLuck());
		Sprite soul = new Sprite("/Images/Effect/", "Effect_Soul.sprite");
		soul.load();
		// A soul effect flying from (100, 300) to the cursor point, alive while units are added.
		BattlePage.addBattleEffect(new AnimatedItem(100, 300, 1, BattlePage.cursorPoint, soul));
		int units = BattlePage.unitList.size();
		for (int i = 0; i < 3; i++) {
			page.addUnit(unit(6, "0;0;0;0;0;0;0;0;0;0;0;0"));
		}
		GameState.storyStage = 1;
		page.spawnGoblin();
		Game.frames(12);
		// Three added units plus the goblin give units + 4.
		assertEquals(units + 4, BattlePage.unitList.size());
		Game.frames(40);
		assertEquals(2, GameState.getHeat());
		CardData goblin = new CardData();
		goblin.loadCard(40);
		assertEquals(0, goblin.getType());

		EnemyNotation notation = new EnemyNotation();
		// Two notation rows; nextNotation(1) is expected to hand them out in order, then report
		// finished.
		notation.data = new int[][] { { 1, 1, 0, 4 }, { 1, 2, 0, 8 } };
		assertEquals(1, notation.nextNotation(1)[1]);
		assertEquals(2, notation.nextNotation(1)[1]);
		assertTrue(notation.isFinished());
	}
}
