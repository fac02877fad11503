/*
 * Fills the empty picture entries of a CardBookPage on a background thread, showing the loading
 * icon while it runs.
 */
package com.game.ui;

import java.util.Vector;

import com.game.core.CardRenderer;
import com.game.core.GameCanvas;
import com.game.core.GameState;
import com.game.engine.data.BuildingData;
import javax.microedition.lcdui.Image;

/**
 * 卡图加载 Card image loader
 * 
 */
class CardImageLoader implements Runnable {
	private final CardBookPage page;

	CardImageLoader(CardBookPage page) {
		this.page = page;
	}

	/**
	 * For each null entry, a slot with firstTime set gets the lock picture, an unoccupied one the
	 * empty-card picture, and otherwise the occupant is rendered at block 6's width and height for
	 * all three rows.
	 */
	public void run() {
		GameCanvas.showLoadingIcon();
		CardRenderer renderer = new CardRenderer();
		Vector[] slotLists = { GameState.troughsA, GameState.troughsB,
				GameState.troughsC };
		Image[][] rowPics = { page.firstRowPics, page.secondRowPics,
				page.thirdRowPics };
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < slotLists[i].size(); j++) {
				if (rowPics[i][j] == null) {
					BuildingData slot = (BuildingData) slotLists[i]
							.elementAt(j);
					if (slot.firstTime) {
						rowPics[i][j] = page.cardLockPic;
					} else {
						if (slot.occupant == null) {
							rowPics[i][j] = page.cardNoPic;
						} else {
							rowPics[i][j] = renderer.renderCard(slot.occupant,
									page.pageSprite
											.getRects()[6].width, page.pageSprite
											.getRects()[6].height);
						}
					}

				}
			}
		}
		GameCanvas.hideLoadingIcon();

	}
}
