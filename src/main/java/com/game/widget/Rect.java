package com.game.widget;

/**
 * A rectangle with its edges and centre kept in step with x, y, width and height on every set.
 */
public class Rect {
	public int x;
	public int y;
	public int width;
	public int height;
	public int left;
	public int top;
	public int right;
	public int bottom;
	public int centerX;
	public int centerY;

	public Rect() {
	}

	/** mode "xywh": (x, y, width, height); "xyxy": two corners (x1, y1, x2, y2). */
	public Rect(int a, int b, int c, int d, String mode) {
		set(a, b, c, d, mode);
	}

	public void set(Rect r) {
		set(r.x, r.y, r.width, r.height, "xywh");
	}

	public void set(int a, int b, int c, int d, String mode) {
		x = a;
		y = b;
		if ("xyxy".equals(mode)) {
			width = c - a;
			height = d - b;
		} else {
			width = c;
			height = d;
		}
		left = x;
		top = y;
		right = x + width;
		bottom = y + height;
		centerX = x + width / 2;
		centerY = y + height / 2;
	}

	public boolean contains(int px, int py) {
		return contains(px, py, 0);
	}

	/** action is a touch tolerance in pixels added on every side. */
	public boolean contains(int px, int py, int action) {
		return px >= x - action && px < x + width + action && py >= y - action
				&& py < y + height + action;
	}
}
