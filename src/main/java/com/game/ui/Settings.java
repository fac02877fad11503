/*
 * Pages through a card list in fixed-size cells, drawing each card's name, rank and level, and
 * turns a tap on a cell into a card detail child page. onEnter picks the list and counts the cells
 * from the layout, so it must run before draw or handleClick; pageIndex then counts pages of
 * cellCount cards.
 */
package com.game.ui;

import java.util.Vector;

import com.game.widget.Point;
import com.game.widget.Rect;
import javax.microedition.lcdui.Graphics;
import com.game.core.CardData;
import com.game.core.GameState;
import com.ui.util.TextRenderer;

/**
 * The card overview "卡牌总览" (screen 6). viewMode 1 lists every card of the game, 0 the player's
 * own cards. Blocks: 1 back, 3/4 previous/next page, 6-17 the cells; a tapped cell opens the card
 * detail.
 */
public class Settings extends TitledPage {
    public static int viewMode;

    Vector cards;
    int pageIndex;
    int cellCount;

    public Settings(int screenWidth, int screenHeight, int pageCount) {
        super("Page_6.sprite", "卡牌总览");
    }

    @Override
    public void onEnter() {
        super.onEnter();
        // The first six layout rects are the page's fixed blocks; every rect after them is one
        // card cell.
        cellCount = pageSprite.getRects().length - 6;
        cards = viewMode == 1 ? GameState.displayCards : GameState.totalCards;
    }

    private int getPageTotal() {
        // Ceiling division, at least 1: 25 cards in 12 cells give (25 + 11) / 12 = 3 pages, and an
        // empty list still reads 1 / 1.
        return Math.max(1, (cards.size() + cellCount - 1) / cellCount);
    }

    private void showDetail(CardData card) {
        SkillDetailPage detail = new SkillDetailPage(480, 800, pageCount);
        detail.enter();
        detail.startPage();
        detail.setCard(card);
        // Links the detail back to this page before it becomes the child.
        detail.setParent(this);
        setChild(detail);
    }

    @Override
    public void draw(Graphics g) {
        super.draw(g);
        Rect[] rects = pageSprite.getRects();
        TextRenderer.drawText(g, "上一页", rects[3].centerX, rects[3].centerY, 0xFFFF, 3);
        TextRenderer.drawText(g, "下一页", rects[4].centerX, rects[4].centerY, 0xFFFF, 3);
        TextRenderer.drawText(g, (pageIndex + 1) + " / " + getPageTotal(), rects[5].centerX, rects[5].centerY, 0xFFFF, 3);
        if (cards.size() == 0) {
            TextRenderer.drawText(g, "没有卡牌", 240, 400, 0xFFFF, 3);
        }
        for (int i = 0; i < cellCount; i++) {
            // Page 1 with 12 cells starts at card 12; the last page stops at the end of the list.
            int index = pageIndex * cellCount + i;
            if (index >= cards.size()) {
                break;
            }
            CardData card = (CardData) cards.elementAt(index);
            Rect rect = rects[6 + i];
            g.setColor(0x808080);
            g.drawRect(rect.x, rect.y, rect.width - 1, rect.height - 1);
            g.setColor(0xFFFFFF);
            TextRenderer.drawText(g, card.getDisplayName() + "</N>" + card.getRank() + "  Lv" + card.getLevel(),
                    rect.centerX, rect.centerY, rect.width, 3);
        }
    }

    @Override
    public int handleClick(int prevEvent, int event, Point p) {
        int block = super.handleClick(prevEvent, event, p);
        switch (block) {
            case 3:
                if (pageIndex > 0) {
                    pageIndex--;
                }
                break;
            case 4:
                if (pageIndex < getPageTotal() - 1) {
                    pageIndex++;
                }
                break;
            default:
                // Cell blocks start at 6, so block 7 on page 2 with 12 cells maps to card 25; the
                // check skips non-cell blocks and cells past the list's end.
                int index = pageIndex * cellCount + block - 6;
                if (block >= 6 && index < cards.size()) {
                    showDetail((CardData) cards.elementAt(index));
                }
                break;
        }
        return block;
    }
}
