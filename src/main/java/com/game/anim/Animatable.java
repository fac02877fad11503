package com.game.anim;

import com.game.core.AttributeHolder;

/**
 * Receives messages from an animation.
 */
public interface Animatable {
	void onMessage(AttributeHolder message);
}
