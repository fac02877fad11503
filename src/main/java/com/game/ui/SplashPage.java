/*
 * Title page that draws the panel sprite, a logo centred in rect 2, a tick counter and a blinking
 * start prompt. Tapping block 1 sets returnIndex to 1 and turns clicks off, so later taps cannot
 * repeat the choice. run offers a loop that sleeps for delay and then advances the tick until
 * onExit sets stopped.
 */
package com.game.ui;

import com.game.widget.Point;
import com.game.widget.Rect;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import com.game.core.BlockSelectPage;
import com.game.core.Page;
import com.ui.util.ImageUtils;
import com.ui.util.TextRenderer;

/**
 * Title page, updated by GameCanvas once per frame. pageCount drives the blinking
 * prompt.
 */
public class SplashPage extends Page implements Runnable {
    boolean stopped;
    Image logo;
    Thread thread;
    int width;
    int height;
    int delay;
    BlockSelectPage pageSprite;
    BlockSelectPage backgroundSprite;
    int selectedX = -1;
    int selectedY = -1;
    int blinkPeriod = 9;
    int originX = 0;
    int originY = 0;
    int color;

    public SplashPage(int width, int height, int delay) {
        this.width = width;
        this.height = height;
        this.delay = delay;
        this.pageCount = 0;
        this.color = 0xFFF;
        this.pageSprite = new BlockSelectPage("/Images/PageUI/Skin/", "Page_0.sprite");
    }

    private void init() {
        this.logo = ImageUtils.loadImage("/Images/PageUI/Skin/Logo_0.png");
    }

    @Override
    public void onEnter() {
        this.pageSprite.load();
        this.init();
    }

    @Override
    public int handleClick(int prevEvent, int event, Point point) {
        int action = 0;
        if (event == 3 && prevEvent == 2) {
            action = this.pageSprite.findClickedBlock(point.x, point.y, 0);
            switch (action) {
                case 1: {
                    // "开始游戏"
                    System.out.println("[90] 点击了开始游戏");
                    this.returnIndex = 1;
                    // Turning clicks off stops a second tap from setting the start choice again.
                    this.setClickable(false);
                }
                break;
            }
        }
        return action;
    }

    @Override
    public void onExit() {
        this.stopped = true;
        this.thread = null;
    }

    @Override
    public void draw(Graphics graphics) {
        graphics.setColor(this.color);
        graphics.fillRect(this.originX, this.originY, this.width, this.height);
        this.pageSprite.draw(graphics, this.originX, this.originY);
        Rect rect = this.pageSprite.getRects()[2];
        // Anchor 3 is HCENTER|VCENTER, so the logo is centred on the rect's centre point.
        graphics.drawImage(this.logo, rect.centerX, rect.centerY, 3);
        graphics.setColor(0);
        // Anchor 65 is BASELINE|HCENTER, so the tick count is centred on x 460 near the top edge.
        graphics.drawString("" + this.pageCount, this.originX + 460, this.originY + 15, 65);
        // The prompt is hidden for 10 of every 40 ticks. Ticks 0 to 9 hide it, 10 to 39 show it,
        // and 40 to 49 hide it again.
        if (this.pageCount / 10 % 4 != 0) {
            TextRenderer.drawText(graphics,
                    "<O=000000><C=FFFFFF>\u70b9\u6b64\u5904\u5f00\u59cb\u6e38\u620f</C></O>", 177,
                    680, 480, 20);
        }
    }

    @Override
    public void run() {
        // An interrupt during sleep is printed, and the tick still happens afterwards.
        while (!this.stopped) {
            try {
                Thread.sleep(this.delay);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            this.update();
        }
    }

    @Override
    public void start() {
        this.stopped = false;
        // Each start makes a new Thread with this page as its Runnable.
        this.thread = new Thread(this);
    }

    @Override
    public void update() {
        ++this.pageCount;
        this.pageSprite.update();
    }

}
