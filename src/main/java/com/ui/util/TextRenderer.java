package com.ui.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Text resources, tag extraction and rich text drawing.
 * Markup: </N> new line, <C=RRGGBB>..</C> colour, <S=RRGGBB>..</S> shadow,
 * <O=RRGGBB>..</O> and <B=RRGGBB>..</B> outline.
 */
public class TextRenderer {

	/**
	 * Reads a classpath resource as UTF-8 text; null if it is absent.
	 */
	public static String loadText(String path) {
		InputStream is = TextRenderer.class.getResourceAsStream(path);
		if (is == null) {
			return null;
		}
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int n;
			while ((n = is.read(buf)) != -1) {
				bytes.write(buf, 0, n);
			}
			is.close();
			return new String(bytes.toByteArray(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * The text between the first open tag and the next close tag, or fallback when either is missing.
	 */
	public static String extractBetween(String src, String open, String close, String fallback) {
		if (src == null) {
			return fallback;
		}
		int start = src.indexOf(open);
		if (start == -1) {
			return fallback;
		}
		start += open.length();
		int end = src.indexOf(close, start);
		if (end == -1) {
			return fallback;
		}
		return src.substring(start, end);
	}

	/**
	 * Splits at every sep, keeping empty pieces.
	 */
	public static String[] split(String s, char sep) {
		if (s == null) {
			return null;
		}
		Vector parts = new Vector();
		int start = 0;
		int i;
		while ((i = s.indexOf(sep, start)) != -1) {
			parts.addElement(s.substring(start, i));
			start = i + 1;
		}
		parts.addElement(s.substring(start));
		String[] result = new String[parts.size()];
		parts.copyInto(result);
		return result;
	}

	/**
	 * Draws rich text wrapped at width pixels. The anchor places the whole block vertically and
	 * each line horizontally. Text without a colour tag is white; the caller's colour is kept.
	 */
	public static void drawText(Graphics g, String s, int x, int y, int width, int anchor) {
		Font font = g.getFont();
		int color = g.getColor();
		Vector lineWidths = new Vector();
		Vector runs = layout(font, s, width, 0xFFFFFF, lineWidths);
		int lineHeight = font.getHeight();
		int top = y;
		if ((anchor & Graphics.BOTTOM) != 0) {
			top -= lineWidths.size() * lineHeight;
		} else if ((anchor & Graphics.VCENTER) != 0) {
			top -= lineWidths.size() * lineHeight / 2;
		}
		for (int i = 0; i < runs.size(); i++) {
			Object[] run = (Object[]) runs.elementAt(i);
			String text = (String) run[0];
			int[] r = (int[]) run[1];
			int left = x;
			int lineWidth = ((Integer) lineWidths.elementAt(r[0])).intValue();
			if ((anchor & Graphics.HCENTER) != 0) {
				left -= lineWidth / 2;
			} else if ((anchor & Graphics.RIGHT) != 0) {
				left -= lineWidth;
			}
			left += r[1];
			int py = top + r[0] * lineHeight;
			if (r[4] != -1) {
				g.setColor(r[4]);
				g.drawString(text, left - 1, py, Graphics.TOP | Graphics.LEFT);
				g.drawString(text, left + 1, py, Graphics.TOP | Graphics.LEFT);
				g.drawString(text, left, py - 1, Graphics.TOP | Graphics.LEFT);
				g.drawString(text, left, py + 1, Graphics.TOP | Graphics.LEFT);
			}
			if (r[3] != -1) {
				g.setColor(r[3]);
				g.drawString(text, left + 1, py + 1, Graphics.TOP | Graphics.LEFT);
			}
			g.setColor(r[2]);
			g.drawString(text, left, py, Graphics.TOP | Graphics.LEFT);
		}
		g.setColor(color);
	}

	/**
	 * Width in pixels of the widest line of the text (markup excluded) wrapped at width.
	 */
	public static int getCharsWidth(Graphics g, char[] chars, int width) {
		Vector lineWidths = new Vector();
		layout(g.getFont(), new String(chars), width, 0, lineWidths);
		int max = 0;
		for (int i = 0; i < lineWidths.size(); i++) {
			max = Math.max(max, ((Integer) lineWidths.elementAt(i)).intValue());
		}
		return max;
	}

	/**
	 * Cuts the text into runs of one style on one line: {String text, int[]{line, x, colour,
	 * shadow, outline}} (-1 = no shadow/outline). Fills lineWidths with each line's width.
	 */
	private static Vector layout(Font font, String s, int width, int color, Vector lineWidths) {
		Vector runs = new Vector();
		Vector colors = new Vector();
		int shadow = -1;
		int outline = -1;
		int line = 0;
		int lineX = 0;
		int runX = 0;
		StringBuffer run = new StringBuffer();
		int len = s.length();
		int i = 0;
		while (i <= len) {
			boolean newLine = false;
			int step = 1;
			int newColor = color;
			int newShadow = shadow;
			int newOutline = outline;
			char c = i < len ? s.charAt(i) : 0;
			if (i == len) {
				newLine = true;
			} else if (c == '\n') {
				newLine = true;
			} else if (c == '<' && s.startsWith("</N>", i)) {
				newLine = true;
				step = 4;
			} else if (c == '<' && i + 3 < len && s.charAt(i + 1) == '/' && s.charAt(i + 3) == '>'
					&& "CSOB".indexOf(s.charAt(i + 2)) != -1) {
				char tag = s.charAt(i + 2);
				if (tag == 'C') {
					if (colors.size() > 0) {
						newColor = ((Integer) colors.lastElement()).intValue();
						colors.removeElementAt(colors.size() - 1);
					}
				} else if (tag == 'S') {
					newShadow = -1;
				} else {
					newOutline = -1;
				}
				step = 4;
			} else if (c == '<' && i + 9 < len && s.charAt(i + 2) == '=' && s.charAt(i + 9) == '>'
					&& "CSOB".indexOf(s.charAt(i + 1)) != -1) {
				int value = Integer.parseInt(s.substring(i + 3, i + 9), 16);
				char tag = s.charAt(i + 1);
				if (tag == 'C') {
					colors.addElement(new Integer(color));
					newColor = value;
				} else if (tag == 'S') {
					newShadow = value;
				} else {
					newOutline = value;
				}
				step = 10;
			} else {
				int cw = font.charWidth(c);
				if (lineX + cw > width && lineX > 0) {
					newLine = true;
					step = 0;
				} else {
					run.append(c);
					lineX += cw;
					i++;
					continue;
				}
			}
			// the style or the line changes: close the current run
			if (run.length() > 0) {
				runs.addElement(new Object[] { run.toString(), new int[] { line, runX, color, shadow, outline } });
				run.setLength(0);
			}
			if (newLine) {
				lineWidths.addElement(new Integer(lineX));
				line++;
				lineX = 0;
			}
			runX = lineX;
			color = newColor;
			shadow = newShadow;
			outline = newOutline;
			i += step;
		}
		return runs;
	}
}
