package com.game.core;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import com.game.widget.AutoWindow;
import com.game.widget.Rect;
import com.ui.util.ImageUtils;

/**
 * Hit tests and skinned drawing helpers.
 */
public class Collision {

	/** Cells of a digit strip; strips of 14 cells hold the four signs after the digits. */
	public static final String GLYPHS = "0123456789*+-/";

	private static Hashtable images = new Hashtable();

	/**
	 * Edges are inclusive; a zero width or height never hits.
	 */
	public static boolean intersects(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
		return com.game.ui2.Page.intersects(x1, y1, w1, h1, x2, y2, w2, h2);
	}

	public static boolean intersects(Rect a, Rect b) {
		return intersects(a.x, a.y, a.width, a.height, b.x, b.y, b.width, b.height);
	}

	/**
	 * /Images/PageUI/Skin/num<n>.png, loaded once.
	 */
	public static Image getImage(int n) {
		Integer key = new Integer(n);
		Image img = (Image) images.get(key);
		if (img == null) {
			img = ImageUtils.loadImage("/Images/PageUI/Skin/num" + n + ".png");
			if (img != null) {
				images.put(key, img);
			}
		}
		return img;
	}

	/**
	 * A window of any size from the skin: module 3 tiles the left side (mirrored on the right),
	 * module 4 the top and module 5 the bottom, both across the full width. The inside is
	 * filled with fillColor unless it is -1.
	 */
	public static void drawFrame(Graphics g, AutoWindow skin, int fillColor, int x, int y, int w, int h) {
		int side = skin.sprites[3].getWidth();
		int sideH = skin.sprites[3].getHeight();
		int topW = skin.sprites[4].getWidth();
		int topH = skin.sprites[4].getHeight();
		int bottomW = skin.sprites[5].getWidth();
		int bottomH = skin.sprites[5].getHeight();
		if (fillColor != -1) {
			g.setColor(fillColor);
			g.fillRect(x + side, y + topH, w - side * 2, h - topH - bottomH);
		}
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipW = g.getClipWidth();
		int clipH = g.getClipHeight();
		g.clipRect(x, y, w, h);
		for (int tx = x; tx < x + w; tx += topW) {
			skin.draw(g, tx, y, 4, Sprite.TRANS_NONE, Graphics.TOP | Graphics.LEFT);
		}
		for (int tx = x; tx < x + w; tx += bottomW) {
			skin.draw(g, tx, y + h - bottomH, 5, Sprite.TRANS_NONE, Graphics.TOP | Graphics.LEFT);
		}
		g.clipRect(x, y + topH, w, h - topH - bottomH);
		for (int ty = y + topH; ty < y + h - bottomH; ty += sideH) {
			skin.draw(g, x, ty, 3, Sprite.TRANS_NONE, Graphics.TOP | Graphics.LEFT);
			skin.draw(g, x + w - side, ty, 3, Sprite.TRANS_MIRROR, Graphics.TOP | Graphics.LEFT);
		}
		g.setClip(clipX, clipY, clipW, clipH);
	}

	/**
	 * Draws text with the cells of a digit strip (see GLYPHS); characters the strip lacks are
	 * skipped. The anchor places the whole number as in lcdui.
	 */
	public static void drawNumber(Graphics g, Image strip, String text, int x, int y, int cellW, int cellH,
			int spacing, int anchor) {
		int cells = strip.getWidth() / cellW;
		StringBuffer shown = new StringBuffer();
		for (int i = 0; i < text.length(); i++) {
			int cell = GLYPHS.indexOf(text.charAt(i));
			if (cell != -1 && cell < cells) {
				shown.append((char) cell);
			}
		}
		int n = shown.length();
		int total = n * cellW + (n - 1) * spacing;
		if ((anchor & Graphics.HCENTER) != 0) {
			x -= total / 2;
		} else if ((anchor & Graphics.RIGHT) != 0) {
			x -= total;
		}
		if ((anchor & Graphics.VCENTER) != 0) {
			y -= cellH / 2;
		} else if ((anchor & Graphics.BOTTOM) != 0) {
			y -= cellH;
		}
		for (int i = 0; i < n; i++) {
			g.drawRegion(strip, shown.charAt(i) * cellW, 0, cellW, cellH, Sprite.TRANS_NONE,
					x + i * (cellW + spacing), y, Graphics.TOP | Graphics.LEFT);
		}
	}
}
