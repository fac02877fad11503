/*
 * Runs a two-phase home page: PHASE_0 is a title screen with a one-item carousel over
 * titleMenuItems, and PHASE_1 is a map hub where each tappable map area opens a small popup or
 * jumps to another page. The static needsLogin flag makes the constructor pick the title or go
 * straight to the hub. draw moves the page from PHASE_0 to PHASE_1 once the title slide reaches 0.
 * update counts PHASE_1 frames in pageCount, and draw and slideMenuPanels read that count. onEnter
 * must run before the first PHASE_1 draw or update, because init loads the icon sprites, images
 * and slide points they use. Hub taps take two steps: the first opens popupMenu and records
 * pendingMenu, and the next tap is read as a button of that popup.
 */
package com.game.ui;

import java.util.Vector;

import main.MainMIDlet;

import me.gall.verdandi.APIBridge;
import me.gall.verdandi.APINotAvailableException;

import com.game.widget.Point;
import com.game.widget.Rect;
import com.game.widget.Sprite;
import com.game.engine.help.Trigger;
import com.game.engine.help.TriggerManager;
import com.ui.util.AnimatedValue;
import com.ui.util.ImageUtils;
import com.ui.util.TextRenderer;
import com.game.event.ClickListener;
import com.game.engine.error.NetworkException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import com.game.core.AttributeHolder;
import com.game.core.BlockSelectPage;
import com.game.core.Collision;
import com.game.core.GameCanvas;
import com.game.core.GameConfig;
import com.game.core.GameState;
import com.game.core.Logger;
import com.game.core.Page;
import com.game.core.PageWindow;
import com.game.core.SoundPlayer;

/**
 * Touch input arrives through handleClick. To leave this page, the code sets the inherited
 * returnIndex and calls setClickable(false). The one exception is openOptions, which attaches an
 * ExpPanel as a child page.
 */
public class MainScreen extends Page implements ClickListener {
    /**
     * These are values written into returnIndex. The class uses OPTION_2, OPTION_3, OPTION_6 and
     * OPTION_10, and also writes the raw values 12, 14, 21, 22, 23, 24 and 60.
     */
    public static final int OPTION_1 = 0x0001;
    public static final int OPTION_2 = 0x0002;
    public static final int OPTION_3 = 0x0003;
    public static final int OPTION_4 = 0x0004;
    public static final int OPTION_5 = 0x0005;
    public static final int OPTION_6 = 0x0006;
    public static final int OPTION_7 = 0x0007;
    public static final int OPTION_8 = 0x0008;
    public static final int OPTION_9 = 0x0009;
    public static final int OPTION_10 = 0x000a;
    /**
     * state holds one of these values, and draw and handleClick switch on it. PHASE_2 matches no
     * case, so in that state draw only fills the background and handleClick returns 0.
     */
    final static byte PHASE_0 = 0;
    final static byte PHASE_1 = 1;
    final static byte PHASE_2 = 2;

    final static byte KIND_0 = 0;
    final static byte KIND_1 = 1;
    final static byte KIND_2 = 2;
    final static byte KIND_3 = 3;
    final static byte KIND_4 = 4;
    final static byte KIND_5 = 5;

    public final static byte LEVEL_0 = 0;
    public final static byte LEVEL_1 = 1;
    /**
     * Origin for the background fill and for the PHASE_1 map and status overlay. This class only
     * reads these values.
     */
    int offsetX = 0;
    int offsetY = 0;
    boolean paused;
    /**
     * Set when the carousel's first menu code is chosen. While it is true, draw reads the animated
     * title position and hides the carousel button.
     */
    boolean titleScrolling = false;

    int state;
    /**
     * Becomes true on the frame when the expSprite intro frame finishes and the player-specific
     * frame replaces it.
     */
    public boolean expDone;
    int screenWidth;
    int screenHeight;
    int mapIndex;
    /**
     * Indexes titleMenuItems, not the menu code itself. The carousel buttons wrap it at both ends.
     */
    public int selectedIndex;
    PageWindow popupMenu;

    private int cloudCount = 3;
    /**
     * Created in init at x 0 and x 480. Each slideMenuPanels call moves them 6 pixels further
     * apart.
     */
    Point leftPoint;
    Point rightPoint;

