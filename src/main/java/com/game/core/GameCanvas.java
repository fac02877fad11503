/*
 * Runs the game loop on its own thread, owns the active Page, routes touch input and paints
 * overlays on top of the page. The constructor publishes the instance, sets the font and calls
 * initialize, which opens the first screen. Only then does it start run. Each pass of run calls
 * repaintNow, which leads to paint. paint first calls updateScreen, which may swap pages through
 * switchScreen, and then draws the page, triggers, tip bar, loading overlay, cursor, loading icon
 * and pause hint. Touch callbacks share dragPoint and the eventType pair with dispatchEvent.
 * touchReady, set at the end of each paint, gates presses and drags.
 */
package com.game.core;

import com.game.list.CardStorageCell;
import com.game.list.GridCell;
import com.game.list.IconCell;
import com.game.list.ListCell;
import com.game.list.ShopCell;
import com.game.widget.Point;
import com.game.widget.Rect;
import com.game.widget.Sprite;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import com.game.platform.BaseCanvas;
import com.game.engine.help.TriggerManager;
import com.game.ui.BuildUpgradePage;
import com.game.ui.BattlePage;
import com.game.ui.CardBookPage;
import com.game.ui.CardCombinePage;
import com.game.ui.CardStoragePage;
import com.game.ui.ChallengePage;
import com.game.ui.DeployPage;
import com.game.ui.GiftPage;
import com.game.ui.LoadingScreen;
import com.game.ui.LogoScreen;
import com.game.ui.MainScreen;
import com.game.ui.PracticePage;
import com.game.ui.RechargePage;
import com.game.ui.ShopItemPage;
import com.game.ui.SoulStonePage;
import com.game.ui.SplashPage;
import com.game.ui.StarHousePage;
import com.game.ui.StoryMapScreen;
import com.game.ui.TipBar;
import com.game.ui.Timing;
import com.ui.util.TextRenderer;

import main.MainMIDlet;

public class GameCanvas extends BaseCanvas implements Runnable {

    /**
     * Used as the frame length whenever there is no current page.
     */
    public static final short DEFAULT_FRAME_MS = 50;
    public static final short INITIAL_FRAME_MS = 55;
    public static final Font FONT_SMALL = Font.getFont(0, 0, 8);
    public static final Font FONT_MEDIUM = Font.getFont(0, 0, 0);
    public static final Font FONT_LARGE = Font.getFont(0, 0, 16);
    public static int fontSize = 20;
    public static int fontSpacing = 30;
    static Font font = null;
    /**
     * Starts at 55 ms and is replaced on every loop pass by the current page's own interval.
     */
    public static short frameInterval = INITIAL_FRAME_MS;
    private static long frameTime;
    private static long sleepTime;
    Thread gameThread;
    int pendingTransition;
    int transitionTarget;
    Image screenBuffer;
    public Page currentScreen;
    public Page nextScreen;
    public static Graphics graphics;
    int screenId;
    int prevScreenId;
    int pendingKeyCode = 0;
    Point pressPoint = new Point();
    Point releasePoint = new Point();
    Point dragPoint = new Point();
    /**
     * A drag stays inside the tap area while it has moved less than 10 pixels in both x and y from
     * pressPoint.
     */
    Point tapTolerance = new Point(10, 10);
    Sprite mouseSprite;
    long lastPaintTime;
    long paintStart;
    int fps;
    /**
     * Set when the canvas is shown again after its first show. While it is set, updates stop,
     * presses and drags are ignored, and the tap hint covers the screen.
     */
    boolean paused;
    private static LoadingScreen loadingScreen;
    public static Sprite loadingIcon;
    public static boolean showLoading;
    /**
     * When true, updateMouse advances the cursor animation and hides the cursor once the animation
     * finishes.
     */
    boolean cursorAnimating = true;
    int initialEvent = -1;
    /**
     * Touch event codes used throughout: 1 is a drag beyond the tap tolerance, 2 is a press or a
     * small drag, 3 is a release. -1 means no event yet.
     */
    int eventType = -1;
    int prevEventType = -1;
    /**
     * Set true at the end of every paint and cleared by a press, so a second press is only
     * accepted after the next frame has been painted.
     */
    public static boolean touchReady;
    boolean running;
    public static GameCanvas instance;

