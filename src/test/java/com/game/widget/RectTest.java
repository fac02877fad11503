/*
 * Checks Rect's two construction modes, its set overloads and its contains tests, by asserting on
 * the public fields that Rect derives from its inputs.
 */
package com.game.widget;

import static org.junit.Assert.*;

import org.junit.Test;

public class RectTest {

	@Test
	public void derivedFieldsFollowEveryMode() {
		// In xywh mode the last two arguments are sizes: right = 10+30 = 40, bottom = 20+40 = 60,
		// and the centre is the left-top corner plus half the size: 10+15 = 25, 20+20 = 40.
		Rect r = new Rect(10, 20, 30, 40, "xywh");
		assertEquals(10, r.left);
		assertEquals(20, r.top);
		assertEquals(40, r.right);
		assertEquals(60, r.bottom);
		assertEquals(25, r.centerX);
		assertEquals(40, r.centerY);

		// In xyxy mode the arguments are corners: width 480-0 = 480, height 755-549 = 206, centerY
		// 549+103 = 652.
		Rect c = new Rect(0, 549, 480, 755, "xyxy");
		assertEquals(480, c.width);
		assertEquals(206, c.height);
		assertEquals(652, c.centerY);

		// Copying r's edges replaces c's earlier corners.
		c.set(r);
		assertEquals(40, c.right);
		assertEquals(60, c.bottom);
		c.set(5, 5, 15, 25, "xyxy");
		assertEquals(10, c.width);
		assertEquals(20, c.height);
		assertEquals(15, c.centerY);
	}

	@Test
	public void containsIncludesLeftTopEdgesAndTolerance() {
		Rect r = new Rect(10, 20, 30, 40, "xywh");
		assertTrue(r.contains(10, 20));
		// Right and bottom edges are exclusive: (39, 59) is the last point inside, and x 40 or y
		// 60 falls outside.
		assertTrue(r.contains(39, 59));
		assertFalse(r.contains(40, 30));
		assertFalse(r.contains(20, 60));
		assertFalse(r.contains(9, 30));
		assertTrue(r.contains(10, 20, 0));

		// The tolerance widens every side: the left bound becomes 10-5 = 5 (inclusive) and the
		// right bound 40+5 = 45 (exclusive).
		assertTrue(r.contains(5, 15, 5));
		assertTrue(r.contains(44, 64, 5));
		assertFalse(r.contains(45, 30, 5));
		assertFalse(r.contains(4, 30, 5));
	}
}
