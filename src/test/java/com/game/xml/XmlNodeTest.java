/*
 * Parses a small UI project document with XmlNode and walks the resulting tree, checking element
 * names, attributes and child order. The parsed root's children are the top-level elements. Each
 * node's children come back as a raw Vector in document order, so every element is cast to
 * XmlNode.
 */
package com.game.xml;

import static org.junit.Assert.*;

import java.io.StringReader;
import java.util.Vector;

import org.junit.Test;

public class XmlNodeTest {

	/**
	 * The sample mixes an XML declaration, a comment, self-closing tags, a backslash inside a
	 * value, a single-quoted attribute and non-ASCII text.
	 */
	private static final String UI = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
			+ "<UIProject>\n"
			+ "  <!-- resources first -->\n"
			+ "  <ProjectResource>\n"
			+ "    <Sprite resid=\"1\" path=\"x\\Name.sprite\"/>\n"
			+ "  </ProjectResource>\n"
			+ "  <UIPage id=\"0\">\n"
			+ "    <UIElements>\n"
			+ "      <Element id=\"1\" type=\"1\" resid=\"1\" renderid=\"0\" x=\"0\" y=\"0\" desc=\"name\"/>\n"
			+ "    </UIElements>\n"
			+ "    <TouchRects>\n"
			+ "      <Rect id=\"1\" type=\"0\" x=\"10\" y=\"10\" w=\"80\" h=\"40\" desc='返回'/>\n"
			+ "    </TouchRects>\n"
			+ "  </UIPage>\n"
			+ "</UIProject>\n";

	@Test
	public void uiFileWalksLikeUiManager() throws Exception {
		XmlNode xml = new XmlNode();
		xml.parse(new StringReader(UI));
		Vector top = xml.getChildren();
		// Only ProjectResource and UIPage count as children, because the comment does not become a
		// node.
		assertEquals(2, top.size());

		XmlNode res = (XmlNode) top.elementAt(0);
		assertEquals("ProjectResource", res.getName());
		XmlNode sprite = (XmlNode) res.getChildren().elementAt(0);
		assertEquals("Sprite", sprite.getName());
		// The Java literal "\\" is one backslash, and it is returned unchanged.
		assertEquals("x\\Name.sprite", sprite.getProperty("path"));
		// A self-closing element yields an empty children list rather than null.
		assertEquals(0, sprite.getChildren().size());

		XmlNode page = (XmlNode) top.elementAt(1);
		assertEquals("UIPage", page.getName());
		assertEquals("0", page.getProperty("id"));
		Vector parts = page.getChildren();
		assertEquals(2, parts.size());
		// UIElements is a node in its own right, so Element sits two levels below the page.
		XmlNode element = (XmlNode) ((XmlNode) parts.elementAt(0)).getChildren().elementAt(0);
		assertEquals("Element", element.getName());
		assertEquals("name", element.getProperty("desc"));
		XmlNode rects = (XmlNode) parts.elementAt(1);
		assertEquals("TouchRects", rects.getName());
		XmlNode rect = (XmlNode) rects.getChildren().elementAt(0);
		assertEquals("80", rect.getProperty("w"));
		// A single-quoted value with non-ASCII characters is returned intact.
		assertEquals("返回", rect.getProperty("desc"));
		// An absent attribute returns null.
		assertNull(rect.getProperty("missing"));
	}
}