    /**
     * instance is assigned before initialize so code reached from switchScreen can call
     * getInstance. running is set before the thread starts so the loop in run does not exit at
     * once.
     */
    public GameCanvas(boolean fullScreen) {
        super(false);
        instance = this;
        setFullScreenMode(true);
        setFontSize(fontSize);
        initialize();
        running = true;
        new Thread(this).start();
    }

    /**
     * Paints over the whole screen, so it must run after all other layers to hide the paused page.
     */
    private void drawTapHint(Graphics g) {
        g.setColor(0x000000);
        g.fillRect(0, 0, ScreenConfig.screenWidth, ScreenConfig.screenHeight);
        TextRenderer.drawText(g, "点击屏幕继续游戏", ScreenConfig.screenWidth / 2,
                ScreenConfig.screenHeight / 2, ScreenConfig.screenWidth,
                3);
    }

    long startTime;

    /**
     * Called on every screen switch so that list-cell caches built for the previous page are not
     * reused by the next one.
     */
    private void clearCaches() {
        ShopCell.cache = null;
        ListCell.cache = null;
        GridCell.cache = null;
        IconCell.cache = null;
        CardStorageCell.clearCache();
    }

    /**
     * Prefers a font from GameResources and falls back to a system font of the same size if that
     * call throws anything.
     */
    public static void setFontSize(int size) {
        try {
            font = GameResources.instance.createFont(0, 0, size);
        } catch (Exception ex) {
            font = Font.getFont(0, 0, size);
        }
    }

    public static void setLoadingProgress(int progress) {
        if (loadingScreen != null) {
            loadingScreen.setProgress(progress);
        }
    }

    @Override
    public void onLoadStep(int index) {
    }

    /**
     * The old event is shifted into prevEventType so handlers see the transition. The click sound
     * plays only for press followed by release (2 then 3), so a release that ends a long drag (1
     * then 3) is silent. While a loading overlay exists it receives all input and the tip bar gets
     * none. Otherwise an active trigger takes input instead of the page.
     */
    private void dispatchEvent(int event) {
        prevEventType = eventType;
        eventType = event;
        if (eventType == 3 && prevEventType == 2) {
            SoundManager.getInstance().playEffect("/Music/wav/click.wav");
        }
        if (loadingScreen != null) {
            loadingScreen.handleClick(prevEventType, eventType, dragPoint);
        } else {
            if (TriggerManager.currentTrigger != null) {
                TriggerManager.dispatchTouch(prevEventType, eventType, dragPoint);
            } else {
                currentScreen.dispatchClick(prevEventType, eventType, dragPoint);
            }

            TipBar.dispatchTouch(prevEventType, eventType, dragPoint);
        }
    }

    public static int getFontSize() {
        return font.getSize();
    }

    public static GameCanvas getInstance() {
        return instance;
    }

    /**
     * The overlay is drawn by paint on top of the page until it reports completion, and then paint
     * drops it.
     */
    public static void showLoadingScreen() {
        loadingScreen = new LoadingScreen(ScreenConfig.screenWidth,
                ScreenConfig.screenHeight, 0);
        loadingScreen.enter();
        loadingScreen.startPage();
    }

    public static void showLoadingIcon() {
        showLoading = true;
    }

    /**
     * Resets the icon to frame 1, the same frame it is created with, so the next show starts from
     * the beginning.
     */
    public static void hideLoadingIcon() {
        showLoading = false;
        if (loadingIcon != null) {
            loadingIcon.setFrame(1);
        }
    }

