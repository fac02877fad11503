package com.game.widget;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A window skin: an image cut into the modules of a .sprite file.
 */
public class AutoWindow {
	/** module i as a sub-image */
	public Image[] sprites;
	private Image image;

	public AutoWindow(Image skin, String folder, String spriteFile) {
		image = skin;
		Sprite layout = new Sprite(folder, spriteFile);
		layout.load();
		sprites = new Image[layout.data.modules.size()];
		for (int i = 0; i < sprites.length; i++) {
			int[] m = (int[]) layout.data.modules.elementAt(i);
			sprites[i] = Image.createImage(skin, m[0], m[1], m[2], m[3], 0);
		}
	}

	public Image getImage() {
		return image;
	}

	public void draw(Graphics g, int x, int y, int module, int transform, int anchor) {
		Image m = sprites[module];
		g.drawRegion(m, 0, 0, m.getWidth(), m.getHeight(), transform, x, y, anchor);
	}
}
