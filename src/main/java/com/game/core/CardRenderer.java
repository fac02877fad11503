/*
 * Draws a card face from a CardData onto a 440 by 612 image, then scales it when another size is
 * asked for. The position of each part comes from a layout text file. That file is read once, on
 * the first findPoint call, and kept in layoutText; the constructor looks up every point.
 * renderCard layers the picture, skin images, skill bars, text images and digit-strip numbers in a
 * fixed order, so later parts cover earlier ones. For card type 2 it shows an MP icon and value
 * and skips the skill bars and the power and strength parts.
 */
package com.game.core;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.enhance.MIDPHelper;

import com.game.widget.Point;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import com.ui.util.ImageUtils;

public class CardRenderer {
   String layoutText;
   /**
    * Field initializers run before the constructor body, so this path is already set when the
    * constructor's first findPoint call reads the file.
    */
   String layoutFile = "/Images/CardUI/UI_Postion.txt";
   Point hpUi;
   Point hpNumber;
   Point atkNumber;
   Point powNumber;
   Point strNumber;
   Point rankTop;
   Point skillBar2;
   Point limitNumber;
   Point sizeNumber;
   Point factionBottom;
   Point factionTop;
   String chPrefix;
   Point cardIdBar;
   Point cardIdUi;
   Point cardNameBar;
   Point cardNameUi;
   Point skillBar1;
   Point skillBar3;
   Point skillName1;
   Point skillName2;
   Point skillName3;
   int offsetX;
   int offsetY;
   Point powUi;
   Point strUi;
   Point rankBottom;
   Point limitBar;
   String numberImagePath;
   Image[] skinImages;
   Point atkUi;
   Point sizeUi;
   String skinPath;
   String skillNamePath;
   String cardNamePath;
   String numberPath;
   String classPath;
   String picturePath;
   Point classUi;

   public CardRenderer() {
      this.hpUi = this.findPoint("HP_UI");
      this.hpNumber = this.findPoint("HP_NUMBER");
      this.atkUi = this.findPoint("ATK_UI");
      this.atkNumber = this.findPoint("ATK_NUMBER");
      this.powUi = this.findPoint("POW_UI");
      this.powNumber = this.findPoint("POW_NUMBER");
      this.strUi = this.findPoint("STR_UI");
      this.strNumber = this.findPoint("STR_NUMBER");
      this.rankTop = this.findPoint("RANK_TOP_UI");
      this.rankBottom = this.findPoint("RANK_BOTTON_UI");
      this.limitNumber = this.findPoint("LIMIT_NUMBER");
      this.limitBar = this.findPoint("LIMITBAR_UI");
      this.sizeUi = this.findPoint("SIZE_UI");
      this.sizeNumber = this.findPoint("SIZE_NUMBER");
      this.factionBottom = this.findPoint("FACTION_BOTTON_UI");
      this.factionTop = this.findPoint("FACTION_TOP_UI");
      this.cardIdBar = this.findPoint("CARDIDBAR_UI");
      this.cardIdUi = this.findPoint("CARDID_UI");
      this.cardNameBar = this.findPoint("CARDNAMEBAR_UI");
      this.cardNameUi = this.findPoint("CARDNAME_UI");
      this.skillBar1 = this.findPoint("SKILLBAR_1_UI");
      this.skillBar2 = this.findPoint("SKILLBAR_2_UI");
      this.skillBar3 = this.findPoint("SKILLBAR_3_UI");
      this.skillName1 = this.findPoint("SKILLNAME_1_UI");
      this.skillName2 = this.findPoint("SKILLNAME_2_UI");
      this.skillName3 = this.findPoint("SKILLNAME_3_UI");
      this.classUi = this.findPoint("CLASS_UI");
      this.offsetX = 0;
      this.offsetY = 0;
      this.skinImages = new Image[4];
      this.skinPath = "/Images/CardUI/Skin/";
      this.skillNamePath = "/Images/CardUI/SkillName/";
      this.cardNamePath = "/Images/CardUI/CardName/";
      this.numberPath = "/Images/CardUI/Number/";
      this.classPath = "/Images/CardUI/Class/";
      this.picturePath = "/Images/CardPicture/";
      this.numberImagePath = "/Images/CardUI/Number/";
      this.chPrefix = "Ch";
      this.init();
   }