    public static boolean splashEnabled = true;
    /**
     * Static, so it outlives a single page. After the first login sets it false, every later
     * MainScreen starts directly in PHASE_1.
     */
    public static boolean needsLogin = true;
    private final int noSelection = -1;
    /**
     * Holds the number (1 to 8) of the popup that is open, or noSelection (-1) when none is open.
     * While it is set, the next qualifying tap goes to popupMenu instead of the map.
     */
    private int pendingMenu = noSelection;
    Sprite systemIconSprite;
    Sprite giftSpriteA;
    Sprite giftSpriteB;
    BlockSelectPage mapSprite;
    BlockSelectPage expSprite;
    BlockSelectPage levelSprite;
    AnimatedValue titleSlide;
    /**
     * Static and created lazily in drawNotes, so one loaded note sprite is shared by every
     * MainScreen instance.
     */
    public static Sprite noteSprite;
    /**
     * Passed to Graphics.setColor as 0xRRGGBB. 4095 is 0x000FFF, so the background has red 0,
     * green 0x0F and blue 0xFF.
     */
    int drawColor;
    BlockSelectPage titleSprite;
    BlockSelectPage startSprite;
    Image[] cloudImages;
    Image logoImage;
    Image titleImage;
    Image[] titleButtonImages;
    Image expBarImage;
    Image numberImage;
    Image spareImage;
    /**
     * Passed to GameState.setLabel when the expSprite intro finishes.
     */
    final byte FLAG_ONE = 1;
    final byte FLAG_TWO = 2;
    private final int SLOT_1 = 1;
    private final int SLOT_2 = 2;
    private final int SLOT_3 = 3;
    private final int SLOT_4 = 4;
    private final int SLOT_5 = 5;
    private final int SLOT_6 = 6;
    private final int SLOT_7 = 7;
    private final int SLOT_8 = 8;
    private final int SLOT_9 = 9;
    private final int SLOT_10 = 10;
    private final int SLOT_11 = 11;
    private final int CODE_2 = 2;
    private final int CODE_3 = 3;
    private final int CODE_1A = 1;
    private final int CODE_1B = 1;
    private final int CODE_2B = 2;
    private final int CODE_3B = 3;
    private final int CODE_4 = 4;
    private final int CODE_5 = 5;
    /**
     * Menu codes for the title carousel. Each code selects both the image TitleMenu_<code>.png and
     * the action in handleClick. The constructor's list {0, 1, 2, 3, 5} leaves out code 4, so with
     * that list the carousel offers five items.
     */
    public static byte[] titleMenuItems;

    /**
     * The constructor chooses the phase before loading the three hub sprites, which both phases
     * draw. Per-visit assets are left to init, which onEnter calls.
     */
    public MainScreen(int screenWidth, int screenHeight, int mapIndex) {
        titleMenuItems = new byte[]{0, 1, 2, 3, 5};
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        this.mapIndex = mapIndex;
        // Restarts the inherited frame counter, which update advances only in PHASE_1.
        pageCount = 0;
        drawColor = 4095;
        // login loads the title assets, enters PHASE_0 and clears needsLogin. The other branch
        // plays the map sound and enters PHASE_1 at once.
        if (needsLogin) {
            login(0);
        } else {
            SoundPlayer.get("storyMap").play();

            titleSlide = new AnimatedValue(0);
            // This titleSlide stays at 0 and is never read in PHASE_1. The title path replaces it
            // in loadTitleAssets.
            setState(PHASE_1);
        }
        mapSprite = new BlockSelectPage("/Images/PageUI/Skin/", "Page_1.sprite");
        mapSprite.load();
        mapSprite.setListener(Trigger.touchListener);
        expSprite = new BlockSelectPage("/Images/PageUI/Skin/", "Page_1_plug1.sprite");
        expSprite.load();
        // Frame 0 of expSprite is the intro animation. draw replaces it with a player-specific
        // frame once the intro finishes.
        expSprite.setFrame(0);
        levelSprite = new BlockSelectPage("/Images/PageUI/Skin/", "Page_1_plug2.sprite");
        levelSprite.load();
        // levelSprite starts on frame 2. draw switches it to frame 0 once expSprite reports its
        // animation finished.
        levelSprite.setFrame(2);
    }

    /**
     * Each entry of GameState.noteIndexes is turned into text, parsed as an integer and used as an
     * index into mapSprite.areas. The note is drawn at that area's x and y. An entry that is not a
     * number throws NumberFormatException, and an out-of-range index throws. The sprite is
     * advanced once per call, so every note shows the same animation frame.
     */
    private void drawNotes(Graphics g) {
        if (GameState.noteIndexes.size() > 0) {
            if (noteSprite == null) {
                noteSprite = new Sprite("/Images/PageUI/Skin/", "note.sprite");
                noteSprite.load();
                noteSprite.looping = true;
            }
            noteSprite.update();
            for (int i = 0; i < GameState.noteIndexes.size(); i++) {
                int areaIndex = Integer.parseInt(GameState.noteIndexes.elementAt(i).toString());
                Rect rects[] = mapSprite.areas;
                noteSprite.draw(g, rects[areaIndex].x, rects[areaIndex].y);
            }
        }
    }

