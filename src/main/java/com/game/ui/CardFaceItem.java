/*
 * Draws one entry of a combine list as either a card face or an item icon, followed by a star and
 * a required amount. The constructor decodes a CardData's rank and faction once into column
 * indices. draw uses those indices to cut columns out of the rank-border and faction strips held
 * by the owning CardCombinePage. For both kinds of entry, draw compares the player's current level
 * or item count with the required one and picks slotFrameA or slotFrameB as the digit image.
 */
package com.game.ui;

import com.game.engine.data.ItemData;
import com.game.list.DrawableItem;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import com.game.core.CardBase;
import com.game.core.CardData;
import com.game.core.Collision;
import com.game.core.GameState;
import com.ui.util.ImageUtils;
import java.util.Vector;

public final class CardFaceItem implements DrawableItem {

	/**
	 * The owning page; draw reads every shared image and the item icon sprite from it.
	 */
	private final CardCombinePage resources;
	CardBase cardData;
	Image faceImage;
	/**
	 * Column in the four-column rank border strip: C=0, B=1, A=2, S=3; any other rank leaves it at
	 * 0.
	 */
	int gradeIndex;
	/**
	 * Column in the three-column faction strip: R=0, G=1, B=2; any other faction leaves it at 0.
	 */
	int attrIndex;

	public CardFaceItem(CardCombinePage resources, CardBase cardData) {
		this.resources = resources;
		this.cardData = cardData;

		if (cardData instanceof CardData) {
			CardData card = (CardData) cardData;
			faceImage = ImageUtils.loadImage(""+"/Images/CharacterFace/Face_"
					+ card.getImageId() + ".png");

			String rank = card.getRank();
			if (rank.equals("C")) {
				gradeIndex = 0;
			} else if (rank.equals("B")) {
				gradeIndex = 1;
			} else if (rank.equals("A")) {
				gradeIndex = 2;
			} else if (rank.equals("S")) {
				gradeIndex = 3;
			}

			String faction = card.getFaction();
			if (faction.equals("R")) {
				attrIndex = 0;
			} else if (faction.equals("G")) {
				attrIndex = 1;
			} else if (faction.equals("B")) {
				attrIndex = 2;
			}

		} else if (cardData instanceof ItemData) {
		}
	}

	@Override
	public void draw(Graphics g, int left, int top, int right, int bottom,
			Vector images, int width, int height, int highlight) {

		Image slotFrame = resources.slotFrameB;
		if (cardData instanceof CardData) {
			CardData card = (CardData) cardData;
			int requiredLevel = card.getLevel();
			g.drawImage(faceImage, left + 45, top, 3);
			// Cuts column gradeIndex out of four equal columns and centres it on the face (anchor
			// 3 is HCENTER|VCENTER); for a rank A card and a 200-pixel strip this copies x 100 to
			// 150.
			g.drawRegion(resources.rankBorderImage, gradeIndex
					* resources.rankBorderImage.getWidth() / 4, 0,
					resources.rankBorderImage.getWidth() / 4,
					resources.rankBorderImage.getHeight(), 0, left + 45, top,
					3);
			// The faction column is anchored by its bottom-right corner (40 is BOTTOM|RIGHT) at a
			// point an eighth of the border width right of the face centre and half the border
			// height below it.
			g.drawRegion(resources.factionImage, attrIndex
					* resources.factionImage.getWidth() / 3, 0,
					resources.factionImage.getWidth() / 3,
					resources.factionImage.getHeight(), 0, left + 45
							+ resources.rankBorderImage.getWidth() / 8, top
							+ resources.rankBorderImage.getHeight() / 2,
					40);

			// Looks up the player's copy of this card by id and compares its level with the level
			// this entry requires; meeting or passing it selects slotFrameB.
			if (GameState.findCard(card.getId()).getLevel() >= requiredLevel) {
				slotFrame = resources.slotFrameB;
			} else {
				slotFrame = resources.slotFrameA;
			}

			// The star and the number are both drawn from slotFrame split into fourteen equal
			// cells, so the level check sets the look of both.
			Collision.drawNumber(
					g,
					slotFrame,
					"*",
					left + 95,
					top + bottom / 2 - 18,
					slotFrame.getWidth() / 14,
					slotFrame.getHeight(),
					0,
					33);
			Collision.drawNumber(
					g,
					slotFrame,
					requiredLevel + "",
					left + 95 + 26,
					top + bottom / 2 - 20,
					slotFrame.getWidth() / 14,
					slotFrame.getHeight(),
					0, 33);
		} else if (cardData instanceof ItemData) {
			ItemData item = (ItemData) cardData;
			int requiredCount = item.getCount();

			resources.itemIcon.setFrame(item.iconId);
			resources.itemIcon.draw(g, left + 40, top);

			// As with cards, the owned count of the item's value is compared with the entry's
			// count to choose the frame.
			if (GameState.getItemCount(item.getValue()) >= requiredCount) {
				slotFrame = resources.slotFrameB;
			} else {
				slotFrame = resources.slotFrameA;
			}

			Collision.drawNumber(
					g,
					slotFrame,
					"*",
					left + 95,
					top + bottom / 2 - 18,
					slotFrame.getWidth() / 14,
					slotFrame.getHeight(),
					0,
					33);
			Collision.drawNumber(
					g,
					slotFrame,
					item.getCount() + "",
					left + 95 + 26,
					top + bottom / 2 - 20,
					slotFrame.getWidth() / 14,
					slotFrame.getHeight(),
					0, 33);
		}
	}

	@Override
	public void onResize(int w, int h) {
	}
}
