/*
 * Shows one building at a time with its level, stats and upgrade materials, and runs the upgrade
 * flow. start fills a CardBar with one card per entry of GameState.allTroughs and selects the
 * first. handleClick passes list taps to the bar and sends the upgrade button to confirmUpgrade.
 * confirmUpgrade compares owned items with the current level's material row, then opens a confirm
 * dialog or a shortfall dialog. From there onDialogResult either spends the materials through
 * applyUpgrade(0) or opens a payment dialog that sends an SMS, and onResult with result 1 levels
 * up through applyUpgrade(1) without spending anything. onEnter must run before start, because
 * fillBuildList writes into the itemBar that onEnter creates.
 */
package com.game.ui;

import com.game.widget.AutoWindow;
import com.game.widget.CardBar;
import com.game.widget.Point;
import com.game.widget.Rect;
import com.game.config.ConfigList;
import com.game.config.StorageConfig;
import com.game.engine.data.BuildingData;
import com.game.engine.data.ItemData;
import com.game.event.ClickListener;
import com.game.event.DialogListener;
import com.game.list.ListItem;
import com.game.list.ListPanelParams;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import com.game.core.Analytics;
import com.game.core.AttributeHolder;
import com.game.core.BlockSelectPage;
import com.game.core.GameCanvas;
import com.game.core.GameState;
import com.game.core.Page;
import com.game.core.PageWindow;
import com.game.core.ScreenConfig;
import com.game.engine.help.TriggerManager;
import com.ui.util.ImageUtils;
import com.ui.util.RandomUtil;
import com.ui.util.TextRenderer;
import java.util.Vector;

public class BuildUpgradePage extends Page implements ClickListener, DialogListener {
    boolean stopped;
    Image titleImage;
    BlockSelectPage panelSprite;
    BlockSelectPage backgroundSprite;
    int originX;
    int originY;
    int width;
    int height;
    int delay;
    /**
     * Buildings shown in the list. start points this at GameState.allTroughs, and its indices
     * match the itemBar card indices.
     */
    Vector builds;
    /**
     * Building that drawInfo shows and that the upgrade acts on. It stays null until start or a
     * list tap picks one from a non-empty list.
     */
    BuildingData selectedBuild;
    int color;
    /**
     * Config entry 6. Its code goes into the payment SMS, its description fills the payment
     * dialog, and its amount is added to labels 37 and 38 after a paid upgrade.
     */
    StorageConfig buildInfo;
    /**
     * Block the current drag started on, so later drag and release steps still reach the list
     * after the finger leaves it. It is set to -1 after release.
     */
    private int dragIndex;
    CardBar itemBar;
    AutoWindow panelWindow;
    /**
     * Tags stored in AttributeHolder.first so onDialogResult can tell which popup a button index
     * came from. The static block at the end assigns them 0 to 3.
     */
    static byte DIALOG_UPGRADE;
    static byte DIALOG_FAIL;
    static byte DIALOG_PAY;
    static byte DIALOG_UNUSED;
    public static final byte BUTTON_UPGRADE = 4;
    public static final byte BUTTON_BUILD_LIST = 6;
    public static final byte BUTTON_BACK = 1;
    public static final byte BUTTON_UNUSED_7 = 7;
    public static final byte BUTTON_UNUSED_8 = 8;

    public BuildUpgradePage(int width, int height, int delay) {
        this.originX = 0;
        this.originY = 0;
        this.width = width;
        this.height = height;
        this.delay = delay;
        this.pageCount = 0;
        this.color = 0xFFF;
        // The cast throws ClassCastException if entry 6 of the raw Vector holds another type.
        this.buildInfo = (StorageConfig) ConfigList.items.elementAt(6);
        // The sprite is only created here. onEnter loads it before any of its rects are read.
        this.panelSprite = new BlockSelectPage("/Images/PageUI/Skin/", "Page_60.sprite");
        this.builds = new Vector();
    }

