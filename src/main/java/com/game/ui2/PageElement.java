package com.game.ui2;

import com.game.widget.Point;
import com.game.widget.Sprite;
import javax.microedition.lcdui.Graphics;

/**
 * 
 * UI元素
 */

public class PageElement
{
	/**
	 *this is a static element 
	 */
	public static final int TYPE_STATIC = 1;
	
	/**
	 *this is a animated element 
	 */
	public static final int TYPE_ANIMATED = 2;	
	
	
	/**
	 * 获取静态元素类别
	 */
	public static int getStaticType()
	{
		return TYPE_STATIC;
	}
	
	/**
	 * 获取画面编辑器里的动画类别
	 */
	public static int getAnimatedType()
	{
		return TYPE_ANIMATED;
	}
	
	
	/**
	 * The label of the element. 
	 */
	private String name = "";
	
	/**
	 * The description of the element.
	 * for reference only
	 */ 
	private String desc = "";
	
	
	/**
	 * if the element is enabled
	 */	
	private boolean enabled = true;

	/**
	 * The sprite of the element.
	 */
	private Sprite sprite;
	
	private int resId;

	/**
	 * The element position in the page 
	 * where it is placed 
	 */
	private Point position;

	/**
	 * The specific type of element.
	 * this enables to customize the way the element is rendered
	 * TYPE_STATIC=static image
	 * TYPE_ANIMATED=animated image	 		
	 */	
	
	public int type;

	/**
	 * The id of the element.
	 */		
	private int id;	
	
	/**
	 * The current frame
	 */		
	private int frame;
			
	/**
	 * Keeps the frame given to the constructor so reset can restore it; setFrame and applyFrame
	 * leave it unchanged.
	 */
	private int initialFrame;
	
	
	/**
	 * UI元素
	 * @param id 元素ID
	 * @param sprite 元素的资源
	 * @param x 屏幕坐标x
	 * @param y 屏幕坐标y
	 * @param frame 初始帧
	 * @param type 元素渲染方式
	 */
	public PageElement(int id, Sprite sprite, int x, int y, int frame, int type)
	{
		this.sprite = sprite;
		// The sprite must be non-null: reading its folder here throws NullPointerException before
		// any field is set.
		this.name = sprite.folder + "/" +sprite.fileName;
		this.resId = sprite.id;
		this.position = new Point(x, y);
		this.type = type;
		this.id = id;
		this.frame = frame;
		this.initialFrame = frame;
		
		// Only animated elements push the frame into the sprite; static ones pass it to drawFrame
		// on every paint. A type matching neither case is never drawn or advanced.
		switch(this.type)
		{
		case TYPE_STATIC:
			break;
			
		case TYPE_ANIMATED:
			sprite.setFrame(this.frame);						
			break;
		}
		
	}

	public void setName(String name)
	{
		this.name = name;
	}
	
	public void setDesc(String desc)
	{
		this.desc = desc;
	}
	
	public void setId(int id)
	{
		this.id = id;
	}	
	
	/**
	 * Only stores the value: an animated element's sprite keeps its frame. Use applyFrame to
	 * change what an animated element shows.
	 */
	public void setFrame(int frame)
	{
		this.frame = frame;
	}	
	
	public void setResId(int resId)
	{
		this.resId = resId;
	}
	
	public void applyFrame(int frame)
	{
		this.frame = frame;
		
		switch(this.type)
		{
		case TYPE_STATIC:
			break;
			
		case TYPE_ANIMATED:
			this.sprite.setFrame(this.frame);			
			break;
		}
		
	}
	
	public void setSprite(Sprite sprite)
	{
		this.sprite = sprite;
	}
	
	public int getId(){
		
		return this.id;
	}
	
	public void setType(int type)
	{
		this.type = type;
	}
	
	/**
	 * 绘制元素
	 */
	public void paint(Graphics graphics, int x, int y)
	{
		// A disabled element is neither drawn nor advanced, but its page's touch rects are
		// separate objects and still respond.
		if(enabled == false) return;
		
		switch(this.type)
		{
		case TYPE_STATIC:
			sprite.drawFrame(graphics, x, y, this.getCurrentFrame(),null);
			break;
			
		case TYPE_ANIMATED:
			// Draws the sprite's own current frame; this.frame is not consulted for animated
			// elements.
			sprite.draw(graphics, x, y);
			break;
		}
	}
	
	/**
	 * Gets the description of the element.
	 * 
	 * @return The description of the element
	 */
	public String getDesc()
	{
		return desc;
	}	
	
	public int getResId()
	{
		return resId;
	}	
	
	public int getElementId(){
		
		return id;
	}	
	
	public Sprite getSprite(){
		
		return sprite;
	}
	
	public int getFrame(){
		
		return frame;
	}	
		
	/**
	 * Gets the label of the element.
	 * 
	 * @return The label of the element
	 */
	public String getName()
	{
		return name;
	}
	
	/**
	 * Checks if the element is enabled.
	 * 
	 * @return True if the element is enabled
	 */
	public boolean isEnabled()
	{
		return enabled;
	}

	/**
	 * Gets the sprite of the element.
	 * 
	 * @return The sprite of the element
	 */
	public Sprite getSpriteAlias()
	{
		return sprite;
	}

	/**
	 * Gets the position of the element.
	 * 
	 * @return The position of the element
	 */
	public Point getPosition()
	{
		return position;
	}

	/**
	 * Gets the current frame to be displayed from its associated sprite.
	 * 
	 * @return The current frame from its associated sprite
	 */
	public int getCurrentFrame()
	{
		return frame;
	}

	/**
	 * Gets the label of the element.
	 * 
	 * @return The label of the element
	 */
	public String getLabel()
	{
		return name;
	}

	/**
	 * Sets the enabled property of the element.
	 * 
	 * @param enabled
	 *            Whether the element will be enabled (visible)
	 */
	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}

	/**
	 * Sets the position to place the element.
	 * 
	 * @param position
	 *            The position to place the element
	 */
	public void setPosition(Point position)
	{
		// Stores the caller's Point itself, so later changes to that object move the element.
		this.position = position;
	}

	/**
	 * Gets the element type.
	 * 
	 * @return The element type
	 */
	public int getType()
	{
		return type;
	}

	/**
	 * Gets the x position of the element.
	 * 
	 * @return The x position of the element
	 */
	public int getX()
	{
		return position.x;
	}

	/**
	 * Gets the y position of the element.
	 * 
	 * @return The y position of the element
	 */
	public int getY()
	{
		return position.y;
	}

	/**
	 * Put the element at its initial state.
	 */
	public void reset()
	{
		// Static elements only restore the stored frame; animated ones must also rewind the
		// sprite, since paint reads the frame from there.
		switch(this.type)
		{
		case TYPE_STATIC:
			frame = initialFrame;
			break;
		case TYPE_ANIMATED:
			frame = initialFrame;
			sprite.setFrame(frame);
			break;
		}
		
	}

	/**
	 * Advances the sprite animation of an enabled animated element.
	 */
	public void update()
	{
		if(enabled == false) return;
		
		switch(type)
		{
		case TYPE_STATIC:
			break;
			
		case TYPE_ANIMATED:
			this.sprite.update();
			break;
		}
	}
}
