/*
 * Builds and draws a skinned pop-up window in one of several layouts: a vertical list of label
 * buttons, a message with a row of buttons, a two-button box with a numeric spinner, or a slider
 * page with a paged tab bar. A constructor loads the skin (plain, or with the select bar) and
 * computes the frame and content rectangles, then stores labels and messages. Each draw records
 * the hit rectangles of what it paints in buttons and spinButtons, and getButtonAt tests touches
 * against them. Nothing is drawn until open() is called, and the shared static skin is replaced
 * each time any window loads its skin.
 */
package com.game.core;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import com.game.list.ListItem;
import com.game.list.ListPanelParams;
import com.game.widget.AutoWindow;
import com.game.widget.CardBar;
import com.game.widget.Rect;
import com.ui.util.ImageUtils;
import com.ui.util.TextRenderer;
import java.util.Vector;

public class PageWindow {
   public Rect bounds;
   public Rect frame;
   public static final int MODE_LIST = 0;
   public static final int MODE_OPTIONS = 1;
   public static final int MODE_SINGLE = 2;
   public static final int MODE_MULTI = 4;
   public static final int MODE_SLIDER = 5;
   /**
    * Chosen once in the constructor and read by draw() to pick a layout; values with no case in
    * draw (such as 3) draw nothing.
    */
   private int mode;
   public Rect contentRect;
   /**
    * Static, so every PageWindow draws with the skin loaded most recently by any instance.
    */
   public static AutoWindow skin;
   private AutoWindow tabSkin;
   Rect[] buttons;
   /**
    * Palette read from skin pixels; indices 1, 2, 4 and 6 supply the frame, spinner fill, title
    * rule and text colours.
    */
   int[] skinPixels;
   private CardBar tabBar;
   Rect[] spinButtons;
   private Image selectBarBack;
   private int pageCount;
   /**
    * Half the width of each button slot along the frame; set by setLabels from the label count.
    */
   int spacing;
   int drawCount = 0;
   String[] labels = new String[]{"测试选项A", "测试选项B", "测试选项C", "测试选项D", "测试选项E", "测试选项F"};
   String[] messages = new String[]{"<B=0088AA><C=0088AA>测试标题 1/7</C></B>", "测试文字内容测试文字内容测试文字内容测试文字内容测试文字内容测试文字内容测试文字内容测试文字内容测试文字内容测试文字内容测试文字内容测试文字内容</N>"};
   int defaultValue = 1;
   boolean initialized;

   public PageWindow(Rect bounds, int mode) {
      this.mode = mode;
      this.bounds = bounds;
      this.loadSkin();
      this.setLabels(this.labels);
      this.setMessages(this.messages);
   }

   public PageWindow(Rect bounds, int mode, String[] labels, String[] messages) {
      this.mode = mode;
      this.bounds = bounds;
      this.loadSkin();
      this.setLabels(labels);
      this.setMessages(messages);
   }

   /**
    * With withSelectBar true, initialize(true) also loads the select bar and tab bar that
    * drawSlider and fillTabs need.
    */
   public PageWindow(Rect bounds, int mode, boolean withSelectBar) {
      this.mode = mode;
      this.bounds = bounds;
      if (withSelectBar) {
         this.initialize(true);
      } else {
         this.loadSkin();
      }

      this.setLabels(this.labels);
      this.setMessages(this.messages);
   }

