package com.game.event;

import com.game.core.AttributeHolder;

/**
 * Receives the result of an SMS send: 1 sent, -1 failed.
 */
public interface DialogListener {
	void onResult(int result, AttributeHolder tag);
}
