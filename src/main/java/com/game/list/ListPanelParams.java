package com.game.list;

import java.util.Vector;

/**
 * The model of a CardBar list: one cell renderer per row, and the data the cells draw (its layout
 * belongs to the cell class).
 */
public class ListPanelParams {
	/** one DrawableItem per row */
	public Vector items = new Vector();
	public Vector data = new Vector();
}
