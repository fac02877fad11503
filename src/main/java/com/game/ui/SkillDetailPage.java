/*
 * Detail page for one card. onEnter loads the page sprite, icons and images and clears the skill
 * state. setCard renders the card frame, parses each skill's info text out of SkillListData.gdb,
 * picks the building icon and fills the stat values by card type. draw dims the screen with four
 * half-screen tiles, then draws the page, card frame, selected skill text, stats and skill rows,
 * while handleClick maps blocks 5 to 7 onto skills 0 to 2. onExit drops the images but keeps card
 * and pageSprite.
 */
package com.game.ui;

import com.game.widget.Point;
import com.game.widget.Rect;
import com.game.widget.Sprite;
import com.game.engine.data.BuildingData;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import com.game.core.BlockSelectPage;
import com.game.core.CardDatabase;
import com.game.core.CardData;
import com.game.core.CardRenderer;
import com.game.core.GameState;
import com.game.core.Page;
import com.game.core.ScreenConfig;
import com.game.core.Collision;
import com.ui.util.ImageUtils;
import com.ui.util.TextRenderer;

public class SkillDetailPage extends Page {

	public static final byte CODE_1 = 1;
	public static final byte CODE_2 = 2;
	public static final byte CODE_3 = 3;
	public static final byte CODE_4 = 4;
	public static final byte CODE_5 = 5;
	public static final byte CODE_6 = 6;
	public static final byte CODE_7 = 7;
	public static final byte CODE_9 = 9;
	public static final byte CODE_10 = 10;
	Image numberImage;
	CardData card;
	Sprite systemIcon;
	BlockSelectPage pageSprite;

	int offsetX;

	int offsetY;
	Image cardFrame, highlightImage, detailImage, dimBackground;
	String[] skillNames;
	String[] skillInfos;
	String[] detailValues;
	int selectedIndex;
	Sprite iconSprite;
	int buildingFrame;
	String infoText = "";

	/**
	 * The arguments are not used. onEnter() must run before setCard(), which reads pageSprite.areas.
	 */
	public SkillDetailPage(int screenWidth, int screenHeight,
			int cacheCapacity) {
	}

	/**
	 * Ignores a null card or an index at or past the skill count; for a two-skill card, a tap on
	 * block 7 gives index 2 and nothing changes.
	 */
	private void selectSkill(int index) {
		if (card != null && index < card.getSkillCount()) {
			this.selectedIndex = index;
			this.infoText = skillInfos[index];
		}
	}

	public void drawDetails(Graphics g) {
		Rect rect = pageSprite.areas[3];
		if (detailImage != null) {
			// Anchor 17 is TOP|HCENTER, which centres the stat panel on the top edge of area 3.
			g.drawImage(detailImage, rect.centerX, rect.y,
					17);
		}
		String rank = card.getRank();

		// Ranks C to S map to icon frames 15 to 18; any other rank keeps the frame that was last
		// set.
		if (rank.equals("C")) {
			systemIcon.setFrame(15);
		} else if (rank.equals("B")) {
			systemIcon.setFrame(16);
		} else if (rank.equals("A")) {
			systemIcon.setFrame(17);
		} else if (rank.equals("S")) {
			systemIcon.setFrame(18);
		}
		systemIcon.draw(g, rect.centerX, rect.y + 5);

		// Draws one number per value, 36 pixels apart starting 45 below the area top, so a type-2
		// card shows four rows and other cards show five.
		for (int i = 0; i < detailValues.length; i++) {
			Collision.drawNumber(
					g,
					numberImage,
					detailValues[i],
					rect.x + 120,
					rect.y + 45 + i * 36,
					numberImage.getWidth() / 10,
					numberImage.getHeight(),
					0, 33);
		}

		iconSprite.setFrame(buildingFrame);
		iconSprite.draw(g, pageSprite.areas[4].centerX, pageSprite.areas[4].centerY);
	}

	@Override
	public void onEnter() {
		pageSprite = new BlockSelectPage(""+"/Images/PageUI/Skin/",
				"Page_26.sprite");
		pageSprite.load();

		iconSprite = new Sprite(""+"/Images/PageUI/Skin/",
				"Shop_ItemIcon.sprite");
		iconSprite.load();

		systemIcon = new Sprite(""+"/Images/PageUI/Skin/",
				"SystemIcon.sprite");
		systemIcon.load();

		highlightImage = ImageUtils.loadImage(""+"/Images/PageUI/Skin/Page_26_plug0.png");
		numberImage = ImageUtils.loadImage(""+"/Images/PageUI/Skin/num5.png");
		// Half the screen in each direction; draw tiles it four times to cover the whole screen.
		dimBackground = ImageUtils.createSolidImage(
				ScreenConfig.screenWidth / 2,
				ScreenConfig.screenHeight / 2,
				0, 0x7f);

		// Cleared so no skills from an earlier card are shown; setCard fills them again.
		infoText = "";
		skillNames = null;
		skillInfos = null;
		selectedIndex = 0;
		buildingFrame = 0;
	}