   public void init() {
   }

   private void clear() {
   }

   // Draws a number from a strip of ten digit images; the anchor decides which point of the number lies on anchorPoint.
   public void drawNumber(int value, Graphics graphics, Image digits, Point anchorPoint, int anchor) {
      // The strip must split into ten equal cells. Each digit is cut from cell value % 10, so the
      // cells hold 0 to 9 in order.
      int digitWidth = digits.getWidth() / 10;
      int digitHeight = digits.getHeight();
      int digitCount = String.valueOf(value).length();
      int totalWidth = digitWidth * digitCount;
      // The division happens first, so step is four fifths of the cell rounded down to a multiple
      // of 4. A 25 px cell gives 20 and a 12 px cell gives 8; neighbouring digits overlap by the
      // difference.
      int step = digitWidth / 5 * 4;
      // Width of the overlapped run. Three digits in 20 px cells with step 16 take 2 * 16 + 20 =
      // 52 px.
      int drawnWidth = (digitCount - 1) * step + digitWidth;
      Point origin = new Point(0, 0);
      origin.x = anchorPoint.x;
      origin.y = anchorPoint.y;
      // Cases follow the MIDP anchor bits. 3 centers on both axes, 6 and 10 center vertically on
      // the left or right edge, 17 and 24 are top center and top right, and 33, 36 and 40 are
      // bottom center, left and right. Any other value, such as 20, keeps the point as the
      // top-left corner.
      switch(anchor) {
      default:
         break;
      case 3:
         origin.x -= drawnWidth / 2;
         origin.y -= digitHeight / 2;
         break;
      case 6:
         origin.y -= digitHeight / 2;
         break;
      case 10:
         origin.x -= drawnWidth;
         origin.y -= digitHeight / 2;
         break;
      case 17:
         origin.x -= drawnWidth / 2;
         break;
      case 24:
         origin.x -= drawnWidth;
         break;
      case 33:
         origin.x -= drawnWidth / 2;
         origin.y -= digitHeight;
         break;
      case 36:
         origin.y -= digitHeight;
         break;
      case 40:
         origin.x -= drawnWidth;
         origin.y -= digitHeight;
      }

      // Digits are drawn from the lowest one, right to left.
      for(int i = 1; i <= digitCount; ++i) {
         // value must be non-negative. A negative value makes value % 10 negative, and createImage
         // rejects a negative region x. Example: 305 with step 16 puts 5 at +32, 0 at +16 and 3 at
         // +0.
         Image digit = Image.createImage(digits, digitWidth * (value % 10), 0, digitWidth, digitHeight, 0);
         graphics.drawImage(digit, origin.x + step * (digitCount - i), origin.y, 20);
         value /= 10;
      }

   }

   /**
    * Prints "[tag] message" to standard output; logNumbered prints a number the same way.
    */
   public void logTagged(String message, int tag) {
      System.out.println(new StringBuffer().append("[").append(tag).append("] ").append(message).toString());
   }

   public void logNumbered(int value, int tag) {
      System.out.println(new StringBuffer().append("[").append(tag).append("] ").append(value).toString());
   }

   public Point findPoint(String key) {
      Point point = new Point();
      if (this.layoutText == null) {
         // The stream from MIDPHelper.b is measured with available() between mark and reset, so
         // reading starts at its first byte. The bytes are decoded with the platform default
         // charset.
         InputStream input = MIDPHelper.b(this.getClass(), this.layoutFile);
         DataInputStream data = new DataInputStream(input);
         byte[] bytes = null;

         try {
            data.mark(data.available() + 1);
            int length = data.available();
            data.reset();
            bytes = new byte[length];

            for(int i = 0; i < length; ++i) {
               bytes[i] = data.readByte();
            }
            data.close();
         } catch (IOException e) {
            e.printStackTrace();
         }

         this.layoutText = new String(bytes);
      }

      // An entry runs from the key to "/key" and holds "x=" and "y=" lines.
      String entry = this.layoutText.substring(this.layoutText.indexOf(key), this.layoutText.indexOf(new StringBuffer().append("/").append(key).toString()));
      // Each value runs from just after "x=" or "y=" to the next newline and is trimmed. An entry
      // "HP_UI\nx=120\ny=40\n/HP_UI" gives (120, 40). A missing key or closing tag, or a value
      // with no newline before the closing tag, makes substring throw.
      point.x = Integer.parseInt(entry.substring(entry.indexOf("x=") + "x=".length(), entry.indexOf("\n", entry.indexOf("x="))).trim());
      point.y = Integer.parseInt(entry.substring(entry.indexOf("y=") + "y=".length(), entry.indexOf("\n", entry.indexOf("y="))).trim());
      return point;
   }

