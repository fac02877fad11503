/*
 * Card storage screen with a browse mode and a sell mode. rebuildEntries turns
 * GameState.totalCards, ordered by id, into a static list of BuildSlot entries, one per value in
 * each card's segments. refreshPage slices the current page of defaultSlots entries into
 * CardStorageCells, hands them to cardBar and then starts a CellLoadTask thread. handleClick
 * routes touch events by state and by clicked block; entering sell mode saves the list state and
 * leaving restores it, and commitSelection removes the selected entries, credits sellTotal as
 * coins and rebuilds. Expanding storage runs from a popup through onDialogResult to an SMS send,
 * whose outcome arrives in onResult.
 */
package com.game.ui;

import com.game.widget.CardBar;
import com.game.widget.Point;
import com.game.widget.Rect;
import com.game.widget.Sprite;
import com.game.config.ConfigList;
import com.game.config.StorageConfig;
import com.game.engine.help.TriggerManager;
import com.game.engine.data.BuildSlot;
import com.game.event.ClickListener;
import com.game.event.DialogListener;
import com.game.list.CardStorageCell;
import com.game.list.CellSelector;
import com.game.list.ListPanelParams;
import com.game.list.SavedState;
import javax.microedition.lcdui.Graphics;
import com.game.core.Analytics;
import com.game.core.AttributeHolder;
import com.game.core.BlockSelectPage;
import com.game.core.CardData;
import com.game.core.Collision;
import com.game.core.GameCanvas;
import com.game.core.GameConfig;
import com.game.core.GameState;
import com.game.core.Page;
import com.game.core.ScreenConfig;
import com.ui.util.TextRenderer;
import java.util.Vector;

public class CardStoragePage extends Page implements ClickListener, DialogListener {

	/**
	 * Set by every constructor, so it refers to the most recently built page.
	 */
	public static CardStoragePage instance;
	public static final byte MODE_BROWSE = 0x00;
	public static final byte MODE_BROWSE_DEFAULT = 0x00;
	public static final byte MODE_SELL = 0x01;
	/**
	 * Static so countEntries can fill it without a page; each rebuildEntries call replaces it with
	 * a new Vector.
	 */
	static Vector storageEntries;
	/**
	 * Taken from cardBar when sell mode starts and given back when it ends; browse mode is only
	 * set again from sell mode, so this is filled by then.
	 */
	SavedState savedState;
	/**
	 * Block under the point when a press begins; the release step uses it in place of the block
	 * under the release point.
	 */
	int lastTouchCode;
	Sprite systemIcon;
	public BlockSelectPage pageSprite;
	public int offsetX, offsetY;
	/**
	 * 物品栏视图
	 */
	CardBar cardBar;
	public int sellTotal;
	int pageIndex, listPageCount, totalCount;
	/**
	 * Final and initialised with constants, so these can serve as case labels in the switches on
	 * state.
	 */
	final byte browseMode = MODE_BROWSE;
	final byte sellMode = MODE_SELL;
	private final int stateCode1 = 1;
	private final int stateCode2 = 2;
	private final int stateCode3 = 3;
	private final int stateCode4 = 4;
	private final int stateCode5 = 5;
	private final int stateCode6 = 6;
	private final int stateCode7 = 7;
	private final int stateCode8 = 8;
	private final int stateCode9 = 9;
	/**
	 * Block indices returned by pageSprite.findClickedBlock that handleClick switches on; the
	 * expansion block is matched by the literal 9.
	 */
	private final int buttonCode1 = 1;
	private final int buttonCode2 = 2;
	private final int buttonCode3 = 3;
	private final int buttonCode4 = 4;
	private final int buttonCode5 = 5;
	private final int buttonCode6 = 6;
	private final int buttonCode7 = 7;
	/**
	 * Element 7 of ConfigList.items; it supplies the expansion popup text, the SMS code and the
	 * amount added to labels 37 and 38.
	 */
	StorageConfig config;
	byte state;

