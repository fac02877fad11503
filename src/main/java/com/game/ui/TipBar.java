/*
 * Scrolling notice bars kept in the static tips list. show parses a message of the form
 * <Data>type;speed;passes</Data><Info>text</Info>, builds a bar, places it below the last one and
 * appends it. updateAll, given the frame's Graphics, slides each bar up toward its slot, draws it,
 * and removes bars that have closed. A bar closes when its text has scrolled past the set number
 * of times or when its close icon is tapped. The bar image and icon sprite are static and load on
 * the first show.
 */
package com.game.ui;

import com.game.widget.Point;
import com.game.widget.Rect;
import com.game.widget.Sprite;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import com.game.core.GameState;
import com.game.core.Logger;
import com.game.core.Page;
import com.game.core.SoundManager;
import com.ui.util.ImageUtils;
import com.ui.util.RandomUtil;
import com.ui.util.TextRenderer;
import java.util.Vector;

public class TipBar extends Page {

    public static final byte ICON_OK = 1;
    public static final byte ICON_WARN = 2;
    public static final byte ICON_ERROR = 3;
    public static final byte STATE_SHOWN = 1;
    public static final byte STATE_EMPTY = 0;
    public static final byte STATE_FADING = 2;
    int x;
    int y;
    int width;
    String text;
    int scrollSpeed;
    boolean active;
    boolean paused;
    /**
     * Scroll passes left before the bar closes.
     */
    int remaining;
    /**
     * Current x of the text start, which drawText moves left.
     */
    int textX;
    static Image tipBarImage;
    /**
     * Measured text width in px. A value of 0 means not measured yet, so draw measures it.
     */
    int textWidth;
    int tipHeight;

    static Sprite tipIconSprite;
    int type;
    /**
     * Rects of the icon sprite. Frame 2 bounds the text, and frame 3 is the close hit area.
     */
    Rect[] iconFrames;
    private static int topMargin = 60;
    private static int minGap = 2;
    public static Vector tips = new Vector();

    public TipBar() {
        this.y = 20;
        this.width = 480;
        this.scrollSpeed = 2;
        this.text = "";
    }

    public static void show(String info) {
        String dataStr = TextRenderer.extractBetween(info, "<Data>", "</Data>", "010");
        dataStr = dataStr.trim();
        String[] dataTokens = TextRenderer.split(dataStr, ';');
        // For example, <Data>1;4;1</Data> gives type 1, a speed of 4 px per paint and 1 pass.
        int type = Integer.parseInt(dataTokens[0].trim());
        int speed = Integer.parseInt(dataTokens[1].trim());
        int loops = Integer.parseInt(dataTokens[2].trim());
        String msg = TextRenderer.extractBetween(info, "<Info>", "</Info>", "010");
        msg = msg.trim();
        TipBar tip = create();
        tip.setClickable(true);
        tip.type = type;
        tip.scrollSpeed = speed;
        tip.remaining = loops;
        tip.text = msg;
        tip.active = true;

        // Only the warning type plays a sound.
        if(type == ICON_WARN){
            SoundManager.getInstance().playEffect("/Music/wav/field_money.wav");
        }

        if (tipBarImage == null) {
            tipBarImage = ImageUtils.loadImage("/Images/PageUI/Skin/TipBar.png");
        }
        Logger.log("imaBack" + tipBarImage);
        // The bar height comes from the shared image, so that image is loaded just above before it
        // is read.
        tip.tipHeight = tipBarImage.getHeight();

        if (tipIconSprite == null) {
            tipIconSprite = new Sprite("/Images/PageUI/Skin/", "TipIcon.sprite");
            tipIconSprite.load();
        }
        tip.iconFrames = tipIconSprite.getRects();
        // The text starts at the middle of frame 2.
        tip.textX = tip.x + tip.iconFrames[2].x + tip.iconFrames[2].width / 2;

        int lastY = (tips.size() == 0) ? topMargin : ((TipBar) tips.lastElement()).y;
        // A new bar starts four heights below the last bar, and updateAll slides it up. For
        // example, with no bars and a 40 px image it starts at 60 + 160 = 220.
        tip.y = lastY + (tip.tipHeight + tip.tipHeight * 3);
        addTip(tip);
    }

    private static void removeTip(int index) {
        tips.removeElementAt(index);
    }

    private static void addTip(TipBar tip) {
        tips.addElement(tip);
    }

