/*
 * Holds screen size and font metrics as static fields shared by the game. The 480×800 size stays
 * in place until setScreenSize copies the canvas size.
 */
package com.game.core;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class ScreenConfig{

    public static boolean useSmallLayout = false;

    public static Font font;

    public static int cjkCharWidth = 0;
    
    public static int fontHeight = 0;
    
    /**
     * Records the width of one CJK character, the line height and the font from the graphics
     * context passed in.
     */
    public static void measureFont(Graphics g)
    {
        cjkCharWidth = g.getFont().charWidth('国');
        fontHeight = g.getFont().getHeight();
        font = g.getFont();
    }

    public static void setScreenSize(Canvas canvas) {
        screenWidth = canvas.getWidth();
        screenHeight = canvas.getHeight();
    }    
    public static int screenWidth = 480;
    public static int screenHeight = 800;
    public static int gridWidth = 24;
    public static int gridHeight = 24;
}