    /**
     * The old page is exited before its replacement is built, and the cell and sprite caches are
     * cleared in between. Each case records the outgoing id in prevScreenId. Example: a page
     * returning 3 produces a StoryMapScreen with screenId 3, and the previous id is saved. Cases 0
     * and 70 both build a SplashPage but record different ids.
     */
    public void switchScreen(int screenType, int param) {
        if (currentScreen != null) {
            currentScreen.exit();
        }

        clearCaches();
        Sprite.clearCache();
        switch (screenType) {
            case 30:
                prevScreenId = screenId;
                screenId = 30;
                currentScreen = new LogoScreen(480, 800, 40);
                System.out.println("切换至Logo画面" + screenType);
                break;

            case 0:
                prevScreenId = screenId;
                screenId = 0;
                currentScreen = new SplashPage(480, 800, 40);
                System.out.println("切换至标题画面" + screenType);
                break;

            case 1:
                prevScreenId = screenId;
                screenId = 1;
                currentScreen = new MainScreen(480, 800, 40);
                break;

            case 2:
                prevScreenId = screenId;
                screenId = 2;
                currentScreen = new ShopItemPage(480, 800, 40);
                System.out.println("切换至道具商店" + screenType);
                break;

            case 3:
                prevScreenId = screenId;
                screenId = 3;
                currentScreen = new StoryMapScreen(480, 800, 40);
                System.out.println("切换至关卡地图" + screenType);

                break;

            case 4:
                prevScreenId = screenId;
                screenId = 4;
                currentScreen = new StarHousePage(480, 800, 40);
                System.out.println("切换至占星屋" + screenType);

                break;

            case 5:
                prevScreenId = screenId;
                screenId = 5;
                currentScreen = new DeployPage(480, 800, 40);

                System.out.println("切换至战斗准备界面" + screenType);

                break;

            case 6:
                prevScreenId = screenId;
                screenId = 6;
                currentScreen = new com.game.ui.Settings(480, 800, 40);

                System.out.println("切换至卡牌总揽页面" + screenType);
                break;

            case 10:
                prevScreenId = screenId;
                screenId = 10;
                currentScreen = new BattlePage(480, 800, 40);

                System.out.println("切换至战场页面" + screenType);
                break;
            case 11:
                prevScreenId = screenId;
                screenId = 11;
                currentScreen = new SoulStonePage(480, 800, 40);
                System.out.println("切换至卡牌复活页面" + screenType);
                break;
            case 29:
                prevScreenId = screenId;
                screenId = 29;
                currentScreen = new CardCombinePage(480, 800, 40);
                System.out.println("切换至卡牌升级" + screenType);
                break;
            case 12:
                prevScreenId = screenId;
                screenId = 12;
                currentScreen = new Timing(480, 800, 40);
                System.out.println("切换至采矿页面" + screenType);
                break;

            case 14:
                prevScreenId = screenId;
                screenId = 14;
                currentScreen = new ChallengePage(480, 800, 40);
                System.out.println("切换至挑战" + screenType);
                break;
            case 21:
                prevScreenId = screenId;
                screenId = 21;
                currentScreen = new CardBookPage(480, 800, 40);
                System.out.println("切换至个人中心页面" + screenType);
                break;
            case 22:
                prevScreenId = screenId;
                screenId = 22;
                currentScreen = new GiftPage(480, 800, 40);
                System.out.println("切换至领取礼品" + screenType);
                break;
            case 23:
                prevScreenId = screenId;
                screenId = 23;
                currentScreen = new RechargePage(480, 800, 40);
                System.out.println("切换至充值" + screenType);
                break;
            case 24:
                prevScreenId = screenId;
                screenId = 24;
                currentScreen = new CardStoragePage(480, 800, 40);
                System.out.println("切换至卡牌仓库" + screenType);
                break;
            case 60:
                prevScreenId = screenId;
                screenId = 60;
                currentScreen = new BuildUpgradePage(480, 800, 40);
                System.out.println("切换至卡牌总揽页面" + screenType);
                break;
            case 70:
                prevScreenId = screenId;
                screenId = 70;
                currentScreen = new SplashPage(480, 800, 40);
                System.out.println("切换至练习" + screenType);
                break;
            case 99:
                prevScreenId = screenId;
                screenId = 99;
                currentScreen = new PracticePage(480, 800, 40);
                System.out.println("切换至练习" + screenType);
                break;
            case -20:
                prevScreenId = screenId;
                screenId = -20;
                currentScreen = new LoadingScreen(480, 800, 40);
                System.out.println("切换至Loading页面" + screenType);
                break;
        }

        // The old page has just been replaced, so its objects can be collected before the new page
        // loads its resources.
        System.gc();
        // Triggers for the new page and type are loaded before the page's enter and startPage run.
        TriggerManager.load(currentScreen, screenType);

        currentScreen.enter();
        currentScreen.startPage();
    }

    /**
     * The cursor is drawn at dragPoint, the position of the most recent touch event.
     */
    public void drawMouse(Graphics graphics) {
        if (mouseSprite.isVisible()) {
            mouseSprite.draw(graphics, dragPoint.x, dragPoint.y);
        }
    }

