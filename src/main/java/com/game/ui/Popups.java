package com.game.ui;

import com.game.core.AttributeHolder;
import com.game.core.Page;
import com.game.core.PageWindow;
import com.game.event.ClickListener;
import com.game.widget.Point;
import com.game.widget.Rect;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A modal popup opened as a child of a page: a title, a text and a row of buttons. A tap on a
 * button closes it and reports the button's index with the tag to the listener.
 */
public class Popups extends Page {

	PageWindow window;
	ClickListener listener;
	AttributeHolder tag;
	Font font;

	public static Popups show(Page parent, ClickListener listener, Font font, String title, String text,
			String[] buttons, AttributeHolder tag) {
		Popups popup = new Popups();
		popup.window = new PageWindow(new Rect(40, 180, 400, 440, "xywh"), PageWindow.MODE_OPTIONS, buttons,
				new String[] { title, text });
		popup.window.open();
		popup.listener = listener;
		popup.font = font;
		popup.tag = tag;
		popup.setParent(parent);
		parent.setChild(popup);
		return popup;
	}

	protected void start() {
	}

	protected void update() {
	}

	protected void draw(Graphics g) {
		if (font != null) {
			g.setFont(font);
		}
		window.draw(g);
	}

	protected void onEnter() {
	}

	protected void onExit() {
	}

	protected int handleClick(int prevEvent, int event, Point point) {
		if (event == 3 && prevEvent == 2) {
			int button = window.getButtonAt(point.x, point.y, 0);
			if (button >= 0) {
				parentPage.setChild(null);
				if (listener != null) {
					listener.onDialogResult(button, tag);
				}
			}
		}
		return -1;
	}
}
