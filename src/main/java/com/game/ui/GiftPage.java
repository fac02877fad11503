/*
 * Lists the gifts in GameState.gifts in a card bar, shows the selected gift's icon and info text,
 * and lets the user claim it. onEnter must run first: it loads the page sprite, whose blocks place
 * the bar, icon, text and claim button, then binds the gift vector and fills the bar through
 * sendGiftList. selectedGift is shared: start and bar clicks set it from the bar's selected index,
 * draw reads it, and claimGift clears it after granting the item and rebuilding the list.
 */
package com.game.ui;

import java.util.Vector;

import com.game.widget.AutoWindow;
import com.game.widget.CardBar;
import com.game.widget.Point;
import com.game.widget.Rect;
import com.game.engine.help.TriggerManager;
import com.game.engine.data.GiftItem;
import com.game.list.ListItem;
import com.game.list.ListPanelParams;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import com.game.core.BlockSelectPage;
import com.game.core.GameState;
import com.game.core.Page;
import com.game.core.PageWindow;
import com.game.core.ScreenConfig;
import com.ui.util.ImageUtils;
import com.ui.util.TextRenderer;

public class GiftPage extends Page {
    public static final byte CODE_1 = 1, CODE_2 = 2, CODE_3 = 3, CODE_4 = 4, CODE_5 = 5, CODE_6 = 6;

    Image image;

    PageWindow panel;

    int mode;
    boolean stopped;

    AutoWindow windowSkin;

    BlockSelectPage pageSprite;

    /**
     * Set to 4 when a press starts in block 4. Events whose previous event was 1 are routed by
     * this value instead of by hit-testing, so the bar keeps receiving drag and release calls
     * after the point leaves its block.
     */
    private int dragState;

    GiftItem selectedGift;
    CardBar itemBar;
    Vector gifts;

    /**
     * Width and height are not stored. pageCount is static in Page, since HelpDialog reads it from
     * a static method, so this resets a counter shared by all pages.
     */
    public GiftPage(int width, int height, int mode) {
        this.mode = mode;
        pageCount = 0;
    }

    /**
     * Does nothing for null. Otherwise it grants one item of the gift's typeId, passes the gift to
     * GameState.updateGift, rebuilds the bar so the list reflects the change, and shows a tip
     * naming the gift.
     */
    private void claimGift(GiftItem gift) {
        if (gift != null) {
            GameState.addItemById(gift.typeId, 1, true);
            itemBar.setSelectedIndex(itemBar.getSelectedIndex());
            GameState.updateGift(gift, true, false);
            sendGiftList();
            String msg = "<Data>2;4;1</Data><Info>已领取礼包：" + gift.name + "</Info>";
            TipBar.show(msg);
            // Clearing the selection hides the claim button and info text until a gift is picked
            // again.
            selectedGift = null;
        }
    }

    private void emptyHook() {
    }

    /**
     * Builds one empty ListItem per gift and passes the gift vector itself as the params' data.
     * Three gifts give three items, and an empty vector gives an empty list.
     */
    private void sendGiftList() {
        int size = this.gifts.size();

        Vector items = new Vector();
        ListItem.init();
        for (int i = 0; i < size; i++) {
            ListItem item = new ListItem();
            items.addElement(item);
        }

        ListPanelParams plp = new ListPanelParams();
        plp.items = items;
        plp.data.addElement(this.gifts);

        itemBar.setParams(plp);
    }

    private void drawSelectedGift(Graphics g) {
        if (selectedGift != null) {
            // Block 6 of the page sprite holds the icon, and block 5 holds the info text wrapped
            // to that block's width.
            Rect iconRect = pageSprite.getRects()[6];
            ListItem.iconSprite.setFrame(selectedGift.iconId);
            ListItem.iconSprite.draw(g, iconRect.x, iconRect.y);

            Rect infoRect = pageSprite.getRects()[5];
            TextRenderer.drawText(g, selectedGift.getInfo(), infoRect.x, infoRect.y, infoRect.width, 20);
        }
    }

