/*
 * Holds one screen's drawable elements and its touch rects, drawing the elements in insertion
 * order and routing each touch to the first touch rect it hits. paint records the drawing offset,
 * and checkTouch later adds that offset to rect coordinates, so touches are tested against where
 * the page was last drawn. An optional listener is told about each touch hit, and it gets a call
 * before and after each element is drawn.
 */
package com.game.ui2;

import javax.microedition.lcdui.Graphics;
import com.game.core.Logger;

import java.util.Vector;

/**
 * 画面
 */

public class Page
{

	public int id;
	
	public Vector elements = new Vector();
	public Vector rects = new Vector();

	/**
	 * Set by the loader to the id of the last Element child of a page's UIElements section.
	 */
	public int lastElementId;
	
	private PageListener listener;
	
	/**
	 * The left margin offset.
	 */
	int offsetX;

	/**
	 * The top margin offset.
	 */	
	int offsetY;
	
    /**
     * Edges are inclusive: each width and height is first turned into a far edge, and any zero
     * size means no hit. Example: a 1x1 touch at (10,10) against a rect at (0,0) sized 10x10 gives
     * far edges of 11 for the touch and 10 for the rect, and 10 <= 10 holds, so a touch on the
     * right border counts.
     */
    public static boolean intersects(int x1, int y1, int w1, int h1,
            int x2, int y2, int w2, int h2) {
        if (w1 == 0 || h1 == 0 || w2 == 0 || h2 == 0) {
            return false;
        }
        w1 += x1;
        h1 += y1;
        w2 += x2;
        h2 += y2;
        return (x1 <= w2) && (x2 <= w1) && (y1 <= h2) && (y2 <= h1);
    }
    
	public Page(int id)
	{
		this.id = id;
	}
	public PageElement findElement(String desc){
		PageElement pe;
		PageElement result=null;
		for(int i = 0; i < this.elements.size(); i++)
		{
			pe = (PageElement) this.elements.elementAt(i);
			
			// Both sides are trimmed before comparing, and the first match in insertion order
			// wins.
			if(pe.getDesc().trim().equals(desc.trim())){
				result=pe;
				break;
			}
		}
		
		return result;
	}

	public TouchRect findRect(String desc){
		TouchRect rect;
		TouchRect result=null;
		for(int i = 0; i < this.rects.size(); i++)
		{
			rect = (TouchRect) this.rects.elementAt(i);
			
			if(rect.getDesc().trim().equals(desc.trim())){
				result=rect;
				break;
			}
		}
		
		return result;
	}	
	
	public void checkTouch(TouchEvent te)
	{
		TouchRect rect;
		
		for(int i = 0; i < this.rects.size(); i++)
		{
			rect = (TouchRect) this.rects.elementAt(i);
			
			// Plain rects are skipped here; in debug mode they are only outlined.
			if(rect.getType() != TouchRect.TYPE_TOUCH ) continue;

			if(intersects(te.getX(), te.getY(), 1, 1, 
					rect.getRect().x + offsetX, rect.getRect().y + offsetY, rect.getRect().width, rect.getRect().height) == true)
			{
				// Only the first hit rect in insertion order is reported, even when rects overlap.
				if(listener != null ) listener.onTouch(rect, this.id, te);
				return;	
			}
			
		}		
	}
	
	public void addElement(PageElement element)
	{
		elements.addElement(element);
	}
	
	public void setListener(PageListener listener)
	{
		this.listener = listener;
	}	
	
	public void addRect(TouchRect rect)
	{
		rects.addElement(rect);
	}	
	
	public void setElementEnabled(String desc, boolean enabled)
	{
		
		// desc must match an element, because findElement returns null when nothing matches.
		findElement(desc).setEnabled(enabled);
		
	}
	
	public TouchRect findRectById(int id)
	{
		TouchRect rect;
		for(int i = 0; i < this.rects.size(); i++)
		{
			rect = (TouchRect) this.rects.elementAt(i);
			
			if(rect.getId()==id) return rect;
		}
		
		return null;
	}
	
	public void setId(int id)
	{
		this.id = id;
	}
	
	public void removeElementAt(int index)
	{
		elements.removeElementAt(index);
	}
	
	public PageElement findElementById(int id)
	{
		PageElement element;
		for(int i = 0; i < this.elements.size(); i++)
		{
			element = (PageElement) this.elements.elementAt(i);
			
			if(element.getId()==id) return element;
		}
		
		return null;		
	}
	
	public void removeRectAt(int index)
	{
		rects.removeElementAt(index);
	}	
	
	public void removeElement(PageElement element)
	{
		elements.removeElement(element);
	}
	
	public void removeRect(TouchRect rect)
	{
		rects.removeElement(rect);
	}	
	
	public int getId()
	{
		return id;
	}
	
	public void paint(Graphics graphics, int x, int y)
	{
		PageElement pe;
		
		// Stored so that checkTouch tests touches against this paint position.
		offsetX = x;
		offsetY = y;
		
		for(int i = 0; i < this.elements.size(); i++)
		{
			pe = (PageElement) this.elements.elementAt(i);
			int posX = pe.getX() + x;
			int posY = pe.getY() + y;
			
			// The listener hears about disabled elements too; only the element's own paint skips
			// them.
			if(listener != null ) listener.onPaint(graphics, pe, true, this.id);
			
			pe.paint(graphics, posX, posY);	
			
			if(listener != null ) listener.onPaint(graphics, pe, false, this.id);
		}
		
		// debug mode: outline the touch rects
		if(Logger.debugEnabled == true)
		{				
			graphics.setColor(0xFF0000);
			
			TouchRect rect;
			for(int i = 0; i < this.rects.size(); i++)
			{
				rect = (TouchRect) this.rects.elementAt(i);
				graphics.drawRect(rect.getRect().x+x, rect.getRect().y+y, rect.getRect().width, rect.getRect().height);
			}
		}
		
	}

	public void update()
	{
		for(int i = 0; i < this.elements.size(); i++)
		{
			((PageElement)this.elements.elementAt(i)).update();
		}		
	}
	
}
