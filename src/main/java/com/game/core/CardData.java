/*
 * Represents one card instance. A template from com.game.engine.data.CardData, looked up by id in
 * loadCard, supplies most stats. This object keeps its own state: points, bonus and reduction,
 * override stats, and the front and back images. Every setPoints or addPoints call rebuilds the
 * segments array through updateSegments. Getters that read the template throw NullPointerException
 * while none is set; getId, getType, getHp and getMp have fallbacks for that case.
 */
package com.game.core;

import javax.microedition.lcdui.Image;

public class CardData extends CardBase {
   public static final String COLOR_R = "R";
   public static final String COLOR_G = "G";
   public static final String COLOR_B = "B";
   public static final String RANK_CODE_S = "S";
   public static final String RANK_CODE_A = "A";
   public static final String RANK_CODE_B = "B";
   public static final String RANK_CODE_C = "C";
   public static final byte CLASS_THIRD = 2;
   public static final byte CLASS_FOURTH = 3;
   public static final byte CLASS_FIRST = 0;
   public static final byte CLASS_SECOND = 1;
   /**
    * The weights grow from C=1 to S=4. getRankIndex maps rank letters to them and returns 0 for
    * any other letter.
    */
   public static final int RANK_C = 1;
   public static final int RANK_B = 2;
   public static final int RANK_A = 3;
   public static final int RANK_S = 4;
   public static final String CODE_1 = "1";
   public static final String CODE_2 = "2";
   public static final String CODE_3 = "3";
   public static final String CODE_4 = "4";
   public static final String CODE_5 = "5";
   public static final String CODE_6 = "6";
   Image frontImage;
   Image backImage;
   public com.game.engine.data.CardData cardData;
   /**
    * Stays -1 until init parses the number at the front of the record.
    */
   private int typeCode = -1;
   /**
    * addPoints never leaves points below zero, but setPoints stores any value. getNetPoints
    * subtracts reduction from points without clamping.
    */
   private int points = 0;
   private int bonus = 0;
   private int reduction = 0;
   /**
    * Filled by init. Slot 0 holds the type code as text, and for type 1 slots 1 to 16 hold the
    * record fields.
    */
   private String[] fields;
   /**
    * Null until points are first set; after that it always holds updateSegments' latest split.
    */
   public int[] segments;
   public int[] sortKeys;
   // per-instance values: the saved level and deploy cooldown, the stats of a card built
   // without a template (the tutorial hero), a type set over the template's (a battle's goblin),
   // and the copies a slot's card takes into battle
   private int level, cooldown, type, hp, mp, total;
   private String rawData;

   public void setLevel(int level) {
      this.level = level;
   }

   public void setCooldown(int cooldown) {
      this.cooldown = cooldown;
   }

   public void setType(int type) {
      this.type = type;
   }

   public void setTotal(int total) {
      this.total = total;
   }

   public int getTotal() {
      return this.total;
   }

   public void setHp(int hp) {
      this.hp = hp;
   }

   public void setMp(int mp) {
      this.mp = mp;
   }

   public void setBonus(int bonus) {
      this.bonus = bonus;
   }

   // Splits the raw record at "_"; type 1 records hold sixteen fields after the type.
   private void init() {
      String data = this.rawData;
      // The text before the first "_" must parse as an int, or NumberFormatException is thrown. A
      // record with no "_" at all makes substring throw.
      this.typeCode = Integer.parseInt(data.substring(0, data.indexOf("_")));
      String rest = data.substring(data.indexOf("_") + 1);
      switch(this.typeCode) {
      case 1:
         this.fields = new String[17];

         // With the sample record, slots 1 to 15 take the first fifteen tokens after the type, and
         // the last token "5" lands in slot 16. A type 1 record with fewer than sixteen separators
         // makes substring throw.
         for(int i = 1; i < 16; ++i) {
            this.fields[i] = rest.substring(0, rest.indexOf("_"));
            rest = rest.substring(rest.indexOf("_") + 1);
         }

         this.fields[16] = rest;
         break;
      default:
         // Other types keep only slot 0, and slot 1 stays null.
         this.fields = new String[2];
      }

      this.fields[0] = String.valueOf(this.typeCode);
   }

   public void setReduction(int reduction) {
      this.reduction = reduction;
   }

   public void addReduction(int amount) {
      // No clamping is applied, so repeated negative amounts can push reduction below zero.
      this.reduction += amount;
   }

   public int getSkillId(int index) {
      // index must lie within the template's skillIds, or an ArrayIndexOutOfBoundsException is
      // thrown.
      return this.cardData.skillIds[index];
   }

   public String getSkillName(int index) {
      return this.cardData.skillNames[index];
   }

   public CardData() {
   }

   // The given record is replaced by a fixed sample record.
   public CardData(String data) {
      this.rawData = data;
      this.rawData = "1_XSQH-003_2_13_S_R_1_2_5_10_2_3_3_3_12_22_5";
      this.loadCard(2);
   }

   public void loadCard(int id) {
      this.cardData = com.game.engine.data.CardData.getById(id);
   }

   public void setPoints(int points) {
      this.points = points;
      // A zero or negative value leaves segments as an empty array.
      this.updateSegments();
   }