   public Image createCard(CardData card) {
      // Asks for the native size, so renderCard skips the final scaling.
      return this.renderCard(card, 440, 612);
   }

   public Image renderCard(CardData card, int width, int height) {
      // The canvas is always 440 by 612 and every layout point is drawn onto that size; width and
      // height are used only in the final scaling step.
      Image canvas = ImageUtils.createSolidImage(440, 612, 0, 0);
      Graphics graphics = canvas.getGraphics();
      int imageId = card.getImageId();
      Image part = ImageUtils.loadImage(new StringBuffer().append(this.picturePath).append("CardPicture").append("_").append(imageId).append(".png").toString());
      // If the card picture does not load, the image id is logged and the shadow image chosen by
      // the build icon is used.
      if (part == null) {
         Logger.log(new StringBuffer().append("-------: ").append(imageId).toString());
         part = ImageUtils.loadImage(new StringBuffer().append(this.picturePath).append("CardShadow_").append(card.getBuildIcon()).append(".png").toString());
      }

      Image picture;
      try {
         // The picture is stretched over the whole canvas. If scaling throws, the method returns
         // null and draws nothing more.
         picture = ImageUtils.resizeImage(part, 440, 612);
      } catch (Exception e) {
         Logger.log("创建卡牌图片，缩放失败");
         return null;
      }

      graphics.drawImage(picture, 0, 0, 20);
      part = ImageUtils.loadImage(new StringBuffer().append(this.skinPath).append("CardNameBar").append(".png").toString());
      graphics.drawImage(part, this.cardNameBar.x, this.cardNameBar.y, 3);
      part = ImageUtils.loadImage(new StringBuffer().append(this.skinPath).append("RankTop").append("_").append(card.getRank()).append(".png").toString());
      graphics.drawImage(part, this.rankTop.x, this.rankTop.y, 20);
      // Type 2 uses the MP icon here, and later the MP value goes into the HP number slot.
      if (card.getType() == 2) {
         part = ImageUtils.loadImage(new StringBuffer().append(this.skinPath).append("Mp").append(".png").toString());
      } else {
         part = ImageUtils.loadImage(new StringBuffer().append(this.skinPath).append("Hp").append(".png").toString());
      }

      graphics.drawImage(part, this.hpUi.x, this.hpUi.y, 24);
      part = ImageUtils.loadImage(new StringBuffer().append(this.skinPath).append("FactionTop").append("_").append(card.getFaction()).append(".png").toString());
      graphics.drawImage(part, this.factionTop.x, this.factionTop.y, 3);
      part = ImageUtils.loadImage(new StringBuffer().append(this.skinPath).append("RankBotton").append("_").append(card.getRank()).append(".png").toString());
      graphics.drawImage(part, this.rankBottom.x, this.rankBottom.y, 33);
      part = ImageUtils.loadImage(new StringBuffer().append(this.skinPath).append("CardIdBar").append(".png").toString());
      graphics.drawImage(part, this.cardIdBar.x, this.cardIdBar.y, 40);
      Image skillBar = ImageUtils.loadImage(new StringBuffer().append(this.skinPath).append("SkillBar").append(".png").toString());
      if (card.getType() != 2) {
         // There are three slots, so getSkillCount must be at most 3. Bars and names are drawn 20
         // px above their layout points.
         Point[] barPoints = new Point[]{this.skillBar1, this.skillBar2, this.skillBar3};
         Point[] namePoints = new Point[]{this.skillName1, this.skillName2, this.skillName3};

         for(int i = 0; i < card.getSkillCount(); ++i) {
            graphics.drawImage(skillBar, barPoints[i].x, barPoints[i].y - 20, 6);
            Image skillName = ImageUtils.createTextImage(graphics, new StringBuffer().append("<C=FFFFFF><S=FFFFFF>").append(card.getSkillName(i)).append("</S></C>").toString(), 200);
            graphics.drawImage(skillName, namePoints[i].x, namePoints[i].y - 20, 6);
         }
      }

      part = ImageUtils.loadImage(new StringBuffer().append(this.skinPath).append("Size").append(".png").toString());
      graphics.drawImage(part, this.sizeUi.x, this.sizeUi.y, 3);
      part = ImageUtils.loadImage(new StringBuffer().append(this.skinPath).append("Armor_").append(card.getArmor()).append(".png").toString());
      graphics.drawImage(part, this.classUi.x, this.classUi.y, 10);
      String nameText = new StringBuffer().append("<C=FFFFFF><S=FFFFFF> ").append(card.getCardName()).append("</S></C>").toString();
      // The name is rendered with the font size set to GameCanvas.fontSpacing. The size goes back
      // to fontSize right after, so text drawn later uses the normal size.
      GameCanvas.setFontSize(GameCanvas.fontSpacing);
      part = ImageUtils.createTextImage(graphics, nameText, 200);
      graphics.drawImage(part, this.cardNameUi.x, this.cardNameUi.y, 3);
      GameCanvas.setFontSize(GameCanvas.fontSize);
      part = ImageUtils.loadImage(new StringBuffer().append(this.skinPath).append("Atk").append(".png").toString());
      graphics.drawImage(part, this.atkUi.x, this.atkUi.y, 3);
      if (card.getType() != 2) {
         part = ImageUtils.loadImage(new StringBuffer().append(this.skinPath).append("Pow").append(".png").toString());
         graphics.drawImage(part, this.powUi.x, this.powUi.y, 3);
         part = ImageUtils.loadImage(new StringBuffer().append(this.skinPath).append("Str").append(".png").toString());
         graphics.drawImage(part, this.strUi.x, this.strUi.y, 3);
         // The Number_2 strip is used for attack, power and range, centered on their points.
         // Number_3 is used for HP or MP, and Number_1 for the size, anchored left-center.
         part = ImageUtils.loadImage(new StringBuffer().append(this.numberImagePath).append("Number").append("_").append(2).append(".png").toString());
         this.drawNumber(card.getAtk(), graphics, part, this.atkNumber, 3);
         this.drawNumber(card.getPow(), graphics, part, this.powNumber, 3);
         this.drawNumber(card.getRange(), graphics, part, this.strNumber, 3);
      } else {
         part = ImageUtils.loadImage(new StringBuffer().append(this.numberImagePath).append("Number").append("_").append(2).append(".png").toString());
         // For type 2, the range value goes into the attack number slot.
         this.drawNumber(card.getRange(), graphics, part, this.atkNumber, 3);
      }

      part = ImageUtils.loadImage(new StringBuffer().append(this.numberImagePath).append("Number").append("_").append(3).append(".png").toString());
      this.drawNumber(card.getType() == 2 ? card.getMp() : card.getHp(), graphics, part, this.hpNumber, 3);
      part = ImageUtils.loadImage(new StringBuffer().append(this.numberImagePath).append("Number").append("_").append(1).append(".png").toString());
      this.drawNumber(card.getSize(), graphics, part, this.sizeNumber, 6);
      // 16777215 is 0xFFFFFF, white. Anchor 65 centers the id's baseline on the point.
      graphics.setColor(16777215);
      graphics.drawString(card.getCardId(), this.cardIdUi.x, this.cardIdUi.y, 65);
      int limit = card.getLimit();
      // A limit of Integer.MAX_VALUE means no limit bar or number is drawn.
      if (limit != Integer.MAX_VALUE) {
         part = ImageUtils.loadImage(new StringBuffer().append(this.skinPath).append("LimitBar").append(".png").toString());
         graphics.drawImage(part, this.limitBar.x, this.limitBar.y, 36);
         graphics.setColor(16777215);
         graphics.drawString(new StringBuffer().append(limit).append("").toString(), this.limitNumber.x, this.limitNumber.y, 68);
      }

      Image result;
      try {
         // At the native size the canvas itself is returned. Any other size is scaled, and a
         // scaling failure yields null.
         if (width == 440 && height == 612) {
            result = canvas;
         } else {
            result = ImageUtils.resizeImage(canvas, width, height);
         }
      } catch (Exception e) {
         Logger.log("创建卡牌图片，缩放失败");
         result = null;
      }

      return result;
   }
}
