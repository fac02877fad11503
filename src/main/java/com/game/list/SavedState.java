package com.game.list;

/**
 * A list's scroll position and selection, as CardBar.saveState() keeps them.
 */
public class SavedState {
	public final int offset;
	public final int selectedIndex;

	public SavedState(int offset, int selectedIndex) {
		this.offset = offset;
		this.selectedIndex = selectedIndex;
	}
}
