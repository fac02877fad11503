/*
 * Drives a Sprite loaded from a test resource through frame selection, ticking and copying. The
 * current rectangles are read either from the public areas field or from getRects.
 */
package com.game.widget;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

public class SpriteTest {
	private Sprite sprite;

	@Before
	public void setUp() {
		// Empties the static cache before loading, so that each test starts from a fresh load of
		// Test.sprite.
		Sprite.clearCache();
		sprite = new Sprite("/Images/Test/", "Test.sprite");
		sprite.load();
	}

	@Test
	public void setFrameSelectsActionAndAreas() {
		assertEquals(0, sprite.getFrame());
		assertEquals(2, sprite.getRects().length);
		assertEquals(100, sprite.areas[0].width);

		// Frame 1 selects an action with three areas instead of the two shown by frame 0.
		sprite.setFrame(1);
		assertEquals(1, sprite.getFrame());
		Rect[] rects = sprite.getRects();
		assertEquals(3, rects.length);
		assertEquals(40, rects[0].width);
		assertEquals(20, rects[2].x);

		// a missing action shows action 0
		sprite.setFrame(7);
		assertEquals(10, sprite.getRects()[1].x);
	}

	@Test
	public void updateAdvancesByTicksAndStopsOrLoops() {
		// Each update moves area 1 to the action's next frame, giving x 10 and then 30. The third
		// update finds no further frame, so the sprite reports finished and stays at 30.
		sprite.update();
		assertEquals(10, sprite.areas[1].x);
		sprite.update();
		assertEquals(30, sprite.areas[1].x);
		assertFalse(sprite.isFinished());
		sprite.update();
		assertTrue(sprite.isFinished());
		assertEquals(30, sprite.areas[1].x);

		// reset rewinds the action before looping play starts.
		sprite.looping = true;
		sprite.reset();
		sprite.update();
		sprite.update();
		sprite.update();
		// a looping action wraps to its first frame and counts as finished once it has played
		assertTrue(sprite.isFinished());
		assertEquals(10, sprite.areas[1].x);
	}

	@Test
	public void copyAnimatesIndependently() {
		// The copy keeps its own frame state: advancing it or changing its frame leaves the
		// original at x 10 and frame 0.
		Sprite copy = sprite.copy();
		copy.update();
		copy.update();
		assertEquals(30, copy.areas[1].x);
		assertEquals(10, sprite.getRects()[1].x);

		copy.setFrame(1);
		assertEquals(0, sprite.getFrame());
	}
}
