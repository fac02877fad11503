/*
 * Draws a loading screen: a background strip scrolling left, a moon image that drifts slowly, and
 * a randomly chosen question-and-answer tip. Progress is pushed in from outside through
 * setProgress and read back with getProgress or isComplete. onEnter must run before draw, since it
 * loads the tip list, both images and the strip bounds that drawBackground uses. Clicks are
 * disabled and ignored.
 */
package com.game.ui;

import java.util.Vector;

import com.game.widget.Point;
import com.game.widget.Rect;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import com.game.core.BlockSelectPage;
import com.game.core.CardDatabase;
import com.game.core.GameState;
import com.game.core.Page;
import com.ui.util.ImageUtils;
import com.ui.util.RandomUtil;
import com.ui.util.TextRenderer;

public class LoadingScreen extends Page {
    Image image;

    public static final int MAX_PROGRESS = 100;

    boolean stopped;

    BlockSelectPage loadingSprite;
    BlockSelectPage faqSprite;

    Vector faqList;

    int mode;
    int progress;

    int offsetX, offsetY;

    String tipText = "提示提示提示提示提示提示提示提示提示提示提示提示提示提示提示提示";

    int selectedA = -1;
    int selectedB = -1;

    int reserved;
    int drawColor;

    int screenWidth, screenHeight;

    Image loadingBackground;
    Image loadingMoon;

    public LoadingScreen(int width, int height, int mode) {
        offsetX = 0;
        offsetY = 0;
        this.screenWidth = width;
        this.screenHeight = height;
        this.mode = mode;
        pageCount = 0;
        drawColor = 0;
    }

    Rect bounds;

    int delay = 9;
    int moonX = 439;
    int backgroundX = 0;

    /**
     * Each call shifts the strip 5 pixels left. After a full image width it jumps back to -5 and
     * the moon moves 1 pixel left. The tile count is width / image width + 1, so a partial tile
     * fills the gap: 200-pixel tiles over 480 pixels give 3 tiles. Anchor 3 is HCENTER|VCENTER,
     * and 36 is LEFT|BOTTOM.
     */
    private void drawBackground(Graphics g) {
        g.drawImage(loadingMoon, moonX, bounds.centerY, 3);

        for (int i = 0; i < (bounds.width / loadingBackground.getWidth()) + 1; i++)
            g.drawImage(loadingBackground, backgroundX + loadingBackground.getWidth() * i, bounds.centerY, 36);

        backgroundX -= 5;

        if (backgroundX < loadingBackground.getWidth() * -1) {
            backgroundX = -5;
            moonX--;
        }

    }

    /**
     * Reads the cached FAQ text and takes the count from ListCount. Then it adds the trimmed body
     * of each Index=i tag in order, so a count of 2 reads Index=0 and Index=1. A non-numeric count
     * makes parseInt throw NumberFormatException.
     */
    public static Vector loadFaqList() {
        Vector entries = new Vector();
        String fileName = "/GameData/FAQList.gdb";

        String text = CardDatabase.getCachedText(fileName);

        String countStr = TextRenderer.extractBetween(text, "<ListCount>", "</ListCount>", "010").trim();
        int count = Integer.parseInt(countStr);

        for (int i = 0; i < count; i++) {
            String tag = "<Index=" + i + ">";
            String tagend = "</Index=" + i + ">";

            String entry = TextRenderer.extractBetween(text, tag, tagend, "010");
            entries.addElement(entry.trim());
        }
        return entries;
    }

    @Override
    public void onEnter() {
        this.setClickable(false);
        // The list is parsed once and reused on later entries. onEnter expects at least one entry,
        // since it picks one by index from 0 to size-1.
        if (this.faqList == null)
            this.faqList = loadFaqList();

        this.tipText = (String) this.faqList.elementAt(RandomUtil.randomInRange(0, this.faqList.size() - 1));
        this.loadingBackground = ImageUtils.loadImage("/Images/PageUI/Skin/Loading_BackGround.png");
        this.loadingMoon = ImageUtils.loadImage("/Images/PageUI/Skin/Loading_Moon.png");

        this.bounds = new Rect(0, 549, 480, 755, "xyxy");
    }

    public void setProgress(int progress) {
        this.progress = progress;
        // Only the upper end is clamped. 130 becomes 100, which makes isComplete true, while
        // negative values are kept as given.
        this.progress = Math.min(this.progress, MAX_PROGRESS);
    }

    @Override
    public int handleClick(int prevEvent, int event, Point p) {

        return 0;
    }

    @Override
    public void onExit() {
        this.stopped = true;
    }

    public boolean isComplete() {
        return this.getProgress() == LoadingScreen.MAX_PROGRESS;
    }

    public int getProgress() {
        return this.progress;
    }

    @Override
    public void draw(Graphics g) {
        g.setColor(this.drawColor);

        g.fillRect(offsetX, offsetY, this.screenWidth, this.screenHeight);

        drawBackground(g);

        // The tip is drawn only once GameState.skinColorMap exists. The A part sits at a quarter
        // of the screen height and the Q part 50 pixels lower, both wrapped to the screen width
        // minus 40.
        if (GameState.skinColorMap != null) {
            {
                String answer = TextRenderer.extractBetween(this.tipText, "<A>", "</A>", "010");
                TextRenderer.drawText(g, answer, this.screenWidth / 2, this.screenHeight / 4, this.screenWidth - 40,
                    33);

                String question = TextRenderer.extractBetween(this.tipText, "<Q>", "</Q>", "010");
                TextRenderer.drawText(g, question, this.screenWidth / 2, this.screenHeight / 4 + 50, this.screenWidth - 40,
                    33);
            }
            g.setColor(0);
        }

    }

    @Override
    public void start() {
        stopped = false;
    }

    @Override
    public void update() {

        this.pageCount++;

    }
}
