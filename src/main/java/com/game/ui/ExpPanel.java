/*
 * Overlay panel drawn over a dim image tiled across the screen. Taps on its blocks return to the
 * parent page, toggle music, log in through MainScreen when stage is 0, or open help, and the
 * music state picks the plug icon frame. With Logger.debugEnabled, tapping the 50x50 square at the
 * top left gives the player the experience for the next level, and draw outlines that square and
 * logs the experience.
 */
package com.game.ui;

import com.game.widget.Point;
import com.game.widget.Rect;
import com.game.widget.Sprite;
import com.game.engine.help.TriggerManager;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import com.game.core.BlockSelectPage;
import com.game.core.Collision;
import com.game.core.GameState;
import com.game.core.Logger;
import com.game.core.Page;
import com.game.core.ScreenConfig;
import com.game.core.SoundManager;
import com.ui.util.ImageUtils;

public class ExpPanel extends Page {
    Image background;
    /**
     * Picks the panel sprite frame in onEnter, and allows the block 3 action only when it is 0.
     */
    public byte stage;
    Sprite plugSprite;
    public static final byte TYPE_UPGRADE = 3;
    public static final byte TYPE_MAX = 4;
    public static final byte TYPE_MIN = 1;
    public static final byte TYPE_NONE = 0;
    public static final byte TYPE_BASIC = 1;
    public static final byte TYPE_ADVANCED = 2;
    public static final byte TYPE_SPECIAL = 5;
    BlockSelectPage panelSprite;
    int offsetX;
    int offsetY;
    /**
     * Debug-only tap area at the screen origin, checked in handleClick and outlined in draw.
     */
    Rect bounds = new Rect(0, 0, 50, 50, "xywh");

    public ExpPanel(int offsetX, int offsetY, int stage) {

    }

    @Override
    public void start() {
    }

    @Override
    public void update() {
    }

    @Override
    public void onEnter() {
        // The dim image is built only once and kept across loads until onExit drops it. draw
        // tiles it 2x2 to cover the screen.
        if (background == null) {
            background = ImageUtils.createSolidImage(ScreenConfig.screenWidth / 2, ScreenConfig.screenHeight / 2, 0, 0x7F);
        }
        plugSprite = new Sprite("/Images/PageUI/Skin/", "Page_10_2_plug1.sprite");
        plugSprite.load();
        panelSprite = new BlockSelectPage("/Images/PageUI/Skin/", "Page_25.sprite");
        panelSprite.load();
        // The stage value picks the sprite frame, so the panel layout depends on it.
        panelSprite.setFrame(stage);
        TriggerManager.register(panelSprite);
    }

    @Override
    public int handleClick(int prevEvent, int event, Point point) {
        int block = this.panelSprite.findClickedBlock(point.x, point.y, 0);
        // Only event 3 with prevEvent 2 acts. Every other combination just reports the block.
        if (event != 3 || prevEvent != 2) {
            return block;
        }
        // The debug grant is checked before the block switch, so one tap can both grant experience
        // and trigger a block.
        if (Logger.debugEnabled && Collision.intersects(new Rect(point.x, point.y, 1, 1, "xywh"), this.bounds)) {
            GameState.getPlayer().addExperience(GameState.getPlayer().nextLevelExp, true);
        }
        switch (block) {
            case 1: {
                switchTo(this.parentPage,-1);
            }
            break;
            case 2: {
                SoundManager.getInstance().setMusicEnabled(!SoundManager.getInstance().isMusicEnabled());
            }
            break;
            case 3: {
                // The cast requires the parent page to be a MainScreen. On any other stage the tap
                // does nothing.
                if (this.stage != 0) break;
                ((MainScreen) this.parentPage).login(1);
                switchTo(this.parentPage,-1);
            }
            break;
            case 4: {
                MainScreen.showHelp(this);
            }
            break;
        }
        return block;
    }

    @Override
    public void onExit() {
        this.background = null;
    }

    @Override
    public void draw(Graphics graphics) {
        for (int i = 0; i < 2; ++i) {
            for (int j = 0; j < 2; ++j) {
                // Anchor 0x14 is TOP|LEFT, so each quarter image starts at the corner of its
                // quadrant.
                graphics.drawImage(this.background, ScreenConfig.screenWidth * i / 2, ScreenConfig.screenHeight * j / 2, 0x14);
            }
        }
        Rect rect = this.panelSprite.getRects()[5];
        // Rect 5 is filled with skin colour 9 before the panel is drawn, so the panel art lies
        // over it.
        graphics.setColor(GameState.skinColorMap[9]);
        graphics.fillRect(rect.x, rect.y, rect.width, rect.height);
        this.panelSprite.draw(graphics, this.offsetX, this.offsetY);
        rect = this.panelSprite.getRects()[2];
        // Frame 0 is shown when music is on and frame 1 when it is off, drawn at the centre of
        // rect 2.
        int frame = SoundManager.getInstance().isMusicEnabled() ? 0 : 1;
        this.plugSprite.setFrame(frame);
        this.plugSprite.draw(graphics, rect.centerX, rect.centerY);
        if (Logger.debugEnabled) {
            graphics.setColor(0xFF00FF);
            graphics.drawRect(this.bounds.x, this.bounds.y, this.bounds.width, this.bounds.height);
            Logger.log("\u7ecf\u9a8c\uff1a" + GameState.getPlayer().experience);
        }
    }
}
