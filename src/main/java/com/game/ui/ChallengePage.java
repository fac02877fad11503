/*
 * Builds and draws the ladder. On entry it copies GameState's rank actors and the player into one
 * vector, has GameState sort it by rank score, and records the player's 1-based place. draw then
 * spreads the rows evenly over sprite area 3 and shows the place in area 4, so onEnter must run
 * before draw reads ranking.
 */
package com.game.ui;

import java.util.Vector;

import com.game.widget.Rect;
import com.game.engine.data.PlayerProfile;
import javax.microedition.lcdui.Graphics;
import com.game.core.GameState;
import com.ui.util.TextRenderer;

/**
 * The ladder "竞技天梯" (screen 14): GameState's rank actors and the player ordered by rankScore,
 * highest first, with the player's place. Block 1 goes back to the city.
 */
public class ChallengePage extends TitledPage {
    public Vector ranking;
    public int playerPlace;

    public ChallengePage(int screenWidth, int screenHeight, int pageCount) {
        super("Page_14.sprite", "竞技天梯");
    }

    @Override
    public void onEnter() {
        super.onEnter();
        // A new vector, so adding the player leaves GameState.rankActors unchanged.
        Vector profiles = new Vector();
        for (int i = 0; i < GameState.rankActors.size(); i++) {
            profiles.addElement(GameState.rankActors.elementAt(i));
        }
        profiles.addElement(GameState.getPlayer());
        ranking = GameState.sortProfilesByRankScore(profiles);
        // indexOf counts from 0, so the top spot becomes place 1.
        playerPlace = ranking.indexOf(GameState.getPlayer()) + 1;
    }

    @Override
    public void draw(Graphics g) {
        super.draw(g);
        Rect[] rects = pageSprite.getRects();
        Rect list = rects[3];
        // Rows split area 3's height equally: 9 actors plus the player in a 400-pixel area give
        // 40-pixel rows. Integer division can leave a few pixels unused at the bottom.
        int rowHeight = list.height / ranking.size();
        for (int i = 0; i < ranking.size(); i++) {
            PlayerProfile profile = (PlayerProfile) ranking.elementAt(i);
            int y = list.y + rowHeight * i;
            // The player's row is found by identity with GameState.getPlayer() and gets a filled
            // highlight behind its text.
            if (profile == GameState.getPlayer()) {
                g.setColor(0x404080);
                g.fillRect(list.x, y, list.width, rowHeight);
            }
            g.setColor(0xFFFFFF);
            int midY = y + rowHeight / 2;
            TextRenderer.drawText(g, "第" + (i + 1) + "名", list.x + 10, midY, 0xFFFF, 6);
            TextRenderer.drawText(g, profile.displayName + "  Lv" + profile.level, list.x + 100, midY, 0xFFFF, 6);
            TextRenderer.drawText(g, "积分 " + profile.rankScore, list.right - 10, midY, 0xFFFF, 10);
        }
        g.setColor(0xFFFFFF);
        TextRenderer.drawText(g, "你的排名：第" + playerPlace + "名", rects[4].centerX, rects[4].centerY, 0xFFFF, 3);
    }
}