   private void drawOptions(Graphics g) {
      ++this.drawCount;
      // Covers a 480 by 800 area from the origin before the frame is drawn; anchor 20 is TOP|LEFT.
      g.drawImage(ImageUtils.createSolidImage(480, 800, 0, 127), 0, 0, 20);
      this.drawBackground(g);

      // Button i is centred at frame.x + spacing * (2i + 1) + i. For a 400-wide frame and 2
      // labels, spacing is 100, so the centres are at 100 and 301 past frame.x.
      for(int i = 0; i < this.labels.length; ++i) {
         this.buttons[i] = drawButton(g, this.frame.x + this.spacing + this.spacing * i * 2 + i, this.frame.bottom - skin.sprites[6].getHeight(), this.labels[i], skin);
      }

      TextRenderer.drawText(g, this.messages[0], this.contentRect.centerX, this.contentRect.top, this.contentRect.width, 17);
      g.setColor(this.skinPixels[4]);
      // The three lines one pixel apart form a 3-pixel rule just under the title text.
      g.drawLine(this.contentRect.left, this.contentRect.top + 1 + g.getFont().getHeight(), this.contentRect.right, this.contentRect.top + 1 + g.getFont().getHeight());
      g.drawLine(this.contentRect.left, this.contentRect.top + 2 + g.getFont().getHeight(), this.contentRect.right, this.contentRect.top + 2 + g.getFont().getHeight());
      g.drawLine(this.contentRect.left, this.contentRect.top + 3 + g.getFont().getHeight(), this.contentRect.right, this.contentRect.top + 3 + g.getFont().getHeight());
      if (this.messages.length > 1) {
         // The body starts two font heights plus 4 below the top, which clears the title and the
         // rule.
         TextRenderer.drawText(g, this.messages[1], this.contentRect.centerX, g.getFont().getHeight() * 2 + this.contentRect.top + 4, this.contentRect.width, 17);
      }

   }

   private void drawSingleOption(Graphics g) {
      ++this.drawCount;
      g.drawImage(ImageUtils.createSolidImage(480, 800, 0, 127), 0, 0, 20);
      this.drawBackground(g);

      // Only the first two labels are drawn, so this layout needs at least two labels and a
      // buttons array of length two or more.
      for(int i = 0; i < 2; ++i) {
         this.buttons[i] = drawButton(g, this.frame.x + this.spacing + this.spacing * i * 2 + i, this.frame.bottom - skin.sprites[6].getHeight(), this.labels[i], skin);
      }

      TextRenderer.drawText(g, this.messages[0], this.contentRect.centerX, this.contentRect.top, this.contentRect.width, 17);
      g.setColor(this.skinPixels[4]);
      g.drawLine(this.contentRect.left, this.contentRect.top + 1 + g.getFont().getHeight(), this.contentRect.right, this.contentRect.top + 1 + g.getFont().getHeight());
      g.drawLine(this.contentRect.left, this.contentRect.top + 2 + g.getFont().getHeight(), this.contentRect.right, this.contentRect.top + 2 + g.getFont().getHeight());
      g.drawLine(this.contentRect.left, this.contentRect.top + 3 + g.getFont().getHeight(), this.contentRect.right, this.contentRect.top + 3 + g.getFont().getHeight());
      // Leaves a 40-pixel margin on each side; the spinner is centred horizontally and sits on the
      // window's vertical centre.
      int spinnerWidth = this.bounds.width - 80;
      this.drawSpinner(g, this.bounds.x + (this.bounds.width - spinnerWidth) / 2, this.bounds.centerY, spinnerWidth);
   }

   private void drawSlider(Graphics g) {
      ++this.drawCount;
      g.drawImage(ImageUtils.createSolidImage(480, 800, 0, 136), 0, 0, 20);
      this.drawBackground(g);

      for(int i = 0; i < 2; ++i) {
         this.buttons[i] = drawButton(g, this.frame.x + this.spacing + this.spacing * i * 2 + i, this.frame.bottom - skin.sprites[6].getHeight(), this.labels[i], skin);
      }

      TextRenderer.drawText(g, "滑动选择数量", this.contentRect.centerX, this.contentRect.top, this.contentRect.width, 17);
      g.setColor(this.skinPixels[4]);
      g.drawLine(this.contentRect.left, this.contentRect.top + 1 + g.getFont().getHeight(), this.contentRect.right, this.contentRect.top + 1 + g.getFont().getHeight());
      g.drawLine(this.contentRect.left, this.contentRect.top + 2 + g.getFont().getHeight(), this.contentRect.right, this.contentRect.top + 2 + g.getFont().getHeight());
      g.drawLine(this.contentRect.left, this.contentRect.top + 3 + g.getFont().getHeight(), this.contentRect.right, this.contentRect.top + 3 + g.getFont().getHeight());
      TextRenderer.drawText(g, this.messages[0], this.frame.x + this.frame.width / 4 + 20, this.frame.y + this.frame.height / 2 - 15, this.frame.width / 2, 3);
      // Uses the fixed barX/barY position, which matches the position the tab bar bounds were
      // built from in initialize.
      this.drawSelectBar(g, this.barX, this.barY);
   }

