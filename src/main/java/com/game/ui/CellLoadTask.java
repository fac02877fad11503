package com.game.ui;

import com.game.core.GameCanvas;
import com.game.engine.data.BuildSlot;
import com.game.list.CardStorageCell;
import com.game.list.ListPanelParams;

/**
 * 卡图加载 Card image loader for the cells of the storage page's current list page
 */
class CellLoadTask implements Runnable {
	private final CardStoragePage page;

	CellLoadTask(CardStoragePage page) {
		this.page = page;
	}

	/**
	 * Runs off the paint thread and binds each cell to its stack, which renders the card picture
	 * once per card. The loading icon stays up until every cell is done.
	 */
	public void run() {
		GameCanvas.showLoadingIcon();
		ListPanelParams params = page.cardBar.getParams();
		for (int i = 0; i < params.items.size(); i++) {
			CardStorageCell cell = (CardStorageCell) params.items.elementAt(i);
			cell.load((BuildSlot) params.data.elementAt(i));
		}
		GameCanvas.hideLoadingIcon();
	}
}