    /**
     * type 0 is the material path and removes each required item first. type 1 is the paid path
     * from onResult and levels up without spending. At max level nothing changes and only a tip is
     * shown.
     */
    private void applyUpgrade(int type) {
        if (this.selectedBuild.level >= BuildingData.MAX_LEVEL) {
            // show "已经达到最高等级"
            TipBar.show("<Data>1;4;1</Data><Info>已经达到最高等级</Info>");
        } else {
            if (type == 0) {
                // The row is read for the current level before levelUp, so it is the cost of going
                // from this level to the next. For example, a row with id 12 and count 3 removes
                // three of item 12.
                Vector mats = this.selectedBuild.getMaterialRow(this.selectedBuild.level);
                for (int i = 0; i < mats.size(); ++i) {
                    String[] row = (String[]) mats.elementAt(i);
                    int itemId = Integer.parseInt(row[1]);
                    int itemCount = Integer.parseInt(row[2]);
                    GameState.addItemById(itemId, -itemCount, true);
                }
            }

            this.selectedBuild.levelUp();

            // Analytics for buildings with id 3 and up. Reaching level 1 logs an unlock except for
            // id 6, levels 2 to 8 log a strengthen, and reaching MAX_LEVEL logs a full-level
            // event.
            if (this.selectedBuild.id >= 3) {
                if (this.selectedBuild.level == 1 && this.selectedBuild.id != 6) {
                    Analytics.getInstance().logSimple("UnlockBuild", true);
                } else if (this.selectedBuild.level >= 2 && this.selectedBuild.level <= 8) {
                    Analytics.getInstance().logSimple("StrengthenBuild", true);
                } else if (this.selectedBuild.level == BuildingData.MAX_LEVEL) {
                    Analytics.getInstance().logSimple("FullLvBuild", true);
                }
            }
            // The paid path also logs its own event for any building id: an unlock at level 1 and
            // a strengthen at every other level.
            if (type == 1) {
                if (this.selectedBuild.level == 1) {
                    Analytics.getInstance().logSimple("UnlockBuild_SMS", true);
                } else {
                    Analytics.getInstance().logSimple("StrengthenBuild_SMS", true);
                }
            }
        }
    }

    public static void showPage(Page parent) {
        // Uses a fixed 480x800 size and a delay of 40. The parent and child links are set only
        // after the page has been entered and started.
        BuildUpgradePage page = new BuildUpgradePage(480, 800, 40);
        page.enter();
        page.startPage();
        parent.setChild(page);
        page.setParent(parent);
    }

    private void sendPayment() {
        // This page is passed as both listener arguments. The message text is the config code
        // followed by ",1".
        SmsSender.open(this, this, null, null);
        SmsSender.getInstance().send("10086", String.valueOf(buildInfo.code)+",1");
    }

    /**
     * One blank list item is made per building, and builds goes in as the group. List indices
     * therefore match builds indices, which handleClick and start rely on.
     */
    private void fillBuildList() {
        Vector items = new Vector();
        ListItem.init();
        for (int i = 0; i < builds.size(); ++i) {
            items.addElement(new ListItem());
        }
        ListPanelParams params = new ListPanelParams();
        params.items = items;
        params.data.addElement(builds);
        this.itemBar.setParams(params);
    }

