package com.game.core;

import com.game.widget.Point;
import com.game.widget.Sprite;
import javax.microedition.lcdui.Graphics;
import com.ui.util.AnimatedValue;

public class AnimatedItem {
	public final static byte STATE_IDLE = 0;
	public final static byte STATE_MOVING = 1;
	public final static byte STATE_ARRIVED = 2;
	public final static byte STATE_DONE = 3;

	Point startPoint;
	Point currentPoint;
	public AnimatedValue xCounter;
	AnimatedValue xPosCounter;
	AnimatedValue yPosCounter;
	public byte state;
	int frameCount;
	public int delayFrames;

	public Sprite target;

	/**
	 * currentPoint starts at (from_index, to_index), while both counters are set to startPoint.
	 * Movement ends once the counters bring currentPoint to startPoint.
	 */
	public AnimatedItem(int from_index, int to_index, int count,
			Point p_startPoint, Sprite sprite) {
		this.target = sprite;
		// Kept as a copy, so later changes to the caller's Point do not move the target.
		this.startPoint = new Point(p_startPoint.x, p_startPoint.y);
		xCounter = new AnimatedValue(count);

		currentPoint = new Point(from_index, to_index);

		xPosCounter = new AnimatedValue(from_index);
		xPosCounter.configure(10, 1);
		xPosCounter.setValue(startPoint.x);

		yPosCounter = new AnimatedValue(to_index);
		yPosCounter.configure(10, -1);
		yPosCounter.setValue(startPoint.y);

		state = STATE_IDLE;

	}

	/**
	 * After this call, drawItem and updateItem would throw, because target is null.
	 */
	public void clear() {
		target = null;
	}

	public void drawItem(Graphics g) {
		if (delayFrames > 0) {
			return;
		}
		target.draw(g, currentPoint.x, currentPoint.y);
	}

	public void updateItem(Point p_endPoint) {
		// The counter is decremented before the test. With delayFrames = 3, the first two calls
		// return early and the third runs. drawItem stays hidden until the value drops to 0.
		if (--delayFrames > 0) {
			return;
		}

		target.update();

		// IDLE waits for the current action to finish, then starts action 1 and moves. MOVING
		// switches to action 2 on reaching startPoint. ARRIVED becomes DONE when that action ends.
		switch (state) {
		case STATE_IDLE:
			if (target.isFinished() == true) {
				state = STATE_MOVING;
				target.setFrame(1);
			}
			break;

		case STATE_MOVING:
			currentPoint.x = xPosCounter.getAnimatedValue();
			currentPoint.y = yPosCounter.getAnimatedValue();

			if (currentPoint.x == startPoint.x
					&& currentPoint.y == startPoint.y) {
				state = STATE_ARRIVED;
				target.setFrame(2);
			}
			break;

		case STATE_ARRIVED:
			if (target.isFinished() == true) {

				state = STATE_DONE;
			}
			break;
		}
		if (target.getFrame() == 2) {

		}
		frameCount++;
	}
}
