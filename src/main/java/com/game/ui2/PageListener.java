package com.game.ui2;

import javax.microedition.lcdui.Graphics;

/**
 * This must be implemented in order to receive
 * callback notifications for touch and paint events.
 */
public interface PageListener
{
	/**
	 * Called when a touch event hits a touch rect of the page.
	 * 
	 * @param rect The touched rect
	 * @param pageId The id of the page
	 * @param event The touch event
	 */
	public void onTouch(TouchRect rect, int pageId, TouchEvent event);
	
	
	/**
	 * Captures before & after paint event.
	 * 
	 * @param g The graphics to paint on
	 * @param element The element being painted
	 * @param before True before the element is painted, false after
	 * @param pageId The id of the page
	 */
	public void onPaint(Graphics g, PageElement element, boolean before, int pageId);
}
