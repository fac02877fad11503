/*
 * Builds one island of a story map from tagged text. It reads that island's block, then the
 * block's music, info, enemy list, wall HP, level, weight, reward, goblin, defense and rhythm
 * fields. StoryMap creates one Island per index and later sets progress and nextIndex. A malformed
 * number or a missing list entry makes the constructor throw, so the island is never created.
 */
package com.game.core;

import java.util.Vector;

import com.ui.util.TextRenderer;

public class Island {
	public int id;
	public String bgm;
	public String info;
	public int wallHp;
	public int level;
	public int weight;
	public int notation;
	/**
	 * Holds every enemy entry in file order, including -1 entries. For example, "3;-1;5" becomes
	 * {3,-1,5}.
	 */
	public int enemyList[];
	/**
	 * Holds the same entries with every -1 removed, in the same order. For example, "3;-1;5"
	 * becomes {3,5}.
	 */
	public int activeEnemyList[];
	public int rewardSlot0;
	public int rewardSlot1;
	public int rewardSlot2;
	public int rewardSlot3;
	public int rewardSlot4;
	public int rewardSlot5;
	public int rewardSlot6;
	public int goblinIds[];
	public int defenseFirst;
	public int defenseReserved;
	public int defenseSecond;
	public int rhythm;
	public int progress;
	public int nextIndex;
	public int baseValue;
	public int extraValue;

	public Island(int index, String text) {
		// Both progress and nextIndex start at -1. StoryMap later sets progress to 0 for island 0
		// and links each nextIndex to the following island.
		this.progress = -1;
		this.nextIndex = -1;
		this.weight = 1;
		this.id = index;
		// The whole text of the map is searched, and only the part between this index's opening
		// and closing tags is kept. Every later field is read from that part.
		String data = TextRenderer.extractBetween(text,
				"<IslandIndex=" + index + ">",
				"</IslandIndex=" + index + ">", "010").trim();
		this.bgm = TextRenderer.extractBetween(data, "<Bgm>", "</Bgm>", "010").trim();
		this.info = TextRenderer.extractBetween(data, "<Info>", "</Info>", "010").trim();
		String enemyText = TextRenderer.extractBetween(data, "<EnemyList>", "</EnemyList>", "010")
				.trim();
		String enemyArray[] = TextRenderer.split(enemyText, ';');
		Vector actives = new Vector();
		this.enemyList = new int[enemyArray.length];
		for (int i = 0; i < enemyArray.length; ++i) {
			// Entries are trimmed before they are compared, so " -1 " is also left out of the
			// active list.
			if (!enemyArray[i].trim().equals("-1")) {
				actives.addElement(enemyArray[i].trim());
			}
			this.enemyList[i] = Integer
					.parseInt(enemyArray[i].trim());
		}
		this.activeEnemyList = new int[actives.size()];
		for (int i = 0; i < this.activeEnemyList.length; ++i) {
			this.activeEnemyList[i] = Integer
					.parseInt((String) actives.elementAt(i));
		}
		this.wallHp = Integer.parseInt(TextRenderer.extractBetween(data, "<WallHp>",
				"</WallHp>", "010").trim());
		this.level = Integer.parseInt(TextRenderer.extractBetween(data, "<Level>", "</Level>", "010")
				.trim());
		this.weight = Integer.parseInt(TextRenderer.extractBetween(data, "<Weight>",
				"</Weight>", "010").trim());
		this.notation = Integer
				.parseInt(TextRenderer.extractBetween(data, "<Notation>", "</Notation>", "010")
						.trim());
		String rewardList = TextRenderer.extractBetween(data, "<Reward>", "</Reward>", "010").trim();
		String rewards[] = TextRenderer.split(rewardList, ';');
		// Exactly seven reward entries are read. Fewer entries throw
		// ArrayIndexOutOfBoundsException, and any extra entries are ignored.
		this.rewardSlot0 = Integer.parseInt(rewards[0].trim());
		this.rewardSlot1 = Integer.parseInt(rewards[1].trim());
		this.rewardSlot2 = Integer.parseInt(rewards[2].trim());
		this.rewardSlot3 = Integer.parseInt(rewards[3].trim());
		this.rewardSlot4 = Integer.parseInt(rewards[4].trim());
		this.rewardSlot5 = Integer.parseInt(rewards[5].trim());
		this.rewardSlot6 = Integer.parseInt(rewards[6].trim());
		String goblinList = TextRenderer.extractBetween(data, "<GoblinID>", "</GoblinID>", "010")
				.trim();
		String goblins[] = TextRenderer.split(goblinList, ';');
		// If split returns null, goblinIds stays null instead of becoming an empty array.
		if (goblins != null) {
			this.goblinIds = new int[goblins.length];
			for (int i = 0; i < goblins.length; ++i) {
				this.goblinIds[i] = Integer.parseInt(goblins[i].trim());
			}
		}
		String defenseList = TextRenderer.extractBetween(data, "<Defense>", "</Defense>", "010")
				.trim();
		String defenses[] = TextRenderer.split(defenseList, ';');
		// Defense needs at least two entries. The first goes to defenseFirst and the second to
		// defenseSecond, and defenseReserved is always 0.
		this.defenseFirst = Integer.parseInt(defenses[0].trim());
		this.defenseReserved = 0;
		this.defenseSecond = Integer.parseInt(defenses[1].trim());
		this.rhythm = Integer.parseInt(TextRenderer
				.extractBetween(data, "<Rhythm>", "</Rhythm>", "010").trim());
	}

	public String getInfo() {
		return this.info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public void setRhythm(int rhythm) {
		this.rhythm = rhythm;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public void setWallHp(int wallHp) {
		this.wallHp = wallHp;
	}

	public int getWeightedValue() {
		// Returns 0 until progress reaches 1. For example, progress 2, baseValue 10 and weight 3
		// give 30, while progress 0 or -1 gives 0.
		return this.progress < 1 ? 0 : this.baseValue * this.weight;
	}

	public int[] getEnemyList() {
		return this.enemyList;
	}

	public int getWallHp() {
		return this.wallHp;
	}

	public int getRhythm() {
		return this.rhythm;
	}

	public int getProgress() {
		return this.progress;
	}
}