   private void drawList(Graphics g) {
      ++this.drawCount;

      // Buttons are stacked one cap-sprite height apart, each centred on the frame's horizontal
      // centre.
      for(int i = 0; i < this.labels.length; ++i) {
         this.buttons[i] = drawButton(g, this.frame.centerX, this.frame.top + skin.sprites[6].getHeight() * i, this.labels[i], skin);
      }

   }

   private void drawBackground(Graphics g) {
      Collision.drawFrame(g, skin, this.skinPixels[1], this.frame.x, this.frame.y, this.frame.width, this.frame.height);
   }

   public static Rect drawButton(Graphics g, int x, int y, String text, AutoWindow windowSkin) {
      // The width is estimated as the character count times the width of a wide glyph, so every
      // character is sized as a full-width one. For example, 4 characters at 24 pixels make 96.
      int textWidth = text.length() * g.getFont().charWidth('国');
      int fontHeight = g.getFont().getHeight();
      // Number of middle tiles that fit within the text; with 96 pixels of text and 32-pixel tiles
      // this gives 3, and any remainder is left uncovered by tiles.
      int tileCount = textWidth / windowSkin.sprites[7].getWidth();
      // Sprite 6 is the end cap: the rectangle spans the text plus one cap on each side and is
      // centred vertically on y, so the caller's y is the button's centre line.
      Rect rect = new Rect(x - textWidth / 2 - windowSkin.sprites[6].getWidth(), y - windowSkin.sprites[6].getHeight() / 2, windowSkin.sprites[6].getWidth() * 2 + textWidth, windowSkin.sprites[6].getHeight(), "xywh");
      g.setColor(GameState.skinColorMap[14]);
      // Fills the button body first, inset 3 pixels at the top and shortened by 5, so the tiles
      // and caps drawn next lie over it.
      g.fillRoundRect(rect.x, rect.y + 3, rect.width, rect.height - 5, 45, 45);

      for(int i = 0; i < tileCount; ++i) {
         windowSkin.draw(g, x - textWidth / 2 + windowSkin.sprites[7].getWidth() * i, y, 7, 0, 3);
      }

      windowSkin.draw(g, rect.left + windowSkin.sprites[6].getWidth(), y, 6, 0, 10);
      windowSkin.draw(g, rect.right - windowSkin.sprites[6].getWidth(), y, 6, 2, 6);
      g.setColor(16777215);
      // Anchor 33 is HCENTER|BOTTOM, so the text's baseline edge sits half a font height below the
      // centre line.
      g.drawString(text, x, fontHeight / 2 + y, 33);
      return rect;
   }

   /**
    * y is the bottom edge of the spinner. The box is filled from y + 1 - height, and the arrow
    * sprites 8 and 9 are drawn at the left and right ends.
    */
   private void drawSpinner(Graphics g, int x, int y, int width) {
      // Created lazily on the first draw; the rectangles are then reset on every draw, so
      // hit-testing follows the last drawn position.
      if (this.spinButtons == null) {
         this.spinButtons = new Rect[2];
         this.spinButtons[0] = new Rect();
         this.spinButtons[1] = new Rect();
      }

      int height = skin.sprites[9].getHeight();
      g.setColor(this.skinPixels[2]);
      g.fillRect(x + 1, y + 1 - height, width - 2, height - 2);
      skin.draw(g, x, y, 8, 0, 36);
      skin.draw(g, x + width, y, 9, 2, 40);
      this.spinButtons[0].set(x, y - height, skin.sprites[8].getWidth(), skin.sprites[8].getHeight(), "xywh");
      this.spinButtons[1].set(x + width - skin.sprites[9].getWidth(), y - height, skin.sprites[9].getWidth(), skin.sprites[9].getHeight(), "xywh");
      g.setColor(this.skinPixels[6]);
      // Shows the current selectedValue between the arrows; nothing here changes it, so callers
      // update it through setSelectedValue.
      TextRenderer.drawText(g, this.selectedValue + "", x + width / 2, y - height / 2, width, 3);
   }

