/*
 * Plays the first-play tutorial end to end, and checks trigger conditions on their own. The long
 * test clears the tags of the first three triggers and names the player. It then wins the scripted
 * training battle by waiting frames and follows the triggers through the title page into the city,
 * until all three tags are set. TriggerManager.currentTrigger is static and shared, so the
 * name-page test clears it at its end.
 */
package com.game.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.game.engine.help.Trigger;
import com.game.engine.help.TriggerManager;
import com.game.ui.BattlePage;
import com.game.ui.MainScreen;
import com.game.ui.NameInputPage;
import com.game.widget.Point;
import org.junit.BeforeClass;
import org.junit.Test;

public class TutorialTest {

	@BeforeClass
	public static void boot() throws Exception {
		Game.start();
		Game.untilScreen(1, 400);
	}

	@Test
	public void firstPlayNamesThePlayerWinsTheTrainingBattleAndCarriesOnInTheCity() {
		for (int i = 0; i < 3; i++) {
			GameState.setTag(i, 0); // the city, training and after-training triggers
		}
		// Labels 41 and 2 are zeroed too; label 2 reads 1 after the training win.
		GameState.setLabel(41, 0);
		GameState.setLabel(2, 0);
		TriggerManager.currentTrigger = null;
		MainScreen.needsLogin = false;
		Page city = Game.show(1);
		// Sixty frames give the city trigger time to fire.
		Game.frames(60);
		assertNotNull(TriggerManager.currentTrigger);
		Game.tap(240, 720); // two messages, then the name page opens
		Game.tap(240, 720);
		Game.frames(2);
		NameInputPage names = (NameInputPage) Game.child(city);
		Game.tap(370, 280); // third role
		Game.tap(240, 480); // random name
		String name = names.playerName;
		Game.tap(340, 620); // confirm
		// The third role is kind 2, and the random name shown on the page is the one kept.
		assertEquals(2, GameState.getPlayer().kind);
		assertEquals(name, GameState.getPlayer().name);
		assertNull(Game.child(city));
		Game.tap(240, 720);
		Game.tap(240, 720); // on to the training battle, no deploy
		Game.frames(5);
		assertEquals(10, GameCanvas.instance.screenId);
		assertEquals(1, BattlePage.battleType);
		// The training battle runs on map 51, and tag 0 is already set once it starts.
		assertEquals(51, GameState.storyMapId);
		assertEquals(1, GameState.getTag(0));
		BattlePage battle = (BattlePage) GameCanvas.instance.currentScreen;
		Trigger training = TriggerManager.currentTrigger;
		assertEquals(11, training.conditionType);
		// Up to 100 frames for the battle to reach state 2.
		for (int i = 0; i < 100 && battle.state != 2; i++) {
			Game.frames(1); // the battle loads behind its overlay
		}
		Game.frames(5);
		assertEquals(-1, training.delayCounter); // held with the first lines while the demo runs
		// Up to 800 frames for the demo to release the held trigger.
		for (int i = 0; i < 800 && training.delayCounter != 0; i++) {
			Game.frames(1);
		}
		Game.frames(2);
		assertNotNull(battle.tableClothBlack); // the lines are tapped only after the release
		Game.tap(240, 720);
		Game.tap(240, 720);
		Game.frames(2);
		assertNull(battle.tableClothBlack);
		for (int i = 0; i < 3; i++) {
			Game.tap(240, 720);
		}
		Game.frames(2);
		// Three more taps finish the training lines and clear the current trigger.
		assertNull(TriggerManager.currentTrigger);
		// Up to 1500 frames for the battle to end in state 3.
		for (int i = 0; i < 1500 && battle.state != 3; i++) {
			Game.frames(1);
		}
		int coins = GameState.getCoins();
		Game.tap(370, 732); // the win goes to the title page, then to the city
		assertEquals(70, GameCanvas.instance.screenId);
		assertEquals(0, GameState.storyMapId);
		assertEquals(1, GameState.getLabel(2));
		Game.tap(240, 690);
		Game.frames(60);
		assertEquals(1, GameCanvas.instance.screenId);
		assertTrue(coins > 100);
		for (int i = 0; i < 3; i++) {
			Game.tap(240, 720);
		}
		Game.frames(2);
		Game.tap(120, 190); // outside the focus: blocked
		// A tap outside the focused area leaves the trigger in place.
		assertNotNull(TriggerManager.currentTrigger);
		Game.tap(360, 190); // the story button in focus
		Game.frames(2);
		assertNull(TriggerManager.currentTrigger);
		for (int i = 0; i < 3; i++) {
			assertEquals(1, GameState.getTag(i));
		}
		// Reloading the triggers for screen 10 finds none active, since all three tags are set.
		TriggerManager.load(GameCanvas.instance.currentScreen, 10);
		assertEquals(0, TriggerManager.activeTriggers.size());
		Game.show(5); // the hero card of the training battle is gone from the deploy
		Game.show(1);
		assertEquals(0, TriggerManager.activeTriggers.size());
	}

	@Test
	public void conditionsGateOnDoneStepDebugFlagAndTheirValue() {
		Trigger t = new Trigger();
		t.tagIndex = 49;
		t.showCount = 1;
		t.debugFlag = 1;
		GameState.setTag(49, 0);
		GameState.setLabel(41, 0);
		t.conditionType = 13; // never shown
		// Condition 13 holds while step is 0 and the debug flag is 1; step 1 or flag 0 turns it
		// false.
		assertTrue(t.checkCondition());
		t.step = 1;
		assertFalse(t.checkCondition());
		t.step = 0;
		t.debugFlag = 0;
		assertFalse(t.checkCondition());
		t.conditionType = 14; // level below value
		t.debugFlag = 2;
		t.value = "" + GameState.getPlayer().level;
		// With the level equal to the value, flag 2 passes and flag 1 fails; with one more than
		// the level, flag 1 passes.
		assertTrue(t.checkCondition());
		t.debugFlag = 1;
		assertFalse(t.checkCondition());
		t.value = "" + (GameState.getPlayer().level + 1);
		assertTrue(t.checkCondition());
		t.conditionType = 0; // coins below value
		t.value = "" + GameState.getCoins();
		// Coins equal to the value fail and one more passes; setting tag 49 then makes the check
		// false regardless of the value.
		assertFalse(t.checkCondition());
		t.value = "" + (GameState.getCoins() + 1);
		assertTrue(t.checkCondition());
		GameState.setTag(49, 1);
		assertFalse(t.checkCondition());
		// Tag 49 is put back so the shared game state is as it was.
		GameState.setTag(49, 0);
	}

	@Test
	public void cancellingTheNamePageReleasesTheHeldTrigger() {
		Trigger t = new Trigger();
		t.setEnabled(false);
		TriggerManager.currentTrigger = t;
		NameInputPage names = new NameInputPage(480, 800, 0);
		names.enter();
		names.setParent(GameCanvas.instance.currentScreen);
		// The click at (140, 620) cancels the page and sets delayCounter on the held trigger to 0.
		names.dispatchClick(2, 3, new Point(140, 620));
		assertEquals(0, t.delayCounter);
		// Cleared so a later test does not find this trigger current.
		TriggerManager.currentTrigger = null;
	}
}
