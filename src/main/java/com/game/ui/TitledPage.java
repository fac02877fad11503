package com.game.ui;

import com.game.widget.Point;
import com.game.widget.Rect;
import com.game.engine.help.TriggerManager;
import javax.microedition.lcdui.Graphics;
import com.game.core.BlockSelectPage;
import com.game.core.Page;
import com.ui.util.TextRenderer;

/**
 * A page on its own layout with the title at block 2 and block 1 back: to the parent page when a
 * child, else to the city. Pages that show more draw and handle the other blocks after this.
 */
public class TitledPage extends Page {
    BlockSelectPage pageSprite;
    private String layout, title;

    protected TitledPage(String layout, String title) {
        this.layout = layout;
        this.title = title;
    }

    @Override
    public void onEnter() {
        pageSprite = new BlockSelectPage("/Images/PageUI/Skin/", layout);
        pageSprite.load();
        TriggerManager.register(pageSprite);
    }

    @Override
    public void start() {
    }

    @Override
    public void update() {
        pageSprite.update();
    }

    @Override
    public void draw(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 480, 800);
        pageSprite.draw(g, 0, 0);
        g.setColor(0xFFFFFF);
        Rect rect = pageSprite.getRects()[2];
        TextRenderer.drawText(g, title, rect.centerX, rect.centerY, 0xFFFF, 3);
        rect = pageSprite.getRects()[1];
        TextRenderer.drawText(g, "返回", rect.centerX, rect.centerY, 0xFFFF, 3);
    }

    @Override
    public int handleClick(int prevEvent, int event, Point p) {
        int block = 0;
        if (event == 3 && prevEvent == 2) {
            block = pageSprite.findClickedBlock(p.x, p.y, 0);
            if (block == 1) {
                if (parentPage != null) {
                    parentPage.setChild(null);
                } else {
                    switchTo(null, 1);
                }
            }
        }
        return block;
    }

    @Override
    public void onExit() {
    }
}