    @Override
    public void onEnter() {
        pageSprite = new BlockSelectPage("/Images/PageUI/Skin/", "Page_22.sprite");
        pageSprite.load();

        windowSkin = new AutoWindow(ImageUtils.loadImage("/Images/PageUI/Skin/AutoWindow.png"),
            "/Images/PageUI/Skin/", "AutoWindow.sprite");

        gifts = GameState.gifts;
        itemBar = new CardBar("/Images/PageUI/Skin/", "ItemBar_10");
        // The bar's bounds come from block 4, so the page sprite has to be loaded first.
        itemBar.setBounds(pageSprite.getRects()[4]);

        sendGiftList();

        TriggerManager.register(pageSprite);
    }

    public void logText(String text, int seq) {
        System.out.println("[" + seq + "] " + text);
    }

    public void logFlag(boolean b, int seq) {
        System.out.println("[" + seq + "] " + b);
    }

    @Override
    public int handleClick(int prevEvent, int event, Point p) {
        int ret = 0;

        if (event == 3 && prevEvent == 2) {
            ret = this.pageSprite.findClickedBlock(p.x, p.y, 0);
            switch (ret) {
                case 4:
                    this.itemBar.onClick(p.x, p.y);
                    // Guarded because elementAt on an empty vector would throw.
                    if (this.gifts.size() > 0)
                        this.selectedGift = (GiftItem) this.gifts.elementAt(itemBar.getSelectedIndex());
                    break;

                case 3:
                    if (this.selectedGift != null && this.selectedGift.available) {
                        this.claimGift(selectedGift);

                    }
                    break;
                case 1:
                    returnIndex = 1;
                    this.setClickable(false);
                    break;
            }
        }

        if (event == 1 && prevEvent == 2) {

            ret = this.pageSprite.findClickedBlock(p.x, p.y, 0);
            switch (ret) {
                case 4:
                    this.dragState = 4;
                    this.itemBar.onPress(p, pageCount);
                    break;
            }
            System.out.println("发生了拖拽");
        }

        if (event == 1 && prevEvent == 1) {
            ret = this.dragState;
            switch (ret) {
                case 4:
                    this.itemBar.onDrag(p, pageCount);
                    break;
            }

        }

        if (event == 3 && prevEvent == 1) {
            ret = this.dragState;
            switch (ret) {
                case 4:
                    this.itemBar.onRelease(p, pageCount);
                    break;
            }

        }

        return ret;
    }

    @Override
    public void onExit() {
        clear();
        this.stopped = true;
    }

    public void clear() {
        this.panel = null;
        this.windowSkin = null;
    }

    public void logPair(int a, int b) {
        System.out.println("[" + b + "] " + a);
    }

    int offsetX = 0, offsetY = 0;

    @Override
    public void draw(Graphics g) {
        g.setColor(0);
        g.fillRect(offsetX, offsetY, ScreenConfig.screenWidth, ScreenConfig.screenHeight);

        Rect[] slots = this.pageSprite.getRects();

        this.pageSprite.draw(g, offsetX, offsetY);

        this.itemBar.draw(g);

        if (this.gifts.size() > 0)
            this.drawSelectedGift(g);

        // Uses the same condition that handleClick checks before claiming in block 3.
        if (this.selectedGift != null && this.selectedGift.available) {
            Rect rect = pageSprite.areas[3];
            PageWindow.drawButton(g, rect.centerX, rect.centerY, "领取礼包", windowSkin);
        }

        if (this.gifts.size() == 0) {
            TextRenderer.drawText(g, "当前没有可领取的礼包", slots[4].centerX, slots[4].centerY, 0xFFFF, 3);
        }
    }

    @Override
    public void start() {
        this.stopped = false;
        // Needs itemBar from onEnter. It selects the gift under the bar's current index, so the
        // info text appears at once.
        if (this.gifts.size() > 0)
            this.selectedGift = (GiftItem) this.gifts.elementAt(itemBar.getSelectedIndex());
    }

    @Override
    public void update() {

        this.pageCount++;

        this.pageSprite.update();
    }

}
