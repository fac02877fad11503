package com.game.event;

/**
 * Told which block of a BlockSelectPage was clicked.
 */
public interface BlockListener {
	void onBlockClicked(String pageName, int block);
}
