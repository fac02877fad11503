/*
 * Shows the player's profile over the Page_21 sprite layout with two tabs: a stats view that
 * prints profile values into numbered blocks, and a card view laying out three rows of slot
 * pictures. handleClick turns a release on a block id into closing, a tab switch, or opening a
 * SkillDetailPage child for an occupied slot. The card pictures are made on another thread by
 * CardImageLoader, which writes into this page's row arrays and picture fields, so onEnter must
 * have created them first. draw picks up whichever entries are filled so far.
 */
package com.game.ui;

import com.game.core.BlockSelectPage;
import com.game.core.CardData;
import com.game.core.GameConfig;
import com.game.core.GameState;
import com.game.core.Page;
import com.game.core.ScreenConfig;
import com.game.engine.data.BuildingData;
import com.game.engine.data.PlayerProfile;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import com.game.widget.Point;
import com.game.widget.Rect;
import com.game.widget.Sprite;
import com.game.engine.help.TriggerManager;
import com.ui.util.ImageUtils;
import com.ui.util.TextRenderer;

public class CardBookPage extends Page {
	public static final byte OPTION_12A = 12;
	public static final byte OPTION_17 = 17;
	public static final byte OPTION_0 = 0;
	/**
	 * Block ids from findClickedBlock that the first switch in handleClick acts on: close, then
	 * the card tab (frame 1, tabMode 1) and the stats tab (frame 0, tabMode 0).
	 */
	public static final byte BUTTON_CLOSE = 1;
	public static final byte BUTTON_CARDS_TAB = 2;
	public static final byte BUTTON_STATS_TAB = 3;
	public static final byte OPTION_4 = 4;
	public static final byte OPTION_5 = 5;
	public static final byte OPTION_6A = 6;
	public static final byte OPTION_7 = 7;
	public static final byte OPTION_8 = 8;
	public static final byte OPTION_9 = 9;
	public static final byte OPTION_10 = 10;
	public static final byte OPTION_11 = 11;
	public static final byte OPTION_12B = 12;
	public static final byte OPTION_13 = 13;
	public static final byte OPTION_6B = 6;
	public static final byte OPTION_1B = 1;
	BlockSelectPage pageSprite;
	Sprite plugSprite;
	/**
	 * One entry per slot of troughsA, troughsB and troughsC. They are filled by CardImageLoader on
	 * its own thread; drawCardGrid skips null entries, so cards appear as they finish.
	 */
	Image[] firstRowPics, secondRowPics, thirdRowPics;
	int offsetX = 0, offsetY = 0;// 位置偏移

	/**
	 * Sets nothing; the fields are assigned in onEnter, which draw and handleClick rely on.
	 */
	public CardBookPage(int screenWidth, int screenHeight, int direct) {
	}

	/**
	 * Each value is written at the right edge and vertical centre of its block, with the name
	 * centred in block 5; e.g. experience 40 and nextLevelExp 100 print as "40/ 100" in block 8.
	 */
	private void drawPlayerInfo(Graphics g) {
		Rect[] uis = pageSprite.getRects();
		PlayerProfile player = GameState.getPlayer();

		TextRenderer.drawText(g, player.displayName, uis[5].centerX,
				uis[5].centerY, 0x00FFFF, 3);
		TextRenderer.drawText(g, player.getStamina() + "", uis[6].right,
				uis[6].centerY, 0x00FFFF, 10);
		TextRenderer.drawText(g, player.level + "", uis[7].right,
				uis[7].centerY, 0x00FFFF, 10);

		TextRenderer.drawText(g, player.experience + "/ "
				+ player.nextLevelExp, uis[8].right,
				uis[8].centerY, 0x00FFFF, 10);

		TextRenderer.drawText(g,
				GameState.getCoins() + "", uis[12].right,
				uis[12].centerY, 0x00FFFF, 10);

		TextRenderer.drawText(g,
				GameState.getGems() + "", uis[9].right,
				uis[9].centerY, 0x00FFFF, 10);

		TextRenderer.drawText(g, player.computeTotalPower()
				+ "", uis[11].right, uis[11].centerY,
				0x00FFFF, 10);

		TextRenderer.drawText(g, player.rankScore + "",
				uis[10].right, uis[10].centerY, 0x00FFFF, 10);

		TextRenderer.drawText(g, GameConfig.getLastErrorOrNull(), uis[13].right, uis[13].centerY, 0x00FFFF, 10);

	}

