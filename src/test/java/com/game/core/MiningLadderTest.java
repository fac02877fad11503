/*
 * Boots the game once into the city, then drives screens with taps and frames and checks the
 * GameState values they change. The tests cover mining start and collection, the challenge
 * ranking, the title page's entry count and frame-driven updates, and the back button of several
 * pages. Each test ends back on screen 1. The mining test puts the mining level and coins back,
 * because all tests share one running game.
 */
package com.game.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.game.engine.data.PlayerProfile;
import com.game.ui.ChallengePage;
import com.game.ui.TipBar;
import com.game.ui.Timing;
import java.util.Vector;
import org.junit.BeforeClass;
import org.junit.Test;

public class MiningLadderTest {

	@BeforeClass
	public static void boot() throws Exception {
		Game.start();
		Game.city();
	}

	@Test
	public void miningStartsThenCollectsAfterTheInterval() {
		GameState.miningActive = false;
		GameState.setMiningLevel(2);
		// At mining level 2 the timer's interval is 15 minutes, or 900000 ms.
		Timing.startTimer();
		assertEquals(15 * 60000L, Timing.interval);
		Game.show(12);
		Game.tap(240, 560);
		assertTrue(GameState.miningActive);
		long started = GameState.miningTime;
		// The start time is stamped from the wall clock, so it lies within a few seconds of now.
		assertTrue(System.currentTimeMillis() - started < 5000);

		int coins = GameState.getCoins();
		// A second tap before the interval is up changes nothing: the start time and the coins
		// stay the same.
		Game.tap(240, 560);
		assertTrue(GameState.miningActive);
		assertEquals(started, GameState.miningTime);
		assertEquals(coins, GameState.getCoins());

		// Moving the start back by one interval lets the next tap collect rate × 30 coins and stop
		// mining.
		GameState.miningTime -= Timing.interval;
		Game.tap(240, 560);
		assertFalse(GameState.miningActive);
		assertEquals(coins + GameState.getMiningRate() * 30, GameState.getCoins());
		GameState.miningActive = true;
		// loadMining reads the stored state, so mining is off again after the collection even
		// though memory said otherwise.
		GameState.loadMining();
		assertFalse(GameState.miningActive);
		GameState.setMiningLevel(1);
		GameState.setCoins(coins);

		Game.tap(415, 755);
		assertTrue(Game.untilScreen(1, 5));
	}

	@Test
	public void ladderListsRankActorsAndThePlayerByRankScore() {
		Vector actors = new Vector();
		// Sorted by rankScore these give 30000, 20000, 15000, then the player at 15000, then
		// 12000. At the tie the actor ranks ahead of the player, so the player's place is 4.
		int[] caps = { 12000, 30000, 15000, 20000 };
		for (int i = 0; i < caps.length; i++) {
			PlayerProfile actor = new PlayerProfile();
			actor.rankScore = caps[i];
			actors.addElement(actor);
		}
		GameState.rankActors = actors;
		GameState.getPlayer().rankScore = 15000;
		ChallengePage page = (ChallengePage) Game.show(14);
		assertEquals(5, page.ranking.size());
		assertEquals(actors.elementAt(1), page.ranking.elementAt(0));
		assertEquals(actors.elementAt(3), page.ranking.elementAt(1));
		assertEquals(actors.elementAt(2), page.ranking.elementAt(2));
		assertEquals(GameState.getPlayer(), page.ranking.elementAt(3));
		assertEquals(actors.elementAt(0), page.ranking.elementAt(4));
		assertEquals(4, page.playerPlace);
		Game.tap(415, 755);
		assertTrue(Game.untilScreen(1, 5));
	}

	@Test
	public void titlePageBlinksOncePerFrameCountsEntriesAndLeadsToTheCity() throws Exception {
		int entries = GameState.getLabel(0);
		Game.show(70);
		assertEquals(entries + 1, GameState.getLabel(0));
		int count = Page.pageCount;
		// With the frame loop stopped, waiting adds nothing to the count; only painted frames do,
		// one each.
		Thread.sleep(300);
		assertEquals(count, Page.pageCount);
		Game.frames(10);
		assertEquals(count + 10, Page.pageCount);
		Game.tap(240, 680);
		assertTrue(Game.untilScreen(1, 5));
	}

	@Test
	public void starHouseShowsTheLevelNoticeAndItsPagesGoBack() {
		Game.show(1);
		TipBar.tips.removeAllElements();
		// These two taps in the city add exactly one tip to the bar and leave the game on screen
		// 1.
		Game.tap(120, 330);
		Game.tap(120, 270);
		assertEquals(1, TipBar.tips.size());
		assertEquals(1, GameCanvas.instance.screenId);
		int[] screens = { 4, 99 };
		for (int i = 0; i < screens.length; i++) {
			Game.show(screens[i]);
			Game.tap(415, 755);
			assertTrue(Game.untilScreen(1, 5));
		}
	}
}
