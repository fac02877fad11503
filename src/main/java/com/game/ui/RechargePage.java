/*
 * Sells six gem packs from the loaded pay points by SMS. A tap on blocks 4-9 remembers the pack
 * and opens a confirm popup. Confirm (button 0) opens the SMS sender and sends the pack's code. A
 * successful send adds the amount to the gems and to labels 37 and 38, then shows a result popup.
 * selectedPack carries the choice across these callbacks until the next tap. The frame skin exists
 * only between onEnter and onExit.
 */
package com.game.ui;

import com.game.widget.AutoWindow;
import com.game.widget.Point;
import com.game.widget.Rect;
import com.game.config.ConfigList;
import com.game.config.StorageConfig;
import com.game.event.ClickListener;
import com.game.event.DialogListener;
import javax.microedition.lcdui.Graphics;
import com.game.core.AttributeHolder;
import com.game.core.Collision;
import com.game.core.GameCanvas;
import com.game.core.GameState;
import com.ui.util.ImageUtils;
import com.ui.util.TextRenderer;

/**
 * Gem recharge by SMS (screen 23, or a child page through ChargeDialog.open). Blocks 4-9 show a
 * gem pack's pay prompt and send its SMS on confirm; block 1 goes back: to the parent page when a
 * child, else to the city.
 */
public class RechargePage extends TitledPage implements ClickListener, DialogListener {
    AutoWindow windowSkin;
    StorageConfig[] packs;
    StorageConfig selectedPack;

    public RechargePage(int screenWidth, int screenHeight, int pageCount) {
        super("Page_23.sprite", "钻石充值");
        // Pay points 0-5 of ConfigList.items are the gem packs, one for each of blocks 4-9.
        packs = new StorageConfig[6];
        // ConfigList.loadConfig must already have filled at least six entries, or elementAt throws
        // here.
        for (int i = 0; i < packs.length; i++) {
            packs[i] = (StorageConfig) ConfigList.items.elementAt(i);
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
        TextRenderer.drawText(g, "当前钻石：" + GameState.getGems(), rects[3].centerX, rects[3].centerY, 0xFFFF, 3);
        for (int i = 0; i < packs.length; i++) {
            Rect rect = rects[4 + i];
            // Each pack gets a skinned frame sized to its block and filled with skin colour 1.
            Collision.drawFrame(g, windowSkin, GameState.skinColorMap[1], rect.x, rect.y, rect.width, rect.height);
            g.setColor(0xFFFFFF);
            TextRenderer.drawText(g, "钻石 ×" + packs[i].amount, rect.centerX, rect.centerY, 0xFFFF, 3);
        }
    }

    @Override
    public int handleClick(int prevEvent, int event, Point p) {
        int block = super.handleClick(prevEvent, event, p);
        // The superclass's block number picks the pack: block 6 selects packs[2]. Any other block,
        // such as 1 for going back, is only passed on.
        if (block >= 4 && block < 4 + packs.length) {
            selectedPack = packs[block - 4];
            Popups.show(this, this, GameCanvas.graphics.getFont(), "提示", selectedPack.description,
                    new String[] { "确定", "返回" }, null);
        }
        return block;
    }

    public void onDialogResult(int button, AttributeHolder tag) {
        if (button == 0) {
            SmsSender.open(this, this, null, null);
            // The SMS body is the pack's code with ",1" appended. The outcome arrives later
            // through onResult, because this page is the listener.
            SmsSender.getInstance().send("10086", selectedPack.code + ",1");
        }
    }

    public void onResult(int result, AttributeHolder tag) {
        // A result other than 1 or -1 shows nothing and credits nothing.
        if (result == 1) {
            GameState.addGems(selectedPack.amount);
            GameState.setLabel(37, GameState.getLabel(37) + selectedPack.amount);
            GameState.setLabel(38, GameState.getLabel(38) + selectedPack.amount);
            Popups.show(this, null, GameCanvas.graphics.getFont(), "提示", "发送成功！获得钻石" + selectedPack.amount,
                    new String[] { "确 定" }, null);
        } else if (result == -1) {
            Popups.show(this, null, GameCanvas.graphics.getFont(), "温馨提示", "发送失败！", new String[] { "确 定" }, null);
        }
    }

    @Override
    public void onExit() {
        // The skin is released on exit and rebuilt by the next onEnter, so draw relies on onEnter
        // having run.
        windowSkin = null;
    }
}
