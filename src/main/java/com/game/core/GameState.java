/*
 * Holds the game's shared state in static fields and persists each part to its own named SaveStore
 * record: currency, 50 short labels and 50 short tags, the owned card collection, items, gifts,
 * story progress, mining, the player and ten rank rivals, building slots and an in-progress
 * battle. Most savers clear the record and then write it, and each loader reads fields back in the
 * order its saver wrote them. initStep is called repeatedly and loads these records in stages.
 * Later stages rely on earlier ones: the day check needs the loaded start date, and the battle and
 * slot loaders resolve cards through findCard, which needs totalCards loaded first. Mutators such
 * as addCoins, setLabel and updateNoteIndex write to storage as soon as they change a value.
 */
package com.game.core;

import com.game.config.ConfigList;
import com.game.engine.data.BuildingData;
import com.game.engine.data.GiftItem;
import com.game.engine.data.ItemData;
import com.game.engine.data.PlayerProfile;
import com.game.ui.BattlePage;
import com.game.ui.Timing;
import com.ui.util.AnimatedValue;
import com.ui.util.Clock;
import com.ui.util.ImageUtils;
import com.ui.util.RandomUtil;
import com.ui.util.TextRenderer;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Almost every member is static, and the single instance is created at initStep step 5. Callers
 * reach the state through the class, not through that instance.
 */
public class GameState {
	/**
	 * Loaded by loadStartDate. During init these keep the previous session's date, even though the
	 * store is rewritten with today's date.
	 */
	public static int startMonth;
	public static int startDay;
	public static long startTime;
	/**
	 * The value is cast to short, so anything outside -32768..32767 wraps. Each change rewrites
	 * all 50 labels to storage, and index must be 0..49.
	 */
	public static void setLabel(final int index, final int value) {
		labels[index] = (short) value;
		saveLabels();
	}

	/**
	 * Works like setLabel, but on the tags array and the "tag" record. The value is cast to short,
	 * index must be 0..49, and all 50 tags are rewritten on each call.
	 */
	public static void setTag(final int index, final int value) {
		tags[index] = (short) value;
		saveTags();
	}
	/**
	 * Written as a long in the "mining" record, together with miningActive, the rate and the
	 * level.
	 */
	public static long miningTime;
	/**
	 * Running total of coins removed through addCoins. It is saved and loaded with the money
	 * record.
	 */
	public static int spentCoins = 0;
	public static int spentGems = 0;
	public static GameState instance = null;
	private static PlayerProfile player;
	/**
	 * Copied from label 42 at the last init step.
	 */
	public static int maxCards;
	public static int storyMapId = 0;
	public static int storyStage = 0;
	public static boolean miningActive;
	/**
	 * Only read from and written to the "totalGameTime" record here.
	 */
	public static long totalGameTime;
	public static int startYear;
	/**
	 * Filled at init step 80 with the buildings loaded from ids 1..5. saveBattleState and
	 * loadBattleState walk troughsA, troughsB and troughsC in that order.
	 */
	public static Vector troughsA;
	public static Vector troughsB;
	public static Vector troughsC;
	/**
	 * Pixel data of the skin colour map, loaded at init step 5.
	 */
	public static int[] skinColorMap;
	/**
	 * Advanced by 5 on every initStep call until initDone is set. Each value selects one loading
	 * stage.
	 */
	public static int initCount = 0;
	/**
	 * Cache for getCurrentStoryMap. It is replaced whenever its mapIndex no longer equals
	 * storyMapId.
	 */
	private static StoryMap currentStoryMap;
	public static final byte KIND_ALPHA = 3;
	public static final byte KIND_BETA = 1;
	public static final byte KIND_GAMMA = 2;
	public static final int SLOT_GROUP_A = 3;
	public static final int SLOT_COUNT = 12;
	public static EnemyNotation settings;
	/**
	 * Bubble sort on sortKeys[0] that stops once a pass makes no swap. order == 0 sorts ascending, order
	 * == 1 descending, and any other order keeps the input order. Swaps use a strict comparison, so
	 * equal keys keep their relative order. Returns a new Vector holding the same card objects and
	 * leaves the input Vector unchanged.
	 */
	public static Vector sortCards(final Vector vector, final int order) {
		final Vector<CardData> vector2 = new Vector<CardData>();
		final CardData[] array = new CardData[vector.size()];
		for (int i = 0; i < array.length; ++i) {
			array[i] = ((CardData) vector.elementAt(i));
		}
		final int length = array.length;
		if (order == 0) {
			for (int j = 1; j < length; ++j) {
				boolean b = false;
				for (int k = 0; k < length - j; ++k) {
					// Example in ascending mode with keys 3, 1, 2: the first pass gives 1, 3, 2
					// and then 1, 2, 3. The second pass makes no swap, so the loop breaks early.
					if (array[k].sortKeys[0] > array[k + 1].sortKeys[0]) {
						final CardData cardData = array[k];
						array[k] = array[k + 1];
						array[k + 1] = cardData;
						b = true;
					}
				}
				if (!b) {
					break;
				}
			}
		} else if (order == 1) {
			for (int l = 1; l < length; ++l) {
				boolean b2 = false;
				for (int k = 0; k < length - l; ++k) {
					if (array[k].sortKeys[0] < array[k + 1].sortKeys[0]) {
						final CardData cardData = array[k];
						array[k] = array[k + 1];
						array[k + 1] = cardData;
						b2 = true;
					}
				}
				if (!b2) {
					break;
				}
			}
		}
		for (int n4 = 0; n4 < array.length; ++n4) {
			Logger.log(new StringBuffer().append("cards[").append(n4).append("]: ").append(array[n4].getId())
					.toString());
			vector2.addElement(array[n4]);
		}
		return vector2;
	}

	/**
	 * Sorts profiles by rank score, highest first.
	 */
	public static Vector sortProfilesByRankScore(final Vector vector) {
		final Vector<PlayerProfile> vector2 = new Vector<PlayerProfile>();
		final PlayerProfile[] array = new PlayerProfile[vector.size()];
		for (int i = 0; i < array.length; ++i) {
			array[i] = ((PlayerProfile) vector.elementAt(i));
		}
		final int length = array.length;
		// Same early-exit bubble sort. The strict < keeps profiles with equal rankScore in input
		// order, and the input Vector is left unchanged.
		for (int j = 1; j < length; ++j) {
			boolean b = false;
			for (int k = 0; k < length - j; ++k) {
				// Example with scores 10, 30, 20: the first pass swaps twice to reach 30, 20, 10.
				// The next pass makes no swap and breaks.
				if (array[k].rankScore < array[k + 1].rankScore) {
					final PlayerProfile profile = array[k];
					array[k] = array[k + 1];
					array[k + 1] = profile;
					b = true;
				}
			}
			if (!b) {
				break;
			}
		}
		for (int n = 0; n < array.length; ++n) {
			vector2.addElement(array[n]);
		}
		return vector2;
	}

	/**
	 * Label 43 holds the story points that getStoryPoints returns. Because setLabel casts to
	 * short, totals above 32767 wrap around.
	 */
	public static void addStoryPoints(final int n) {
		setLabel(43, getLabel(43) + n);
	}

