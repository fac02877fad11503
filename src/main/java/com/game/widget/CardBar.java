package com.game.widget;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import com.game.list.CardStorageCell;
import com.game.list.CellSelector;
import com.game.list.DrawableItem;
import com.game.list.ListPanelParams;
import com.game.list.SavedState;
import com.ui.util.ImageUtils;
import com.ui.util.TextRenderer;

/**
 * A vertical list of rows scrolled by dragging, clipped to its bounds. The same widget is a
 * scrolling text box (setText) and the slider of PageWindow: a wrapping list of number tabs whose
 * value is the row in the knob, the second row slot of the bounds.
 * Touches: onClick(x, y) for a tap, onPress/onDrag/onRelease(point, frame) for a drag.
 */
public class CardBar {
	private static final int TEXT_COLOR = 0xFFFFFF;

	private Rect bounds = new Rect();
	/** row art: action 0 the row, action 1 the selected row; area 0 the row box */
	private Sprite skin;
	private AutoWindow tabSkin;
	private CellSelector selector;
	private ListPanelParams params;
	private String text;
	private int textHeight;
	private int itemHeight;
	private int offsetX, offsetY;
	private int selectedIndex = -1;
	private int pressY, pressOffset;
	private boolean wrap;
	private boolean visible = true;

	/** A text box; setText gives it its text and bounds. */
	public CardBar() {
	}

	/** A list whose rows are drawn with dir + base + ".sprite". */
	public CardBar(String dir, String base) {
		skin = new Sprite(dir, base + ".sprite");
		skin.load();
		Rect[] box = skin.getRects();
		itemHeight = box.length > 0 ? box[0].height : 40;
	}

	/** A slider whose tabs are module 0 of the image cut by the sprite's modules. */
	public CardBar(String dir, String image, String sprite) {
		tabSkin = new AutoWindow(ImageUtils.loadImage(dir + image + ".png"), dir, sprite + ".sprite");
		itemHeight = tabSkin.sprites[0].getHeight();
	}

	/** A list with no row art. */
	public CardBar(Rect bounds, int itemHeight) {
		this.itemHeight = itemHeight;
		setBounds(bounds);
	}

	public void setBounds(Rect rect) {
		bounds.set(rect);
		layout();
	}

	/** Shows the list from its top with the first row selected; null empties it. */
	public void setParams(ListPanelParams params) {
		this.params = params;
		layout();
		reset();
	}

	public ListPanelParams getParams() {
		return params;
	}

	public void setText(String text, Rect rect) {
		this.text = text;
		textHeight = 0;
		setBounds(rect);
		reset();
	}

	public void setSelector(CellSelector selector) {
		this.selector = selector;
	}

	public AutoWindow getTabSprite() {
		return tabSkin;
	}