	/**
	 * The arguments are not used; pageSprite and cardBar are only created in onEnter, which must
	 * run before setState, draw or handleClick.
	 */
	public CardStoragePage(int screenWidth, int screenHeight,
			int cacheCapacity) {

		instance = this;
		this.config = (StorageConfig) ConfigList.items.elementAt(7);
		this.state = browseMode;

	}

	private void setState(int mode) {
		this.state = (byte) mode;
		switch (mode) {
			// Saves the list state before reset so the browse list can be put back later, and sets
			// the static selectMode flag that CardStorageCell reads.
			case sellMode:
				pageSprite.setFrame(MODE_SELL);
				pageSprite.getRects();
				CardStorageCell.selectMode = true;
				savedState = cardBar.saveState();
				cardBar.reset();
				break;
			case browseMode:
				pageSprite.setFrame(MODE_BROWSE);
				pageSprite.getRects();
				CardStorageCell.selectMode = false;
				cardBar.restoreState(savedState);
				break;
			default:
				break;
		}
	}

	/**
	 * enter runs before startPage; the new page then becomes the child of the given page.
	 */
	public static void open(Page page) {
		CardStoragePage storagePage = new CardStoragePage(480, 800, 40);
		storagePage.enter();
		storagePage.startPage();
		page.setChild(storagePage);
		storagePage.setParent(page);
	}

	/**
	 * 将所有选中的物品卖给商店
	 */
	private void commitSelection() {
		if (cardBar.getParams() == null) {
			return; // an empty storage has no list page
		}
		// Only the cells of the current list page are checked, because the params hold just that
		// page's cells.
		Vector cells = cardBar.getParams().items;
		for (int i = 0; i < cells.size(); i++) {
			CardStorageCell cell = (CardStorageCell) cells.elementAt(i);
			if (cell.selected) {
				BuildSlot unit = cell.entry;
				// Subtracts the amount held in the entry's slotIndex from that card's count.
				GameState.addCardCount(unit.occupant, -unit.slotIndex, true);
			}
		}

		// sellTotal is the total price shown in sell mode and is credited as coins. It is
		// cleared after the list is rebuilt.
		GameState.addCoins(sellTotal);
		rebuildEntries();
		refreshPage();
		sellTotal = 0;
	}

	private void submitStorage() {
		SmsSender.open(this, this, null, null);
		SmsSender.getInstance().send("10086", this.config.code + ",1");
	}

	/**
	 * Gives each card a single sort key, its id, and sorts with GameState.sortCards. It then
	 * expands each card into one entry per value in segments: a card with segments {5, 3} yields
	 * two entries with slotIndex 5 and 3, and an empty array yields none.
	 */
	private static void rebuildEntries() {
		Vector cards = GameState.totalCards;

		for (int i = 0; i < cards.size(); i++) {
			CardData card = (CardData) cards.elementAt(i);
			card.sortKeys = new int[1];
			card.sortKeys[0] = card.getId();
		}

		Vector sortedCards = GameState.sortCards(cards, 0);

		storageEntries = new Vector();

		for (int i = 0; i < sortedCards.size(); i++) {
			CardData card = (CardData) sortedCards.elementAt(i);
			for (int j = 0; j < card.segments.length; j++) {
				BuildSlot unit = new BuildSlot();
				unit.occupant = card;
				unit.slotIndex = card.segments[j];
				storageEntries.addElement(unit);
			}
		}
	}

	/**
	 * Rebuilds the static list as a side effect before counting it.
	 */
	public static int countEntries() {
		rebuildEntries();
		return storageEntries.size();
	}

	public static CardStoragePage getInstance() {
		return instance;
	}

	/**
	 * CellLoadTask is given this page and runs on its own thread.
	 */
	private void startLoadThread() {
		new Thread(new CellLoadTask(this)).start();
	}