    private void confirmUpgrade() {
        // Nothing to upgrade while no building is selected
        if (this.selectedBuild == null) {
            return;
        }
        // selectedBuild cannot be null here, so only the max-level check decides between the
        // dialogs and the max-level tip.
        if (this.selectedBuild == null || !this.selectedBuild.isMaxLevel()) {
            Vector items = GameState.items;
            Vector req = this.selectedBuild.getMaterialRow(this.selectedBuild.level);
            // Ids and counts are parsed in one pass and checked against the inventory in a second.
            int[] itemIds = new int[req.size()];
            int[] itemCounts = new int[req.size()];
            for (int i = 0; i < itemIds.length; ++i) {
                String[] row = (String[]) req.elementAt(i);
                itemIds[i] = Integer.parseInt(row[1]);
                itemCounts[i] = Integer.parseInt(row[2]);
            }

            boolean hasMaterials = true;
            // The first required item that is missing or short makes the check fail. For example,
            // needing 3 of an item while holding 2 fails.
            for (int i = 0; i < itemIds.length; ++i) {
                ItemData item = GameState.findItem(itemIds[i]);
                if (item == null) {
                    hasMaterials = false;
                    break;
                }
                if (item.getCount() < itemCounts[i]) {
                    hasMaterials = false;
                    break;
                }
            }

            // In the confirm dialog, button 0 leads to applyUpgrade(0). In the shortfall dialog,
            // button 0 opens the payment dialog instead.
            if (hasMaterials) {
                AttributeHolder attrs = new AttributeHolder();
                attrs.first = DIALOG_UPGRADE;
                Popups.show(this, this, GameCanvas.graphics.getFont(), "\u5347\u7ea7\u786e\u8ba4",
                        "\u70b9\u51fb\u786e\u8ba4\u8fdb\u884c\u5347\u7ea7\u3002",
                        new String[]{"确 定", "取 消"}, attrs);
            } else {
                AttributeHolder attrs = new AttributeHolder();
                attrs.first = DIALOG_FAIL;
                Popups.show(this, this, GameCanvas.graphics.getFont(), "\u5347\u7ea7\u5931\u8d25",
                        "\u6750\u6599\u4e0d\u8db3\u5347\u7ea7\u5931\u8d25\uff0c\u8bf7\u8fdb\u5165\u5546\u5e97\u8d2d\u4e70\u5347\u7ea7\u6240\u9700\u6750\u6599\u3002",
                        new String[]{"强制升级", "暂不升级"}, attrs);
            }

        } else {
            // "已经达到最高等级"
           TipBar.show("<Data>1;4;1</Data><Info>已经达到最高等级</Info>");
        }
    }

    private void cancelUpgrade() {
    }

    private void drawInfo(Graphics g) {
        if (this.selectedBuild != null) {
            // Rect 8 of the panel sprite places the icon, and rect 7 places the text block.
            Rect countRect = this.panelSprite.getRects()[8];
            // If the building's icon frame cannot be set, frame 0 is used so the draw still
            // completes.
            try {
                ListItem.iconSprite.setFrame(this.selectedBuild.iconFrame);
            } catch (Exception e) {
                ListItem.iconSprite.setFrame(0);
            }
            ListItem.iconSprite.draw(g, countRect.x, countRect.y);

            Rect textRect = this.panelSprite.getRects()[7];
            g.setColor(0xFFFFFF);
            int tx = textRect.x;
            int ty = textRect.y;
            String levelTag = "等级：";
            TextRenderer.drawText(g, levelTag + this.selectedBuild.level, tx, ty, textRect.width, 20);
            // The stat text follows the level text on the same line, 20 px after the level text's
            // measured width.
            int valueX = tx + g.getFont().stringWidth(levelTag + this.selectedBuild.level) + 20;

            TextRenderer.drawText(g, this.selectedBuild.getValueText(), valueX, ty, textRect.width, 20);
            tx = textRect.x;
            // Each further line moves down by the font height plus 5 px.
            ty = ty + ScreenConfig.fontHeight + 5;

            TextRenderer.drawText(g, this.selectedBuild.getNextValueText(), tx, ty, textRect.width, 20);
            // Material lines are drawn only below max level, where a next-level material row is
            // read.
            if (this.selectedBuild.level < BuildingData.MAX_LEVEL) {
                ty = ty + ScreenConfig.fontHeight + 5;
                Vector mats = this.selectedBuild.getMaterialRow(this.selectedBuild.level);
                for (int i = 0; i < mats.size(); ++i) {
                    String colorHex;
                    String[] row = (String[]) mats.elementAt(i);
                    String matName = row[0];
                    int needCount = Integer.parseInt(row[2]);
                    int haveCount = GameState.getItemCount(Integer.parseInt(row[1]));
                    // Skin colour 4 marks a short material, and skin colour 0 replaces it when
                    // enough is held. The first two hex characters are cut off before the rest
                    // goes into the C colour tag.
                    colorHex = RandomUtil.toHexUpper(GameState.skinColorMap[4]).substring(2);
                    if (haveCount >= needCount) {
                        colorHex = RandomUtil.toHexUpper(GameState.skinColorMap[0]).substring(2);
                    }

                    TextRenderer.drawText(g,
                            "\u5347\u7ea7\u6240\u9700\u6750\u6599\uff1a<C=" + colorHex + ">" + matName + "("
                                    + haveCount + "/" + needCount + ")" + "</C>",
                            tx, ty, textRect.width, 20);
                    ty = ty + ScreenConfig.fontHeight + 5;
                }
            }

        }
    }

