/*
 * Drives the shop with taps, and calls ShopItemPage.useItem directly, then checks coins, gems,
 * item counts and card points. Random rolls are pinned through RandomUtil.random so that loot
 * tables give a known entry, and a real generator is put back after each test. Buying goes through
 * the shop screen, a row tap, the buy button and the confirm button. The shop's mode and currency
 * statics are set before the screen switch. Tests share one game, so they read counts before
 * acting and compare the differences.
 */
package com.game.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.game.engine.data.ItemData;
import com.game.ui.Popups;
import com.game.ui.RechargePage;
import com.game.ui.ShopItemPage;
import com.ui.util.RandomUtil;
import java.util.Random;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

public class ShopTest {

	@BeforeClass
	public static void boot() throws Exception {
		Game.start();
		Game.city();
	}

	/**
	 * Restores a real generator so a pinned roll from one test does not carry into later tests.
	 */
	@After
	public void realRolls() {
		RandomUtil.random = new Random();
	}

	/** Every randomInRange(0, n) then gives v % (n + 1). */
	static void rolls(final int v) {
		// Only nextInt is overridden, so every other Random method still behaves as usual.
		RandomUtil.random = new Random() {
			public int nextInt() {
				return v;
			}
		};
	}

	/** Opens the shop in a currency, selects the row at y and buys one. */
	static Page buy(int currency, int y) {
		Game.show(1);
		// Both statics are set before the shop is shown, so the page opens in buy mode with the
		// chosen currency.
		ShopItemPage.shopMode = ShopItemPage.MODE_BUY;
		ShopItemPage.currencyType = (byte) currency;
		Page shop = Game.show(2);
		Game.tap(100, y);
		Game.tap(240, 755); // 购 买
		Game.tap(175, 452); // 确 定, count 1
		return shop;
	}

	@Test
	public void buyAPotionWithCoinsFromTheCity() {
		GameState.setCoins(2000);
		int potions = GameState.getItemCount(5);
		Game.show(1);
		Game.tap(120, 190); // shop area
		Game.tap(120, 130); // 金币商店
		assertTrue(Game.untilScreen(2, 100));
		Game.tap(100, 325); // 小体力药水, 300 coins
		Game.tap(240, 755);
		Game.tap(175, 452);
		// 2000 − 300 = 1700.
		assertEquals(1700, GameState.getCoins());
		assertEquals(potions + 1, GameState.getItemCount(5));
	}

	@Test
	public void pricesAreCheckedInCoinsAndGemsAndShortGemsOfferARefusedRecharge() throws Exception {
		GameState.setCoins(100);
		int potions = GameState.getItemCount(5);
		buy(0, 325);
		// 100 coins are short of the potion's 300, so neither the coins nor the items change.
		assertEquals(100, GameState.getCoins());
		assertEquals(potions, GameState.getItemCount(5));

		GameState.setGems(5);
		int horns = GameState.getItemCount(74);
		Page shop = buy(1, 185); // 援军号角, 6 gems
		// 5 gems are short of 6, so there is no sale, and a popup offering a recharge opens on the
		// shop.
		assertEquals(5, GameState.getGems());
		assertTrue(shop.childPage instanceof Popups);
		((ShopItemPage) shop).onDialogResult(0, new AttributeHolder()); // 立即充值
		RechargePage recharge = (RechargePage) shop.childPage;
		Game.tap(240, 190); // 钻石 x20
		GameCanvas.instance.pointerPressed(240, 300); // held while the refusal opens its popup
		recharge.onDialogResult(0, null); // 确定: the SMS is refused
		Thread.sleep(500);
		GameCanvas.instance.pointerReleased(240, 300); // reaches the popup before its first draw
		Game.frames(5);
		// The refused recharge adds no gems.
		assertEquals(5, GameState.getGems());

		GameState.setGems(20);
		buy(1, 185);
		// 20 − 6 = 14.
		assertEquals(14, GameState.getGems());
		assertEquals(horns + 1, GameState.getItemCount(74));
	}