	private void refreshPage() {
		sellTotal = 0; // new cells start unmarked
		// With no entries cardBar gets null params; draw then shows the empty message and
		// commitSelection does nothing.
		if (storageEntries.size() == 0) {
			cardBar.setParams((ListPanelParams) null);
		} else {
			ListPanelParams page = new ListPanelParams();

			totalCount = storageEntries.size();

			// Ceiling division: 25 entries at 12 slots give 25 % 12 = 1, so 25 / 12 + 1 = 3 pages.
			if (totalCount % GameState.defaultSlots == 0) {
				listPageCount = totalCount / GameState.defaultSlots;
			} else {
				listPageCount = totalCount / GameState.defaultSlots + 1;
			}

			// Clamps pageIndex into 0..listPageCount-1 when the entry count has shrunk, for
			// example after a sale.
			pageIndex = Math.min(pageIndex, listPageCount - 1);
			pageIndex = Math.max(pageIndex, 0);

			// begin and end are both inclusive; with 25 entries, 12 slots and pageIndex 2, begin =
			// 24 and end = min(35, 24) = 24, so the page holds one cell.
			int begin = Math.min(pageIndex * GameState.defaultSlots, totalCount - 1);
			int end = Math.min(begin + GameState.defaultSlots - 1, totalCount - 1);

			CardStorageCell.clearCache();

			if (CardStorageCell.iconSprite == null) {
				CardStorageCell.iconSprite = new Sprite(""+"/Images/PageUI/Skin/",
						"SystemIcon.sprite");
				CardStorageCell.iconSprite.load();
			}

			// items and data are filled together, so each cell shares its index with its entry.
			for (int i = begin; i <= end; i++) {
				CardStorageCell item = new CardStorageCell(this);
				page.items.addElement(item);
				page.data.addElement(storageEntries.elementAt(i));
			}

			// setParams comes first, so the loader thread starts only after the list holds the new
			// cells.
			cardBar.setParams(page);
			startLoadThread();
		}
	}

	@Override
	public void onEnter() {
		systemIcon = new Sprite(""+"/Images/PageUI/Skin/",
				"SystemIcon.sprite");
		systemIcon.load();

		// Entries must exist before the refreshPage call at the end. The list bounds come from
		// area 4 of the page sprite, so that sprite is loaded first.
		rebuildEntries();

		pageSprite = new BlockSelectPage(""+"/Images/PageUI/Skin/",
				"Page_24.sprite");
		pageSprite.load();

		cardBar = new CardBar(""+"/Images/PageUI/Skin/", "ItemBar_12");
		cardBar.setBounds(pageSprite.getRects()[4]);

		BlockSelectPage sprite = new BlockSelectPage(""+"/Images/PageUI/Skin/",
				"ItemBar_12.sprite");
		sprite.load();

		CellSelector selector = new CellSelector(sprite);
		selector.type = 0;
		cardBar.setSelector(selector);

		refreshPage();
		TriggerManager.register(pageSprite);
	}

	public void setSellTotal(int value) {
		this.sellTotal = value;
	}

	@Override
	public void onDialogResult(int dialogType, AttributeHolder extra) {
		// extra.second tells apart the two popups built in handleClick: 1 for the limit message
		// and 0 for the expansion offer; only the offer with dialogType 0 starts the send.
		if (extra == null) {
			return;
		}

		if (extra.first == 0) {
			if (dialogType == 0) {
				if (extra.second == 0) {
					submitStorage();
				}
			}
		}
	}

