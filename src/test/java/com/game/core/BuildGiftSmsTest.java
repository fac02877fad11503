/*
 * Checks building upgrades, gift claims and SMS payments by tapping popups found through
 * reflection. Sms stands in as the "sms" connection: open and newMessage return itself, and send
 * copies the last payload text into sent. When no Sms is registered the send fails, and the
 * refusal test expects nothing granted; the success test registers it and removes it in a finally
 * block so later tests see refusals again.
 */
package com.game.core;

import static org.junit.Assert.*;

import com.game.config.ConfigList;
import com.game.config.StorageConfig;
import com.game.engine.data.BuildingData;
import com.game.ui.Popups;
import com.game.ui.SmsSender;
import com.game.ui.TipBar;
import com.game.widget.Rect;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;
import javax.microedition.io.Connection;
import javax.wireless.messaging.*;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.microedition.ImplFactory;
import org.microemu.microedition.io.ConnectorAdapter;

public class BuildGiftSmsTest {

	/** The test's own sms: connection, which sends every message. */
	static class Sms extends ConnectorAdapter implements MessageConnection, TextMessage {
		String sent;
		String text;
		public Connection open(String name, int mode, boolean timeouts) { return this; }
		public Message newMessage(String type) { return this; }
		public void send(Message m) { sent = text; }
		public void close() {}
		public void setAddress(String a) {}
		public String getAddress() { return null; }
		public void setPayloadText(String t) { text = t; }
		public String getPayloadText() { return text; }
	}

	@BeforeClass
	public static void boot() throws Exception {
		Game.start();
		Game.city();
	}

	/**
	 * Trough index 1 gets the given level and all items are dropped, so a level 0 upgrade only
	 * succeeds with items the test adds.
	 */
	static BuildingData building(int level) {
		BuildingData b = (BuildingData) GameState.allTroughs.elementAt(1);
		b.level = level;
		GameState.items.removeAllElements();
		Game.show(60);
		Game.tap(240, 185);
		return b;
	}

	/** Button i of the open popup. */
	static Rect button(int i) throws Exception {
		// The topmost popup is the end of the childPage chain; its private window field holds the
		// buttons.
		Page p = GameCanvas.instance.currentScreen;
		while (p.childPage != null) {
			p = p.childPage;
		}
		Field window = Popups.class.getDeclaredField("window");
		window.setAccessible(true);
		return ((PageWindow) window.get(p)).buttons[i];
	}

	static void tapButton(int i) throws Exception {
		Rect r = button(i);
		Game.tap(r.centerX, r.centerY);
	}

	/** Confirms the pay popup and waits for the send's result, painting no frame meanwhile. */
	static void send(Page page) throws Exception {
		// Release comes without a painted frame; the send runs outside the frame loop, so the wait
		// polls every 20 ms, at most 100 times (about 2 s), then sleeps 200 ms more for the result
		// to apply.
		Rect r = button(0);
		GameCanvas.instance.pointerPressed(r.centerX, r.centerY);
		Game.frames(1);
		GameCanvas.instance.pointerReleased(r.centerX, r.centerY);
		for (int i = 0; i < 100 && page.childPage instanceof SmsSender; i++) {
			Thread.sleep(20);
		}
		Thread.sleep(200);
	}

	/**
	 * Polls up to 100 times at 20 ms; a condition never met just returns and the following assert
	 * fails.
	 */
	static void until(BooleanSupplier done) throws Exception {
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
		}
	}

	@Test
	public void upgradeWithMaterialsAndTheMaxLevelNotice() throws Exception {
		// Three of item 0 cover the level 0 upgrade; level 1 is also read back from storage to
		// prove it was saved.
		BuildingData b = building(0);
		GameState.addItemById(0, 3, true);
		Game.tap(380, 755);
		tapButton(0);
		assertEquals(1, b.level);
		assertEquals(0, GameState.getItemCount(0));
		BuildingData saved = new BuildingData();
		saved.load(1);
		assertEquals(1, saved.level);

		// At level 9 the upgrade opens no popup and only queues one tip.
		b = building(9);
		TipBar.tips.removeAllElements();
		Game.tap(380, 755);
		assertNull(GameCanvas.instance.currentScreen.childPage);
		assertEquals(1, TipBar.tips.size());
		Game.tap(60, 38);
		assertTrue(Game.untilScreen(1, 10));
	}

	@Test
	public void claimAGiftRebuildsTheList() {
		GameState.gifts.removeAllElements();
		GameState.addGift(2, false);
		GameState.addGift(3, true);
		int coinBags = GameState.getItemCount(16);
		Game.show(22);
		Game.tap(240, 115);
		Game.tap(240, 755);
		// Claiming gift 2 adds one item 16 and leaves one gift.
		assertEquals(coinBags + 1, GameState.getItemCount(16));
		assertEquals(1, GameState.gifts.size());
		Game.tap(240, 185); // the claimed row is gone from the list
		// Reloading gifts from storage still gives one, so the claim was saved.
		GameState.loadGifts();
		assertEquals(1, GameState.gifts.size());
		Game.tap(60, 38);
		assertTrue(Game.untilScreen(1, 10));
	}

	@Test
	public void aRefusedSendGrantsNothing() throws Exception {
		BuildingData b = building(0);
		int paid = GameState.getLabel(38);
		Game.tap(380, 755);
		tapButton(0); // materials short: pay by SMS
		send(GameCanvas.instance.currentScreen);
		assertEquals(0, b.level);
		assertEquals(paid, GameState.getLabel(38));

		int gems = GameState.getGems();
		Page page = Game.show(23);
		Game.tap(240, 280);
		send(page);
		// A refused gem purchase leaves an error popup and the gem count unchanged.
		assertTrue(page.childPage instanceof Popups);
		assertEquals(gems, GameState.getGems());
	}

	@Test
	public void aSuccessfulSendGrantsThePayPointsAmount() throws Exception {
		Sms sms = new Sms();
		ImplFactory.registerGCF("sms", sms);
		try {
			int gems = GameState.getGems();
			Page page = Game.show(23);
			Game.tap(240, 280);
			send(page);
			StorageConfig pack = (StorageConfig) ConfigList.items.elementAt(1);
			// The grant can land after send returns, so the gem count is polled.
			until(() -> GameState.getGems() == gems + pack.amount);
			// The sent text is the pack's code followed by ",1".
			assertEquals(pack.code + ",1", sms.sent);
			assertEquals(gems + pack.amount, GameState.getGems());

			BuildingData b = building(0);
			int paid = GameState.getLabel(38);
			Game.tap(380, 755);
			tapButton(0);
			send(GameCanvas.instance.currentScreen);
			// Paid by SMS, the upgrade still raises the level, and label 38 grows by item 6's
			// amount.
			assertEquals(1, b.level);
			int amount = ((StorageConfig) ConfigList.items.elementAt(6)).amount;
			until(() -> GameState.getLabel(38) == paid + amount);
			assertEquals(paid + amount, GameState.getLabel(38));
		} finally {
			ImplFactory.unregistedGCF("sms", sms);
		}
	}
}
