/*
 * Loads one story map file, then builds its islands in order. loadMap sets the file name, reads
 * the cached text, parses the header tags and creates one Island per index from the shared island
 * data. It unlocks island 0, chains each nextIndex to the following island and finally hands the
 * map to GameState. The setters and getters only expose the fields.
 */
package com.game.core;

import com.ui.util.TextRenderer;

public class StoryMap {
	public static final String STORY_DIR = "/GameData/story/";
	public int version;
	public String mapName;
	public String description;
	public int islandCount;
	public String fileName;
	public Island islands[];
	public int mapIndex;
	public boolean loaded;
	public String cannotBattleInfo;

	public void setIslands(Island islands[]) {
		this.islands = islands;
	}
	public void setCannotBattleInfo(String info) {
		this.cannotBattleInfo = info;
	}
	public void setMapName(String name) {
		this.mapName = name;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setIslandCount(int count) {
		this.islandCount = count;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public Island getIsland(int index) {
		return this.islands[index];
	}

	public void loadMap(int mapIndex) {
		this.mapIndex = mapIndex;
		this.fileName = new StringBuffer().append("StoryMap_").append(mapIndex)
				.append(".gdb").toString();
		Logger.log("Story db : " + this.fileName);
		// The path built here is STORY_DIR followed by the file name. For example, map 2 reads
		// "/GameData/story/StoryMap_2.gdb".
		String text = CardDatabase.getCachedText(new StringBuffer().append("/GameData/")
				.append("story").append("/").append(this.fileName).toString());
		this.version = Integer.parseInt(TextRenderer.extractBetween(text, "<Version>",
				"</Version>", "010").trim());
		this.mapName = TextRenderer.extractBetween(text, "<MapName>", "</MapName>", "010").trim();
		this.cannotBattleInfo = TextRenderer.extractBetween(text, "<CannotBattleInfo>", "</CannotBattleInfo>", "010").trim();
		this.islandCount = Integer.parseInt(TextRenderer.extractBetween(text,
				"<IslandCount>", "</IslandCount>", "010").trim());
		String islandData = TextRenderer.extractBetween(text, "<IslandData>",
				"</IslandData>", "010").trim();
		this.islands = new Island[this.islandCount];
		// With islandCount 3, progress becomes 0, -1, -1 and nextIndex becomes 1, 2, -1. The last
		// island keeps -1 because it has no successor.
		for (int i = 0; i < this.islandCount; ++i) {
			this.islands[i] = new Island(i, islandData);
			// The first island is unlocked from the start
			if (i == 0) {
				this.islands[i].setProgress(0);
			}
			if (i < this.islandCount - 1) {
				this.islands[i].nextIndex = i + 1;
			}
		}
		// This runs only after every island is built, so GameState receives a fully populated map.
		GameState.loadStoryMap(this);
	}

	public int getVersion() {
		return this.version;
	}
	
	public String getCannotBattleInfo() {
		return cannotBattleInfo;
	}

	public String getMapName() {
		return this.mapName;
	}

	public String getDescription() {
		return this.description;
	}

	public int getIslandCount() {
		return this.islandCount;
	}

	public Island[] getIslands() {
		return this.islands;
	}
}
