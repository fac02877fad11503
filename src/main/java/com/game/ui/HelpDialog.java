/*
 * Shows queued text messages one at a time in a 150-pixel panel along the bottom of the screen,
 * with an animated sprite, as a child of the current page. showMessage builds and attaches the
 * dialog. Each accepted click removes the front message, and once the queue is empty control
 * returns to the parent and isFinished turns true. cooldown ties update, draw and handleClick
 * together: while it is positive, nothing is drawn and clicks are ignored.
 */
package com.game.ui;

import java.util.Vector;

import com.game.widget.AutoWindow;
import com.game.widget.Point;
import com.game.widget.Rect;
import com.game.widget.Sprite;
import javax.microedition.lcdui.Graphics;
import com.game.core.Collision;
import com.game.core.GameCanvas;
import com.game.core.GameState;
import com.game.core.Logger;
import com.game.core.Page;
import com.game.core.ScreenConfig;
import com.ui.util.ImageUtils;
import com.ui.util.TextRenderer;

public class HelpDialog extends Page {

    AutoWindow windowSkin;

    Sprite helpGirl;

    int cooldown;

    Vector messages;
    boolean finished;

    public HelpDialog(int width, int height, int mode) {
        messages = new Vector();
    }

    public static HelpDialog showMessage(String text) {
        Page parent = GameCanvas.getInstance().currentScreen;
        HelpDialog dialog = new HelpDialog(480, 800, pageCount);
        dialog.enter();
        dialog.startPage();
        dialog.setParent(parent);
        dialog.addMessage(text);
        parent.setChild(dialog);
        // The dialog is returned so callers can queue more messages with addMessage or poll
        // isFinished.
        return dialog;
    }

    private void drawMessage(Graphics g, Rect rect, String text) {
        Collision
            .drawFrame(g, windowSkin, GameState.skinColorMap[1], rect.x, rect.y, rect.width,
                rect.height);
        // The text is inset 20 pixels from the frame on each side, so its wrap width is the panel
        // width minus 40.
        TextRenderer.drawText(g, text, rect.x + 20, rect.y + 20, rect.width - 40, 20);
    }

    private void drawDialog(Graphics g) {
        if (this.messages.size() > 0) {
            Rect rect = new Rect(0, ScreenConfig.screenHeight - 150, ScreenConfig.screenWidth, 150, "xywh");

            if (helpGirl != null) {
                helpGirl.draw(g, rect.centerX, rect.y + 5);
            }

            drawMessage(g, rect, (String) this.messages.elementAt(0));
        }
    }

    public void addMessage(String text) {
        messages.addElement(text);
    }

    @Override
    public void onEnter() {
        finished = false;
        windowSkin = new AutoWindow(ImageUtils.loadImage("/Images/PageUI/Skin/AutoWindow.png"),
            "/Images/PageUI/Skin/", "AutoWindow.sprite");

        helpGirl = new Sprite("/Images/PageUI/Skin/", "HelpGril.sprite");
        helpGirl.load();
        helpGirl.setFrame(1);
        helpGirl.looping = true;
    }

    @Override
    public int handleClick(int prevEvent, int event, Point p) {
        if (event == 3 && prevEvent == 2 && cooldown <= 0) {
            // Each accepted click restarts the cooldown, so messages can be dismissed at most once
            // every 10 updates.
            cooldown = 10;
            messages.removeElementAt(0);
            if (messages.size() == 0) {
                this.switchTo(parentPage, -1);
                finished = true;
            }
        }

        // Returns 1 whether or not the click was accepted.
        return 1;
    }

    @Override
    public void onExit() {

    }

    public boolean isFinished() {
        return this.finished;
    }

    @Override
    public void draw(Graphics g) {

        if (cooldown <= 0) {
            drawDialog(g);
        }
    }

    @Override
    public void start() {
        // Starting at 10 keeps the dialog blank for the first 10 updates. cooldown falls 10, 9 …
        // 0, and only at 0 does draw show the panel and update animate the sprite.
        cooldown = 10;
    }

    @Override
    public void update() {
        Logger.log(cooldown);
        if (cooldown > 0)
            cooldown--;
        else {
            if (helpGirl != null)
                helpGirl.update();
        }
    }

}
