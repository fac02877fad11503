/*
 * Holds one parsed guide step: its type, focus area, messages and actions.
 */
package com.game.engine.help;

import com.game.widget.Rect;

import java.util.Vector;

public class TriggerStep {
	byte index;
	byte type;
	Rect area;
	short collide;
	String sprite;
	Vector strings = new Vector();
	byte mark;
	String[] todo;

}
