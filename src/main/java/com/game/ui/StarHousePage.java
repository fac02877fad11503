package com.game.ui;

/**
 * The astrology house (screen 4). The city only shows a level notice for it; the page itself is
 * a title and block 1 back to the city.
 */
public class StarHousePage extends TitledPage {

    public StarHousePage(int screenWidth, int screenHeight, int pageCount) {
        super("Page_4.sprite", "占星屋");
    }
}