	@Test
	public void batchUseRefusesMaterials() {
		GameState.addItemById(0, 3, false);
		int wood = GameState.getItemCount(0);
		Game.show(1);
		ShopItemPage.shopMode = ShopItemPage.MODE_USE;
		Game.show(2);
		Game.tap(395, 110); // tab 3: materials, first row 木材
		Game.tap(397, 755); // 批量使用
		Game.tap(175, 452);
		// Batch use refuses materials, so the wood count is unchanged.
		assertEquals(wood, GameState.getItemCount(0));
	}

	static ItemData owned(int id, int count) {
		GameState.addItemById(id, count, false);
		return GameState.findItem(id);
	}

	static int points(int cardId) {
		CardData card = GameState.findCard(cardId);
		return card == null ? 0 : card.getPoints();
	}

	@Test
	public void eachFunctionGivesWhatItSays() {
		GameState.getPlayer().stamina = 0;
		ShopItemPage.useItem(owned(5, 2), 1, false);
		// From 0 stamina, one potion gives 10.
		assertEquals(10, GameState.getPlayer().getStamina());
		GameState.getPlayer().stamina = GameState.getPlayer().dailyRecovery - 5;
		int left = GameState.getItemCount(5);
		ShopItemPage.useItem(GameState.findItem(5), 1, false); // would pass the cap: refused
		// A use that would pass dailyRecovery is refused outright, and the potion is not consumed.
		assertEquals(GameState.getPlayer().dailyRecovery - 5, GameState.getPlayer().getStamina());
		assertEquals(left, GameState.getItemCount(5));

		rolls(1);
		int coins = GameState.getCoins();
		ShopItemPage.useItem(owned(7, 2), 2, false); // 300;500;800, entry 1 each
		// Entry 1 of 300;500;800 is 500, so two units give 1000, and both units are used up.
		assertEquals(coins + 1000, GameState.getCoins());
		assertEquals(0, GameState.getItemCount(7));

		rolls(2);
		int iron = GameState.getItemCount(2);
		ShopItemPage.useItem(owned(13, 1), 1, false); // 0x5;1x3;2x2, entry 2
		// With roll 2, entry 2 of the table gives item 2 twice.
		assertEquals(iron + 2, GameState.getItemCount(2));

		int militia = points(6);
		ShopItemPage.useItem(owned(14, 1), 1, false); // 6x5;9x5;0x2;3x2
		assertEquals(militia + 5, points(6));

		int wood = GameState.getItemCount(0);
		ShopItemPage.useItem(owned(15, 2), 2, false); // 0x12;1x4 per unit
		// 12 wood per unit over two units gives 24.
		assertEquals(wood + 24, GameState.getItemCount(0));

		coins = GameState.getCoins();
		ShopItemPage.useItem(owned(16, 3), 3, false);
		// Each unit gives 1000 coins, so three give 3000.
		assertEquals(coins + 3000, GameState.getCoins());

		int gems = GameState.getGems();
		ShopItemPage.useItem(owned(17, 2), 2, false);
		// Each unit gives 20 gems, so two give 40.
		assertEquals(gems + 40, GameState.getGems());
	}

	@Test
	public void cardPackRollsAtTheWeightSumGiveCardsOfThePack() {
		// rolls equal to the weight sums of pack kinds 1, 7 and 8 (all B- cards; card 0 is R-00)
		int[] sums = { 12150, 12000, 160 };
		String[] packs = { "B-x1", "B-x7", "B-x8" };
		int[] cards = { 32, 26, 28 }; // C, C, A
		int[][] gains = { { 1, 0, 0 }, { 0, 15, 6 }, { 0, 20, 1 } };
		for (int i = 0; i < packs.length; i++) {
			rolls(sums[i]);
			ItemData pack = owned(10, 1);
			// Replacing functions makes the same item id act as each pack kind in turn.
			pack.functions = new String[] { packs[i] };
			int[] before = new int[3];
			for (int k = 0; k < 3; k++) {
				before[k] = points(cards[k]);
			}
			ShopItemPage.useItem(pack, 1, false);
			for (int k = 0; k < 3; k++) {
				// The pack name is the failure message. For example, B-x7 gives card 26 fifteen
				// points and card 28 six.
				assertEquals(packs[i], before[k] + gains[i][k], points(cards[k]));
			}
		}
	}
}
