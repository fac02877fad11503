/*
 * A page's hit area: a rect copied into its own Rect, with an id, a type and a text label used for
 * lookup by description.
 */
package com.game.ui2;

import com.game.widget.Rect;

/**
 * 画面元素热区
 */
public class TouchRect
{

	public static int TYPE_TOUCH = 0;
	public static int TYPE_PLAIN = 1;
	
	private int type;
	private int id;
	private Rect rect;
	private String desc = "";
	
	public TouchRect(int x, int y, int w, int h, int id, int type)
	{
		this.rect = new Rect(x, y, w, h,"xywh");
		this.id = id;
		this.type = type;
	}
	
	/**
	 * Copies the given rect's values, and type keeps its default 0, which is the initial value of
	 * TYPE_TOUCH.
	 */
	public TouchRect(Rect rect, int id)
	{
		this.rect = new Rect(rect.x, rect.y, rect.width, rect.height,"xywh");
		this.id = id;
	}
	
	public void setDesc(String desc)
	{
		this.desc = desc;
	}
	
	public void setType(int type)
	{
		this.type = type;
	}
	
	public String getDesc()
	{
		return this.desc;
	}
	
	public Rect getRect()
	{
		return this.rect;
	}
	
	public int getId()
	{
		return this.id;
	}
	
	public int getType()
	{
		return this.type;
	}
}