    /**
     * Builds one help body from the FAQ list. Each item must hold <Q>…</Q> and <A>…</A>. Two items
     * give "1)</N>Q1</N>A1</N>2)</N>Q2</N>A2</N>", where Q and A stand for the extracted text.
     * This call passes null where the in-class dialogs pass the page itself, and it passes no
     * holder.
     */
    public static void showHelp(Page page) {
        String helpText = "";
        Vector vector = LoadingScreen.loadFaqList();
        for (int i = 0; i < vector.size(); i++) {
            String item = (String) vector.elementAt(i);
            String question = TextRenderer.extractBetween(item, "<Q>", "</Q>", "010");
            question += "</N>";
            String answer = TextRenderer.extractBetween(item, "<A>", "</A>", "010");
            answer += "</N>";
            // Each FAQ entry adds its 1-based number, then the question, then the answer, each
            // closed with "</N>". An empty list gives an empty help body.
            helpText = helpText + (i + 1) + ")</N>";
            helpText = helpText + question;
            helpText = helpText + answer;
        }
        // A single button label, so the dialog offers one choice.
        String[] target_choices1 = new String[1];
        target_choices1[0] = "确定";
        Popups.show(page, null, GameCanvas.graphics.getFont(), "游戏帮助", helpText, target_choices1, null);
    }

    /**
     * Loads one button image per titleMenuItems entry in the same order, so
     * titleButtonImages[selectedIndex] always matches the current code. Setting titleSlide to the
     * title image height makes draw show the title fully on screen at first. This must run before
     * any PHASE_0 draw, and login calls it first.
     */
    private void loadTitleAssets() {
        titleButtonImages = new Image[titleMenuItems.length];
        for (int i = 0; i < titleButtonImages.length; i++) {
            titleButtonImages[i] = ImageUtils.loadImage(new StringBuffer().append("/Images/PageUI/Skin/TitleMenu_").append(titleMenuItems[i]).append(".png").toString());
        }
        titleSprite = new BlockSelectPage("/Images/PageUI/Skin/", "Page_0.sprite");
        titleSprite.load();
        logoImage = ImageUtils.loadImage("/Images/PageUI/Skin/Logo_0.png");
        startSprite = new BlockSelectPage("/Images/PageUI/Skin/", "Page_0_plug1.sprite");
        startSprite.load();
        startSprite.setVisible(true);
        titleImage = ImageUtils.loadImage("/Images/PageUI/Skin/Title.png");
        titleSlide = new AnimatedValue(titleImage.getHeight());
    }

    /**
     * Called from update while pageCount is below 302, and it moves the points only while
     * pageCount is below 300. pageCount stays 0 during PHASE_0, so the points keep sliding the
     * whole time the title shows. After 10 PHASE_1 updates, leftPoint.x is -60 and rightPoint.x is
     * 540. The points are created in init, so update must not run before onEnter.
     */
    private void slideMenuPanels() {
        if (pageCount != 301 && pageCount < 300) {
            leftPoint.x = leftPoint.x - 6;
            rightPoint.x = rightPoint.x + 6;
        }
    }

    /**
     * Registers the map with the trigger manager, then reloads the per-visit assets through init.
     */
    @Override
    public void onEnter() {
        TriggerManager.register(mapSprite);
        init();
    }

    /**
     * Dialogs raised from this page pass their operation code in holder.first.
     */
    @Override
    public void onDialogResult(int button, AttributeHolder holder) {
        // Only operation 0, the exit prompt, is acted on, and the game exits only when button is 0.
        // Other operations, such as 1 from the about fallback, do nothing here.
        switch (holder.first) {
            case 0:
                if (button == 0) {
                    MainMIDlet.instance.exitGame();
                }
                break;
        }
    }

    /**
     * With a saved battle, this opens a two-button popup anchored at map rect 5 and records the
     * caller's menu number. The next tap then goes through that case of handleClick: for menu 8,
     * button 0 jumps to OPTION_10 and button 1 clears the battle state and stays here. Without a
     * saved battle, it jumps straight to OPTION_3.
     */
    public void openPopupMenu(int menu) {

        if (GameState.hasBattleState()) {
            popupMenu = new PageWindow(mapSprite.getRects()[5], 0);
            String[] target_labels = new String[2];
            target_labels[0] = "继续战斗";
            target_labels[1] = "放  弃";
            popupMenu.setLabels(target_labels);
            popupMenu.open();
            pendingMenu = menu;

        } else {
            returnIndex = OPTION_3;
            setClickable(false);
        }
    }

    /**
     * Values 0 and 1 both open the shop page through OPTION_2 in shopMode 0 and differ only in
     * currencyType. Any other value, such as the shop popup's third button, changes nothing.
     */
    public void selectMode(int currency) {
        switch (currency) {
            case 0:
                returnIndex = OPTION_2;
                setClickable(false);
                ShopItemPage.shopMode = 0;
                ShopItemPage.currencyType = 0;
                break;
            case 1:
                returnIndex = OPTION_2;
                setClickable(false);
                ShopItemPage.shopMode = 0;
                ShopItemPage.currencyType = 1;
                break;

        }
    }

