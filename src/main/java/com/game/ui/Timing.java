package com.game.ui;

import com.game.widget.AutoWindow;
import com.game.widget.Point;
import com.game.widget.Rect;
import javax.microedition.lcdui.Graphics;
import com.game.core.GameState;
import com.game.core.GameStrings;
import com.game.core.PageWindow;
import com.ui.util.ImageUtils;
import com.ui.util.TextRenderer;

/**
 * Mining "采矿" (screen 12) over GameState's mining state. Block 4 starts a dig, or collects it
 * once interval has passed since GameState.miningTime; block 1 goes back to the city.
 */
public class Timing extends TitledPage {
    /**
     * Milliseconds from the start of a dig until it can be collected.
     */
    public static long interval;

    /**
     * A dig yields the mining rate in coins for each of these minutes.
     */
    static final int DIG_MINUTES = 30;

    AutoWindow windowSkin;

    public Timing(int screenWidth, int screenHeight, int pageCount) {
        super("Page_12.sprite", "采  矿");
    }

    /**
     * Runs once the saved mining state is loaded: each mining level shortens the dig.
     */
    public static void startTimer() {
        interval = DIG_MINUTES * 60000L / GameState.getMiningLevel();
    }

    private static long getRemaining() {
        return interval - (System.currentTimeMillis() - GameState.miningTime);
    }

    private void dig() {
        if (!GameState.miningActive) {
            GameState.miningActive = true;
            GameState.miningTime = System.currentTimeMillis();
            GameState.saveMining();
            TipBar.show("<Data>1;4;1</Data><Info>开始采矿</Info>");
        } else if (getRemaining() > 0) {
            TipBar.show("<Data>1;4;1</Data><Info>" + GameStrings.miningResetNotReached + "</Info>");
        } else {
            int coins = GameState.getMiningRate() * DIG_MINUTES;
            GameState.addCoins(coins);
            GameState.miningActive = false;
            GameState.saveMining();
            TipBar.show("<Data>1;4;1</Data><Info>" + GameStrings.obtainedLabel + coins + "金币</Info>");
        }
    }

    @Override
    public void onEnter() {
        super.onEnter();
        windowSkin = new AutoWindow(ImageUtils.loadImage("/Images/PageUI/Skin/AutoWindow.png"),
                "/Images/PageUI/Skin/", "AutoWindow.sprite");
    }

    @Override
    public void draw(Graphics g) {
        super.draw(g);
        Rect[] rects = pageSprite.getRects();
        String text = "采矿等级：" + GameState.getMiningLevel() + "</N>采矿速度：" + GameState.getMiningRate()
                + "</N>";
        String button;
        if (!GameState.miningActive) {
            text += "状态：空闲";
            button = "开始采矿";
        } else if (getRemaining() > 0) {
            long seconds = (getRemaining() + 999) / 1000;
            long rest = seconds % 60;
            text += "状态：采矿中</N>剩余时间：" + seconds / 60 + ":" + (rest < 10 ? "0" : "") + rest;
            button = "采矿中";
        } else {
            text += "状态：采矿完成";
            button = "收  获";
        }
        TextRenderer.drawText(g, text, rects[3].x, rects[3].y, rects[3].width, 20);
        PageWindow.drawButton(g, rects[4].centerX, rects[4].centerY, button, windowSkin);
    }

    @Override
    public int handleClick(int prevEvent, int event, Point p) {
        int block = super.handleClick(prevEvent, event, p);
        if (block == 4) {
            dig();
        }
        return block;
    }

    @Override
    public void onExit() {
        windowSkin = null;
    }
}
