package com.game.widget;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An animated sprite read from a plain-text .sprite file (UTF-8, one statement per line, '#'
 * starts a comment):
 *   image NAME.png             optional image in the same folder
 *   module x y w h             image piece, numbered from 0
 *   action                     starts a new action
 *   frame ticks                starts a frame of the current action, shown for ticks updates
 *   piece m dx dy [transform]  draws module m at (dx,dy) of the frame
 *   area x y w h               next area of the frame (index 0 = whole box)
 * Parsed data is cached per path and shared by copies; the animation state is per sprite.
 */
public class Sprite {
	private static Hashtable cache = new Hashtable();
	private static final Frame[] NO_FRAMES = new Frame[0];
	private static final Rect[] NO_AREAS = new Rect[0];

	public String folder;
	public String fileName;
	public int id;
	public boolean animated, autoRelease;
	/** which skill effect this sprite shows (battle effects) */
	public int effectId;
	public boolean looping;
	/** true while the action runs */
	public boolean playing;
	/** plays the action once even when looping is set */
	public boolean playOnce;
	/** the current frame's areas */
	public Rect[] areas = NO_AREAS;

	Data data;
	private int action;
	private int frame;
	private int tick;
	/** the action has reached its end at least once (a looping action goes on playing) */
	private boolean finished;
	private boolean visible = true;
	private Point position = new Point();

	public Sprite(String folder, String fileName) {
		this.folder = folder;
		this.fileName = fileName;
	}

	public static void clearCache() {
		cache.clear();
	}

	public void load() {
		String path = folder + fileName;
		data = (Data) cache.get(path);
		if (data == null) {
			data = parse(path);
			cache.put(path, data);
		}
		setFrame(0);
	}

	public Sprite copy() {
		Sprite s = new Sprite(folder, fileName);
		s.data = data;
		s.id = id;
		s.animated = animated;
		s.looping = looping;
		s.playOnce = playOnce;
		s.visible = visible;
		s.setPosition(position.x, position.y);
		s.setFrame(action);
		return s;
	}

	/** Selects the action and restarts it. */
	public void setFrame(int action) {
		this.action = action;
		reset();
	}

	public int getFrame() {
		return action;
	}

	public void reset() {
		frame = 0;
		tick = 0;
		finished = false;
		playing = frames(action).length > 0;
		updateAreas();
	}

	public void update() {
		if (!playing) {
			return;
		}
		Frame[] frames = frames(action);
		if (++tick < frames[frame].ticks) {
			return;
		}
		tick = 0;
		if (frame < frames.length - 1) {
			frame++;
		} else if (looping && !playOnce) {
			frame = 0;
			finished = true;
		} else {
			playing = false;
			finished = true;
		}
		updateAreas();
	}

	public boolean isFinished() {
		return finished || !playing;
	}

	public void draw(Graphics g, int x, int y) {
		Frame[] frames = frames(action);
		if (visible && frames.length > 0) {
			drawPieces(g, frames[frame], x, y);
		}
	}

	public void render(Graphics g) {
		draw(g, position.x, position.y);
	}

	/** Draws frame 0 of the action; the animation state is untouched. */
	public void drawFrame(Graphics g, int x, int y, int action, Object unused) {
		Frame[] frames = frames(action);
		if (frames.length > 0) {
			drawPieces(g, frames[0], x, y);
		}
	}

	public Point getPosition() {
		return position;
	}

	public void setPosition(int x, int y) {
		position.x = x;
		position.y = y;
	}

	public void show() {
		visible = true;
	}