	@Override
	public int handleClick(int prevEvent, int event, Point point) {
		int blockIndex = pageSprite.findClickedBlock(point.x, point.y, 0);
		if (event == 3 && prevEvent == 2) {
			switch (state) {
				case browseMode:
					switch (blockIndex) {
						case buttonCode1:
							switchTo(parentPage, 1);
							break;
						case buttonCode2:
							setState(sellMode);
							break;
						case buttonCode4:
							cardBar.onClick(point.x, point.y);
							break;
						case buttonCode7:
							switchTo(parentPage, 29);
							break;
						case 9:
							AttributeHolder attribute = new AttributeHolder();
							attribute.first = 0;

							// At 12 story points or more the storage is reported as full; below
							// that the popup offers expansion with config.description.
							if (GameState.getStoryPoints() >= 12) {
								attribute.second = 1;
								Popups.show(this,
										this,
										GameCanvas.graphics.getFont(),
										"提示",
										"卡牌格数已经达到最大值，无法继续扩展。",
										new String[] {
												"确定"
										},
										attribute);
							} else {
								attribute.second = 0;
								Popups.show(
										this,
										this,
										GameCanvas.graphics.getFont(),
										"提示",
										config.description,
										new String[] {
												"确定", "返回"
										},
										attribute);
							}
							break;
					}
					break;
				case sellMode:
					switch (blockIndex) {
						case buttonCode1:
							setState(browseMode);
							break;
						case buttonCode3:
							cardBar.onClick(point.x, point.y);
							break;
						case buttonCode5:
							commitSelection();
							break;
					}
					break;
			}
		} else if (event == 1 && prevEvent == 2) {
			lastTouchCode = blockIndex;
			switch (state) {
				case browseMode:
					switch (blockIndex) {
						case buttonCode4:
							cardBar.onPress(point, pageCount);
							break;
					}
					break;
				case sellMode:
					switch (blockIndex) {
						case buttonCode3:
							cardBar.onPress(point, pageCount);
							break;
					}
					break;
			}
		} else if (event == 1 && prevEvent == 1) {
			switch (state) {
				case browseMode:
					switch (blockIndex) {
						case buttonCode4:
							cardBar.onDrag(point, pageCount);
							break;
					}
					break;
				case sellMode:
					switch (blockIndex) {
						case buttonCode3:
							cardBar.onDrag(point, pageCount);
							break;
					}
					break;
			}
		} else if (event == 3 && prevEvent == 1) {
			// Routes the release to the block where the press began, so a drag that leaves the
			// list still ends in it.
			blockIndex = lastTouchCode;
			switch (state) {
				case browseMode:
					switch (blockIndex) {
						case buttonCode4:
							cardBar.onRelease(point, pageCount);
							break;
					}
					break;
				case sellMode:
					switch (blockIndex) {
						case buttonCode3:
							cardBar.onRelease(point, pageCount);
							break;
					}
					break;
			}
			System.out.println("拖拽结束了");
		}
		return blockIndex;
	}

	@Override
	public void onResult(int result, AttributeHolder extra) {
		// Result 1 counts as success: it adds one story point, which raises the capacity shown in
		// draw, and grows labels 37 and 38 by config.amount. Result -1 shows a failure popup, and
		// any other value is ignored.
		if (result == 1) {
			Popups.show(this, this, GameCanvas.graphics.getFont(), "提示",
					"发送成功！", new String[] { "确 定"}, null);
			GameState.addStoryPoints(1);

			Analytics.getInstance().logSimple("UpCardStorage_" + 0, true);

			if (this.config != null) {
				GameState.setLabel(37,
						GameState.getLabel(37) + this.config.amount);
				GameState.setLabel(38,
						GameState.getLabel(38) + this.config.amount);
			}
		} else if (result == -1) {
			Popups.show(this, this, GameCanvas.graphics.getFont(), "提示",
					"发送失败！", new String[] { "确 定"}, null);
		}
	}

	@Override
	public void onExit() {
	}

	public int getSellTotal() {
		return sellTotal;
	}

	/**
	 * Moves pageIndex within 0..listPageCount-1 and rebuilds the cells; at either end it shows a
	 * tip instead.
	 */
	public void nextPage() {
		if (pageIndex < listPageCount - 1) {
			pageIndex++;
			refreshPage();
		} else {
			TipBar.show("<Data>1;4;1</Data><Info>当前已是"
					+ "最后一页" + "</Info>");
		}
	}

