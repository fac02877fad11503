/*
 * A selectable page sprite that hit-tests a touch against its areas and reports the first block
 * hit, both by return value and to an optional listener.
 */
package com.game.core;

import com.game.widget.Sprite;
import com.game.event.BlockListener;

public class BlockSelectPage extends Sprite {
	BlockListener listener;
	public String pageName;

	public BlockSelectPage(String folder, String fileName) {
		super(folder, fileName);
		// The page name is the file name without its extension, so "page1.png" gives "page1". The
		// name needs a dot, or substring(0, -1) throws.
		this.pageName = fileName.substring(0, fileName.lastIndexOf('.'));
	}

	public void setListener(BlockListener listener) {
		this.listener = listener;

	}

	public void onShow() {
		show();
	}

	public void onHide() {
		hide();
	}

	public int findClickedBlock(int x, int y, int touchType) {
		updateAreas();
		// area 0 is not a block, so the search starts at 1
		for (int i = 1; i < areas.length; i++) {
			if (areas[i].contains(x, y, touchType) == true) {
				System.out.println("点中了" + i + "号区块");
				if (listener != null) {
					listener.onBlockClicked(pageName, i);
				}
				return i;
			}
		}
		// Reaching here means no area from index 1 up matched, so 0 means "no block".
		return 0;
	}
}
