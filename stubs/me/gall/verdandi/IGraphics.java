// Stand-in for the publisher SDK's image factory (outside code, not served).
package me.gall.verdandi;

import javax.microedition.lcdui.Image;

public interface IGraphics {

	/** An image of w x h filled with the ARGB colour. */
	Image p(int w, int h, int argb);
}