   private void drawSelectBar(Graphics g, int x, int y) {
      g.drawImage(this.selectBarBack, x, y, 20);
      this.tabBar.draw(g);
   }

   public void drawTitle(Graphics g) {
      g.setColor(this.skinPixels[6]);
      g.drawString(this.messages[0], this.bounds.x, this.bounds.y, 20);
      // Places the spinner's bottom on the window bounds' bottom edge, spanning the full width.
      this.drawSpinner(g, this.bounds.x, this.bounds.bottom, this.bounds.width);
   }

   public void draw(Graphics g) {
      // A closed window draws nothing in any mode.
      if (this.opened) {
         switch(this.mode) {
         case 0:
            this.drawList(g);
            break;
         case 1:
            this.drawOptions(g);
            break;
         case 2:
            // Both mode-2 windows (the deploy count and the revive count) are built without labels
            // and draw their own buttons, so only the title and spinner are drawn here.
            this.drawTitle(g);
            break;
         case 4:
            this.drawDefault(g);
            break;
         case 5:
            this.drawSlider(g);
            break;
         default:
            break;
         }
      }

   }

   /**
    * Mode 4 shares the options layout.
    */
   public void drawDefault(Graphics g) {
      this.drawOptions(g);
   }

   public void setMessages(String[] messages) {
      this.messages = messages;
   }

   /**
    * Each page number from 1 to pageCount is listed three times in a row. With pageCount 2 the
    * data becomes "1","2","1","2","1","2", one tab sprite item per entry. This needs the tab bar
    * built by initialize(true) and should run after setPageCount.
    */
   public void fillTabs() {
      ListPanelParams params = new ListPanelParams();
      Vector labels = new Vector();

      int round;
      int i;
      for(round = 0; round < 3; ++round) {
         for(i = 0; i < this.pageCount; ++i) {
            labels.addElement(i + 1 + "");
         }
      }

      Vector items = new Vector();

      for(i = 0; i < labels.size(); ++i) {
         items.addElement(new ListItem(this.tabBar.getTabSprite()));
      }

      params.items = items;
      params.data = labels;
      this.tabBar.setParams(params);
   }

   public void setPageCount(int pageCount) {
      this.pageCount = pageCount;
   }

   int barX = 260;
   int barY = 250;
   int barInset = 20;
   private int selectedValue = 1;
   /**
    * Matches the -1 that getButtonAt returns when no button is hit.
    */
   public final int noSelection = -1;
   private boolean opened = false;

   public void setSelectedValue(int value) {
      this.selectedValue = value;
   }

   /**
    * Reads frame, so the skin must already be loaded. Replacing the labels discards all button
    * rectangles. With null labels, buttons and spacing keep their previous values.
    */
   public void setLabels(String[] labels) {
      this.labels = labels;
      if (labels != null) {
         this.buttons = new Rect[this.labels.length];
         // Integer division: a 400-wide frame with 6 labels gives 400 / 6 = 66, then 33.
         this.spacing = this.frame.width / labels.length / 2;
      }

   }

   public boolean isOpen() {
      return this.opened;
   }

   public void open() {
      this.opened = true;
   }

   public void close() {
      this.opened = false;
   }

   public CardBar getTabBar() {
      return this.tabBar;
   }

