package com.game.xml;

import java.io.IOException;
import java.io.Reader;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Minimal XML DOM: element names, attributes and child elements. Text, comments, <?..?> and
 * <!..> declarations are skipped. parse() makes this node the document's root element.
 */
public class XmlNode {

	private String name;
	private Hashtable properties = new Hashtable();
	private Vector children = new Vector();

	public XmlNode() {
	}

	public String getName() {
		return name;
	}

	/** Attribute value, or null when absent. */
	public String getProperty(String attr) {
		return (String) properties.get(attr);
	}

	/** Child elements in file order. */
	public Vector getChildren() {
		return children;
	}

	public void parse(Reader reader) throws IOException {
		StringBuffer sb = new StringBuffer();
		char[] buf = new char[1024];
		int n;
		while ((n = reader.read(buf)) != -1) {
			sb.append(buf, 0, n);
		}
		String s = sb.toString();
		Vector open = new Vector();
		int i = 0;
		while ((i = s.indexOf('<', i)) != -1) {
			if (s.startsWith("<!--", i)) {
				i = end(s, s.indexOf("-->", i)) + 3;
			} else if (s.startsWith("<?", i) || s.startsWith("<!", i)) {
				i = end(s, s.indexOf('>', i)) + 1;
			} else if (s.startsWith("</", i)) {
				open.removeElementAt(open.size() - 1);
				i = end(s, s.indexOf('>', i)) + 1;
			} else {
				XmlNode node = open.size() == 0 && name == null ? this : new XmlNode();
				i = node.readTag(s, i + 1);
				if (node != this) {
					((XmlNode) open.lastElement()).children.addElement(node);
				}
				if (s.charAt(i - 2) != '/') {
					open.addElement(node);
				}
			}
		}
	}

	private static int end(String s, int index) throws IOException {
		if (index == -1) {
			throw new IOException("unclosed tag");
		}
		return index;
	}

	/**
	 * Reads the name and attributes of a start tag from i (just after '<'); returns the index
	 * after its '>'.
	 */
	private int readTag(String s, int i) throws IOException {
		int start = i;
		while (" \t\r\n/>".indexOf(s.charAt(i)) == -1) {
			i++;
		}
		name = s.substring(start, i);
		while (true) {
			char c = s.charAt(i);
			if (c == '>') {
				return i + 1;
			}
			if (c == '/' || c == ' ' || c == '\t' || c == '\r' || c == '\n') {
				i++;
				continue;
			}
			int eq = end(s, s.indexOf('=', i));
			String attr = s.substring(i, eq).trim();
			i = eq + 1;
			while (s.charAt(i) != '"' && s.charAt(i) != '\'') {
				i++;
			}
			int close = end(s, s.indexOf(s.charAt(i), i + 1));
			properties.put(attr, s.substring(i + 1, close));
			i = close + 1;
		}
	}
}