    /**
     * Shows an ExpPanel as a child page instead of navigating through returnIndex. The panel is
     * entered and started before it is linked to this page as its parent and child.
     */
    public void openOptions(int stage) {
        ExpPanel gameWindow = new ExpPanel(480, 800, pageCount);
        gameWindow.stage = (byte) stage;
        gameWindow.enter();
        gameWindow.startPage();
        gameWindow.setParent(this);
        setChild(gameWindow);
    }

    /**
     * Plays the login sound and loads the title assets before switching to PHASE_0. It also resets
     * the carousel to the first item and stops any title scroll.
     */
    public void login(int i) {
        SoundPlayer.get("loginGame").play();

        loadTitleAssets();
        setState(PHASE_0);
        needsLogin = false;
        titleScrolling = false;
        selectedIndex = 0;

    }

    /**
     * Returns the last value stored in selection. That is the outer hit-test result, or a nested
     * result or popup button that overwrote it. Outside PHASE_0 and PHASE_1 it returns 0.
     */
    @Override
    public int handleClick(int prevEvent, int event, Point touchPoint) {
        int selection = 0;

        switch (state) {
            case PHASE_0:
                selection = titleSprite.findClickedBlock(touchPoint.x, touchPoint.y, 0);
                // Only the combination event 3 with prevEvent 2 triggers menu actions. Any other
                // combination only runs the hit test and returns its result.
                if (event == 3 && prevEvent == 2) {
                    switch (selection) {
                        case 1:
                            // startSprite is drawn centred on title area 1, so the touch is moved
                            // into coordinates relative to that centre. With the centre at (240,
                            // 600), a touch at (250, 590) is tested at (10, -10).
                            Rect rect = titleSprite.areas[selection];
                            int anchorY = rect.centerY;
                            int touchY = touchPoint.y - anchorY;
                            selection = startSprite.findClickedBlock(touchPoint.x - rect.centerX, touchY, 0);
                            Logger.log(selection);
                            switch (selection) {
                                // In startSprite, block 1 runs the current item, block 2 steps
                                // back and block 3 steps forward. The frames set on a step are
                                // reset to 0 by draw once they finish.
                                case 1:
                                    switch (titleMenuItems[selectedIndex]) {
                                        // Starts the slide that draw follows through
                                        // getAnimatedValue. draw enters PHASE_1 when that value
                                        // reaches 0 or less.
                                        case 0:
                                            titleSlide.setValue(0);
                                            titleSlide.configure(10, -1);
                                            titleScrolling = true;
                                            break;
                                        case 1:
                                            this.openOptions(1);
                                            break;
                                        case 2:
                                            try {
                                                // MainMIDlet.active is cleared before the bridge
                                                // call is made.
                                                MainMIDlet.active = false;
                                                APIBridge.mQ().b(MainMIDlet.instance.context);
                                            } catch (APINotAvailableException e) {
                                                // This dialog appears only if the bridge call throws
                                                // APINotAvailableException. Its operation 1 is
                                                // ignored by onDialogResult.
                                                AttributeHolder holder = new AttributeHolder();
                                                holder.first = 1;
                                                Popups.show(this, this, GameCanvas.graphics.getFont(), "游戏关于", "游戏关于", new String[]{"确定"}, holder);
                                                e.printStackTrace();
                                            }
                                            break;
                                        case 3:
                                            showHelp(this);
                                            break;
                                        case 4:
                                            try {
                                                MainMIDlet.instance.request(GameConfig.moreGameUrl);
                                            } catch (NetworkException e) {
                                                e.printStackTrace();
                                            }
                                            break;

                                        // Code 5 raises the exit prompt with operation 0, which
                                        // onDialogResult handles.
                                        case 5:
                                            AttributeHolder holder = new AttributeHolder();
                                            holder.first = 0;
                                            Popups.show(this, this, GameCanvas.graphics.getFont(), "退出提示", "是否退出游戏？点击确定退出游戏，点击取消继续游戏.", new String[]{"确定", "取消"}, holder);
                                            break;
                                    }


                                    break;
                                case 2:
                                    startSprite.setFrame(1);
                                    // With five items, stepping back from index 0 gives 4, and
                                    // stepping forward from 4 gives 0.
                                    --selectedIndex;
                                    if (selectedIndex < 0) {
                                        selectedIndex = titleMenuItems.length - 1;
                                    }
                                    break;
                                case 3:
                                    startSprite.setFrame(2);
                                    ++selectedIndex;
                                    if (selectedIndex > titleMenuItems.length - 1) {
                                        selectedIndex = 0;
                                    }
                                    break;
                            }

                            break;
                    }
                }
                break;
            case PHASE_1:
                if (event == 3 && prevEvent == 2) {
                    // While a popup is open, the tap is read only as a button of popupMenu. The
                    // popup is then closed and pendingMenu cleared whatever button came back.
                    if (pendingMenu != noSelection) {
                        selection = popupMenu.getButtonAt(touchPoint.x, touchPoint.y, 0);
                        // Button numbers follow the order of the labels set when the popup opened.
                        // In popups 1 to 7 the last label has no case, so it only closes the
                        // popup. Popup 8 acts on both of its buttons.
                        switch (pendingMenu) {
                            case 1:
                                selectMode(selection);
                                break;
                            case 2:
                                switch (selection) {
                                    case 0:
                                        returnIndex = OPTION_3;
                                        setClickable(false);
                                        break;
                                }
                                break;
                            case 3:
                                switch (selection) {
                                    case 0:
                                        // The first button of popup 3 only shows a tip and stays
                                        // on this page.
                                        TipBar.show("<Data>1;4;1</Data><Info>50级后可使用此功能</Info>");
                                        break;
                                }

                                break;
                            case 4:
                                switch (selection) {
                                    case 0:
                                        returnIndex = 24;
                                        setClickable(false);
                                        // Records a view mode together with the jump. Popup 5
                                        // writes 1 before its OPTION_6 jump.
                                        Settings.viewMode = 0;
                                        break;
                                    case 1:
                                        returnIndex = 60;
                                        setClickable(false);
                                        break;
                                }
                                break;
                            case 5:
                                switch (selection) {
                                    case 0:
                                        returnIndex = OPTION_6;
                                        setClickable(false);
                                        Settings.viewMode = 1;
                                        break;
                                }
                                break;
                            case 6:
                                switch (selection) {
                                    case 0:
                                        openProfile();
                                        break;
                                    case 1:
                                        openBackpack();
                                        break;
                                    case 2:
                                        returnIndex = 14;
                                        setClickable(false);
                                        break;
                                }
                                break;
                            case 7:
                                switch (selection) {
                                    case 0:
                                        returnIndex = 12;
                                        setClickable(false);
                                        break;
                                }
                                break;
                            case 8:
                                switch (selection) {
                                    case 0:
                                        returnIndex = OPTION_10;
                                        setClickable(false);
                                        break;
                                    case 1:
                                        GameState.clearBattleState();
                                        break;
                                }
                                break;
                        }
                        popupMenu.close();
                        pendingMenu = noSelection;
                    } else {
                        // With no popup open, the tap is tested against the map areas. Areas 1 to
                        // 7 each open a popup anchored at the map rect of the same index, with
                        // pendingMenu set to that index. Area 8 is the level panel, area 10 holds
                        // the gifts and area 11 jumps straight to 23. Any other result does
                        // nothing.
                        selection = mapSprite.findClickedBlock(touchPoint.x, touchPoint.y, 0);
                        switch (selection) {
                            case 1:
                                popupMenu = new PageWindow(mapSprite.getRects()[1], 0);
                                String[] shopLabels = new String[3];
                                shopLabels[0] = "金币商店";
                                shopLabels[1] = "钻石商店";
                                shopLabels[2] = "取  消";
                                popupMenu.setLabels(shopLabels);
                                popupMenu.open();
                                pendingMenu = 1;
                                break;
                            case 2:
                                popupMenu = new PageWindow(mapSprite.getRects()[2], 0);
                                String[] labels1 = new String[2];
                                labels1[0] = "剧情战役";
                                labels1[1] = "取  消";
                                popupMenu.setLabels(labels1);
                                popupMenu.open();
                                pendingMenu = 2;
                                break;
                            case 3:
                                popupMenu = new PageWindow(mapSprite.getRects()[3], 0);
                                String[] target_Labels1 = new String[2];
                                target_Labels1[0] = "进入占卜";
                                target_Labels1[1] = "取  消";
                                popupMenu.setLabels(target_Labels1);

                                popupMenu.open();
                                pendingMenu = 3;
                                break;
                            case 4:
                                popupMenu = new PageWindow(mapSprite.getRects()[4], 0);
                                String[] storageLabels = new String[3];
                                storageLabels[0] = "卡牌仓库";
                                storageLabels[1] = "升级建筑";
                                storageLabels[2] = "取  消";
                                popupMenu.setLabels(storageLabels);
                                popupMenu.open();
                                pendingMenu = 4;
                                break;
                            case 5:
                                popupMenu = new PageWindow(mapSprite.getRects()[5], 0);
                                String[] idenMenu = new String[2];
                                idenMenu[0] = "卡牌总览";
                                idenMenu[1] = "取  消";
                                popupMenu.setLabels(idenMenu);

                                popupMenu.open();
                                pendingMenu = 5;
                                break;
                            case 6:
                                popupMenu = new PageWindow(mapSprite.getRects()[6], 0);
                                String[] target_labells = new String[4];
                                target_labells[0] = "个人中心";
                                target_labells[1] = "我的背包";
                                target_labells[2] = "竞技天梯";
                                target_labells[3] = "取  消";
                                popupMenu.setLabels(target_labells);
                                popupMenu.open();
                                pendingMenu = 6;
                                break;
                            case 7:
                                popupMenu = new PageWindow(mapSprite.getRects()[7], 0);
                                String[] label3s = new String[2];
                                label3s[0] = "采  矿";
                                label3s[1] = "取  消";
                                popupMenu.setLabels(label3s);
                                popupMenu.open();
                                pendingMenu = 7;
                                break;
                            case 8:
                                // levelSprite is drawn with its origin at the bottom-left corner
                                // of area 8, so the touch is moved to that origin. selection
                                // briefly holds the origin's y. With area x 20, y 100 and height
                                // 40, the origin is (20, 140), and a touch at (50, 160) is tested
                                // at (30, 20).
                                Rect rect = mapSprite.areas[selection];
                                selection = mapSprite.areas[selection].height + rect.y;
                                selection = levelSprite.findClickedBlock(touchPoint.x - rect.x, touchPoint.y - selection, 0);
                                switch (selection) {
                                    case 1:
                                        this.openProfile();
                                        break;
                                    case 2:
                                        // maxCards values 1 and 2 both go through
                                        // openPopupMenu(8). Any other value ignores the tap.
                                        switch (GameState.maxCards) {
                                            case 1:
                                                openPopupMenu(8);
                                                break;
                                            case 2:
                                                openPopupMenu(8);
                                                break;
                                        }
                                        break;
                                    case 3:
                                        openBackpack();
                                        break;
                                    case 4:
                                        selectMode(1);
                                        break;
                                    case 5:
                                        openOptions(0);
                                        break;
                                }
                                break;
                            case 10:
                                // Jumps to the gift page only when GameState.gifts has entries.
                                // Otherwise it shows a tip and stays.
                                if (GameState.gifts.size() > 0) {
                                    returnIndex = 22;
                                    setClickable(false);
                                } else {
                                    TipBar.show("<Data>1;4;1</Data><Info>没有可领取的礼包</Info>");
                                }
                                break;
                            case 11:
                                returnIndex = 23;
                                setClickable(false);
                                break;
                        }
                    }
                }
                break;
        }

        return selection;
    }

