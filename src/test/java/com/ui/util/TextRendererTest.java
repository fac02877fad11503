/*
 * Exercises TextRenderer's string helpers and its markup-aware measuring and drawing on
 * MicroEmulator's lcdui. Tags such as <C=...>, <O=...> and </N> take no width in the measured
 * text. Drawing is verified by sampling pixels from an offscreen image.
 */
package com.ui.util;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import com.game.test.Emulator;

public class TextRendererTest {

	@BeforeClass
	public static void boot() throws Exception {
		// Starts the emulator once for the whole class, before any test creates lcdui images.
		Emulator.start();
	}

	@Test
	public void extractBetweenTakesTheExactTagOrTheFallback() {
		String src = "<Index=10><Name>ten</Name></Index=10><Index=1><Name>one</Name></Index=1>";
		// Only the exact tag <Index=1> matches, so the earlier <Index=10> block is skipped, and
		// the inner Name then yields "one".
		String block = TextRenderer.extractBetween(src, "<Index=1>", "</Index=1>", "010");
		assertEquals("one", TextRenderer.extractBetween(block, "<Name>", "</Name>", "010"));
		// When the start tag is absent, or a start tag has no end tag, the fallback is returned.
		assertEquals("010", TextRenderer.extractBetween(src, "<Index=2>", "</Index=2>", "010"));
		assertEquals("010", TextRenderer.extractBetween("<A>x", "<A>", "</A>", "010"));
	}

	@Test
	public void splitKeepsEmptyPieces() {
		// Leading, doubled and trailing separators each produce an empty piece, so ";a;;b;" gives
		// five pieces.
		assertArrayEquals(new String[] { "", "a", "", "b", "" }, TextRenderer.split(";a;;b;", ';'));
		// A null input gives null rather than an empty array.
		assertNull(TextRenderer.split(null, ';'));
	}

	@Test
	public void markupIsNotMeasuredAndBreaksLines() {
		Graphics g = Image.createImage(10, 10).getGraphics();
		int ab = TextRenderer.getCharsWidth(g, "ab".toCharArray(), 0xFFFF);
		assertTrue(ab > 0);
		// Colour and outline tags add nothing to the width.
		assertEquals(ab, TextRenderer.getCharsWidth(g, "<C=FF0000>a<O=000000>b</O></C>".toCharArray(), 0xFFFF));
		// The </N> line break keeps the trailing "a" from adding to the width of "ab".
		assertEquals(ab, TextRenderer.getCharsWidth(g, "ab</N>a".toCharArray(), 0xFFFF));
		// The third argument caps the width, so "ababab" measures no wider than "ab".
		assertEquals(ab, TextRenderer.getCharsWidth(g, "ababab".toCharArray(), ab));
	}

	@Test
	public void colourTagAndNewLineShowInTheDrawing() {
		Image img = Image.createImage(200, 100);
		Graphics g = img.getGraphics();
		g.setColor(0x000000);
		g.fillRect(0, 0, 200, 100);
		int w = g.getFont().charWidth('W');
		int h = g.getFont().getHeight();
		// The first W is red through the tag and the second uses the default white. </N> moves the
		// third W down by one font height to (0, h).
		TextRenderer.drawText(g, "<C=FF0000>W</C>W</N>W", 0, 0, 0xFFFF, Graphics.TOP | Graphics.LEFT);
		assertTrue(has(img, 0, 0, w, h, true));
		// The second W's cell has no red, so the colour ends at </C>.
		assertFalse(has(img, w, 0, w, h, true));
		assertTrue(has(img, w, 0, w, h, false));
		assertTrue(has(img, 0, h, w, h, false));
		// drawText leaves the Graphics colour as it found it, which is black here.
		assertEquals(0x000000, g.getColor());
	}

	/** Whether the area holds a red (or, if !red, a white: untagged text) pixel. */
	private static boolean has(Image img, int x, int y, int w, int h, boolean red) {
		// getRGB copies the w by h area into px with a scan length of w.
		int[] px = new int[w * h];
		img.getRGB(px, 0, w, x, y, w, h);
		for (int i = 0; i < px.length; i++) {
			int r = (px[i] >> 16) & 0xFF, gr = (px[i] >> 8) & 0xFF, b = px[i] & 0xFF;
			// Channel thresholds accept near-red or near-white pixels rather than exact values.
			if (red ? r > 160 && gr < 96 && b < 96 : r > 160 && gr > 160 && b > 160) {
				return true;
			}
		}
		return false;
	}
}