    private void drawTiled(Graphics g, Image img, int x, int y, int width) {
        int height = img.getHeight();
        int imgWidth = img.getWidth();
        // The tile count is rounded up, so 480 px with a 100 px image needs 5 tiles, and the clip
        // cuts the last one to width.
        int tiledCount = width / imgWidth;
        if (width % img.getWidth() != 0) {
            ++tiledCount;
        }
        // The caller's clip is saved and restored so the tiling does not change later drawing.
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();
        g.setClip(x, y, width, height);
        for (int i = 0; i < tiledCount; ++i) {
            g.drawImage(img, x + i * imgWidth, y, 0x14);
        }
        g.setClip(clipX, clipY, clipW, clipH);
    }

    public static void dispatchTouch(int type, int action, Point point) {
        for (int i = 0; i < tips.size(); ++i) {
                TipBar tip = (TipBar) tips.elementAt(i);
                tip.dispatchClick(type, action, point);
        }
    }

    private void drawText(Graphics g, int x, int y, int width) {
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();
        g.setClip(x, y, width, tipBarImage.getHeight());
        TextRenderer.drawText(g,
                "<C=" + RandomUtil.toHexUpper(GameState.skinColorMap[2]).substring(2) + ">" + this.text + "</C>",
                textX, y, 0xFFFF, 20);
        g.setClip(clipX, clipY, clipW, clipH);
        // Text moves left by scrollSpeed each paint. Once it is textWidth px past the left edge,
        // one pass is counted and it restarts at the right edge. The bar closes when passes run
        // out.
        if (!this.paused) {
            this.textX -= this.scrollSpeed;
            // For example, with x 100 and textWidth 200, a pass ends once textX reaches -100 or
            // less.
            if (x - this.textX >= this.textWidth) {
                --this.remaining;
                this.textX = x + width;
            }
        }
        if (this.remaining <= 0) {
            close();
        }
    }

    public static TipBar create() {
        return new TipBar();
    }

    public static void updateAll(Graphics g) {
        for (int i = 0; i < tips.size(); ++i) {
            TipBar tip = (TipBar) tips.elementAt(i);
            // The first bar aims at topMargin, and each later bar aims at the bottom of the bar
            // above, using that bar's y as already moved in this loop.
            int expectedY = topMargin;
            if (i > 0) {
                TipBar prev = (TipBar) tips.elementAt(i - 1);
                expectedY = prev.y + prev.tipHeight;
            }
            int diff = tip.y - expectedY;
            // Half the gap is closed per call, at least 1 px, until the gap is within minGap. For
            // example, a gap of 160 goes to 80, 40, 20, 10, 5, 3 and then stops at 2.
            if (diff > minGap) {
                tip.y -= Math.max(1, diff / 2);
            }
        }
        for (int i = 0; i < tips.size(); ++i) {
            TipBar tip = (TipBar) tips.elementAt(i);
            tip.draw(g);
            // A closed bar draws nothing and is then removed from the list.
            if (!tip.active) {
                // Removing shifts the next bar into index i, so i steps back to draw it this call.
                removeTip(i--);
            }
        }
        if (tips.size() == 0) {
        }
    }

    @Override
    public void onEnter() {

    }

    @Override
    public int handleClick(int prevEvent, int event, Point point) {
        int index = 0;

        if (this.active) {
            // Only a tap on an active bar is tested. The point is made relative to the bar before
            // frames are checked.
            if (event == 3 && prevEvent == 2) {
                index = 1;
                // The search starts at frame 1 and stops at the first frame that contains the
                // point. No hit gives 0.
                while (index < this.iconFrames.length) {
                    if (this.iconFrames[index].contains(point.x - this.x, point.y - this.y)) {
                        break;
                    }
                    index++;
                }
                if (index >= this.iconFrames.length) index = 0;
                Logger.log(index + "  tipBar " + this.active + "  " + isClickable());
                switch (index) {

                    case 3: {
                        // 关闭
                        close();
                    }
                    break;

                }
            }
        }
        return index;
    }

    @Override
    public void onExit() {

    }

    /**
     * close nulls text, so paint relies on the active check. Setting textWidth to textX resets it
     * to 0.
     */
    public void close() {
        this.active = false;
        this.paused = false;
        this.text = null;
        this.textX = 0;
        this.textWidth = this.textX;
        this.remaining = 2;
    }

    @Override
    public void draw(Graphics g) {
        if (this.active) {
            if (this.textWidth == 0) {
                // The width is measured once, on the first draw, because it needs the Graphics
                // font.
                this.textWidth = TextRenderer.getCharsWidth(g, this.text.toCharArray(), 0xFFFF);
            }
            // The icon frame is the tip type, drawn at the bar origin.
            this.tipIconSprite.setFrame(this.type);
            this.tipIconSprite.draw(g, this.x, this.y);
            drawText(g, this.x + this.iconFrames[2].x, this.y, this.iconFrames[2].width);
        }
    }

    @Override
    public void start() {

    }

    @Override
    public void update() {

    }
}