    /**
     * Releases some assets and marks the page paused.
     */
    @Override
    public void onExit() {
        this.clear();
        paused = true;

    }

    /**
     * Releases four asset references. All other loaded assets stay referenced by the page.
     */
    public void clear() {
        expSprite = null;
        logoImage = null;
        systemIconSprite = null;
        giftSpriteA = null;

    }

    /**
     * Reaches the same page as selectMode through OPTION_2, but with shopMode 1 and currencyType
     * 1.
     */
    public void openBackpack() {
        returnIndex = OPTION_2;
        setClickable(false);
        ShopItemPage.shopMode = 1;
        ShopItemPage.currencyType = 1;
    }

    public void openProfile() {
        returnIndex = 21;
        setClickable(false);
    }

    /**
     * Each frame starts by filling the whole screen area with drawColor at the current offset, so
     * nothing from the previous frame shows through.
     */
    @Override
    public void draw(Graphics g) {
        g.setColor(drawColor);
        g.fillRect(offsetX, offsetY, screenWidth, screenHeight);


        switch (state) {
            case PHASE_0:
                // While no scroll is running, titleY is the fixed title height set in
                // loadTitleAssets.
                int titleY = titleSlide.getValue();
                if (titleScrolling) {
                    titleY = titleSlide.getAnimatedValue();
                }
                // The title image is drawn with its bottom edge at titleY, and the map is drawn
                // from titleY down. titleSlide starts at the title height, so the title first
                // sits at the top of the screen. As titleY falls toward 0, the title slides up and
                // off the screen.
                g.drawImage(titleImage, 0, titleY - titleImage.getHeight(), 20);
                mapSprite.draw(g, 0, titleY);
                // The logo is drawn at the centre of title area 2, shifted by the same amount as
                // the title image so that both move together. Anchor 3 is HCENTER|VCENTER and
                // anchor 20 is TOP|LEFT.
                Rect logoRect = titleSprite.getRects()[2];
                g.drawImage(logoImage, logoRect.centerX, logoRect.centerY + (titleY - titleImage.getHeight()), 3);
                Rect btnRect = titleSprite.getRects()[1];
                // The carousel shows only while no scroll is running. A finished step animation is
                // put back to frame 0 so that it plays once per tap.
                if (!titleScrolling) {
                    startSprite.update();
                    if (startSprite.isFinished()) {
                        startSprite.setFrame(0);
                    }
                    startSprite.draw(g, btnRect.centerX, btnRect.centerY);
                    g.drawImage(titleButtonImages[selectedIndex], btnRect.centerX, btnRect.centerY, 3);
                }
                // Once the slide reaches 0, the title-only assets are released and the page
                // switches to PHASE_1. From the next frame, draw takes the hub path and update
                // begins counting pageCount.
                if (titleY <= 0) {
                    titleImage = null;
                    setState(PHASE_1);
                    logoImage = null;
                    titleSprite = null;
                    titleButtonImages = null;

                }
                break;
            case PHASE_1:
                // Runs the player's level check on each draw while pageCount equals 20, that is,
                // after 20 PHASE_1 updates.
                if (pageCount == 20) {
                    GameState.getPlayer().startLevelCheck();
                }
                mapSprite.draw(g, offsetX, offsetY);

                drawNotes(g);
                // While expSprite is on its intro frame 0, the status values stay hidden. When the
                // intro finishes, the frame becomes the player's kind plus 4. For example, kind 1
                // gives frame 5. After that, every frame forces the current kind's frame, so a
                // change of kind shows at once.
                int animation = 0;
                expSprite.update();
                expSprite.draw(g, offsetX, offsetY);
                animation = GameState.getPlayer().kind + 4;
                if (expSprite.getFrame() == 0 && expSprite.isFinished()) {
                    expSprite.setFrame(animation);
                    GameState.setLabel(FLAG_ONE, 1);
                    expDone = true;
                }
                if (expSprite.getFrame() != 0) {
                    expSprite.setFrame(animation);
                }
                if (expSprite.getFrame() == animation) {
                    Rect expBarRect = expSprite.areas[9];
                    int width = expBarImage.getWidth();
                    // The bar is cut to experience over nextLevelExp of the image width and capped
                    // at the full width. With a 200-pixel image, 30 experience and 120 needed, it
                    // shows 50 pixels. Anchor 0x6 is VCENTER|LEFT.
                    int barWidth = (GameState.getPlayer().experience * width) / GameState.getPlayer().nextLevelExp;
                    barWidth = Math.min(barWidth, width);
                    g.drawRegion(expBarImage, 0, 0, barWidth, expBarImage.getHeight(), 0, expBarRect.x, expBarRect.centerY, 0x6);
                    Rect nameRect = expSprite.areas[1];
                    TextRenderer.drawText(g, GameState.getPlayer().name, nameRect.x, nameRect.centerY, 0xffff, 0x6);

                    Rect coinIconRect = expSprite.areas[2];
                    // One icon sprite serves coins, gems and stamina by switching to frames 0, 1
                    // and 2 before each draw.
                    systemIconSprite.setFrame(0);
                    systemIconSprite.draw(g, coinIconRect.centerX, coinIconRect.centerY);
                    Rect coinTextRect = expSprite.areas[3];
                    TextRenderer.drawText(g, new StringBuffer().append("").append(GameState.getCoins()).toString(), coinTextRect.centerX, coinTextRect.centerY, 0xffff, 3);

                    Rect gemIconRect = expSprite.areas[4];
                    systemIconSprite.setFrame(1);
                    systemIconSprite.draw(g, gemIconRect.centerX, gemIconRect.centerY);
                    Rect gemTextRect = expSprite.areas[5];
                    TextRenderer.drawText(g, new StringBuffer().append("").append(GameState.getGems()).toString(), gemTextRect.centerX, gemTextRect.centerY, 0xffff, 3);

                    Rect energyIconRect = expSprite.areas[7];
                    systemIconSprite.setFrame(2);
                    systemIconSprite.draw(g, energyIconRect.centerX, energyIconRect.centerY);
                    Rect energyTextRect = expSprite.areas[8];
                    TextRenderer.drawText(g, new StringBuffer().append("").append(GameState.getPlayer().getStamina()).toString(), energyTextRect.centerX, energyTextRect.centerY, 0xffff, 3);
                    Rect levelRect = expSprite.areas[10];
                    // numberImage is treated as a strip of ten equal digit cells. For example, a
                    // 150-pixel-wide strip gives 15-pixel digits.
                    int digitWidth = numberImage.getWidth() / 10;
                    int digitHeight = numberImage.getHeight();
                    Collision.drawNumber(g, numberImage, new StringBuffer().append("").append(GameState.getPlayer().level).toString(), levelRect.centerX, levelRect.centerY, digitWidth, digitHeight, -1, 3);

                }
                this.levelSprite.update();
                this.levelSprite.draw(g, mapSprite.areas[8].x, mapSprite.areas[8].y + mapSprite.areas[8].height);
                // levelSprite leaves its starting frame 2 only after expSprite reports its current
                // animation finished.
                if (this.levelSprite.getFrame() == 2 && expSprite.isFinished()) {
                    this.levelSprite.setFrame(0);
                }

                // The popup is drawn after the map and the status overlay, so it appears on top of
                // them.
                if (popupMenu != null) {
                    popupMenu.draw(g);
                }
                if (giftSpriteA != null) {
                    Rect giftRect = mapSprite.areas[10];
                    int giftX = giftRect.centerX, giftY = giftRect.centerY;
                    // Frame 0 shows the gift button with no badge. Otherwise frame 1 animates with
                    // a count badge placed by giftSpriteA area 2, relative to the button centre.
                    // The text is centred by subtracting half its width and height and drawing
                    // with the TOP|LEFT anchor.
                    if (GameState.countFlaggedGifts() == 0) {
                        giftSpriteA.setFrame(0);
                        giftSpriteA.draw(g, giftX, giftY);
                    } else {
                        // setFrame is called only when changing into frame 1, and update then
                        // advances that animation every frame.
                        if (giftSpriteA.getFrame() != 1) {
                            giftSpriteA.setFrame(1);
                        }
                        giftSpriteA.update();
                        giftSpriteA.draw(g, giftX, giftY);
                        Rect badgeRect = giftSpriteA.areas[2];
                        String text3 = String.valueOf(GameState.countFlaggedGifts());
                        // Counts of 10 or more show as "N", so 3 shows "3" and 12 shows "N".
                        if (GameState.countFlaggedGifts() >= 10) {
                            text3 = "N";
                        }
                        int textWidth = g.getFont().stringWidth(text3);
                        int textHeight = g.getFont().getHeight();
                        g.setColor(GameState.skinColorMap[0]);
                        g.drawString(text3, giftX + badgeRect.centerX - (textWidth / 2), giftY + badgeRect.centerY - (textHeight / 2), 20);

                    }
                }
                if (giftSpriteB != null) {
                    Rect giftRect = mapSprite.areas[11];
                    int giftX = giftRect.centerX, giftY = giftRect.centerY;

                    // The second gift button shows frame 3 once the first play is done and frame 2
                    // before that. Frame 2 is reset on every draw.
                    if (GameState.isFirstPlayDone()) {
                        if (giftSpriteB.getFrame() != 3) {
                            giftSpriteB.setFrame(3);
                        }
                    } else {
                        giftSpriteB.setFrame(2);
                    }
                    giftSpriteB.update();
                    giftSpriteB.draw(g, giftX, giftY);

                }

                break;
        }
    }

