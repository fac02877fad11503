package com.game.core;

/**
 * Common root of cards, items, buildings, gifts and the player profile.
 */
public class CardBase {
}
