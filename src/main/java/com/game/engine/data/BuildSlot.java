package com.game.engine.data;

import com.game.engine.core.Card;
import com.game.core.CardBase;

/**
 * Holds a slot index and the card placed there; occupant starts as null.
 */
public class BuildSlot extends CardBase {
    public int slotIndex;
    public Card occupant;
}
