package com.game.list;

/**
 * A candidate-card row of the deploy page: name and limit columns.
 */
public class CellForOption extends ShopCellItem {
}