	public void drawSkillList(Graphics g, int highlightIndex) {
		Rect[] rects = pageSprite.areas;
		// Skill rows use areas 5 onward, one per skill. highlightImage holds two stacked halves,
		// the top half for the selected row and the bottom half for the others, drawn with anchor
		// 33 (BOTTOM|HCENTER) on the row's bottom edge.
		for (int i = 5; i < card.getSkillCount() + 5; i++) {
			Rect rect = rects[i];
			if (highlightIndex == i - 5) {
				g.drawRegion(highlightImage, 0, 0, highlightImage.getWidth(),
						highlightImage.getHeight() / 2, 0, rect.centerX,
						rect.bottom, 33);
				TextRenderer.drawText(g, skillNames[i - 5], rect.centerX,
						rect.centerY, 0xffff, 3);
			} else {
				g.drawRegion(highlightImage, 0,
						highlightImage.getHeight() / 2,
						highlightImage.getWidth(),
						highlightImage.getHeight() / 2, 0, rect.centerX,
						rect.bottom, 33);
				TextRenderer.drawText(g, skillNames[i - 5], rect.centerX,
						rect.centerY, 0xffff, 3);
			}
		}
	}

	@Override
	public int handleClick(int prevEvent, int event, Point point) {
		int blockIndex = pageSprite.findClickedBlock(point.x, point.y, 0);
		// Only a 3 that follows a 2 acts; blocks 9 and 10 close the page and return at once.
		if (event == 3 && prevEvent == 2) {
			switch (blockIndex) {
				case 9:
				case 10:
					switchTo(parentPage, -1);
					return blockIndex;
				case 5:
				case 6:
				case 7:
					selectSkill(blockIndex - 5);
					break;
				case 4:
					BuildUpgradePage.showPage(this);
					break;
				case 8:
					SoulStonePage.open(this, card);
					break;
				default:
					break;
			}
		}
		return blockIndex;
	}

	@Override
	public void onExit() {
		// Only the images are dropped; card, pageSprite and the skill arrays stay.
		this.dimBackground = null;
		this.cardFrame = null;
		this.iconSprite = null;
		this.detailImage = null;
		this.numberImage = null;
	}

	@Override
	public void draw(Graphics g) {
		// Anchor 20 is TOP|LEFT, so the tiles sit at (0,0), (w/2,0), (0,h/2) and (w/2,h/2).
		for (int i = 0; i < 2; ++i) {
			for (int j = 0; j < 2; ++j) {
				g.drawImage(dimBackground, i * ScreenConfig.screenWidth / 2, j * ScreenConfig.screenHeight / 2,
						20);
			}
		}
		// page background
		pageSprite.draw(g, offsetX, offsetY);

		Rect[] rects = pageSprite.areas;

		if (this.cardFrame != null) {
			g.drawImage(cardFrame, rects[1].centerX, rects[1].centerY,
					3);
		}

		if (infoText != null && !infoText.equals("")) {
			Rect rectEffDescription = rects[2];
			TextRenderer.drawText(g, infoText, rectEffDescription.x,
					rectEffDescription.y, rectEffDescription.width,
					20);
		}

		this.drawDetails(g);
		this.drawSkillList(g, selectedIndex);
	}

	public void setCard(CardData card) {
		// The frame, skill text and building icon are rebuilt only for a card that does not equal
		// the current one; the stat values below are refreshed on every non-null call.
		if (card != null && !card.equals(this.card)) {
			this.card = card;

			Rect rect = pageSprite.areas[1];
			CardRenderer cardFactory = new CardRenderer();
			cardFrame = cardFactory.renderCard(card,
					rect.width, rect.height);
			infoText = "";

			if (card.getSkillCount() > 0) {
				// Each skill's block sits between <Index=id> and </Index=id> tags, and its info
				// text sits between <SkillInfo> tags inside that block; both extracts are trimmed.
				String skillData = CardDatabase.getCachedText(""+"/GameData/SkillListData.gdb");

				skillNames = new String[card.getSkillCount()];
				skillInfos = new String[card.getSkillCount()];

				for (int i = 0; i < skillNames.length; ++i) {
					skillNames[i] = card.getSkillName(i);
					// parse skill info
					String skillNode = TextRenderer.extractBetween(skillData, ""
							+ "<Index=" + card.getSkillId(i) + ">", ""
							+ "</Index=" + card.getSkillId(i) + ">", "010")
							.trim();
					skillInfos[i] = TextRenderer.extractBetween(skillNode,
							"<SkillInfo>", "</SkillInfo>", "010").trim();
				}
				// Selects the first skill so its info text shows at once.
				selectSkill(0);
			}

			// The frame is the iconFrame of the entry at the card's build-icon index in
			// GameState.allTroughs, plus 5.
			buildingFrame = ((BuildingData) GameState.allTroughs.elementAt(card.getBuildIcon())).iconFrame + 5;
		}
		this.card = card;
		if (this.card != null) {
			// Type 2 cards use the detailInfo_1 panel with size, pow, range and armor; every other
			// type uses detailInfo_0 with five values.
			if (this.card.getType() == 2) {
				detailImage = ImageUtils.loadImage(""+"/Images/PageUI/Skin/detailInfo_1.png");
				detailValues = new String[4];
				detailValues[0] = this.card.getSize() + "";
				detailValues[1] = this.card.getPow() + "";
				detailValues[2] = this.card.getRange() + "";
				detailValues[3] = this.card.getArmor() + "";
			} else {
				detailImage = ImageUtils.loadImage(""+"/Images/PageUI/Skin/detailInfo_0.png");
				detailValues = new String[5];
				detailValues[0] = this.card.getSize() + "";
				detailValues[1] = this.card.getAtk() + "";
				detailValues[2] = this.card.getArmor() + "";
				detailValues[3] = this.card.getHp() + "";
				detailValues[4] = this.card.getArmor() + "";
			}
		}
	}

	@Override
	public void start() {
	}

	@Override
	public void update() {
	}
}