    /**
     * The update runs before drawing so each frame shows state that already includes any page
     * switch. Layers are drawn in this order: page, triggers, tip bar, loading overlay, cursor,
     * loading icon, pause hint, debug text.
     */
    @Override
    public void paint(Graphics graphics) {
        lastPaintTime = System.currentTimeMillis();

        updateScreen();

        graphics.setFont(font);
        this.graphics = graphics;
        graphics.setClip(0, 0, ScreenConfig.screenWidth, ScreenConfig.screenHeight);

        if (Logger.debugEnabled) {
            // paintStart is set at the end of the previous debug pass, so this measures the time
            // between frames. Example: 50 ms gives 1000 / 50 = 20 FPS; Math.max keeps the divisor
            // at least 1.
            fps = (int) (1000 / Math.max(1, lastPaintTime - paintStart));
        }

        graphics.setColor(0x000000);
        graphics.fillRect(0, 0, 480, 800);

        currentScreen.drawPage(graphics);
        TriggerManager.render(graphics);
        TipBar.updateAll(graphics);

        if (loadingScreen != null) {
            loadingScreen.draw(graphics);
            if (loadingScreen.isComplete()) {
                // Once the overlay is dropped, dispatchEvent sends touches to triggers or the page
                // again.
                loadingScreen = null;
            }
        }
        drawMouse(graphics);

        if (showLoading) {
            // The icon sprite is created and loaded the first time it is needed and then kept.
            if (loadingIcon == null) {
                loadingIcon = new Sprite("/Images/PageUI/Skin/", "LoadingIcon.sprite");
                loadingIcon.load();
                loadingIcon.looping = true;
                loadingIcon.setFrame(1);
            }

            loadingIcon.update();
            loadingIcon.draw(graphics, 0, ScreenConfig.screenHeight / 2);
        }

        if (paused) {
            drawTapHint(graphics);
        }

        if (Logger.debugEnabled) {
            // shadow pass first, then the coloured text one pixel to the left
            graphics.setColor(0x010101);
            graphics.drawString(("FPS:" + fps), 10, 10, 20);
            if (currentScreen != null) {
                graphics.drawString(("Th:" + Page.pageCount), 10, 30, 20);
            }
            graphics.drawString(("FT:" + frameTime), 10, 50, 20);
            graphics.drawString(("golden:" + GameState.spentCoins), 10, 70, 20);
            graphics.drawString(("points:" + GameState.spentGems), 10, 90, 20);
            graphics.drawString(("wallHp:" + GameState.getMaxMoney()), 10, 110, 20);
            graphics.drawString(("FontSize:" + fontSize), 10, 130, 20);


            graphics.setColor(0xAFBF);
            graphics.drawString(("FPS:" + fps), 9, 10, 20);
            if (currentScreen != null) {
                graphics.drawString(("Th:" + Page.pageCount), 9, 30, 20);
            }
            graphics.drawString(("FT:" + frameTime), 9, 50, 20);
            graphics.drawString(("golden:" + GameState.spentCoins), 9, 70, 20);
            graphics.drawString(("points:" + GameState.spentGems), 9, 90, 20);
            graphics.drawString(("wallHp:" + GameState.getMaxMoney()), 9, 110, 20);
            graphics.drawString(("FontSize:" + fontSize), 9, 130, 20);
            graphics.drawString(("time:" + (GameState.totalGameTime / 1000 / 60)), 9, 150, 20);


            Rect rect = new Rect(0, 219, 54, 51, "xywh");
            Rect rect1 = new Rect(0, 324, 54, 51, "xywh");

            graphics.setColor(0xff00ff);
            graphics.drawRect(rect.x, rect.y, rect.width, rect.height);
            graphics.drawRect(rect1.x, rect1.y, rect1.width, rect1.height);
            paintStart = System.currentTimeMillis();
        }

        // This reopens input for pointerPressed and pointerDragged after the frame has been drawn.
        touchReady = true;
    }

    /**
     * The first show only records that it happened. Any later show stops the music and pauses, and
     * pointerReleased undoes both.
     */
    @Override
    public void onShow() {

        if (MainMIDlet.wasShown) {
            SoundManager.getInstance().stopMusic();
            paused = true;
        }
        MainMIDlet.wasShown = true;
    }

    @Override
    public void onHide() {
    }

    /**
     * A page asks to leave by returning a screen index other than -1. On that frame the switch
     * replaces the page's own update and the trigger update.
     */
    public void updateScreen() {
        if (!paused) {
            updateMouse();

            if (currentScreen.getReturnIndex() != -1) {
                switchScreen(currentScreen.getReturnIndex(), 0);
            } else {
                TriggerManager.update();
                currentScreen.updatePage();
            }
        }
    }

