/*
 * Base class for a stack of pages linked through parentPage and childPage. Drawing walks down the
 * chain, painting each page and then its child on top. Updates and clicks go only to the deepest
 * child, so a parent neither updates nor handles clicks while it has a child. exit() closes the
 * children first, deepest first, then the page itself, and entering a SplashPage bumps GameState
 * label 0.
 */
package com.game.core;

import com.game.widget.Point;
import javax.microedition.lcdui.Graphics;
import com.game.ui.SplashPage;

public abstract class Page {
    public static int pageCount;

    protected Page parentPage;
    protected Page childPage;

    /**
     * This holds -1 until switchTo(null, index) records the index that getReturnIndex() reports.
     */
    protected int returnIndex = -1;

    protected boolean clickable = true;

    public short frameInterval = GameCanvas.DEFAULT_FRAME_MS;

    public Page() {

    }

    protected abstract void start();

    protected abstract void update();

    protected abstract void draw(Graphics g);

    protected abstract void onEnter();

    protected abstract void onExit();

    protected abstract int handleClick(int prevEvent, int event, Point point);

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    public void setChild(Page page) {
        childPage = page;
    }

    public void setParent(Page page) {
        parentPage = page;
    }

    public Page getParent() {
        return parentPage;
    }

    public boolean isClickable() {
        return clickable;
    }

    /**
     * With a null target, this page only records switchIndex and locks itself. Otherwise it locks
     * itself, unlocks newPage and clears its child, then calls onExit() directly. This page's own
     * child is therefore not exited, and newPage is not attached anywhere here.
     */
    public final void switchTo(Page newPage, int switchIndex) {
        if (newPage == null) {
            returnIndex = switchIndex;
            setClickable(false);
        } else {
            setClickable(false);
            newPage.setChild(null);
            newPage.setClickable(true);
            onExit();
        }
    }

    public int getReturnIndex() {
        return returnIndex;
    }

    public final void drawPage(Graphics g) {
        draw(g);

        if (childPage != null) {
            childPage.drawPage(g);
        }

    }

    public final void enter() {
        // count how often the title page is entered
        if (this instanceof SplashPage) {
            GameState.setLabel(0, GameState.getLabel(0) + 1);
        }
        onEnter();
    }

    public final void exit() {
        if (childPage != null) {
            childPage.exit();
        }
        onExit();
    }

    /**
     * The result is -1 when the page that would handle the click is locked. Otherwise it is
     * whatever the deepest page's handleClick returns. A locked child blocks the click even when
     * its parent is clickable.
     */
    public final int dispatchClick(int prevEvent, int event, Point point) {
        int switchIndex = -1;

        if (childPage != null) {
            if (!childPage.isClickable()) {
                System.out.println("[该页面不可点击]");
            } else {
                switchIndex = childPage.dispatchClick(prevEvent, event, point);
            }

        } else {
            if (!isClickable()) {
                System.out.println("[该页面不可点击]");
            } else {
                switchIndex = handleClick(prevEvent, event, point);
            }

        }

        return switchIndex;
    }

    /**
     * Only the deepest page in the chain runs update(). Its ancestors stay frozen while it is
     * shown.
     */
    public final void updatePage() {
        if (childPage != null) {
            childPage.updatePage();
        } else {
            update();
        }
    }

    public final void startPage() {
        start();
    }
}
