/*
 * Holds a card slot's position index and the card placed in it.
 */
package com.game.engine.data;

import com.game.core.CardData;
import com.game.core.CardBase;

public class BuildSlot extends CardBase {
    public int slotIndex;
    public CardData occupant;
}