    public void initialize() {
        // The font is measured from the canvas graphics before the screen size is read.
        ScreenConfig.measureFont(getGraphics());
        ScreenConfig.setScreenSize(this);
        mouseSprite = new Sprite("/Images/PageUI/Skin/", "Mouse.sprite");
        mouseSprite.load();
        mouseSprite.setVisible(false);
        // A blank LoadingScreen gives switchScreen a page to exit when it opens the first screen
        // (30).
        currentScreen = new LoadingScreen(0, 0, 0);
        switchScreen(30, 0);
    }

    /**
     * The cursor frame is changed only when it differs from the event code. Press (2) and drag (1)
     * show a still cursor. Release (3) sets the release frame only when it directly follows a
     * press, and then lets the animation run until it finishes, at which point the cursor is
     * hidden.
     */
    public void updateMouse() {
        if (mouseSprite.getFrame() != eventType) {
            switch (eventType) {
                case 1:
                    mouseSprite.setFrame(1);
                    cursorAnimating = false;
                    mouseSprite.setVisible(true);
                    break;

                case 2:
                    mouseSprite.setFrame(2);
                    cursorAnimating = false;
                    mouseSprite.setVisible(true);
                    break;

                case 3:
                    if (prevEventType == 2) {
                        mouseSprite.setFrame(3);
                        mouseSprite.setVisible(true);
                    }

                    cursorAnimating = true;
                    break;
            }
        }

        if (cursorAnimating) {
            if (mouseSprite.isFinished()) {
                mouseSprite.setVisible(false);
            } else {
                mouseSprite.update();
            }
        }
    }

    /**
     * A press is dropped while paused or while touchReady is false, so at most one press is
     * accepted per painted frame.
     */
    @Override
    protected void pointerPressed(int x, int y) {
        if (!paused && touchReady) {
            pressPoint.x = x;
            pressPoint.y = y;
            dragPoint.x = x;
            dragPoint.y = y;
            dispatchEvent(2);
            touchReady = false;
        }
    }

    /**
     * A release is never gated. A release while paused resumes the music and unpauses, and it is
     * still dispatched as event 3.
     */
    @Override
    public void pointerReleased(int x, int y) {
        if (paused) {
            SoundManager.getInstance().resumeMusic();
            paused = false;
        }
        releasePoint.x = x;
        releasePoint.y = y;
        dragPoint.x = x;
        dragPoint.y = y;
        dispatchEvent(3);
    }

    /**
     * Example: with a 50 ms interval and a 20 ms frame, the loop sleeps 50 - 20 - 2 = 28 ms. A
     * frame that takes the full interval or longer gets no sleep.
     */
    @Override
    public void run() {
        while (running) {
            startTime = System.currentTimeMillis();
            repaintNow();
            // The page's frameInterval sets the frame length in milliseconds.
            frameInterval = (currentScreen != null) ? currentScreen.frameInterval : DEFAULT_FRAME_MS;
            frameTime = System.currentTimeMillis() - startTime;

            if (frameTime < frameInterval) {
                try {
                    sleepTime = frameInterval - frameTime - 2;
                    if (sleepTime < 0) {
                        sleepTime = 0;
                    }
                    Thread.sleep(sleepTime);
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
            } else if (frameTime > frameInterval) {
            }

            // play time only accumulates while label 46 is set
            if (GameState.getLabel(46) > 0 && !paused) {
                // The added time runs from startTime, so it includes the sleep as well as the
                // frame work.
                GameState.totalGameTime = GameState.totalGameTime + System.currentTimeMillis() - startTime;
            }
        }
    }

    /**
     * Example: after a press at (100,100), a drag to (105,108) is still sent as event 2, while a
     * drag to (115,100) is sent as event 1. A drag does not clear touchReady.
     */
    @Override
    protected void pointerDragged(int x, int y) {
        if (!paused && touchReady) {
            if (Math.abs(pressPoint.x - x) < tapTolerance.x && Math.abs(pressPoint.y - y) < tapTolerance.y) {
                dragPoint.x = x;
                dragPoint.y = y;
                dispatchEvent(2);
            } else {
                dragPoint.x = x;
                dragPoint.y = y;
                dispatchEvent(1);
            }
        }
    }
}