	/**
	 * Uses one record per map index, named "storymap_" plus the index. Layout: the loaded flag,
	 * the island count, then extraValue, baseValue and progress for each island. The old record is
	 * cleared first, so a failed open leaves no record at all.
	 */
	public static void saveStoryMap(final StoryMap storyMap) {
		final String string = new StringBuffer().append("storymap_").append(storyMap.mapIndex).toString();
		final SaveStore saveStore = new SaveStore();
		SaveStore.clearStore(string);
		if (saveStore.openStore(string, 6)) {
			try {
				final int islandCount = storyMap.getIslandCount();
				saveStore.writeBoolean(storyMap.loaded);
				saveStore.writeInt(islandCount);
				for (int i = 0; i < islandCount; ++i) {
					final Island island = storyMap.getIsland(i);
					saveStore.writeInt(island.extraValue);
					saveStore.writeInt(island.baseValue);
					saveStore.writeInt(island.progress);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			saveStore.close();
		}
	}

	/**
	 * Reads the same layout back. The island count comes from storage, and each island is fetched
	 * by index from the given map, so that map must already hold that many islands.
	 */
	public static void loadStoryMap(final StoryMap storyMap) {
		final String string = new StringBuffer().append("storymap_").append(storyMap.mapIndex).toString();
		final SaveStore saveStore = new SaveStore();
		if (saveStore.openStore(string, 1)) {
			try {
				storyMap.loaded = saveStore.readBoolean();
				final int islandCount = saveStore.readInt();
				for (int i = 0; i < islandCount; ++i) {
					final Island island = storyMap.getIsland(i);
					island.extraValue = saveStore.readInt();
					final int baseValue = saveStore.readInt();
					Logger.log(new StringBuffer().append("\u6311\u6218\u65e5\u671f\uff1a").append(island.extraValue)
							.toString());
					Logger.log(new StringBuffer().append("\u5f53\u524d\u65e5\u671f\uff1a")
							.append(Clock.getInstance().getDate()).toString());
					// the stored value only counts on the same day, otherwise it resets to 1
					if (island.extraValue == Clock.getInstance().getDate()) {
						island.baseValue = baseValue;
					} else {
						island.baseValue = 1;
					}
					// Progress goes through setProgress rather than a direct field write, unlike
					// the two values above it.
					island.setProgress(saveStore.readInt());
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			saveStore.close();
		}
	}
	/**
	 * Upper bounds used by addGems and addCoins. Only getValue is read from them.
	 */
	public static final AnimatedValue gemCap = new AnimatedValue(999000);
	public static final AnimatedValue coinCap = new AnimatedValue(9999000);
	/**
	 * Finds the collection entry whose id matches cardData's id, or n when cardData is null. It
	 * adds n2 points to that entry and removes the entry once its points reach 0 or below. With no
	 * match and a positive n2, the passed card gets the points, joins the collection and is
	 * recorded as collected. cardData may be null only when n2 is 0 or less, which is how
	 * addCardById calls it. b controls saving, and the result is always true.
	 */
	public static boolean updateCardCount(final CardData cardData, final int n, final int n2, final boolean b) {
		for (int i = 0; i < GameState.totalCards.size(); ++i) {
			final CardData cardData2 = (CardData) GameState.totalCards.elementAt(i);
			if (cardData2.getId() == ((cardData != null) ? cardData.getId() : n)) {
				cardData2.addPoints(n2);
				if (cardData2.getPoints() <= 0) {
					// The method returns right after this removal, so the shifted indexes are
					// never visited.
					GameState.totalCards.removeElementAt(i);
				}
				if (b) {
					saveTotalCards();
				}
				return true;
			}
		}
		// Example: adding 3 points to an id the player does not own puts the passed card in with 3
		// more points. Adding -3 to an unowned id changes nothing.
		if (n2 > 0) {
			cardData.addPoints(n2);
			GameState.totalCards.addElement(cardData);
			recordCollectCard(cardData.getId());
		}
		if (b) {
			saveTotalCards();
		}
		return true;
	}

	/**
	 * Passes 0 as the id because cardData always supplies it on this path.
	 */
	public static boolean addCardCount(final CardData cardData, final int n, final boolean b) {
		return updateCardCount(cardData, 0, n, b);
	}

	/**
	 * Adds n, then caps the balance at coinCap. Example: 9998500 plus 1000 gives 9999500, which is
	 * capped to 9999000. Only the upper bound is applied here. The money record is saved on every
	 * call.
	 */
	public static boolean addCoins(final int n) {
		GameState.coins.add(n);
		if (GameState.coins.getValue() > GameState.coinCap.getValue()) {
			GameState.coins.setValue(GameState.coinCap.getValue());
		}
		if (n < 0) {
			// n is negative here, so this adds its size. Example: n = -300 raises spentCoins by
			// 300.
			GameState.spentCoins -= n;
		}
		saveMoney();
		return true;
	}

	/**
	 * Sets the balance directly with no cap, then saves.
	 */
	public static void setCoins(final int value) {
		GameState.coins.setValue(value);
		saveMoney();
	}

	/**
	 * Keeps gems within 0..gemCap. Example: 100 plus -250 gives -150, which is raised to 0.
	 * spentGems still grows by 250, because it counts the requested amount, not the amount
	 * actually removed.
	 */
	public static boolean addGems(final int n) {
		GameState.gems.add(n);
		if (GameState.gems.getValue() > GameState.gemCap.getValue()) {
			GameState.gems.setValue(GameState.gemCap.getValue());
		}
		if (GameState.gems.getValue() < 0) {
			GameState.gems.setValue(0);
		}
		if (n < 0) {
			GameState.spentGems -= n;
		}
		saveMoney();
		// Label 4 becomes 1 on the first call of any kind, including n = 0 or a negative n, and
		// stays 1 after that.
		if (getLabel(4) == 0) {
			setLabel(4, 1);
		}
		return true;
	}

	public static void setGems(final int value) {
		GameState.gems.setValue(value);
		saveMoney();
	}

	/**
	 * Matches items by getValue against itemData's value, or against n when itemData is null. A
	 * matched item gets n2 added, is taken out, and goes back in at index 0 only if its count is
	 * still above 0. Recently changed items therefore lead the list, and emptied ones disappear.
	 * itemData may be null only when n2 is 0 or less. b controls saving.
	 */
	private static boolean updateItemCount(final ItemData itemData, final int n, final int n2, final boolean b) {
		for (int i = 0; i < GameState.items.size(); ++i) {
			final ItemData itemData2 = (ItemData) GameState.items.elementAt(i);
			if (itemData2.getValue() == ((itemData != null) ? itemData.getValue() : n)) {
				itemData2.addCount(n2);
				GameState.items.removeElementAt(i);
				if (itemData2.getCount() > 0) {
					GameState.items.insertElementAt(itemData2, 0);
				}
				if (b) {
					saveItems();
				}
				return true;
			}
		}
		if (n2 > 0) {

			itemData.addCount(n2 - 1);
			// New items also go to index 0, ahead of all older ones.
			GameState.items.insertElementAt(itemData, 0);
		}
		if (b) {
			saveItems();
		}
		return true;
	}

	/**
	 * Returns the count of the first item with value n, or 0 when no such item exists.
	 */
	public static int getItemCount(final int n) {
		int count = 0;
		for (int i = 0; i < GameState.items.size(); ++i) {
			if (((ItemData) GameState.items.elementAt(i)).getValue() == n) {
				count = ((ItemData) GameState.items.elementAt(i)).getCount();
				break;
			}
		}
		return count;
	}

	/**
	 * Returns the stored object itself, so changes to it change the inventory. Returns null when
	 * no item has value n.
	 */
	public static ItemData findItem(final int n) {
		for (int i = 0; i < GameState.items.size(); ++i) {
			if (((ItemData) GameState.items.elementAt(i)).getValue() == n) {
				return (ItemData) GameState.items.elementAt(i);
			}
		}
		return null;
	}

	/**
	 * gifts can hold several entries with the same id, and each one is counted.
	 */
	public static int countGiftsById(final int n) {
		int count = 0;
		for (int i = 0; i < GameState.gifts.size(); ++i) {
			if (((GiftItem) GameState.gifts.elementAt(i)).giftId == n) {
				++count;
			}
		}
		return count;
	}

	/**
	 * Returns the collection's own CardData, not a copy, so callers that change it change the
	 * owned card. Returns null when the id is not owned.
	 */
	public static CardData findCard(final int n) {
		for (int i = 0; i < GameState.totalCards.size(); ++i) {
			if (((CardData) GameState.totalCards.elementAt(i)).getId() == n) {
				return (CardData) GameState.totalCards.elementAt(i);
			}
		}
		return null;
	}

	/**
	 * Keys are the decimal id string. The value is "id:order", where order is label 45 before it
	 * is incremented. Example: with label 45 at 2, a new id 12 stores "12:2" and raises label 45
	 * to 3. Ids already present are ignored, and nothing is saved for them.
	 */
	public static void recordCollectCard(final int cardId) {
		if (GameState.collectCardIds.get(new StringBuffer().append(cardId).append("").toString()) == null) {
			GameState.collectCardIds.put(new StringBuffer().append(cardId).append("").toString(),
					new StringBuffer().append(cardId).append(":").append(getLabel(45)).toString());
			setLabel(45, getLabel(45) + 1);
			saveCollectCards();
		}
	}

	/**
	 * index must be 0..49. Any other index throws ArrayIndexOutOfBoundsException.
	 */
	public static short getLabel(final int n) {
		return labels[n];
	}

	public static short getTag(final int n) {
		return tags[n];
	}

	/**
	 * Entries are kept as decimal strings and compared after parsing. With b true, n is appended
	 * only if absent. With b false, the first match is removed. The list is saved in both cases,
	 * even when nothing changed.
	 */
	public static void updateNoteIndex(final int n, final boolean b) {
		if (b) {
			for (int i = 0; i < GameState.noteIndexes.size(); ++i) {
				if (n == Integer.parseInt(GameState.noteIndexes.elementAt(i).toString())) {
					return;
				}
			}
			GameState.noteIndexes.addElement(new StringBuffer().append(n).append("").toString());
		} else {
			for (int j = 0; j < GameState.noteIndexes.size(); ++j) {
				if (n == Integer.parseInt(GameState.noteIndexes.elementAt(j).toString())) {
					GameState.noteIndexes.removeElementAt(j);
					break;
				}
			}
		}
		saveNoteIndex();
	}

	public static int[] rankThresholds = { 50, 100, 200 };
	/**
	 * Default used until loadStoryState, loadStoryMapId or loadBattleState overwrite it.
	 */
	public static int storyLevel = 7;
	public static Vector noteIndexes = new Vector();
	/**
	 * Rival profiles for ranking. initRankActors and shuffleRankActors set their rankScore
	 * relative to the player's.
	 */
	public static Vector rankActors = new Vector();
	/**
	 * Starts at 1, and setMiningLevel never lets it fall below 1.
	 */
	private static AnimatedValue miningLevel = new AnimatedValue(1);
	private static AnimatedValue miningRate = new AnimatedValue(9);
	private static AnimatedValue extraValue = new AnimatedValue(0);
	private static AnimatedValue coins = new AnimatedValue(0);
	private static AnimatedValue gems = new AnimatedValue(0);
	private static AnimatedValue maxMoney = new AnimatedValue(0);
	private static AnimatedValue energy = new AnimatedValue(0);
	private static AnimatedValue moneyBonus = new AnimatedValue(0);
	private static AnimatedValue bonus = new AnimatedValue(0);
	private static AnimatedValue storySaveValue = new AnimatedValue(0);
	private static AnimatedValue heat = new AnimatedValue(0);
	private static AnimatedValue stock = new AnimatedValue(0);
	private static AnimatedValue karma = new AnimatedValue(0);
	private static AnimatedValue luck = new AnimatedValue(0);
	/**
	 * updateCardCount merges by id, so changes made through it keep one entry per card id.
	 */
	public static Vector totalCards = new Vector();
	public static Vector items = new Vector();
	public static Vector gifts = new Vector();
	/**
	 * Rebuilt at init step 70 from every database card whose name does not start with "HIDE".
	 */
	public static Vector displayCards = new Vector();
	public static Vector typeACards = new Vector();
	public static Vector typeBCards = new Vector();
	public static Vector typeCCards = new Vector();
	public static Vector bundleCards = new Vector();
	/**
	 * Holds building 0 followed by all of troughsA, troughsB and troughsC. It shares the same
	 * objects with those vectors.
	 */
	public static Vector allTroughs = new Vector();
	/**
	 * Holds its own building loaded from id 0. This is a separate object from the first entry of
	 * allTroughs.
	 */
	public static Vector extraTrough = new Vector();
	public static boolean initDone = false;
	public static int defaultSlots = 12;
	/**
	 * Maps the decimal card id to "id:order". Written by recordCollectCard and persisted in the
	 * "collectCardId" record.
	 */
	public static Hashtable collectCardIds = new Hashtable();
	public static String saveKey = "save";
	public static boolean addItem(final ItemData itemData, final int n, final boolean b) {
		return updateItemCount(itemData, 0, n, b);
	}

	/**
	 * A positive n2 loads a fresh ItemData for id n and merges it. Otherwise the change is applied
	 * by id only, so lowering an item the player lacks changes nothing apart from the optional
	 * save.
	 */
	public static boolean addItemById(final int n, final int n2, final boolean b) {
		if (n2 > 0) {
			final ItemData itemData = new ItemData();
			itemData.load(n);
			return addItem(itemData, n2, b);
		}
		return updateItemCount(null, n, n2, b);
	}

	/**
	 * The record name comes from the caller. It reads map id, level, stage and the story save
	 * value, in the order saveStoryState writes them.
	 */
	public static void loadStoryState(final String key) {
		final SaveStore saveStore = new SaveStore();
		if (saveStore.openStore(key, 1)) {
			try {
				GameState.storyMapId = saveStore.readInt();
				GameState.storyLevel = saveStore.readInt();
				GameState.storyStage = saveStore.readInt();
				GameState.storySaveValue.setValue(saveStore.readInt());
			} catch (IOException ex) {
				ex.printStackTrace();
			}
			saveStore.close();
		}
	}

	/**
	 * Writes the same four values, in the order loadStoryState reads them back.
	 */
	public void saveStoryState(final String key) {
		final SaveStore saveStore = new SaveStore();
		saveStore.openStore(key, 6);
		try {
			saveStore.writeInt(GameState.storyMapId);
			saveStore.writeInt(GameState.storyLevel);
			saveStore.writeInt(GameState.storyStage);
			saveStore.writeInt(GameState.storySaveValue.getValue());
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		saveStore.close();
	}

	/**
	 * Uses one record per building, named "cardTroughs" plus its id. Layout: level, icon frame,
	 * the firstTime flag, then the occupant card id, or -1 for an empty slot.
	 */
	public static void saveTrough(final BuildingData buildingData) {
		final String string = new StringBuffer().append("cardTroughs").append(buildingData.id).toString();
		final SaveStore saveStore = new SaveStore();
		SaveStore.clearStore(string);
		if (saveStore.openStore(string, 6)) {
			try {
				saveStore.writeInt(buildingData.level);
				saveStore.writeInt(buildingData.iconFrame);
				saveStore.writeBoolean(buildingData.firstTime);
				if (buildingData.occupant != null) {
					saveStore.writeInt(buildingData.occupant.getId());
				} else {
					saveStore.writeInt(-1);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			saveStore.close();
		}
	}

	/**
	 * The occupant is resolved through findCard, so totalCards must already be loaded. A stored id
	 * the player no longer owns passes null to setOccupant. A stored -1 leaves the current
	 * occupant untouched.
	 */
	public static void loadTrough(final BuildingData buildingData) {
		final String string = new StringBuffer().append("cardTroughs").append(buildingData.id).toString();
		final SaveStore saveStore = new SaveStore();
		if (saveStore.openStore(string, 1)) {
			try {
				buildingData.level = saveStore.readInt();
				buildingData.iconFrame = saveStore.readInt();
				buildingData.firstTime = saveStore.readBoolean();
				final int cardId = saveStore.readInt();
				if (cardId != -1) {
					buildingData.setOccupant(findCard(cardId));
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			saveStore.close();
		}
	}

	/**
	 * Same split as addItemById: positive counts load a new card by id, and zero or negative
	 * counts adjust the owned card found by id n.
	 */
	public static boolean addCardById(final int n, final int n2, final boolean b) {
		if (n2 > 0) {
			final CardData cardData = new CardData();
			cardData.loadCard(n);
			return addCardCount(cardData, n2, b);
		}
		return updateCardCount(null, n, n2, b);
	}

	/**
	 * Builds a gift from id n and always appends it, saving the list only when b is true.
	 */
	public static boolean addGift(final int n, final boolean b) {
		final GiftItem giftItem = new GiftItem();
		giftItem.load(n);
		return updateGift(giftItem, b, true);
	}

	/**
	 * With add true the gift is appended; with add false the first element equal to it is removed. save
	 * decides whether the list is saved.
	 */
	public static boolean updateGift(final GiftItem giftItem, final boolean save, final boolean add) {
		if (add) {
			GameState.gifts.addElement(giftItem);
		} else {
			GameState.gifts.removeElement(giftItem);
		}
		if (save) {
			saveGifts();
		}
		return true;
	}

	/**
	 * Must be called repeatedly, for example once per frame. Each call adds 5 to initCount and
	 * runs the matching case. Values with no case, such as 15 or 25, pass without work. After 20
	 * calls initCount reaches 100, initDone is set, and later calls do nothing.
	 */
	public static void initStep() {
		System.out.println(new StringBuffer().append(" initCount : ").append(GameState.initCount).toString());
		if (!GameState.initDone) {
			// Example: the fourth call moves initCount from 15 to 20, which loads labels and tags.
			// Labels are needed by checkMonthReset at step 50.
			GameState.initCount += 5;
			switch (GameState.initCount) {
			case 5:
				GameState.instance = new GameState();
				GameState.skinColorMap = ImageUtils.loadPixels("/Images/PageUI/Skin/System_ColorMap.png");
				break;
			case 10:
				GameConfig.loadSkinImage();
				ConfigList.loadConfig();
				break;
			case 20:
				loadLabels();
				loadTags();
				break;
			case 30:
				loadTotalGameTime();
				loadStartDate();
				break;
			case 40:
				loadCollectCards();
				loadNoteIndex();
				break;
			case 50:
				loadGifts();
				checkMonthReset();
				// saveStartDate stamps today's date into the fields and the store. The loaded
				// values are kept in locals and restored afterwards, so the fields still hold the
				// previous session's date for the comparison below. The store, meanwhile, already
				// holds today.
				final int startYear = GameState.startYear;
				final int startMonth = GameState.startMonth;
				final int startDay = GameState.startDay;
				final long startTime = GameState.startTime;
				saveStartDate();
				GameState.startYear = startYear;
				GameState.startMonth = startMonth;
				GameState.startDay = startDay;
				GameState.startTime = startTime;
				// A fresh profile gets rankScore 15000, a random kind in 0..2, full stamina and a
				// fixed default name. saveActor does not store rankScore, so the player starts
				// every session at 15000. loadActor then overwrites the saved fields.
				GameState.player = new PlayerProfile();
				GameState.player.rankScore = 15000;
				GameState.player.kind = RandomUtil.randomInRange(0, 2);
				GameState.player.stamina = GameState.player.dailyRecovery;
				GameState.player.setName("无名的旅人");
				// Saved rivals are loaded before the actor check. On a first run, initRankActors
				// replaces them.
				loadRankActors();
				// loadActor returns false when there is no actor store or a read fails. This path
				// writes the default actor, builds the rank list from rankScore 15000, and grants 2
				// story points, 50 gems and 2000 coins.
				if (!loadActor()) {
					saveActor();
					initRankActors();
					addStoryPoints(2);
					addGems(50);
					addCoins(2000);
				}
				if (Clock.getInstance().getDate() - Clock.getInstance().getDate() >= 1) {
					GameState.player.stamina = GameState.player.dailyRecovery;
				}
				// A start on a later day than the stored one refills stamina (saved, so a second
				// start that day keeps it) and reshuffles the rank list.
				final Clock today = Clock.getInstance();
				// Example with year 10: month 0, day 31 gives (120 * 31) + 31 = 3751, and month 1,
				// day 1 gives (121 * 31) + 1 = 3752. The difference is 1, so a new day is seen.
				if (dayNumber(today.getYear(), today.getMonth(), today.getDate()) - dayNumber(startYear, startMonth, startDay) >= 1) {
					GameState.player.stamina = GameState.player.dailyRecovery;
					saveActor();
					shuffleRankActors();
				}
				break;
			case 70:
				// Step 70 needs the card database and the config loaded at step 10. totalCards is
				// replaced before loading, so a missing record leaves it empty.
				GameState.displayCards = new Vector();
				for (int i = 0; i < CardDatabase.getCardCount(); ++i) {
					final CardData cardData = new CardData();
					cardData.loadCard(i);
					if (!cardData.getCardName().startsWith("HIDE")) {
						GameState.displayCards.addElement(cardData);
					}
				}
				GameState.totalCards = new Vector();
				loadTotalCards();
				break;
			case 80:
				// Building ids are numbered in sequence: 0 first, troughsA gets 1..5 (one per
				// entry of the five-element array), troughsB 6..8 and troughsC 9..11. The next
				// start id is computed from each vector's size.
				GameState.allTroughs = new Vector();
				BuildingData buildingData = new BuildingData();
				buildingData.load(0);
				GameState.allTroughs.addElement(buildingData);
				GameState.troughsA = new Vector();
				final int[] array = { 0, 8, 19, 28, 34 };
				for (int j = 0; j < array.length; ++j) {
					buildingData = new BuildingData();
					buildingData.load(j + 1);
					GameState.troughsA.addElement(buildingData);
					GameState.allTroughs.addElement(buildingData);
				}
				final int index = 1 + GameState.troughsA.size();
				GameState.troughsB = new Vector();
				final int[] array2 = { 41, 45, 49 };
				for (int k = 0; k < array2.length; ++k) {
					buildingData = new BuildingData();
					buildingData.load(k + index);
					GameState.troughsB.addElement(buildingData);
					GameState.allTroughs.addElement(buildingData);
				}
				final int index2 = index + GameState.troughsB.size();
				GameState.troughsC = new Vector();
				final int[] array3 = { 52, 56, 65 };
				for (int l = 0; l < array3.length; ++l) {
					buildingData = new BuildingData();
					buildingData.load(l + index2);
					GameState.troughsC.addElement(buildingData);
					GameState.allTroughs.addElement(buildingData);
				}
				// extraTrough is rebuilt with its own building 0, which saveBattleState and
				// loadBattleState walk after the three groups.
				GameState.extraTrough = new Vector();
				buildingData = new BuildingData();
				buildingData.load(0);
				GameState.extraTrough.addElement(buildingData);
				break;
			case 90:
				// Money and mining records are loaded last. Before this step, getCoins and getGems
				// return 0.
				loadMining();
				loadMoney();
				loadItems();
				break;
			case 100:
				// maxCards can be read only here, after labels were loaded at step 20.
				Timing.startTimer();
				GameState.maxCards = getLabel(42);
				GameState.initDone = true;
				break;
			default:
				break;
			}
		}
	}
	//生成名字
	public static String pickRandomPart(String partData ) {
		if (partData == null) {
			return "";
		}
		 final String[] parts = TextRenderer.split(
		            partData, ';');
		 if (parts != null && parts.length != 0) {
	            final int index = RandomUtil
	                    .randomInRange(0, parts.length - 1);

	            return parts[index].trim();
	        }
		return "";
	}
	/**
	 * 生成随机名字
	 * @return String
	 */
	private static String buildNameFromPrefixSuffix() {
		String result = "";
	    boolean needRetry = true;
	    while (needRetry) {
	        String prefix = pickRandomPart(GameStrings.namePrefixes);
	        String suffix = pickRandomPart(GameStrings.nameSuffixes);
	        result = new StringBuffer().append(prefix).append(suffix).toString();

	        if (result.length() <= 8) {
	        	needRetry =false;
	        }
	    }

	    return result;
	}
	/**
	 * Same retry rule as above, but joins a prefix with an entry from the name list.
	 */
	private static String buildNameFromPrefixName() {
		String result = "";
	    boolean needRetry = true;
	    while (needRetry) {
	        String prefix = pickRandomPart(GameStrings.namePrefixes);
	        String name = pickRandomPart(GameStrings.name);
	        result = new StringBuffer().append(prefix).append(name).toString();

	        if (result.length() <= 8) {
	        	needRetry =false;
	        }
	    }

	    return result;
	}

	/**
	 * length counts picks, not characters. Example: 3 picks of two-character names give six
	 * characters.
	 */
	private static String buildRepeatedName( int length) {
        String result = "";
        for (int i = 0; i < length; i++) {
            String name = pickRandomPart(GameStrings.name);
            result = new StringBuffer().append(result).append(name).toString();
        }
        return result;
    }

    /**
     * remaining is the target length minus the length of the drawn suffix. It sets how many name
     * parts are drawn into s.
     */
    private static String buildRandomNameA(int length) {
        String result = pickRandomPart(
                GameStrings.nameSuffixes);
        int remaining = length - result.length();
        boolean needRetry = true;

        while (needRetry) {
            String s = "";
            for (int i = 0; i < remaining; i++) {
                s = new StringBuffer().append(s).append(pickRandomPart(GameStrings.name)).toString();
                if (s.length() > 0 && i == remaining - 1) {
                    char[] sChars = s.toCharArray();
                    char[] resultChars = result.toCharArray();
                    if (sChars[sChars.length - 1] != resultChars[0]) {
                        // s is placed before the suffix only when its last character differs from
                        // the suffix's first.
                        result = new StringBuffer().append(s).append(result)
                                .toString();
                        needRetry = false;
                    }
                } else {
                    needRetry = false;
                }
            }
        }
        return result;
    }

    /**
     * Mirror of buildRandomNameA: it starts from a prefix, and the name parts are appended after
     * it.
     */
    private static String buildRandomNameB(int length) {
        String result = pickRandomPart(
                GameStrings.namePrefixes);
        int remaining = length - result.length();
        boolean needRetry = true;

        while (needRetry) {
            String s = "";
            for (int i = 0; i < remaining; i++) {
                s = new StringBuffer().append(s).append(pickRandomPart(GameStrings.name)).toString();
                if (s.length() > 0 && i == remaining - 1) {
                    char[] sChars = s.toCharArray();
                    char[] resultChars = result.toCharArray();
                    if (sChars[0] != resultChars[resultChars.length - 1]) {
                        // s is joined after the prefix only when its first character differs from
                        // the prefix's last.
                        result = new StringBuffer().append(result).append(s)
                                .toString();
                        needRetry = false;
                    }
                } else {
                    needRetry = false;
                }
            }
        }
        return result;
    }
    /**
     * 获取随机名
     */

	public static String generateRandomName() {
		String nameDataText=CardDatabase.getCachedText(
	            "/GameData/NameDataBase.gdb");
		 GameStrings.namePrefixes =TextRenderer.extractBetween(nameDataText, "<Prefix>", "</Prefix>", "010");
	     GameStrings.name =TextRenderer.extractBetween(nameDataText, "<Name>", "</Name>", "010");
	     GameStrings.nameSuffixes =TextRenderer.extractBetween(nameDataText, "<Suffix>", "</Suffix>", "010");
		String result;

	    switch (1) {
	    case 0:
	        result = buildNameFromPrefixSuffix();
	        break;
	    case 1:
	        result = buildNameFromPrefixName();
	        break;
	    case 2: {
	    	 int length = RandomUtil.randomInRange(4, 8);
	         int variant = RandomUtil.randomInRange(0, 1);

	         if (length < 4) {
	             result = buildRepeatedName(length);
	         } else if (length == 4) {
	             result = (variant == 0) ? buildRepeatedName(length)
	                     : buildRandomNameB(length);
	         } else if (length <= 8) {
	            if(length == 4) {
	            	result = buildRandomNameB(length);
	            }else {
	            	 result = (variant == 0) ? buildRandomNameA(length)
		                     : buildRandomNameB(length);
	            }

	         } else {
	             result = buildNameFromPrefixName();
	         }
	         break;
	    }
	    default:
	        result = buildNameFromPrefixName();
	        break;
	    }

	    return result;
	}


	/**
	 * Layout: a count, then the item value and count for each item. The list is cleared only after
	 * the record opens, so a missing record keeps the current items. A failed read keeps the items
	 * read up to that point.
	 */
	public static void loadItems() {
		final SaveStore saveStore = new SaveStore();
		if (saveStore.openStore("items", 1)) {
			GameState.items.removeAllElements();
			try {
				for (int count = saveStore.readInt(), i = 0; i < count; ++i) {
					final ItemData e = new ItemData();
					e.load(saveStore.readInt());
					e.setCount(saveStore.readInt());
					GameState.items.addElement(e);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			saveStore.close();
		}
	}

	/**
	 * Saves only the gift ids. loadGifts rebuilds each gift with load(id), so any other state a
	 * gift holds, such as available, comes from that load.
	 */
	public static void saveGifts() {
		final SaveStore saveStore = new SaveStore();
		SaveStore.clearStore("gifts");
		if (saveStore.openStore("gifts", 6)) {
			try {
				final int size = GameState.gifts.size();
				saveStore.writeInt(size);
				for (int i = 0; i < size; ++i) {
					saveStore.writeInt(((GiftItem) GameState.gifts.elementAt(i)).giftId);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			saveStore.close();
		}
	}

	/**
	 * Clears gifts inside the try block, once the record has opened, then rebuilds them in their
	 * saved order.
	 */
	public static void loadGifts() {
		final SaveStore saveStore = new SaveStore();
		if (saveStore.openStore("gifts", 1)) {
			try {
				GameState.gifts.removeAllElements();
				for (int count = saveStore.readInt(), i = 0; i < count; ++i) {
					final GiftItem e = new GiftItem();
					e.load(saveStore.readInt());
					GameState.gifts.addElement(e);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			saveStore.close();
		}
	}

	public static void refreshItemsAndCards() {
		saveItems();
		saveTotalCards();
	}

	/**
	 * Layout: the active flag, the time as a long, the rate, then the level. loadMining reads them
	 * in this order.
	 */
	public static void saveMining() {
		final SaveStore saveStore = new SaveStore();
		SaveStore.clearStore("mining");
		if (saveStore.openStore("mining", 6)) {
			try {

				saveStore.writeBoolean(GameState.miningActive);
				saveStore.writeLong(GameState.miningTime);
				saveStore.writeInt(getMiningRate());
				saveStore.writeInt(getMiningLevel());
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			saveStore.close();
		}
	}

	/**
	 * Sets the values directly, which bypasses setMiningLevel's floor of 1 and its save.
	 */
	public static void loadMining() {
		final SaveStore saveStore = new SaveStore();
		if (saveStore.openStore("mining", 1)) {
			try {
				GameState.miningActive = saveStore.readBoolean();
				GameState.miningTime = saveStore.readLong();
				GameState.miningRate.setValue(saveStore.readInt());
				GameState.miningLevel.setValue(saveStore.readInt());
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			saveStore.close();
		}
	}

	/**
	 * Stores only map id, level and stage. saveStoryState also writes the story save value.
	 */
	public static void saveStoryMapId() {
		final SaveStore saveStore = new SaveStore();
		SaveStore.clearStore("storymapid");
		if (saveStore.openStore("storymapid", 6)) {
			try {
				saveStore.writeInt(GameState.storyMapId);
				saveStore.writeInt(GameState.storyLevel);
				saveStore.writeInt(GameState.storyStage);

			} catch (Exception ex) {
				ex.printStackTrace();
			}
			saveStore.close();
		}
	}

	public static void loadStoryMapId() {
		final SaveStore saveStore = new SaveStore();
		if (saveStore.openStore("storymapid", 1)) {
			try {
				GameState.storyMapId = saveStore.readInt();
				GameState.storyLevel = saveStore.readInt();
				GameState.storyStage = saveStore.readInt();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			saveStore.close();
		}
	}

	/**
	 * Layout: coins, gems, spentCoins, then spentGems. It is called by every coin and gem change.
	 */
	public static void saveMoney() {
		final SaveStore saveStore = new SaveStore();
		SaveStore.clearStore("money");
		if (saveStore.openStore("money", 6)) {
			try {
				saveStore.writeInt(getCoins());
				saveStore.writeInt(getGems());
				saveStore.writeInt(spentCoins);
				saveStore.writeInt(spentGems);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			saveStore.close();
		}
	}

	public static void loadMoney() {
		final SaveStore saveStore = new SaveStore();
		if (saveStore.openStore("money", 1)) {
			try {
				GameState.coins.setValue(saveStore.readInt());
				GameState.gems.setValue(saveStore.readInt());
				GameState.spentCoins = saveStore.readInt();
				GameState.spentGems = saveStore.readInt();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			saveStore.close();
		}
	}

	/**
	 * Indexes used here: 4 marks the first gem change, 36 the last month seen, 37 is zeroed each
	 * new month, 42 feeds maxCards, 43 holds story points, 44 is checked by isFirstPlayDone, and
	 * 45 counts collected cards.
	 */
	public static short[] labels = new short[50];
	public static short[] tags = new short[50];

	/**
	 * Writes exactly 50 shorts with no count, so loadLabels depends on the array length staying
	 * 50.
	 */
	public static void saveLabels() {
		final SaveStore saveStore = new SaveStore();
		SaveStore.clearStore("label");
		if (saveStore.openStore("label", 6)) {
			try {
				for (int i = 0; i < GameState.labels.length; ++i) {
					saveStore.writeShort(GameState.labels[i]);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			saveStore.close();
		}
	}

	/**
	 * If the record is shorter, the failed read stops the loop, and the remaining labels keep
	 * their current values.
	 */
	public static void loadLabels() {
		final SaveStore saveStore = new SaveStore();
		if (saveStore.openStore("label", 1)) {
			try {
				for (int i = 0; i < GameState.labels.length; ++i) {
					GameState.labels[i] = saveStore.readShort();
					Logger.log(new StringBuffer().append("label[").append(i).append("] = ").append(GameState.labels[i])
							.toString());
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			saveStore.close();
		}
	}

	/**
	 * Counts days in date order (months taken as 31 days), so a later date gives a larger number.
	 */
	static int dayNumber(final int year, final int month, final int day) {
		// Example across a 30-day month: day 30 of month 3 and day 1 of month 4 differ by 2, not
		// 1. Any later date is still 1 or more ahead.
		return (year * 12 + month) * 31 + day;
	}

	/**
	 * Label 36 holds the last month seen as year * 12 + month, and label 37 is zeroed when a later
	 * month comes, also from December to January.
	 */
	public static void checkMonthReset() {
		final short label = getLabel(36);
		final int month = Clock.getInstance().getYear() * 12 + Clock.getInstance().getMonth();
		// Example: year 5, month 11 stores 71, and year 6, month 0 gives 72, which is greater than
		// 71, so label 37 is zeroed. The stored value must fit in a short.
		if (month > label) {
			setLabel(36, month);
			setLabel(37, 0);
		}
	}

	public static int getCoins() {
		return coins.getValue();
	}

	public static int getGems() {
		return gems.getValue();
	}

	public static int getStoryPoints() {
		return getLabel(43);
	}

	public static int getExtraValue() {
		return GameState.extraValue.getValue();
	}

	public static int getMiningLevel() {
		return GameState.miningLevel.getValue();
	}

	public static void setExtraValue(final int value) {
		GameState.extraValue.setValue(value);
	}

	/**
	 * Values below 1 are raised to 1 before the mining record is saved.
	 */
	public static void setMiningLevel(final int value) {
		GameState.miningLevel.setValue(value);
		if (GameState.miningLevel.getValue() < 1) {
			GameState.miningLevel.setValue(1);
		}
		saveMining();
	}

	public static int getMiningRate() {
		return GameState.miningRate.getValue();
	}

	/**
	 * No bounds are applied. The whole mining record is rewritten.
	 */
	public static void setMiningRate(final int value) {
		GameState.miningRate.setValue(value);
		saveMining();
	}

	/**
	 * Counts gifts whose available flag is set, regardless of their id.
	 */
	public static int countFlaggedGifts() {
		int count = 0;
		for (int i = 0; i < GameState.gifts.size(); ++i) {
			if (((GiftItem) GameState.gifts.elementAt(i)).available) {
				++count;
			}
		}
		return count;
	}

	/**
	 * Writes key and value string pairs in Hashtable enumeration order, then an "IDS_END" pair as
	 * the end marker.
	 */
	public static void saveCollectCards() {
		final SaveStore saveStore = new SaveStore();
		SaveStore.clearStore("collectCardId");
		if (saveStore.openStore("collectCardId", 6)) {
			try {
				final Enumeration keys = GameState.collectCardIds.keys();
				while (keys.hasMoreElements()) {
					final String key = (String) keys.nextElement();
					final String value = (String) GameState.collectCardIds.get(key);
					saveStore.writeUTF(key);
					saveStore.writeUTF(value);
				}
				saveStore.writeUTF("IDS_END");
				saveStore.writeUTF("IDS_END");
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			saveStore.close();
		}
	}

	/**
	 * Reads both strings before testing the key, so the closing marker pair is consumed whole. A
	 * record that ends without the marker stops on the read exception, keeping the pairs read so
	 * far.
	 */
	public static void loadCollectCards() {
		final SaveStore saveStore = new SaveStore();
		if (saveStore.openStore("collectCardId", 1)) {
			try {
				GameState.collectCardIds.clear();
				while (true) {
					final String key = saveStore.readUTF();
					final String value = saveStore.readUTF();
					if (key.equals("IDS_END")) {
						break;
					}
					GameState.collectCardIds.put(key, value);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			saveStore.close();
		}
	}

	/**
	 * Same fixed 50-short layout as saveLabels, in the "tag" record.
	 */
	public static void saveTags() {
		final SaveStore saveStore = new SaveStore();
		SaveStore.clearStore("tag");
		if (saveStore.openStore("tag", 6)) {
			try {
				for (int i = 0; i < GameState.tags.length; ++i) {
					saveStore.writeShort(GameState.tags[i]);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			saveStore.close();
		}
	}

	/**
	 * A short record leaves the tags after the failed read at their current values.
	 */
	public static void loadTags() {
		final SaveStore saveStore = new SaveStore();
		if (saveStore.openStore("tag", 1)) {
			try {
				for (int i = 0; i < GameState.tags.length; ++i) {
					GameState.tags[i] = saveStore.readShort();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			saveStore.close();
		}
	}

	/**
	 * Layout: the count, then each index parsed back to an int.
	 */
	public static void saveNoteIndex() {
		final SaveStore saveStore = new SaveStore();
		SaveStore.clearStore("noteIndex");
		if (saveStore.openStore("noteIndex", 6)) {
			try {
				saveStore.writeInt(GameState.noteIndexes.size());
				for (int i = 0; i < GameState.noteIndexes.size(); ++i) {
					saveStore.writeInt(Integer.parseInt(GameState.noteIndexes.elementAt(i).toString()));
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			saveStore.close();
		}
	}

	/**
	 * Replaces the vector with a new one, so references to the old noteIndexes vector no longer
	 * see changes.
	 */
	public static void loadNoteIndex() {
		final SaveStore saveStore = new SaveStore();
		if (saveStore.openStore("noteIndex", 1)) {
			try {
				GameState.noteIndexes = new Vector();
				for (int count = saveStore.readInt(), i = 0; i < count; ++i) {
					GameState.noteIndexes.addElement(new StringBuffer().append(saveStore.readInt()).append("")
							.toString());
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			saveStore.close();
		}
	}

	/**
	 * Layout: name, kind, experience, next-level exp, level, stamina and daily recovery. rankScore
	 * and hpCap are not stored for the player.
	 */
	public static void saveActor() {
		final SaveStore saveStore = new SaveStore();
		SaveStore.clearStore("actor");
		saveStore.openStore("actor", 6);
		try {
			saveStore.writeUTF(GameState.player.name);
			saveStore.writeInt(GameState.player.kind);
			saveStore.writeInt(GameState.player.experience);
			saveStore.writeInt(GameState.player.nextLevelExp);
			saveStore.writeInt(GameState.player.level);
			saveStore.writeInt(GameState.player.getStamina());
			saveStore.writeInt(GameState.player.dailyRecovery);
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		saveStore.close();
	}

	/**
	 * Returns true only when the record opens and all seven fields are read. The name is read
	 * first but applied after kind, matching the saved order. getPlayer must already hold a
	 * profile, as init step 50 ensures.
	 */
	public static boolean loadActor() {
		boolean b = false;
		final SaveStore saveStore = new SaveStore();
		if (saveStore.openStore("actor", 1)) {
			try {
				final String utf = saveStore.readUTF();
				GameState.player.kind = saveStore.readInt();
				GameState.player.setName(utf);
				GameState.player.experience = saveStore.readInt();
				GameState.player.nextLevelExp = saveStore.readInt();
				GameState.player.level = saveStore.readInt();
				GameState.player.stamina = saveStore.readInt();
				GameState.player.dailyRecovery = saveStore.readInt();
			} catch (IOException ex) {
				ex.printStackTrace();
				saveStore.close();
				return b;
			}
			saveStore.close();
			b = true;
		}
		return b;
	}

	/**
	 * Ten rivals. Indexes 0..4 get a rankScore between the player's plus 100 and 50000, and 5..9
	 * between 10000 and the player's minus 100. With the default of 15000 that is 15100..50000 and
	 * 10000..14900.
	 */
	public static void initRankActors() {
		GameState.rankActors = new Vector();
		for (int i = 0; i < 10; ++i) {
			// New profiles keep their default fields. Only rankScore is set here.
			final PlayerProfile playerProfile = new PlayerProfile();

			if (i < 5) {
				playerProfile.rankScore = RandomUtil
						.randomInRange(GameState.player.rankScore + 100, 50000);
			} else {
				playerProfile.rankScore = RandomUtil.randomInRange(10000,
						GameState.player.rankScore - 100);
			}
			GameState.rankActors.addElement(playerProfile);
		}
		saveRankActors();
	}

	/**
	 * Keeps a random half of the rank list, fills the rest with new profiles and shuffles. The
	 * first half then gets a rankScore above the player's and the second half one below. With 10
	 * entries, 5 are kept and 5 replaced; with 11, n = 5 and the list shrinks to 10.
	 */
	public static void shuffleRankActors() {
		final Vector<PlayerProfile> vector = new Vector<PlayerProfile>();
		final int n = GameState.rankActors.size() / 2;
		for (int i = 0; i < n; ++i) {
			// Indexes are drawn from the shrinking list, so no profile is kept twice.
			final int index = RandomUtil.randomInRange(0,
					GameState.rankActors.size() - 1);
			vector.addElement((PlayerProfile) GameState.rankActors.elementAt(index));
			GameState.rankActors.removeElementAt(index);
		}
		for (int j = 0; j < n; ++j) {
			vector.addElement(new PlayerProfile());
		}
		GameState.rankActors.removeAllElements();
		while (vector.size() > 0) {
			final int index = RandomUtil.randomInRange(0, vector.size() - 1);
			GameState.rankActors.addElement(vector.elementAt(index));
			vector.removeElementAt(index);
		}
		for (int k = 0; k < GameState.rankActors.size(); ++k) {
			final PlayerProfile playerProfile = (PlayerProfile) GameState.rankActors.elementAt(k);
			if (k < GameState.rankActors.size() / 2) {
				playerProfile.rankScore = RandomUtil.randomInRange(GameState.player.rankScore + 100,
						50000);
			} else {
				playerProfile.rankScore = RandomUtil.randomInRange(10000,
						GameState.player.rankScore - 100);
			}
		}
		saveRankActors();
	}

	/**
	 * Each profile writes name, kind, hpCap, rankScore, experience, next-level exp, level, stamina
	 * and daily recovery. loadRankActors reads them in this order.
	 */
	public static void saveRankActors() {
		final SaveStore saveStore = new SaveStore();
		SaveStore.clearStore("rankractor");
		saveStore.openStore("rankractor", 6);
		try {
			final int size = GameState.rankActors.size();
			saveStore.writeInt(size);
			for (int i = 0; i < size; ++i) {
				final PlayerProfile playerProfile = (PlayerProfile) GameState.rankActors.elementAt(i);
				saveStore.writeUTF(playerProfile.name);
				saveStore.writeInt(playerProfile.kind);
				saveStore.writeInt(playerProfile.hpCap);
				saveStore.writeInt(playerProfile.rankScore);
				saveStore.writeInt(playerProfile.experience);
				saveStore.writeInt(playerProfile.nextLevelExp);
				saveStore.writeInt(playerProfile.level);
				saveStore.writeInt(playerProfile.getStamina());
				saveStore.writeInt(playerProfile.dailyRecovery);
			}
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		saveStore.close();
	}

	/**
	 * Returns false when the record is missing or a read fails. After a failure, rankActors holds
	 * the profiles read before it.
	 */
	public static boolean loadRankActors() {
		boolean b = false;
		final SaveStore saveStore = new SaveStore();
		if (saveStore.openStore("rankractor", 1)) {
			try {
				GameState.rankActors.removeAllElements();
				for (int count = saveStore.readInt(), i = 0; i < count; ++i) {
					final PlayerProfile playerProfile = new PlayerProfile();
					final String utf = saveStore.readUTF();
					playerProfile.kind = saveStore.readInt();
					playerProfile.setName(utf);
					playerProfile.hpCap = saveStore.readInt();
					playerProfile.rankScore = saveStore.readInt();
					playerProfile.experience = saveStore.readInt();
					playerProfile.nextLevelExp = saveStore.readInt();
					playerProfile.level = saveStore.readInt();
					playerProfile.stamina = saveStore.readInt();
					playerProfile.dailyRecovery = saveStore.readInt();
					GameState.rankActors.addElement(playerProfile);
				}
			} catch (IOException ex) {
				ex.printStackTrace();
				saveStore.close();
				return b;
			}
			saveStore.close();
			b = true;
		}
		return b;
	}

	/**
	 * Returns true only when the stored long was read.
	 */
	public static boolean loadTotalGameTime() {
		boolean b = false;
		final SaveStore saveStore = new SaveStore();
		if (saveStore.openStore("totalGameTime", 1)) {
			try {
				GameState.totalGameTime = saveStore.readLong();
			} catch (IOException ex) {
				ex.printStackTrace();
				saveStore.close();
				return b;
			}
			saveStore.close();
			b = true;
		}
		return b;
	}

	public static void saveTotalGameTime() {
		final SaveStore saveStore = new SaveStore();
		SaveStore.clearStore("totalGameTime");
		saveStore.openStore("totalGameTime", 6);
		try {
			saveStore.writeLong(GameState.totalGameTime);
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		saveStore.close();
	}

	/**
	 * Reports true when the "battleState" record can be opened. Its contents are not read.
	 */
	public static boolean hasBattleState() {
		final SaveStore saveStore = new SaveStore();
		final boolean openStore = saveStore.openStore("battleState", 1);
		saveStore.close();
		return openStore;
	}

	public static void clearBattleState() {
		SaveStore.clearStore("battleState");
	}

	/**
	 * Layout: story map id, level, stage, money bonus, bonus. Each building in troughsA, B and C
	 * writes -1 or its card id then its count. Each extraTrough building writes -1 or its card id
	 * only. Then the unit count and, per unit, id, team, state, frame, hp, x, y and a flag with an
	 * optional sprite path and name. Then the queue count with id and team, and the hand count
	 * with id and used count. loadBattleState reads in exactly this order.
	 */
	public static void saveBattleState() {
		final SaveStore saveStore = new SaveStore();
		SaveStore.clearStore("battleState");
		saveStore.openStore("battleState", 6);
		try {
			saveStore.writeInt(GameState.storyMapId);
			saveStore.writeInt(GameState.storyLevel);
			saveStore.writeInt(GameState.storyStage);
			saveStore.writeInt(getMoneyBonus());
			saveStore.writeInt(getBonus());
			final Vector[] array = { GameState.troughsA, GameState.troughsB, GameState.troughsC };
			for (int i = 0; i < array.length; ++i) {
				for (int size = array[i].size(), j = 0; j < size; ++j) {
					final BuildingData buildingData = (BuildingData) array[i]
							.elementAt(j);
					if (buildingData.occupant == null) {
						saveStore.writeInt(-1);
					} else {
						saveStore.writeInt(buildingData.occupant.getId());
						saveStore.writeInt(buildingData.occupant.getTotal());
					}
				}
			}
			// extraTrough entries store only the card id, without a count, and are read back as
			// fresh cards holding just that id.
			final Vector[] array2 = { GameState.extraTrough };
			for (int k = 0; k < array2.length; ++k) {
				for (int size2 = array2[k].size(), l = 0; l < size2; ++l) {
					final BuildingData buildingData2 = (BuildingData) array2[k]
							.elementAt(l);
					Logger.log(new StringBuffer().append("cardTrough.card : ").append(buildingData2.occupant)
							.toString());
					if (buildingData2.occupant == null) {
						saveStore.writeInt(-1);
					} else {
						saveStore.writeInt(buildingData2.occupant.getId());
					}
				}
			}
			// unitList and handCards are static on BattlePage, while newUnitQueue belongs to its
			// instance.
			final BattlePage instance = BattlePage.getInstance();
			final Vector unitList = BattlePage.unitList;
			final int size3 = unitList.size();
			saveStore.writeInt(size3);
			for (int n = 0; n < size3; ++n) {
				final BattleUnit battleUnit = (BattleUnit) unitList
						.elementAt(n);
				saveStore.writeInt(battleUnit.card.getId());
				saveStore.writeInt(battleUnit.team);
				saveStore.writeInt(battleUnit.getState());
				saveStore.writeInt(battleUnit.getSprite().getFrame());
				saveStore.writeInt(battleUnit.getHp());
				saveStore.writeInt(battleUnit.getX());
				saveStore.writeInt(battleUnit.getY());
				// units of side 3 also store their sprite
				if (battleUnit.cardType == 3) {
					saveStore.writeBoolean(true);
					saveStore.writeUTF(battleUnit.getSprite().folder);
					saveStore.writeUTF(battleUnit.getSprite().fileName);
				} else {
					saveStore.writeBoolean(false);
				}
			}
			final Vector newUnitQueue = instance.newUnitQueue;
			final int size4 = newUnitQueue.size();
			saveStore.writeInt(size4);
			for (int n2 = 0; n2 < size4; ++n2) {
				final BattleUnit battleUnit2 = (BattleUnit) newUnitQueue
						.elementAt(n2);
				saveStore.writeInt(battleUnit2.card.getId());
				saveStore.writeInt(battleUnit2.team);
			}
			final int size5 = BattlePage.handCards.size();
			saveStore.writeInt(size5);
			for (int n3 = 0; n3 < size5; ++n3) {
				final CardData cardData = (CardData) BattlePage.handCards
						.elementAt(n3);
				saveStore.writeInt(cardData.getId());
				saveStore.writeInt(cardData.getReduction());
			}
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		saveStore.close();
	}

	public static void loadBattleState() {
		final SaveStore saveStore = new SaveStore();
		if (saveStore.openStore("battleState", 1)) {
			try {
				GameState.storyMapId = saveStore.readInt();
				GameState.storyLevel = saveStore.readInt();
				GameState.storyStage = saveStore.readInt();
				setMoneyBonus(saveStore.readInt());
				setBonus(saveStore.readInt());
				// No building count is stored, so the three vectors must hold the same number of
				// buildings as when the state was saved. Otherwise every later read is misaligned.
				final Vector[] array = { GameState.troughsA, GameState.troughsB, GameState.troughsC };
				for (int i = 0; i < array.length; ++i) {
					for (int size = array[i].size(), j = 0; j < size; ++j) {
						final BuildingData buildingData = (BuildingData) array[i]
								.elementAt(j);
						final int cardId = saveStore.readInt();
						CardData card = null;
						if (cardId != -1) {
							Logger.log(new StringBuffer().append("llll: ").append(cardId).toString());
							// findCard returns the collection's own object, so the count read next
							// is set on the owned card. An id not in the collection gets a new
							// CardData with only its id.
							card = findCard(cardId);
							if (card == null) {
								card = new CardData();
								card.loadCard(cardId);
							}
							card.setTotal(saveStore.readInt());
						}
						buildingData.occupant = card;
					}
				}
				final Vector[] array2 = { GameState.extraTrough };
				for (int k = 0; k < array2.length; ++k) {
					for (int size2 = array2[k].size(), l = 0; l < size2; ++l) {
						final BuildingData buildingData2 = (BuildingData) array2[k]
								.elementAt(l);
						final int int2 = saveStore.readInt();
						CardData card2 = null;
						if (int2 != -1) {
							card2 = new CardData();
							card2.loadCard(int2);
							buildingData2.occupant = card2;
						}
						buildingData2.occupant = card2;
					}
				}
				final BattlePage instance = BattlePage.getInstance();
				// Units are rebuilt from scratch. An id the player no longer owns gets a fresh
				// card loaded by id.
				BattlePage.unitList.removeAllElements();
				for (int int3 = saveStore.readInt(), n = 0; n < int3; ++n) {
					final int int4 = saveStore.readInt();
					CardData card3 = findCard(int4);
					if (card3 == null) {
						card3 = new CardData();
						card3.loadCard(int4);
					}
					// The next stored int after the id is the team, which is passed to the
					// constructor. The state and the sprite frame follow, read in that order as
					// the two changeState arguments.
					final BattleUnit battleUnit = new BattleUnit(
							saveStore.readInt());
					battleUnit.initFromCard(card3);
					battleUnit.changeState(saveStore.readInt(), saveStore.readInt());
					battleUnit.setHp(saveStore.readInt());
					battleUnit.setPosition(saveStore.readInt(), saveStore.readInt());
					if (saveStore.readBoolean()) {
						battleUnit.initAsObject(saveStore.readUTF(), saveStore.readUTF());
					}
					BattlePage.unitList.addElement(battleUnit);
				}
				instance.newUnitQueue.removeAllElements();
				for (int int5 = saveStore.readInt(), n2 = 0; n2 < int5; ++n2) {
					final int int6 = saveStore.readInt();
					CardData card4 = findCard(int6);
					if (card4 == null) {
						card4 = new CardData();
						card4.loadCard(int6);
					}
					final BattleUnit e = new BattleUnit(
							saveStore.readInt());
					e.initFromCard(card4);
					instance.newUnitQueue.addElement(e);
				}
				// Hand cards from the collection are the owned objects, so setReduction changes
				// the owned card itself.
				BattlePage.handCards.removeAllElements();
				for (int int7 = saveStore.readInt(), n3 = 0; n3 < int7; ++n3) {
					final int int8 = saveStore.readInt();
					CardData card5 = findCard(int8);
					if (card5 == null) {
						card5 = new CardData();
						card5.loadCard(int8);
					}
					card5.setReduction(saveStore.readInt());
					BattlePage.handCards.addElement(card5);
				}
			} catch (IOException ex) {
				ex.printStackTrace();
			}
			saveStore.close();
		}
	}

	/**
	 * Sets the four start fields to the current clock and time, then writes them. The previous
	 * values in these fields are overwritten.
	 */
	public static void saveStartDate() {
		final SaveStore saveStore = new SaveStore();
		SaveStore.clearStore("startGameDate");
		saveStore.openStore("startGameDate", 6);
		try {
			GameState.startYear = Clock.getInstance().getYear();
			GameState.startMonth = Clock.getInstance().getMonth();
			GameState.startDay = Clock.getInstance().getDate();
			GameState.startTime = System.currentTimeMillis();
			saveStore.writeInt(GameState.startYear);
			saveStore.writeInt(GameState.startMonth);
			saveStore.writeInt(GameState.startDay);
			saveStore.writeLong(GameState.startTime);
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		saveStore.close();
	}

	/**
	 * If a read fails, startTime is reset to now. Fields read before the failure keep their stored
	 * values.
	 */
	public static void loadStartDate() {
		final SaveStore saveStore = new SaveStore();
		if (saveStore.openStore("startGameDate", 1)) {
			try {
				GameState.startYear = saveStore.readInt();
				GameState.startMonth = saveStore.readInt();
				GameState.startDay = saveStore.readInt();
				GameState.startTime = saveStore.readLong();
			} catch (IOException ex) {
				GameState.startTime = System.currentTimeMillis();
				ex.printStackTrace();
			}
			saveStore.close();
		}
	}

	/**
	 * Layout: a count, then id, points, level and bonus for each card.
	 */
	public static void saveTotalCards() {
		final SaveStore saveStore = new SaveStore();
		SaveStore.clearStore("totalCards");
		if (saveStore.openStore("totalCards", 6)) {
			try {
				final int size = GameState.totalCards.size();
				saveStore.writeInt(size);
				for (int i = 0; i < size; ++i) {
					final CardData cardData = (CardData) GameState.totalCards.elementAt(i);
					saveStore.writeInt(cardData.getId());
					saveStore.writeInt(cardData.getPoints());
					saveStore.writeInt(cardData.getLevel());
					saveStore.writeInt(cardData.getBonus());
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			saveStore.close();
		}
	}

	/**
	 * Each card is loaded by id before its saved points, level and bonus are applied. A missing
	 * record leaves totalCards as it was.
	 */
	public static void loadTotalCards() {
		final SaveStore saveStore = new SaveStore();
		if (saveStore.openStore("totalCards", 1)) {
			try {
				GameState.totalCards.removeAllElements();
				for (int count = saveStore.readInt(), i = 0; i < count; ++i) {
					final CardData cardData = new CardData();
					cardData.loadCard(saveStore.readInt());
					cardData.setPoints(saveStore.readInt());
					cardData.setLevel(saveStore.readInt());
					cardData.setBonus(saveStore.readInt());
					GameState.totalCards.addElement(cardData);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			saveStore.close();
		}
	}

	/**
	 * Layout: a count, then value and count for each item, in list order. Because updateItemCount
	 * reinserts changed items at index 0, recently changed items are written first.
	 */
	public static void saveItems() {
		final SaveStore saveStore = new SaveStore();
		SaveStore.clearStore("items");
		if (saveStore.openStore("items", 6)) {
			try {
				final int size = GameState.items.size();
				saveStore.writeInt(size);
				for (int i = 0; i < size; ++i) {
					final ItemData itemData = (ItemData) GameState.items.elementAt(i);
					saveStore.writeInt(itemData.getValue());
					saveStore.writeInt(itemData.getCount());
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			saveStore.close();
		}
	}

	/**
	 * null until init step 50 creates the profile.
	 */
	public static PlayerProfile getPlayer() {
		return player;
	}

	/**
	 * Loads a new map only when none is cached or the cached one belongs to another map id. Repeat
	 * calls with the same storyMapId return the same object.
	 */
	public static StoryMap getCurrentStoryMap() {
		if (GameState.currentStoryMap == null || GameState.currentStoryMap.mapIndex != GameState.storyMapId) {
			GameState.currentStoryMap = new StoryMap();
			GameState.currentStoryMap.loadMap(GameState.storyMapId);
		}
		return GameState.currentStoryMap;
	}

	public static int getMoneyBonus() {
		return GameState.moneyBonus.getValue();
	}

	public static void setMoneyBonus(final int value) {
		GameState.moneyBonus.setValue(value);
	}

	/**
	 * Caps the gain so the money bonus cannot exceed getMaxMoney. Example: bonus 80, max 100, n 30
	 * gives n2 = 110, so n3 = 30 - 10 = 20 and the bonus becomes 100. The HP segment moves by the
	 * same capped amount.
	 */
	public static void spendMoney(final int n) {
		final int n2 = getMoneyBonus() + n;
		int n3 = n;
		if (n2 > getMaxMoney()) {
			n3 = n - (n2 - getMaxMoney());
		}
		BattlePage.getInstance().adjustHpSegment(n3);
		GameState.moneyBonus.add(n3);
	}

	public static int getMaxMoney() {
		return GameState.maxMoney.getValue();
	}

	public static void setMaxMoney(final int value) {
		GameState.maxMoney.setValue(value);
	}

	public static void addMaxMoney(final int n) {
		GameState.maxMoney.add(n);
	}

	public static void setHeat(final int value) {
		GameState.heat.setValue(value);
	}

	public static int getHeat() {
		return GameState.heat.getValue();
	}

	/**
	 * Heat is capped at 3 after each addition. No lower bound is applied.
	 */
	public static void addHeat(final int n) {
		GameState.heat.add(n);
		if (GameState.heat.getValue() > 3) {
			GameState.heat.setValue(3);
		}
	}

	public static int getEnergy() {
		return GameState.energy.getValue();
	}

	public static void setEnergy(final int value) {
		GameState.energy.setValue(value);
	}

	public static void addEnergy(final int n) {
		GameState.energy.add(n);
	}

	public static void setBonus(final int value) {
		GameState.bonus.setValue(value);
	}

	/**
	 * The bar is adjusted by the full n, and a negative n also passes -n to addManaBonus.
	 * currentStoryMap must already be set through getCurrentStoryMap when n is negative.
	 */
	public static void addBonus(final int n) {
		BattlePage.getInstance().adjustMpSegment(n);
		GameState.bonus.add(n);
		if (n < 0) {
			currentStoryMap.getIsland(storyStage);
			BattlePage.getInstance().addManaBonus(-n);
		}
	}

	public static int getBonus() {
		return GameState.bonus.getValue();
	}

	public static int getStock() {
		return GameState.stock.getValue();
	}

	public static void addStock(final int n) {
		GameState.stock.add(n);
	}

	public static int getKarma() {
		return GameState.karma.getValue();
	}

	public static void addKarma(final int n) {
		GameState.karma.add(n);
	}

	public static void removeKarma(final int n) {
		GameState.karma.add(n);
	}

	public static void setKarma(final int value) {
		GameState.karma.setValue(value);
	}

	public static int getLuck() {
		return GameState.luck.getValue();
	}

	public static void addLuck(final int n) {
		GameState.luck.add(n);
	}

	public static void setLuck(final int value) {
		GameState.luck.setValue(value);
	}

	/**
	 * Type 0 goes to typeBCards, 1 to typeACards and 2 to typeCCards. Other types are not stored,
	 * but true is still returned.
	 */
	public static boolean addCardByType(final CardData cardData) {
		switch (cardData.getType()) {
		case 0:
			GameState.typeBCards.addElement(cardData);
			break;
		case 1:
			GameState.typeACards.addElement(cardData);
			break;
		case 2:
			GameState.typeCCards.addElement(cardData);
			break;
		}
		return true;
	}

	public static boolean addBundleCard(final CardData cardData) {
		GameState.bundleCards.addElement(cardData);
		return true;
	}

	/**
	 * True while label 44 is 0, which includes a fresh save whose labels were never written.
	 */
	public static boolean isFirstPlayDone() {
		return GameState.labels[44] == 0;
	}
}