	private void drawCardGrid(Graphics g) {
		Rect[] uis = pageSprite.getRects();
		PlayerProfile player = GameState.getPlayer();
		TextRenderer.drawText(g, player.displayName, uis[5].centerX,
				uis[5].centerY, 0x00FFFF, 3);

		// 画3行卡
		Image[][] rows = { firstRowPics, secondRowPics, thirdRowPics };
		// First block id of each row: slot j of row i sits in block drawIndexes[i] + j, the same
		// ids handleClick maps back, e.g. block 13 is troughsB slot 1.
		int[] drawIndexes = { 6, 12, 17 };

		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < rows[i].length; j++) {
				if (rows[i][j] != null) {
					g.drawImage(rows[i][j],
							pageSprite.getRects()[drawIndexes[i]
									+ j].centerX,
							pageSprite.getRects()[drawIndexes[i]
									+ j].centerY,
							3);
				}

			}
		}

	}

	/**
	 * A new loader thread starts on every press of the cards tab; the loader fills only null
	 * entries, so later presses fill just what is still missing.
	 */
	private void startImageLoading() {
		new Thread(new CardImageLoader(this)).start();
	}

	/**
	 * The card is set after enter() and startPage(), the same order SoulStonePage.open uses before
	 * setHero.
	 */
	private void openCardDetail(CardData selectedHero) {
		// 取出hero
		SkillDetailPage page = new SkillDetailPage(480, 800, pageCount);
		page.enter();
		page.startPage();
		page.setCard(selectedHero);
		page.setParent(this);
		setChild(page);
	}

	// 画板
	Image boardPic;
	Image boardPlugPic;
	Image cardNoPic;
	Image cardLockPic;
	/**
	 * 0 shows the stats view and 1 the card grid; handleClick sets it and both draw and
	 * handleClick branch on it.
	 */
	int tabMode;

	@Override
	public void onEnter() {
		boardPic = ImageUtils
				.loadImage("/Images/PageUI/Skin/Page_14.png");
		boardPlugPic = ImageUtils
				.loadImage("/Images/PageUI/Skin/Page_14_plug1.png");
		cardNoPic = ImageUtils
				.loadImage("/Images/PageUI/Skin/Card_No.png");
		cardLockPic = ImageUtils
				.loadImage("/Images/PageUI/Skin/Card_Lock.png");

		firstRowPics = new Image[GameState.troughsA.size()];
		secondRowPics = new Image[GameState.troughsB.size()];
		thirdRowPics = new Image[GameState.troughsC.size()];

		plugSprite = new Sprite("/Images/PageUI/Skin/", "Page_21_plug1.sprite");
		plugSprite.load();
		pageSprite = new BlockSelectPage("/Images/PageUI/Skin/", "Page_21.sprite");
		pageSprite.load();

		TriggerManager.register(pageSprite);
	}

	@Override
	public int handleClick(int prevEvent, int event, Point pos) {
		// The id is looked up on every event, but actions run only when event 3 follows event 2;
		// the id is returned either way.
		int id = pageSprite.findClickedBlock(pos.x, pos.y, 0);
		if (event == 3 && prevEvent == 2) {
			switch (id) {
			case BUTTON_CLOSE:
				switchTo(null, 1);
				break;
			case BUTTON_CARDS_TAB:
				pageSprite.setFrame(1);
				plugSprite.setFrame(1);
				tabMode = 1;
				startImageLoading();
				break;
			case BUTTON_STATS_TAB:
				pageSprite.setFrame(0);
				plugSprite.setFrame(0);
				tabMode = 0;
				break;
			}

		}
		// Runs after the tab switch, so the press that opens the card tab is also checked against
		// card ids; block 2 matches none of them.
		switch (tabMode) {
		case 0:
			break;
		case 1:
			if (event == 3
					&& prevEvent == 2) {
				int vIndex = -1;
				CardData selectedHero = null;
				// Blocks 6-10, 12-14 and 17-19 map to slots of troughsA, troughsB and troughsC by
				// subtracting the row's first id, e.g. id 18 gives troughsC slot 1; a null
				// occupant does nothing.
				switch (id) {
				case 6:
				case 7:
				case 8:
				case 9:
				case 10:
					vIndex = id - 6;
					selectedHero = ((BuildingData) GameState.troughsA
							.elementAt(vIndex)).occupant;
					if (selectedHero != null) {
						openCardDetail(selectedHero);
					}
					
					break;
				case 12:
				case 13:
				case 14:
					vIndex = id - 12;
					selectedHero = ((BuildingData) GameState.troughsB
							.elementAt(vIndex)).occupant;
					if (selectedHero != null) {
						openCardDetail(selectedHero);
					}
					break;
				case 17:
				case 18:
				case 19:
					vIndex = id - 17;
					selectedHero = ((BuildingData) GameState.troughsC
							.elementAt(vIndex)).occupant;
					if (selectedHero != null) {
						openCardDetail(selectedHero);
					}
					break;
				}
			}

		}

		return id;
	}

	@Override
	public void onExit() {

	}

	@Override
	public void draw(Graphics g) {

		// Anchor 17 is TOP|HCENTER, so both images hang from the top edge at the screen's middle.
		if (boardPic != null) {
			g.drawImage(boardPic, ScreenConfig.screenWidth / 2, 0,
					17);
			g.drawImage(boardPlugPic, ScreenConfig.screenWidth / 2, 0,
					17);
		}

		pageSprite.draw(g, offsetX, offsetY);// 画板
		Rect[] rects = pageSprite.getRects();

		// The plug animation advances once per draw call, then is drawn centred on block 4.
		plugSprite.update();
		plugSprite.draw(g, rects[4].centerX, rects[4].centerY);

		g.setColor(0xFF00FF);
		for (int i = 0; i < rects.length; i++) {
		}
		switch (tabMode) {
		case 0:
			drawPlayerInfo(g);
			break;
		case 1:
			drawCardGrid(g);
			break;
		}

	}

	@Override
	public void start() {

	}

	@Override
	public void update() {

	}

}
