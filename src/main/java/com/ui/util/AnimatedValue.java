package com.ui.util;

/**
 * current moves toward value on each getAnimatedValue; encodedValue keeps key + value as text for
 * getValue to check.
 */
public class AnimatedValue {
	private int value;
	private int current;
	private int delta;
	private String encodedValue;
	int key;

	private int speed;
	private int mode;

	public AnimatedValue(int value) {
		// pick a random key used to encode the stored value
		this.key = RandomUtil.randomInRange(-5, 5);

		encodedValue = String.valueOf(key + value);
		this.value = value;
		this.current = value;
	}

	public synchronized void add(int delta) {
		value += delta;
		encodedValue = String.valueOf(Integer.parseInt(encodedValue) + delta);
		// delta is the full gap from current to the new target.
		this.delta = value - current;
		notifyAll();
	}

	public int getAnimatedValue() {
		animate();
		return current;
	}

	/**
	 * speed is a percent of the gap, in 16.16 fixed point: mode 0 with delta 200 and speed 10
	 * moves 20 per call, and a rise at least 1. Modes -1 and 1 add 1, so they always progress.
	 */
	public void animate() {
		switch (mode) {
		// step proportional to the total change
		case 0:
			if (delta < 0) {
				current += (((delta << 16) / 100) * this.speed) >> 16;
				if (current < value) {
					current = value;
				}
			} else if (delta > 0) {
				current += Math.max(1, (((delta << 16) / 100) * this.speed) >> 16);
				if (current > value) {
					current = value;
				}
			}
			break;
		// step proportional to the remaining distance
		case -1:
			int step_0 = (value - current);
			step_0 = ((((step_0 << 16) / 100) * this.speed) >> 16);
			if (delta < 0) {
				--step_0;
				current = step_0 + current;
				if (current < value) {
					current = value;
				}
			} else if (delta > 0) {
				++step_0;
				current = step_0 + current;
				if (current > value) {
					current = value;
				}
			}

			break;
		// step proportional to the distance already covered
		case 1:
			int step_1 = (delta - (value - current));
			step_1 = ((((step_1 << 16) / 100) * this.speed) >> 16);
			if (delta < 0) {
				--step_1;
				current = step_1 + current;
				if (current < value) {
					current = value;
				}
			} else if (delta > 0) {
				++step_1;
				current = step_1 + current;
				if (current > value) {
					current = value;
				}
			}
			break;
		}
	}

	public int getValue() {
		// On a mismatch the encoded copy wins and value is rewritten from it.
		if ((Integer.parseInt(encodedValue) - key) != value) {
			System.out.println("数值验证未通过，可能非法修改过数值 " + encodedValue + "   " + value + "  " + key + "   " + Integer.parseInt(encodedValue));
			value = Integer.parseInt(encodedValue) - key;

		}
		return value;
	}

	public void configure(int speed, int mode) {
		this.speed = speed;
		this.mode = mode;
	}

	public void setValue(int value) {
		encodedValue = String.valueOf(key + value);
		this.value = value;
		this.delta = this.value - current;
	}
}