    @Override
    public void onEnter() {
        this.panelSprite.load();
        this.panelWindow = new AutoWindow(
                ImageUtils.loadImage("/Images/PageUI/Skin/AutoWindow.png"),
                "/Images/PageUI/Skin/", "AutoWindow.sprite");

        // The bar is bounded by rect 6 of the panel sprite. start and draw both use this bar, so
        // it must exist before they run.
        this.itemBar = new CardBar("/Images/PageUI/Skin/", "ItemBar_4");
        this.itemBar.setBounds(this.panelSprite.getRects()[6]);
        TriggerManager.register(this.panelSprite);
    }

    @Override
    public void onDialogResult(int index, AttributeHolder attrs) {
        // A result carrying null attrs does nothing, and onResult opens its success notice with
        // null attrs.
        if (attrs != null) {
            if (attrs.first == DIALOG_UPGRADE) {
                if (index == 0) {
                    applyUpgrade(0);
                } else if (index == 1) {
                    cancelUpgrade();
                }
            } else if (attrs.first == DIALOG_FAIL) {
                // The first button of the shortfall dialog does not upgrade anything. It opens a
                // payment dialog that shows buildInfo.description.
                if (index == 0) {
                    AttributeHolder payAttrs = new AttributeHolder();
                    payAttrs.first = DIALOG_PAY;
                    Popups.show(this, this, GameCanvas.graphics.getFont(), "\u652f\u4ed8\u786e\u8ba4",
                            this.buildInfo.description, new String[]{"确定", "取消"}, payAttrs);
                } else if (index == 1) {
                    cancelUpgrade();
                }
            } else if (attrs.first == DIALOG_PAY) {
                if (index == 0) {
                    sendPayment();
                }
            }
        }

    }