	public void previousPage() {
		if (pageIndex > 0) {
			pageIndex--;
			refreshPage();
		} else {
			TipBar.show("<Data>1;4;1</Data><Info>当前已是"
					+ "第一页" + "</Info>");
		}
	}

	@Override
	public void draw(Graphics g) {
		g.setColor(0); // covers the parent page when opened over it
		g.fillRect(0, 0, ScreenConfig.screenWidth, ScreenConfig.screenHeight);
		pageSprite.draw(g, offsetX, offsetY);

		if (cardBar.getParams() != null) {
			cardBar.draw(g);
		}

		switch (state) {
			case browseMode:
				// Browse mode shows coins at area 3 and the entry count against capacity at area 5
				// (30 entries with 3 story points and 12 slots gives 30 / 36), plus a page label
				// at area 6.
				Rect selLabelRect = pageSprite.areas[3];

				systemIcon.setFrame(0);
				systemIcon.draw(g, selLabelRect.x,
						selLabelRect.centerY);

				Collision.drawNumber(
						g,
						GameConfig.skinNumberImage,
						GameState.getCoins() + "",
						selLabelRect.right,
						selLabelRect.centerY,
						GameConfig.skinNumberImage.getWidth() / 10,
						GameConfig.skinNumberImage.getHeight(),
						-2, 10);

				selLabelRect = pageSprite.areas[5];

				TextRenderer.drawText(
						g,
						"格数: " + storageEntries.size() + " / "
								+ GameState.getStoryPoints()
								* GameState.defaultSlots,
						selLabelRect.centerX,
						selLabelRect.centerY, 0xffff,
						3);

				selLabelRect = pageSprite.areas[6];

				TextRenderer.drawText(
						g,
						(pageIndex + 1)
								+ " / " + GameState.getStoryPoints(),
						selLabelRect.centerX,
						selLabelRect.centerY, 0xffff,
						3);
				break;
			case sellMode:
				// Sell mode shows coins at area 2 and the running sell total at area 4.
				selLabelRect = pageSprite.areas[2];

				systemIcon.setFrame(0);
				systemIcon.draw(g, selLabelRect.x, selLabelRect.centerY);

				Collision.drawNumber(
						g,
						GameConfig.skinNumberImage,
						GameState.getCoins() + "",
						selLabelRect.right,
						selLabelRect.centerY,
						GameConfig.skinNumberImage.getWidth() / 10,
						GameConfig.skinNumberImage.getHeight(),
						-2, 10);
				selLabelRect = pageSprite.areas[4];

				TextRenderer.drawText(g, "总售价：", selLabelRect.x,
						selLabelRect.centerY, 0xffff,
						10);
				TextRenderer.drawText(g, getSellTotal() + "",
						selLabelRect.centerX, selLabelRect.centerY,
						0xffff, 3);
				break;
		}

		// Drawn last, so the empty message sits over the page and its labels.
		if (cardBar.getParams() == null) {
			TextRenderer.drawText(g, "卡牌仓库中没有卡牌",
					ScreenConfig.screenWidth / 2,
					ScreenConfig.screenHeight / 2, 0xffff,
					3);
		}
	}

	/**
	 * enter runs before setCard, so the detail page's sprites and areas exist when the card is
	 * laid out.
	 */
	public void showDetail(CardData cardData) {
		SkillDetailPage skillDetailPage = new SkillDetailPage(
				480,
				800,
				this.pageCount);
		skillDetailPage.enter();
		skillDetailPage.startPage();
		skillDetailPage.setCard(cardData);
		skillDetailPage.setParent(this);
		setChild(skillDetailPage);
	}

	@Override
	public void start() {
	}

	@Override
	public void update() {
	}
}
