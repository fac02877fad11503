package com.game.event;

import com.game.core.AttributeHolder;

/**
 * Receives the button pressed in a dialog, with the tag the dialog was opened with.
 */
public interface ClickListener {
	void onDialogResult(int button, AttributeHolder tag);
}