    @Override
    public int handleClick(int prevEvent, int event, Point point) {
        int block = 0;
        // Each branch is picked by the pair of previous and current event codes. The pair 2 then 3
        // acts on the tapped panel block.
        if (event == 3 && prevEvent == 2) {
            block = this.panelSprite.findClickedBlock(point.x, point.y, 0);
            switch (block) {
                case BUTTON_BACK: {
                    switchTo(this.parentPage,BUTTON_BACK);
                }
                break;
                case BUTTON_UPGRADE: {
                    this.confirmUpgrade();
                }
                break;
                // Reading the building at the bar's selected index works because fillBuildList
                // keeps card and builds indices aligned.
                case BUTTON_BUILD_LIST: {
                    this.itemBar.onClick(point.x, point.y);
                    if (this.builds.size() > 0) {
                        // The selection is read after onClick so it reflects the tapped card.
                        this.selectedBuild = (BuildingData) this.builds.elementAt(this.itemBar.getSelectedIndex());
                    }
                }
                break;
            }
        }

        // The pair 2 then 1 starts a press on the list and stores the block in dragIndex. The pair
        // 1 then 1 below uses dragIndex rather than the current block, so a drag that leaves the
        // list keeps moving it.
        if (event == 1 && prevEvent == 2) {
            block = this.panelSprite.findClickedBlock(point.x, point.y, 0);
            switch (block) {
                case BUTTON_BUILD_LIST: {
                    this.dragIndex = block;
                    // pageCount is passed as the time value for press, drag and release.
                    this.itemBar.onPress(point, this.pageCount);
                }
                break;
            }
            System.out.println("发生了拖拽");
        }


        if (event == 1 && prevEvent == 1) {
            block = this.dragIndex;
            switch (block) {
                case BUTTON_BUILD_LIST: {
                    this.itemBar.onDrag(point, this.pageCount);
                }
                break;
            }
        }

        // The pair 1 then 3 ends the drag on the stored block. dragIndex is then cleared so no
        // later drag step reaches the bar.
        if (event == 3 && prevEvent == 1) {
            block = this.dragIndex;
            switch (block) {
                case BUTTON_BUILD_LIST: {
                    this.itemBar.onRelease(point, this.pageCount);
                }
                break;
            }
            this.dragIndex = -1;

            System.out.println("拖拽结束了");

        }
        // Returns the block or dragIndex from the last matching branch, or 0 when no pair matched.
        return block;
    }

    @Override
    public void onResult(int result, AttributeHolder attrs) {
        // Result 1 applies the paid upgrade, which levels up without spending materials, shows a
        // success notice, and adds buildInfo.amount to labels 37 and 38.
        if (result == 1) {
            applyUpgrade(1);
            Popups.show(this, this, GameCanvas.graphics.getFont(), "\u63d0\u793a",
                    "\u5efa\u7b51\u5347\u7ea7\u6210\u529f\uff01", new String[]{"\u786e \u5b9a"}, null);
            if (this.buildInfo != null) {
                GameState.setLabel(37, GameState.getLabel(37) + this.buildInfo.amount);
                GameState.setLabel(38, GameState.getLabel(38) + this.buildInfo.amount);
            }
        }
    }

    @Override
    public void onExit() {
        this.clear();
        this.stopped = true;
    }

    public void clear() {
        this.panelWindow = null;
    }

    @Override
    public void draw(Graphics graphics) {
        graphics.setColor(this.color);
        graphics.fillRect(this.originX, this.originY, this.width, this.height);
        this.panelSprite.draw(graphics, this.originX, this.originY);

        this.itemBar.draw(graphics);

        this.drawInfo(graphics);
        graphics.setColor(0xFF00FF);
        Rect buttonRect = this.panelSprite.getRects()[4];
        // The upgrade button is drawn only when a building is selected and it is below MAX_LEVEL.
        if (this.selectedBuild != null && this.selectedBuild.level < BuildingData.MAX_LEVEL) {
            PageWindow.drawButton(graphics, buttonRect.centerX, buttonRect.centerY, "\u5347 \u7ea7",
                    this.panelWindow);
        }
    }

    @Override
    public void start() {
        this.stopped = false;
        // builds holds the GameState vector itself, so the cards and the selection follow that
        // vector's order.
        this.builds = GameState.allTroughs;
        this.fillBuildList();
        // With an empty list no selection is made, and selectedBuild keeps its earlier value.
        if (this.builds.size() > 0) {
            this.itemBar.setSelectedIndex(0);
            this.selectedBuild = (BuildingData) this.builds.elementAt(this.itemBar.getSelectedIndex());
        }
    }

    @Override
    public void update() {
        ++this.pageCount;
        this.panelSprite.update();
    }

    static {
        DIALOG_UPGRADE = 0;
        DIALOG_FAIL = 1;
        DIALOG_PAY = 2;
        DIALOG_UNUSED = 3;
    }
}