   public void addPoints(int amount) {
      // The sum is clamped at zero. With points 10, adding -15 stores 0 rather than -5.
      this.points = Math.max(0, this.points += amount);
      this.updateSegments();
   }

   public int getId() {
      return this.cardData == null ? -1 : this.cardData.id;
   }

   public void setFrontImage(Image image) {
      this.frontImage = image;
   }

   public int getSize() {
      return this.cardData.size;
   }

   public int getType() {
      // An override type that is not 0 wins. With no template, the override is returned even when
      // it is 0. Otherwise the template's type applies.
      return this.cardData == null || this.type != 0 ? this.type : this.cardData.type;
   }

   public void setBackImage(Image image) {
      this.backImage = image;
   }

   public int getPoints() {
      return this.points;
   }

   public int getLevel() {
      return this.cardData.level;
   }

   public int getNetPoints() {
      // Example: 50 points with reduction 60 gives -10.
      return this.points - this.reduction;
   }

   // Splits the points into segments of 20, the last one holding the remainder.
   public void updateSegments() {
      if (this.points > 0) {
         // Rounds up to whole segments. 45 gives count 3 and remainder 5, so [20, 20, 5]. 40 gives
         // [20, 20]. 15 gives [15].
         int count = (this.points + 19) / 20;
         int remainder = this.points % 20;
         // A single segment holds all the points, so exactly 20 gives [20].
         if (count == 1) {
            this.segments = new int[1];
            this.segments[0] = this.points;
         } else {
            this.segments = new int[count];

            for(int i = 0; i < this.segments.length; ++i) {
               this.segments[i] = 20;
            }

            // A remainder of 0 means every segment is full, and the array is kept as filled.
            if (remainder != 0) {
               int[] copy = new int[this.segments.length];

               for(int i = 0; i < this.segments.length; ++i) {
                  copy[i] = this.segments[i];
               }

               copy[copy.length - 1] = remainder;
               this.segments = copy;
            }

         }
      } else {
         this.segments = new int[0];
      }
   }

   public int getBonus() {
      return this.bonus;
   }

   public int getReduction() {
      return this.reduction;
   }

   public String getRank() {
      return this.cardData.rank;
   }

   public int getHp() {
      // The template's value takes precedence; the hp set through setHp is read only when no
      // template is loaded.
      return this.cardData == null ? this.hp : this.cardData.hp;
   }

   public int getAtk() {
      return this.cardData.atk;
   }

   public int getCombatTier() {
      // Floors at 1. Combat 250 gives 2, and combat 50 gives 1.
      return Math.max(1, this.getCombat() / 100);
   }

   public int getFormula() {
      return this.cardData.formula;
   }

   public int getRankIndex() {
      int index = 0;
      String rank = this.getRank();
      // Comparison is case-sensitive, and a null rank throws NullPointerException.
      if (rank.equals("C")) {
         index = RANK_C;
      } else if (rank.equals("B")) {
         index = RANK_B;
      } else if (rank.equals("A")) {
         index = RANK_A;
      } else if (rank.equals("S")) {
         index = RANK_S;
      }

      return index;
   }

   public int getPow() {
      return this.cardData.pow;
   }

   public int getArmor() {
      return this.cardData.armor;
   }

   public String getClassName() {
      return this.cardData.cardClass;
   }

   public String getFaction() {
      return this.cardData.faction;
   }

   public int getCombatBars() {
      // Example: combat 1200 gives (2 + 1) * 20 = 60.
      return (this.cardData.combat / 500 + 1) * 20;
   }

   public int getSkillCount() {
      return this.cardData.skillCount;
   }

   public int getImageId() {
      return this.cardData.imageId;
   }

   public Image getFrontImage() {
      return this.frontImage;
   }

   public Image getBackImage() {
      return this.backImage;
   }

   public String getSpriteId() {
      return this.cardData.spriteId;
   }

   public int getFirstSkill() {
      return this.cardData.firstSkill;
   }

   public int getSecondSkill() {
      return this.cardData.secondSkill;
   }

   public int getThirdSkill() {
      return this.cardData.thirdSkill;
   }

   public int getVolumeHeight() {
      return this.cardData.volumeHeight;
   }

   public int getVolumeHeightAlt() {
      return this.cardData.volumeHeight;
   }

   public int getVolumeWidth() {
      return this.cardData.volumeWidth;
   }

   public String getCardName() {
      return this.cardData.cardName;
   }

   public String getDisplayName() {
      return this.cardData.displayName;
   }

   public int getRange() {
      return this.cardData.range;
   }

   public int getMp() {
      return this.cardData == null ? this.mp : this.cardData.mp;
   }

   public int getBuildIcon() {
      return this.cardData.buildIcon;
   }

   public int getLimit() {
      return this.cardData.limit;
   }

   public int getTroughPos() {
      return this.cardData.troughPos;
   }

   public String getCardId() {
      return this.cardData.cardId;
   }

   public int getCombatStep() {
      // Integer division: combat 100 gives 12.
      return this.cardData.combat / 8;
   }

   public int getCombat() {
      return this.cardData.combat;
   }
}
