/*
 * Layout constants for the card and page screens. Interface fields are implicitly public static
 * final, so the fonts and their heights are fixed once, when the interface is first initialized.
 */
package com.game.core;

import javax.microedition.lcdui.Font;

public interface CardLayout {
   boolean DISABLED = false;
   boolean ENABLED = true;
   /**
    * ANCHOR values are sums of MIDP Graphics anchor bits. For example, 10 is VCENTER|RIGHT, 20 is
    * TOP|LEFT and 65 is BASELINE|HCENTER.
    */
   int ANCHOR_10 = 10;
   int INDEX_1 = 1;
   int INDEX_0 = 0;
   int INDEX_3 = 3;
   int INDEX_2 = 2;
   int OFFSET_LOW = -50;
   int OFFSET_BOTTOM = -20;
   Font altSmallFont = Font.getFont(0, 0, 8);
   Font largeFont = Font.getFont(0, 0, 16);
   int ANCHOR_24_ALT = 24;
   int ANCHOR_17 = 17;
   int ANCHOR_20 = 20;
   int STEP_1 = 1;
   int ANCHOR_24 = 24;
   int ANCHOR_6_ALT = 6;
   Font smallFont = Font.getFont(0, 0, 8);
   String PAGE_SKIN_PATH = "/Images/PageUI/Skin/";
   int PAGE_0 = 0;
   int PAGE_1 = 1;
   int PAGE_2 = 2;
   int PAGE_3 = 3;
   int PAGE_4 = 4;
   int PAGE_5 = 5;
   int PAGE_6 = 6;
   int PANEL_COLOR = 11710896;
   int ANCHOR_6 = 6;
   int smallFontHeight = CardLayout.smallFont.getHeight();
   int largeFontHeight = CardLayout.largeFont.getHeight();
   int ANCHOR_36 = 36;
   int ANCHOR_3 = 3;
   int ANCHOR_40 = 40;
   int ANCHOR_33 = 33;
   int ANCHOR_17_SECOND = 17;
   int ANCHOR_65 = 65;
   int ANCHOR_68 = 68;
}
