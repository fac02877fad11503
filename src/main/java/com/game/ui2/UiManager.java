/*
 * Builds pages from an XML layout resource and drives the page that the current index points at.
 * load reads top-level ProjectResource nodes into a shared sprite list and UIPage nodes into pages
 * filled with elements and touch rects. Elements look up their sprite by resid in that list, so
 * the resources must come before the pages that use them. After loading, setListener and
 * setCurrentPage prepare the manager, and paint, update and handleTouch forward to the current
 * page, which is picked by its position in the list and not by page id.
 */
package com.game.ui2;

import com.game.widget.Sprite;
import javax.microedition.lcdui.Graphics;
import com.game.xml.XmlNode;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

import javax.microedition.enhance.MIDPHelper;

/**
 * UI管理
 * 
 */

public class UiManager {

	public Vector pages = new Vector();
	public Vector sprites = new Vector();
	public int pageCount;
	
	private int pageIndex;
	
	public static String SKIN_PATH="/Images/PageUI/Skin/";
	public static UiManager current;
	public String path = "";

	/**
	 * Returns the manager even when loading fails part way, because load catches its own errors.
	 */
	public static UiManager create(String path)
	{
		UiManager manager = new UiManager();

		manager.load(path);
		
		return manager;
	}	
	
	public void load(String _path){
		this.path = _path;
		
		InputStream is = null;
		InputStreamReader isr = null;
		try{

			is = MIDPHelper.b("".getClass(), _path);			
			isr = new InputStreamReader(is);
			
			
			XmlNode xml= new XmlNode();
			xml.parse(isr);
			
			Vector nodes = xml.getChildren();
			
			int resId;			
			int elementId;
			int elementType;
			int elementResId;
			int elementRenderId;
			int elementX;
			int elementY;
			String elementDesc;
			
			int rectType;
			int rectX;
			int rectY;
			int rectW;
			int rectH;
			int rectId;
			String rectDesc;
			
			int pageId;
			// Only direct children of the root are read, and nodes without a name are skipped.
			for(int i=0;i<nodes.size();i++)
			{
				
				XmlNode node = (XmlNode)nodes.elementAt(i);
				String nodeName = node.getName();
				if(nodeName==null) continue;
				
				if(nodeName.equals("ProjectResource")) 
				{
					Vector resources = node.getChildren();
					
					for(int i2=0;i2<resources.size();i2++)
					{
						XmlNode resource = (XmlNode)resources.elementAt(i2);

						if(resource.getName().equals("Sprite"))
						{
							resId = Integer.parseInt(resource.getProperty("resid").trim());
						
							String path = resource.getProperty("path").trim();
							String spriteImage = path.substring(path.lastIndexOf('\\') + 1, path.length());
							
							
							System.out.println(path);
							System.out.println(SKIN_PATH);
							System.out.println(spriteImage);
							
							Sprite sprite = new Sprite(SKIN_PATH, spriteImage);			
							sprite.load();
							sprite.id = resId;
							addSprite(sprite);							
						}
					}					
					
				}
				
				else if(nodeName.equals("UIPage"))
				{
					pageId = Integer.parseInt(node.getProperty("id").trim());
							
					addPage(pageId);
					
					Vector pageChildren = node.getChildren();
					for(int i2=0;i2<pageChildren.size();i2++)
					{
						XmlNode section = (XmlNode)pageChildren.elementAt(i2);
					
						if(section.getName().equals("UIElements"))
						{
							Vector elements = section.getChildren();
							for(int i3=0;i3<elements.size();i3++)
							{

								XmlNode element = (XmlNode)elements.elementAt(i3);

								if(element.getName().equals("Element")==false) continue;
								
								elementId = Integer.parseInt(element.getProperty("id").trim());
								elementType = Integer.parseInt(element.getProperty("type").trim());
								elementResId = Integer.parseInt(element.getProperty("resid").trim());
								elementRenderId = Integer.parseInt(element.getProperty("renderid").trim());
								elementX = Integer.parseInt(element.getProperty("x").trim());
								elementY = Integer.parseInt(element.getProperty("y").trim());
								elementDesc = element.getProperty("desc").trim();
									
								// Returns the first sprite loaded with this resid, and static
								// elements share that one object.
								Sprite s = findSprite(elementResId);  
								
								// animated elements get their own copy of the sprite
								if(elementType == PageElement.TYPE_ANIMATED) 
								{
									// PageElement sets an animated sprite's frame from renderid,
									// so with a shared sprite one element would overwrite
									// another's frame.
									s = s.copy();
									s.animated = true;
								}
								
								PageElement pageElement = new PageElement(elementId, s,elementX, elementY, elementRenderId,elementType);
								pageElement.setDesc(elementDesc);
								
								// If page ids repeat, findPage returns the first such page, so
								// later sections are added to it.
								Page page = findPage(pageId);
								page.addElement(pageElement);
								
								// Set only when the last child is an Element; otherwise the
								// earlier continue skips this line.
								if(i3 == elements.size()-1) page.lastElementId = pageElement.getId();
								
								
							}
							
						}
						
						if(section.getName().equals("TouchRects"))
						{
							Vector elements = section.getChildren();
							for(int i3=0;i3<elements.size();i3++)
							{

								XmlNode element = (XmlNode)elements.elementAt(i3);

								if(element.getName().equals("Rect")==false) continue;
								
								rectType = Integer.parseInt(element.getProperty("type").trim());
								rectX = Integer.parseInt(element.getProperty("x").trim());
								rectY = Integer.parseInt(element.getProperty("y").trim());
								rectW = Integer.parseInt(element.getProperty("w").trim());
								rectH = Integer.parseInt(element.getProperty("h").trim());
								rectId = Integer.parseInt(element.getProperty("id").trim());
								rectDesc = element.getProperty("desc").trim();
									
								Page page = findPage(pageId);
								
								TouchRect rect = new TouchRect(rectX, rectY, rectW, rectH, rectId, rectType);
								rect.setDesc(rectDesc);
								page.addRect(rect);
								
							}
							
						}
						
					}
					
				}
				
			}

		}catch(Exception e){
			// Any parse or read failure ends loading here, and the sprites, pages and parts
			// already added stay in place.
			e.printStackTrace();
		}finally{
			if(isr!=null)
				try
				{
					// Closing the reader also closes the stream it wraps.
					isr.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
		}
	}
	
	public void handleTouch(TouchEvent te)
	{
		((Page)pages.elementAt(pageIndex)).checkTouch(te);
	}
	
	public void setListener(PageListener listener)
	{
		// Only pages that exist at this call get the listener, so call it after load.
		for(int i = 0; i < pages.size(); i++)
		{
			((Page)pages.elementAt(i)).setListener(listener);
		}
	}
	
	/**
	 * The index is not checked here; an index outside the page list makes getCurrentPage and
	 * handleTouch throw.
	 */
	public void setCurrentPage(int pageIndex)
	{
		this.pageIndex = pageIndex;
	}
	
	public void addPage(int pageId)
	{
		Page page = new Page(pageId);
		pages.addElement(page);
	}
	
	/**
	 * Linear search by id, returning null when no page has it.
	 */
	public Page findPage(int pageId)
	{
		for(int i = 0; i < pages.size(); i++)
		{
			Page page = (Page)pages.elementAt(i);
			if(page.getId() == pageId) return page;
		}
		return null;
	}
	
	public Page getPage(int index)
	{
		// This indexes by position; use findPage to look up by id.
		return (Page)pages.elementAt(index);
	}	
	
	public Sprite findSprite(int resId)
	{
		Sprite sprite;
		
		for(int i = 0; i < sprites.size(); i++)
		{
			sprite =  (Sprite)sprites.elementAt(i); 
			
			if(sprite.id == resId)
			return sprite;
			
		}

		return null;
	}

	public void addSprite(Sprite sprite)
	{
		sprites.addElement(sprite);
	}	
	
	public void paint(Graphics graphics, int x, int y)
	{
		Page page = getCurrentPage();
		
		if(page != null) page.paint(graphics, x, y);		
	}

	public int getCurrentPageIndex()
	{
		return pageIndex;
	}
	
	public Page getCurrentPage()
	{
		return (Page)pages.elementAt(pageIndex);	
	}
	
	public void update()
	{
		Page page = getCurrentPage();
		
		if(page != null) page.update();		
	}
	
	
	
}
