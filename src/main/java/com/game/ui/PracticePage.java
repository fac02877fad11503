package com.game.ui;

/**
 * Practice (screen 99). Nothing in the game leads here; the page is a title and block 1 back to
 * the city.
 */
public class PracticePage extends TitledPage {

    public PracticePage(int screenWidth, int screenHeight, int pageCount) {
        super("Page_99.sprite", "练习");
    }
}