   public void loadSkin() {
      this.initialized = true;
      skin = new AutoWindow(ImageUtils.loadImage("/Images/PageUI/Skin/AutoWindow.png"), "/Images/PageUI/Skin/", "AutoWindow.sprite");
      this.frame = new Rect();
      this.frame.set(this.bounds);
      // The content area is inset by sprite 3's width on both sides, by sprite 4's height at the
      // top and by sprite 5's height at the bottom.
      this.contentRect = new Rect(this.frame.x + skin.sprites[3].getWidth(), this.frame.y + skin.sprites[4].getHeight(), this.frame.width - skin.sprites[3].getWidth() - skin.sprites[3].getWidth(), this.frame.height - skin.sprites[4].getHeight() - skin.sprites[5].getHeight(), "xywh");
      // the pixels of the first skin sprite serve as the window's colour palette
      this.skinPixels = new int[skin.sprites[0].getWidth() * skin.sprites[0].getHeight()];
      // Reads a rectangle the size of sprite 0 from the top-left corner of the skin image, using
      // the full image width as the row stride.
      skin.getImage().getRGB(this.skinPixels, 0, skin.getImage().getWidth(), 0, 0, skin.sprites[0].getWidth(), skin.sprites[0].getHeight());
   }

   public int getSelectedValue() {
      return this.selectedValue;
   }

   // label buttons come first, the spinner buttons are numbered after them
   public int getButtonAt(int x, int y, int touchType) {
      int offset;
      if (this.buttons != null) {
         for(int i = 0; i < this.buttons.length; ++i) {
            // a slot stays null until its button is drawn
            if (this.buttons[i] != null && this.buttons[i].contains(x, y, touchType)) {
               return i;
            }
         }

         offset = this.buttons.length;
      } else {
         offset = 0;
      }

      if (this.spinButtons != null) {
         for(int i = 0; i < this.spinButtons.length; ++i) {
            if (this.spinButtons[i].contains(x, y, touchType)) {
               return offset + i;
            }
         }
      }

      return -1;
   }

   /**
    * Repeats the skin setup of loadSkin without setting initialized, then loads the select-bar
    * background and builds the tab bar.
    */
   public void initialize(boolean withSelectBar) {
      skin = new AutoWindow(ImageUtils.loadImage("/Images/PageUI/Skin/AutoWindow.png"), "/Images/PageUI/Skin/", "AutoWindow.sprite");
      this.frame = new Rect();
      this.frame.set(this.bounds);
      this.contentRect = new Rect(this.frame.x + skin.sprites[3].getWidth(), this.frame.y + skin.sprites[4].getHeight(), this.frame.width - skin.sprites[3].getWidth() - skin.sprites[3].getWidth(), this.frame.height - skin.sprites[4].getHeight() - skin.sprites[5].getHeight(), "xywh");
      this.skinPixels = new int[skin.sprites[0].getWidth() * skin.sprites[0].getHeight()];
      skin.getImage().getRGB(this.skinPixels, 0, skin.getImage().getWidth(), 0, 0, skin.sprites[0].getWidth(), skin.sprites[0].getHeight());
      this.selectBarBack = ImageUtils.loadImage("/Images/PageUI/Skin/SelectBar_Back.png");
      this.tabSkin = new AutoWindow(ImageUtils.loadImage("/Images/PageUI/Skin/SelectBar_Tab.png"), "/Images/PageUI/Skin/", "SelectBar.sprite");
      this.tabBar = new CardBar("/Images/PageUI/Skin/", "SelectBar_Tab", "SelectBar");
      // The tab bar takes the middle half of the background horizontally and is inset barInset
      // pixels at the top and bottom. With a 200x100 background this gives (310, 270, 100, 60).
      this.tabBar.setBounds(new Rect(this.barX + this.selectBarBack.getWidth() / 4, this.barY + this.barInset, this.selectBarBack.getWidth() / 2, this.selectBarBack.getHeight() - this.barInset * 2, "xywh"));
   }
}
