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

	Point endPoint;
	Point currentPoint;
	public AnimatedValue amountCounter;
	AnimatedValue xPosCounter;
	AnimatedValue yPosCounter;
	public byte state;
	int frameCount;
	public int delayFrames;

	public Sprite target;

	/**
	 * currentPoint starts at (startX, startY), while both counters are set to endPoint.
	 * Movement ends once the counters bring currentPoint to endPoint.
	 */
	public AnimatedItem(int startX, int startY, int amount,
			Point p_endPoint, Sprite sprite) {
		this.target = sprite;
		// Kept as a copy, so later changes to the caller's Point do not move the target.
		this.endPoint = new Point(p_endPoint.x, p_endPoint.y);
		amountCounter = new AnimatedValue(amount);

		currentPoint = new Point(startX, startY);

		xPosCounter = new AnimatedValue(startX);
		xPosCounter.configure(10, 1);
		xPosCounter.setValue(endPoint.x);

		yPosCounter = new AnimatedValue(startY);
		yPosCounter.configure(10, -1);
		yPosCounter.setValue(endPoint.y);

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
		// switches to action 2 on reaching endPoint. ARRIVED becomes DONE when that action ends.
		switch (state) {
		case STATE_IDLE:
			if (target.isFinished()) {
				state = STATE_MOVING;
				target.setFrame(1);
			}
			break;

		case STATE_MOVING:
			currentPoint.x = xPosCounter.getAnimatedValue();
			currentPoint.y = yPosCounter.getAnimatedValue();

			if (currentPoint.x == endPoint.x
					&& currentPoint.y == endPoint.y) {
				state = STATE_ARRIVED;
				target.setFrame(2);
			}
			break;

		case STATE_ARRIVED:
			if (target.isFinished()) {

				state = STATE_DONE;
			}
			break;
		}
		if (target.getFrame() == 2) {

		}
		frameCount++;
	}
}
