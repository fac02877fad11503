/*
 * Parses the pay-point data file into StorageConfig entries kept in the shared static items
 * vector, one per numbered Index block. loadConfig must run before anything indexes items;
 * RechargePage reads entries 0-5.
 */
package com.game.config;

import com.ui.util.TextRenderer;
import java.util.Vector;

/** The SMS pay points read from /GameData/PayPoint.gdb, in index order. */
public class ConfigList {

	public static Vector items = new Vector();

	public static void loadConfig() {
		String data = TextRenderer.loadText("/GameData/PayPoint.gdb");
		// The count is parsed before items is cleared, so a count that fails to parse throws and
		// leaves the old list in place.
		int count = Integer.parseInt(TextRenderer.extractBetween(data, "<ListCount>", "</ListCount>", "010").trim());
		items.removeAllElements();
		for (int i = 0; i < count; i++) {
			// Blocks are found by their number from 0 to count-1: a count of 3 reads Index=0
			// through Index=2, so entries land in items in index order.
			String block = TextRenderer.extractBetween(data, "<Index=" + i + ">", "</Index=" + i + ">", "010");
			StorageConfig config = new StorageConfig();
			config.code = TextRenderer.extractBetween(block, "<Code>", "</Code>", "010").trim();
			config.description = TextRenderer.extractBetween(block, "<Info>", "</Info>", "010").trim();
			config.amount = Integer.parseInt(TextRenderer.extractBetween(block, "<Amount>", "</Amount>", "010").trim());
			items.addElement(config);
		}
	}
}
