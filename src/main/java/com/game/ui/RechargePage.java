package com.game.ui;

import com.game.widget.AutoWindow;
import com.game.widget.Point;
import com.game.widget.Rect;
import com.game.config.ConfigList;
import com.game.config.StorageConfig;
import com.game.engine.help.TriggerManager;
import com.game.event.ClickListener;
import com.game.event.DialogListener;
import javax.microedition.lcdui.Graphics;
import com.game.core.AttributeHolder;
import com.game.core.BlockSelectPage;
import com.game.core.Collision;
import com.game.core.GameCanvas;
import com.game.core.GameState;
import com.game.core.Page;
import com.ui.util.ImageUtils;
import com.ui.util.TextRenderer;

/**
 * Gem recharge by SMS (screen 23, or a child page through ChargeDialog.open). Blocks 4-9 show a
 * gem pack's pay prompt and send its SMS on confirm; block 1 goes back: to the parent page when a
 * child, else to the city.
 */
public class RechargePage extends Page implements ClickListener, DialogListener {
    BlockSelectPage pageSprite;
    AutoWindow windowSkin;
    StorageConfig[] packs;
    StorageConfig selectedPack;

    public RechargePage(int screenWidth, int screenHeight, int pageCount) {
        // Pay points 0-5 of ConfigList.items are the gem packs, one for each of blocks 4-9.
        packs = new StorageConfig[6];
        for (int i = 0; i < packs.length; i++) {
            packs[i] = (StorageConfig) ConfigList.items.elementAt(i);
        }
    }

    @Override
    public void onEnter() {
        pageSprite = new BlockSelectPage("/Images/PageUI/Skin/", "Page_23.sprite");
        pageSprite.load();
        windowSkin = new AutoWindow(ImageUtils.loadImage("/Images/PageUI/Skin/AutoWindow.png"),
                "/Images/PageUI/Skin/", "AutoWindow.sprite");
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
        Rect[] rects = pageSprite.getRects();
        g.setColor(0xFFFFFF);
        TextRenderer.drawText(g, "钻石充值", rects[2].centerX, rects[2].centerY, 0xFFFF, 3);
        TextRenderer.drawText(g, "返回", rects[1].centerX, rects[1].centerY, 0xFFFF, 3);
        TextRenderer.drawText(g, "当前钻石：" + GameState.getGems(), rects[3].centerX, rects[3].centerY, 0xFFFF, 3);
        for (int i = 0; i < packs.length; i++) {
            Rect rect = rects[4 + i];
            Collision.drawFrame(g, windowSkin, GameState.skinColorMap[1], rect.x, rect.y, rect.width, rect.height);
            g.setColor(0xFFFFFF);
            TextRenderer.drawText(g, "钻石 ×" + packs[i].amount, rect.centerX, rect.centerY, 0xFFFF, 3);
        }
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
            } else if (block >= 4 && block < 4 + packs.length) {
                selectedPack = packs[block - 4];
                Popups.show(this, this, GameCanvas.graphics.getFont(), "提示", selectedPack.description,
                        new String[] { "确定", "返回" }, null);
            }
        }
        return block;
    }

    public void onDialogResult(int button, AttributeHolder tag) {
        if (button == 0) {
            SmsSender.open(this, this, null, null);
            SmsSender.getInstance().send("10086", selectedPack.code + ",1");
        }
    }

    public void onResult(int result, AttributeHolder tag) {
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
        windowSkin = null;
    }
}