	public void hide() {
		visible = false;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public boolean isVisible() {
		return visible;
	}

	public void updateAreas() {
		Frame[] frames = frames(action);
		areas = frames.length > 0 ? frames[frame].areas : NO_AREAS;
	}

	public Rect[] getRects() {
		updateAreas();
		return areas;
	}

	/** A missing action falls back to action 0, or to none. */
	private Frame[] frames(int action) {
		if (data == null || data.actions.size() == 0) {
			return NO_FRAMES;
		}
		if (action < 0 || action >= data.actions.size()) {
			action = 0;
		}
		return (Frame[]) data.actions.elementAt(action);
	}

	private void drawPieces(Graphics g, Frame f, int x, int y) {
		if (data.image == null) {
			return;
		}
		for (int i = 0; i < f.pieces.size(); i++) {
			int[] p = (int[]) f.pieces.elementAt(i);
			int[] m = (int[]) data.modules.elementAt(p[0]);
			g.drawRegion(data.image, m[0], m[1], m[2], m[3], p[3], x + p[1], y + p[2],
					Graphics.TOP | Graphics.LEFT);
		}
	}

	private Data parse(String path) {
		Data d = new Data();
		Vector frames = null;
		Frame f = null;
		String text = readText(path);
		int start = 0;
		while (start < text.length()) {
			int end = text.indexOf('\n', start);
			if (end < 0) {
				end = text.length();
			}
			String line = text.substring(start, end);
			start = end + 1;
			int c = line.indexOf('#');
			if (c >= 0) {
				line = line.substring(0, c);
			}
			String[] t = tokens(line);
			if (t.length == 0) {
				continue;
			}
			if (t[0].equals("image")) {
				try {
					d.image = Image.createImage(folder + t[1]);
				} catch (Exception e) {
					System.out.println("sprite image missing: " + folder + t[1]);
				}
			} else if (t[0].equals("module")) {
				d.modules.addElement(ints(t, 4));
			} else if (t[0].equals("action")) {
				frames = new Vector();
				d.actions.addElement(frames);
			} else if (t[0].equals("frame")) {
				f = new Frame();
				f.ticks = Integer.parseInt(t[1]);
				frames.addElement(f);
			} else if (t[0].equals("piece")) {
				f.pieces.addElement(ints(t, 4));
			} else if (t[0].equals("area")) {
				int[] a = ints(t, 4);
				Rect[] areas = new Rect[f.areas.length + 1];
				System.arraycopy(f.areas, 0, areas, 0, f.areas.length);
				areas[f.areas.length] = new Rect(a[0], a[1], a[2], a[3], "xywh");
				f.areas = areas;
			}
		}
		for (int i = 0; i < d.actions.size(); i++) {
			Vector v = (Vector) d.actions.elementAt(i);
			Frame[] arr = new Frame[v.size()];
			v.copyInto(arr);
			d.actions.setElementAt(arr, i);
		}
		return d;
	}

	/** The resource as UTF-8 text; empty when it is missing. */
	private static String readText(String path) {
		StringBuffer sb = new StringBuffer();
		InputStream is = Sprite.class.getResourceAsStream(path);
		if (is == null) {
			System.out.println("sprite missing: " + path);
			return "";
		}
		try {
			InputStreamReader r = new InputStreamReader(is, "UTF-8");
			char[] buf = new char[1024];
			int n;
			while ((n = r.read(buf)) > 0) {
				sb.append(buf, 0, n);
			}
			r.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sb.toString();
	}

	private static String[] tokens(String line) {
		Vector v = new Vector();
		int i = 0;
		int n = line.length();
		while (i < n) {
			while (i < n && line.charAt(i) <= ' ') {
				i++;
			}
			int s = i;
			while (i < n && line.charAt(i) > ' ') {
				i++;
			}
			if (i > s) {
				v.addElement(line.substring(s, i));
			}
		}
		String[] t = new String[v.size()];
		v.copyInto(t);
		return t;
	}

	/** count ints after the keyword; missing ones are 0. */
	private static int[] ints(String[] t, int count) {
		int[] a = new int[count];
		for (int i = 0; i < count && i + 1 < t.length; i++) {
			a[i] = Integer.parseInt(t[i + 1]);
		}
		return a;
	}

	static class Data {
		Image image;
		/** int[4] x, y, w, h */
		Vector modules = new Vector();
		/** Frame[] per action */
		Vector actions = new Vector();
	}

	static class Frame {
		int ticks;
		/** int[4] module, dx, dy, transform */
		Vector pieces = new Vector();
		Rect[] areas = NO_AREAS;
	}
}