    /**
     * Reloads the per-visit assets each time onEnter runs. This includes resetting the slide
     * points, which restarts the panel slide from x 0 and x 480.
     */
    public void init() {
        cloudImages = new Image[cloudCount];
        for (int i = 0; i < cloudCount; i++) {
            cloudImages[i] = ImageUtils.loadImage(new StringBuffer().append("/Images/PageUI/Skin/Story_Cloud_").append(i).append(".png").toString());
        }
        leftPoint = new Point(0, 0);
        rightPoint = new Point(480, 0);
        systemIconSprite = new Sprite("/Images/PageUI/Skin/", "SystemIcon.sprite");
        systemIconSprite.load();
        giftSpriteA = new Sprite("/Images/PageUI/Skin/", "ButtonGift.sprite");
        giftSpriteA.load();
        giftSpriteA.setVisible(true);
        giftSpriteB = new Sprite("/Images/PageUI/Skin/", "ButtonGift.sprite");
        giftSpriteB.load();
        giftSpriteB.setVisible(true);
        expBarImage = ImageUtils.loadImage("/Images/PageUI/Skin/Page_1_ExpBar.png");
        numberImage = ImageUtils.loadImage("/Images/PageUI/Skin/num4.png");

    }

    /**
     * Stores the value as given. Only PHASE_0 and PHASE_1 have handling in draw and handleClick.
     */
    public void setState(int state) {
        this.state = state;
    }

    /**
     * Clears the paused flag that onExit set.
     */
    @Override
    public void start() {
        paused = false;
    }

    /**
     * update also animates mapSprite in both phases. The slide step stops for good once pageCount
     * reaches 302.
     */
    @Override
    public void update() {
        long nextMillis = System.currentTimeMillis();
        long miningTicks = nextMillis - GameState.miningTime;
        // Elapsed-time check with no action attached.
        if (miningTicks >= Timing.interval) {
        }
        switch (state) {
            case PHASE_0:
                break;
            case PHASE_1:
                // pageCount advances only in PHASE_1, so the pageCount == 20 check in draw counts
                // hub frames only.
                pageCount = pageCount + 1;
                break;
        }
        mapSprite.update();
        if (pageCount < 302) {
            slideMenuPanels();
        }
    }


}