	public int getItemHeight() {
		return itemHeight;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	public void setSelectedIndex(int index) {
		selectedIndex = index;
	}

	/** Scrolls row index to the top. */
	public void scrollTo(int index) {
		offsetY = clamp(-index * itemHeight);
	}

	public void reset() {
		offsetY = 0;
		selectedIndex = count() > 0 ? 0 : -1;
	}

	public SavedState saveState() {
		return new SavedState(offsetY, selectedIndex);
	}

	public void restoreState(SavedState state) {
		offsetY = clamp(state.offset);
		selectedIndex = Math.min(state.selectedIndex, count() - 1);
	}

	/** Selects the row under a tap and passes the tap to a storage cell. */
	public void onClick(int x, int y) {
		int row = y - bounds.y - offsetY;
		if (params == null || row < 0 || row / itemHeight >= count()) {
			return;
		}
		selectedIndex = row / itemHeight;
		Object cell = params.items.elementAt(selectedIndex);
		if (cell instanceof CardStorageCell) {
			((CardStorageCell) cell).onClick(params.data, selectedIndex);
		}
	}

	public void onPress(Point p, int frame) {
		pressY = p.y;
		pressOffset = offsetY;
	}

	public void onDrag(Point p, int frame) {
		offsetY = pressOffset + p.y - pressY;
		if (wrap) {
			wrapAround();
		}
	}

	/**
	 * A slider settles on the row in the knob. A list springs back into its bounds; pulled more
	 * than a row past an end, a storage list turns its page.
	 */
	public void onRelease(Point p, int frame) {
		onDrag(p, frame);
		if (wrap) {
			offsetY = itemHeight - selectedIndex * itemHeight;
			return;
		}
		int step = offsetY > itemHeight ? -1 : offsetY < clamp(offsetY) - itemHeight ? 1 : 0;
		offsetY = clamp(offsetY);
		if (step != 0 && count() > 0 && params.items.elementAt(0) instanceof CardStorageCell) {
			((CardStorageCell) params.items.elementAt(0)).turnPage(step);
		}
	}

	/** The slider's value: the number on the row in the knob (0 with no rows). */
	public int getValue() {
		return selectedIndex < 0 ? 0 : Integer.parseInt((String) params.data.elementAt(selectedIndex));
	}

	/**
	 * Moves the content to (x, y) from the bounds' corner. With wrap the rows repeat three times
	 * over: the list then scrolls on without end, and the row in the knob is selected.
	 */
	public void setOffset(int x, int y, boolean wrap) {
		offsetX = x;
		offsetY = y;
		this.wrap = wrap;
		if (wrap) {
			wrapAround();
		}
	}

	/** The height of one row, the step of the slider. */
	public int getKnobSize() {
		return itemHeight;
	}

	/** The height of the whole content. */
	public int getLength() {
		return text != null ? textHeight : count() * itemHeight;
	}

	public void draw(Graphics g) {
		if (!visible) {
			return;
		}
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipW = g.getClipWidth();
		int clipH = g.getClipHeight();
		g.clipRect(bounds.x, bounds.y, bounds.width, bounds.height);
		g.setColor(TEXT_COLOR);
		int x = bounds.x + offsetX;
		if (text != null) {
			textHeight = textHeight(g.getFont());
			TextRenderer.drawText(g, text, x, bounds.y + offsetY, bounds.width, Graphics.TOP | Graphics.LEFT);
		}
		int count = count();
		for (int i = 0; i < count; i++) {
			int top = bounds.y + offsetY + i * itemHeight;
			if (top >= bounds.bottom) {
				break;
			}
			if (top + itemHeight <= bounds.y) {
				continue;
			}
			int selected = i == selectedIndex ? 1 : 0;
			if (skin != null) {
				skin.drawFrame(g, x, top, selector == null ? selected : 0, null);
			}
			if (selector != null && selected == 1) {
				selector.draw(g, x, top);
			}
			g.setColor(TEXT_COLOR);
			((DrawableItem) params.items.elementAt(i)).draw(g, x, top + itemHeight / 2, bounds.width,
					itemHeight, params.data, i, count, selected);
		}
		g.setClip(clipX, clipY, clipW, clipH);
	}

	private int count() {
		return params == null ? 0 : params.items.size();
	}

	private void layout() {
		for (int i = 0; i < count(); i++) {
			((DrawableItem) params.items.elementAt(i)).onResize(bounds.width, itemHeight);
		}
	}

	/** Keeps the knob in the middle third of the rows and selects the row in it. */
	private void wrapAround() {
		int third = getLength() / 3;
		if (third == 0) {
			return;
		}
		int knob = itemHeight + itemHeight / 2 - offsetY;
		int shift = knob < third ? -third : knob >= 2 * third ? third : 0;
		offsetY += shift;
		pressOffset += shift;
		selectedIndex = (itemHeight + itemHeight / 2 - offsetY) / itemHeight;
	}

	private int clamp(int offset) {
		return Math.max(Math.min(0, bounds.height - getLength()), Math.min(0, offset));
	}

	/** The wrapped text's height; each `</N>` starts a line. */
	private int textHeight(Font font) {
		int lines = 0;
		int start = 0;
		while (start <= text.length()) {
			int end = text.indexOf("</N>", start);
			if (end < 0) {
				end = text.length();
			}
			int width = font.stringWidth(plain(text.substring(start, end)));
			lines += Math.max(1, (width + bounds.width - 1) / bounds.width);
			start = end + 4;
		}
		return lines * font.getHeight();
	}

	/** The text without its markup tags. */
	private static String plain(String s) {
		StringBuffer sb = new StringBuffer();
		boolean tag = false;
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '<') {
				tag = true;
			} else if (c == '>') {
				tag = false;
			} else if (!tag) {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
