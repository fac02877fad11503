package com.game.ui2;

/**
 * 
 * 对触按笔事件的封装
 */

public class TouchEvent
{

	private int x;
	private int y;
	private int action;

	/**
	 * Action codes are plain ints compared by value; neither the constructor nor setAction checks
	 * a value against this set.
	 */
	public static final int ACTION_PRESS = 0;
	public static final int ACTION_RELEASE = 1;
	public static final int ACTION_DRAG = 2;
	public static final int ACTION_MOVE = 3;
	public static final int ACTION_ENTER = 4;
	public static final int ACTION_EXIT = 5;

	
	/**
	 * 对触按笔事件的封装
	 * @param x touch point x
	 * @param y touch point y
	 * @param action action type
	 */
	public TouchEvent(int x, int y, int action)
	{
		this.x = x;
		this.y = y;
		this.action = action;
	}

	public void setAction(int action)
	{
		this.action = action;
	}

	public void setX(int x)
	{
		this.x = x;
	}

	public void setY(int y)
	{
		this.y = y;
	}

	/**
	 * 获取事件类型
	 */
	public int getAction()
	{
		return this.action;
	}

	public int getX()
	{
		return x;
	}

	public int getY()
	{
		return y;
	}

}
