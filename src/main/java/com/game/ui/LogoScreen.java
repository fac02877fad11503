/*
 * Plays the launch logos, then drives game initialisation behind the loading screen. The
 * constructor reads LaunchConfig.gdb into parallel arrays holding the image, background colour and
 * display time of each logo, and stores the more-games URL in GameConfig. In STATE_SHOWING, each
 * update counts down the current logo's time and moves to the next logo at zero. After the last
 * logo, it opens the loading screen and enters STATE_FINISHED. There, each update calls
 * GameState.initStep, reports initCount as progress, and switches away once initDone is set.
 */
package com.game.ui;

import com.game.widget.Point;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import com.game.core.GameCanvas;
import com.game.core.GameConfig;
import com.game.core.GameState;
import com.game.core.Page;
import com.game.core.ScreenConfig;
import com.ui.util.ImageUtils;
import com.ui.util.TextRenderer;

public class LogoScreen extends Page {
    public static final int STATE_SHOWING = 0, STATE_FINISHED = 1;

    public Image[] logoImages;
    public int[] logoColors, logoTimes;

    public int logoIndex, state;

    public LogoScreen(int width, int height, int mode) {
        String text = TextRenderer.loadText("/GameData/LaunchConfig.gdb");

        String logoText = TextRenderer.extractBetween(text, "<Logo>", "</Logo>", "010");

        int logoCount = Integer.parseInt(TextRenderer.extractBetween(logoText, "<LogoCount>", "</LogoCount>", "010").trim());

        this.logoImages = new Image[logoCount];
        this.logoColors = new int[logoCount];
        this.logoTimes = new int[logoCount];

        for (int i = 0; i < logoCount; i++) {
            String tag = "<LogoItem=" + i + ">";
            String tagend = "</LogoItem=" + i + ">";

            String logoItem = TextRenderer.extractBetween(logoText, tag, tagend, "010").trim();

            String src = TextRenderer.extractBetween(logoItem, "<Src>", "</Src>", "010").trim();
            this.logoImages[i] = ImageUtils.loadImage(src);

            String time = TextRenderer.extractBetween(logoItem, "<Time>", "</Time>", "010").trim();
            this.logoTimes[i] = Integer.parseInt(time);

            String color = TextRenderer.extractBetween(logoItem, "<Color>", "</Color>", "010").trim();
            // The first two characters are dropped and the rest is parsed as hexadecimal, so
            // 0x336699 gives 3368601.
            this.logoColors[i] = Integer.valueOf(color.substring(2), 16);
        }

        String moreGame = TextRenderer.extractBetween(text, "<MoreGameUrl>", "</MoreGameUrl>", "010").trim();

        // The "http://" prefix is added unless it is already there. Either way the result is
        // stored in GameConfig.moreGameUrl.
        if (!moreGame.startsWith("http://")) {
            moreGame = "http://" + moreGame;
            GameConfig.moreGameUrl = moreGame;
        } else
            GameConfig.moreGameUrl = moreGame;

        this.logoIndex = 0;
        this.state = STATE_SHOWING;

    }

    @Override
    public void onEnter() {

    }

    @Override
    public int handleClick(int prevEvent, int event, Point p) {

        return 0;
    }

    @Override
    public void onExit() {

    }

    @Override
    public void draw(Graphics g) {
        switch (this.state) {

            case STATE_SHOWING:

                // Mirrors the check in update. Once the last logo's time runs out, logoIndex
                // equals the array length until the next update enters STATE_FINISHED, and nothing
                // is drawn in between.
                if (this.logoImages.length == 0 || this.logoIndex > this.logoImages.length - 1)
                    return;

                g.setColor(this.logoColors[this.logoIndex]);
                g.fillRect(0, 0, ScreenConfig.screenWidth, ScreenConfig.screenHeight);

                g.drawImage(this.logoImages[this.logoIndex], ScreenConfig.screenWidth / 2,
                    ScreenConfig.screenHeight / 2, 3);

                break;
            case STATE_FINISHED:

                break;
        }

    }

    @Override
    public void start() {

    }

    @Override
    public void update() {
        switch (this.state) {

            case STATE_SHOWING:
                if (this.logoImages.length == 0 || this.logoIndex > this.logoImages.length - 1) {
                    GameCanvas.showLoadingScreen();
                    this.state = STATE_FINISHED;
                    return;
                }

                // Counts down in place: a logo with time 3 stays for three updates, and the third
                // decrement, reaching 0, advances logoIndex.
                this.logoTimes[this.logoIndex]--;
                if (this.logoTimes[this.logoIndex] == 0)
                    this.logoIndex++;
                break;
            case STATE_FINISHED:
                GameState.initStep();
                GameCanvas.setLoadingProgress(GameState.initCount);

                if (GameState.initDone) {
                    this.switchTo(null, 1);
                }
                break;
        }

    }
}
