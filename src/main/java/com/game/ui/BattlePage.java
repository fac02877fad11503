/*
 * Runs one battle screen. While state is 0, update calls initStage with loadStep rising by 5,
 * building sprites, board geometry, card slots and walls over successive frames until step 100
 * moves the page on. In the battle state each frame reads the stage notation to spawn enemies and
 * flushes queued units into unitList on turn ticks. Units are then sorted by lane and updated in
 * fixed phases, and the fight ends when either wall value in GameState reaches zero. handleClick
 * picks a card from the active slot group, snaps the drag point to marked cells and, on release,
 * consumes the card and queues a unit. Result and pause overlays take clicks through topBar
 * blocks, and popups answer through onDialogResult keyed by an OP code.
 */
package com.game.ui;

import com.game.core.Analytics;
import com.game.core.AnimatedItem;
import com.game.core.AttributeHolder;
import com.game.core.BattleUnit;
import com.game.core.BlockSelectPage;
import com.game.core.CardData;
import com.game.core.CardRenderer;
import com.game.core.Collision;
import com.game.core.EnemyNotation;
import com.game.core.GameCanvas;
import com.game.core.GameConfig;
import com.game.core.GameState;
import com.game.core.Island;
import com.game.core.Logger;
import com.game.core.Page;
import com.game.core.ScreenConfig;
import com.game.core.SoundManager;
import com.game.core.SoundPlayer;
import com.game.core.StoryMap;
import com.game.engine.data.BuildingData;
import com.game.engine.data.ItemData;
import com.game.event.ClickListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import com.game.engine.help.TriggerManager;
import com.game.list.ListPanelParams;
import com.game.list.ShopCellItem;
import com.game.widget.AutoWindow;
import com.game.widget.CardBar;
import com.game.widget.Point;
import com.game.widget.Rect;
import com.game.widget.Sprite;
import com.ui.util.AnimatedValue;
import com.ui.util.Clock;
import com.ui.util.ImageUtils;
import com.ui.util.RandomUtil;
import com.ui.util.TextRenderer;
import java.util.Vector;

/**
 * The page stores itself in the static instance from construction until onExit, so static helpers
 * and getInstance reach the running battle. Popups are opened with this page as listener, and
 * their answers come back through onDialogResult.
 */
public class BattlePage extends Page implements ClickListener {
   /**
    * Value 1 selects the scripted battle. It loads the black table cloth, lets updateSpawns place
    * fixed cards, sets label 2 on victory and makes onExit reset the story map and stage. onExit
    * always sets it back to 0.
    */
   public static int battleType = 0;
   private static BattlePage instance;
   /**
    * boardRect is pageSprite area 6. playRect is boardRect with two grid columns cut from each
    * side, and barRect is a two-column strip centred on the board. All three are set at load step
    * 10.
    */
   public static Rect playRect;
   public static Rect boardRect;
   public static Rect barRect;
   /**
    * Set whenever unitList changes. rebuildUnitArray copies unitList into unitArray only while it
    * is set, so the array is not reallocated on frames where nothing joined or left.
    */
   private static boolean boardDirty = false;
   public static final byte CURSOR_IDLE = 0;
   public static final byte CURSOR_HOVER = 1;
   public static final byte CURSOR_PRESS = 2;
   public static final byte CURSOR_DRAG = 3;
   public static final byte CURSOR_RELEASE = 4;
   public static final int FRAME_HEART_EMPTY = 28;
   private static final int FRAME_ALERT = 29;
   public static final int FRAME_HEART_FULL = 26;
   private static final int FRAME_GOLD = 27;
   public static final byte SKILL_PLAIN = 0;
   public static final byte SKILL_FIRE = 1;
   public static final byte SKILL_ICE = 2;
   public static final byte SKILL_WIND = 4;
   public static final byte SKILL_EARTH = 5;
   public static final byte SKILL_DARK = 3;
   public static final byte UNIT_BOSS = 9;
   public static final byte UNIT_MAGE = 1;
   public static final byte UNIT_KNIGHT = 2;
   public static final byte UNIT_PRIEST = 3;
   public static final byte UNIT_ROGUE = 4;
   public static final byte UNIT_HERO = 5;
   /**
    * isTurnTick and isFirstTick use the same 12-frame period as a literal.
    */
   public static final int BOARD_STEPS = 12;
   public static final byte UNIT_GOBLIN = 1;
   public static final byte UNIT_ORC = 2;
   public static final byte UNIT_WOLF = 3;
   public static final byte UNIT_BAT = 4;
   public static final byte UNIT_SLIME = 5;
   public static final byte UNIT_SKELETON = 6;
   public static final byte UNIT_TROLL = 7;
   public static final byte UNIT_DRAGON = 8;
   /**
    * Every unit on the board, in registration order. removeDeadUnits drops units in state 6, and
    * registerUnit can remove the unit a wall was previously linked to.
    */
   public static Vector unitList = new Vector();
   /**
    * Cards used in this battle. consumeCard adds or removes entries, and each entry's reduction
    * counts the copies spent, which the loss and revive panels list.
    */
   public static Vector handCards = new Vector();
   /**
    * Landing effects queued by addBattleEffect. updateCoinEffects moves them toward cursorPoint
    * and turns landed amounts into karma.
    */
   static Vector frontEffects = new Vector();
   static Vector backEffects = new Vector();
   /**
    * Gold pick-ups queued by addGoldEffect. updateSystemEffects moves them and adds landed amounts
    * to goldCounter, and drawBattleEffects draws them.
    */
   static Vector goldEffects = new Vector();
   static Vector overlayEffects = new Vector();
   /**
    * End of the karma bar fill, recomputed in draw each frame. updateCoinEffects passes it to each
    * effect's updateItem.
    */
   public static Point cursorPoint = new Point();
   /**
    * The storyStage whose board uses the Grass_1 ground set and skin colour 42.
    */
   public static int battleMapId = 3;
   static final byte[] LEVEL_TABLE = new byte[]{0, 1, 2};
   /**
    * An OP code goes into AttributeHolder.first when a popup opens, so onDialogResult can tell
    * which dialog the pressed button belongs to.
    */
   static byte OP_BUY_ITEM = 0;
   static byte OP_NOTICE = 1;
   static byte OP_CHARGE = 2;
   static byte OP_REVIVE = 3;
   static byte OP_GIVE_UP = 4;
   /**
    * Item ids for the five slots of the item group (cardGroup 3), indexed by slot. drawCardRow
    * shows the owned count, and handleClick and confirmDiamondPurchase use the same slot index.
    */
   public static int[] ITEM_IDS = new int[]{70, 71, 74, 72, 73};
   Image backdrop;
   Image coverImage;
   BlockSelectPage bottomBar;
   boolean stopped;
   public int attackBonus;
   public int defenseBonus;
   public int manaBonus;
   /**
    * Gold collected this battle. Landed gold effects add to it, and on victory showResult pays it
    * out as extra coins.
    */
   public AnimatedValue goldCounter;
   public BlockSelectPage pageSprite;
   BlockSelectPage helpLine;
   Sprite systemIconSprite;
   Sprite goldIconSprite;
   Sprite iconSoundSprite;
   Sprite pluginSprite;
   Sprite plugin1Sprite;
   Sprite itemIconSprite;
   Sprite skillBar;
   Sprite highlightBoard;
   /**
    * Board size in whole grid cells, set at load step 10. cellMask and the grid drawing loops use
    * these bounds.
    */
   public int boardRows;
   public int boardCols;
   /**
    * True while the slot row animates to a new group. Board presses and group buttons are ignored
    * until drawCardPanel ends the slide.
    */
   boolean panelSliding;
   public BlockSelectPage topBar;
   Image tableCloth;
   public Image tableClothBlack;
   public boolean victory;
   /**
    * Lane-sorted copy of unitList used for update and draw. It is rebuilt only when boardDirty is
    * set.
    */
   BattleUnit[] unitArray;
   /**
    * Card picked from a slot and being dragged. Its slot is kept in selectedSlot so a fully spent
    * card can be cleared from the slot on release.
    */
   CardData selectedCard;
   BuildingData selectedSlot;
   Sprite chessBoard;
   Image hpBarBg;
   Image[] grassImages;
   private Point[] sceneryPositions;
   private int[] sceneryKinds;
   private int sceneryCount;
   private int grassTint;
   Sprite cardTypeSwitch;
   Sprite manaBar;
   private Rect[] layoutRects;
   public Point pointer;
   /**
    * Indexed [row][col]. True cells are where the selected card may go, and drawGrid paints a
    * board tile on each.
    */
   public boolean[][] cellMask;
   CardBar leftTable;
   CardBar rightTable;
   AutoWindow autoWindow;
   public int previousState;
   Image manaBarBg;
   /**
    * Segment counts and arrays for the two bars. initHpSegments fills them, adjustHpSegment and
    * adjustMpSegment move values between segments, and drawHpMpBars draws them.
    */
   private int mpSegTotal;
   private int[] hpSegMax;
   private int[] hpSegCur;
   private int[] mpSegMax;
   private int[] mpSegCur;
   /**
    * Index of the segment that takes the next change. It starts at 0 and moves up as segments
    * empty.
    */
   int hpSegIndex;
   int mpSegIndex;
   /**
    * Entry returned by stageData.nextNotation for this frame, or null. spawnRandomUnit reads index
    * 1 as enemy slot, 2 as column and 3 as row; updateSpawns spawns from it only while it is
    * non-null.
    */
   int[] timelineTiers;
   public SoundPlayer bgm;
   boolean helpShown;
   Sprite victoryEffect;
   Sprite starEffect;
   /**
    * Grid-snapped drag position. dragY is the bottom edge of the card's footprint, which extends
    * upward by the card's height.
    */
   int dragX;
   int dragY;
   Sprite handHintEffect;
   /**
    * Frames counted while the drag tutorial trigger is active. It is -1 until useSlot sets it to
    * 0.
    */
   public short dragHelpTime;
   byte bumpDir;
   int dropCount;
   int boardRowsCopy;
   int dropStep;
   int boardColsCopy;
   private int[] flashImage;
   Sprite castEffect;
   /**
    * Active slot group, 0 to 3: troughs A, B and C, then the item slots. It indexes columnLists
    * and thumbnails; lastCardGroup is the group sliding out.
    */
   private int cardGroup;
   private int lastCardGroup;
   private Vector[] columnLists;
   /**
    * Image for each slot of each group, indexed [group][slot], built once by loadCardImages.
    */
   private Image[][] thumbnails;
   private Image lockedCardImage;
   /**
    * Set when a spell unit joins the board. drawIntroEffect clears it once the intro ends.
    */
   private boolean introShown;
   private Image introImage;
   private Image introImage2;
   private AnimatedValue introCounterX;
   private AnimatedValue introCounterY;
   private AnimatedValue introCounterW;
   private AnimatedValue introCounterH;
   private int introStartX;
   private int introStartY;
   private int introTargetX;
   private int introTargetY;
   Vector wallUnits;
   Vector cardSlots;
   private Image emptyCardImage;
   private Image lockedCardImage2;
   public EnemyNotation stageData;
   private int[] colorIds;
   private int hpSegTotal;
   /**
    * 0 while the first overlay fades in and the cast effect plays, 1 while the second overlay
    * fades out.
    */
   int introPhase;
   Vector cardColumnA;
   Vector cardColumnB;
   Vector[] cardColumns;
   String titleA;
   String titleB;
   /**
    * Advanced by 5 each loading frame; initStage acts on the multiples it has cases for.
    */
   int loadStep;
   /**
    * Percent of the enemy wall's energy below which the next goblin roll happens. It starts at 90
    * at load step 0 and falls by 10 after each roll.
    */
   int goblinThreshold;
   Vector rectList;
   boolean refreshFlag;
   /**
    * Number of picks made so far by the item effect that refills the board, reset after a run.
    */
   int consecutiveSpawn;
   /**
    * autoSpawn, spawnCountdown and spawnIndex drive the scripted spawns of updateSpawns in battle
    * type 1.
    */
   boolean autoSpawn;
   int spawnCountdown;
   int spawnIndex;
   /**
    * Table block, 3 or 8, that received the press on the result panel. Later move and release
    * events go to that same table.
    */
   private int dragSlot;
   /**
    * Copies each handCards entry gets back on revive. calcReviveCost rolls them once and
    * revivePieces clears them.
    */
   int[] reviveCounts;
   /**
    * Slot index taken from the pressed block minus 20. In the item group it selects the entry of
    * ITEM_IDS.
    */
   short selectedItem;
   /**
    * Page states: 0 loading, 1 loaded, 2 battle, 3 result panel, 4 one frame between battle end
    * and result, 5 pause panel. Change it only through setState so previousState stays correct.
    */
   public int state;
   int lastHp;
   int lastMp;
   int initialTurns;
   int offsetX;
   int offsetY;
   /**
    * Units waiting to join the board. update registers them on the next turn tick.
    */
   public Vector newUnitQueue;
   int panelPadding;
   /**
    * Slide offset of the slot row. A group change adds the row height plus panelPadding, and
    * drawCardPanel ends the slide when the offset reaches that amount.
    */
   AnimatedValue panelCounter;
   private final int ID_CARD_BACK;
   private final int ID_CARD_FRONT;
   private final int ID_HP_FULL;
   private final int ID_HP_EMPTY;
   private final int ID_MP_FULL;
   private final int ID_MP_EMPTY;
   private final int ID_PANEL_TOP;
   private final int ID_PANEL_BOTTOM;
   private final int ID_BTN_OK;
   private final int ID_BTN_CANCEL;
   private final int ID_BTN_BUY;
   private final int ID_BTN_CHARGE;
   private final int ID_BTN_REVIVE;
   private final int ID_BTN_GIVE_UP;
   private final int ID_BTN_RETREAT;
   private final int ID_HELP_HAND;
   private final int ID_FRAME_A;
   private final int ID_FRAME_B;
   private final int ID_FRAME_C;
   private final int ID_SLOT_1;
   private final int ID_SLOT_2;
   private final int ID_SLOT_3;
   private final int ID_SLOT_4;
   private final int ID_SLOT_5;
   private final int sideCols;
   private final int sideRows;
   private String grassKey;
   private final int handMax;
   /**
    * Frame the mana jewel is set to before each battle-state update. draw then sets the frame from
    * the current heat.
    */
   private int defaultMana;
   private final int GROUP_IDLE;
   private final int GROUP_ACTIVE;
   private final int GROUP_SKILL;
   private final int GROUP_END;
   boolean tipShown;
   int screenW;
   int screenH;
   StoryMap storyMap;
   int startArg;
   int clearColor;

   /**
    * Sets field defaults, makes this the static instance and shows the loading screen. The page
    * starts in state 0, so update builds it over the following frames through initStage.
    */
   public BattlePage(int w, int h, int mapId) {
      this.lastHp = -1;
      this.lastMp = -1;
      this.initialTurns = 9;
      this.offsetX = 0;
      this.offsetY = 0;
      this.newUnitQueue = new Vector();
      this.panelPadding = 13;
      this.panelCounter = new AnimatedValue(0);
      this.ID_CARD_BACK = 1;
      this.ID_CARD_FRONT = 6;
      this.ID_HP_FULL = 8;
      this.ID_HP_EMPTY = 9;
      this.ID_MP_FULL = 10;
      this.ID_MP_EMPTY = 11;
      this.ID_PANEL_TOP = 12;
      this.ID_PANEL_BOTTOM = 13;
      this.ID_BTN_OK = 14;
      this.ID_BTN_CANCEL = 15;
      this.ID_BTN_BUY = 16;
      this.ID_BTN_CHARGE = 17;
      this.ID_BTN_REVIVE = 18;
      this.ID_BTN_GIVE_UP = 19;
      this.ID_BTN_RETREAT = 25;
      this.ID_HELP_HAND = 2;
      this.ID_FRAME_A = 3;
      this.ID_FRAME_B = 4;
      this.ID_FRAME_C = 5;
      this.ID_SLOT_1 = 20;
      this.ID_SLOT_2 = 21;
      this.ID_SLOT_3 = 22;
      this.ID_SLOT_4 = 23;
      this.ID_SLOT_5 = 24;
      this.sideCols = 3;
      this.sideRows = 12;
      this.grassKey = "Grass_0";
      this.handMax = 4;
      this.defaultMana = 2;
      this.GROUP_IDLE = 0;
      this.GROUP_ACTIVE = 1;
      this.GROUP_SKILL = 2;
      this.GROUP_END = 3;
      this.cardGroup = 0;
      this.lastCardGroup = 2;
      this.cardSlots = new Vector();
      // Skin colour indices for bar segments, read from the end by drawHpMpBars.
      this.colorIds = new int[]{39, 38, 37, 36, 35};
      this.dragHelpTime = -1;
      this.dropCount = 0;
      this.boardRowsCopy = this.boardRows;
      this.dropStep = 0;
      this.boardColsCopy = this.boardCols;
      this.cardColumnA = new Vector();
      this.cardColumnB = new Vector();
      this.cardColumns = new Vector[]{GameState.typeBCards, GameState.typeACards, GameState.typeCCards};
      this.titleA = "";
      this.titleB = "";
      this.rectList = new Vector();
      this.refreshFlag = false;
      this.consecutiveSpawn = 0;
      this.autoSpawn = true;
      // Frames updateSpawns waits after the notation finishes before its final spawn.
      this.spawnCountdown = 106;
      this.loadStep = 0;
      instance = this;
      this.tipShown = false;
      this.screenW = w;
      this.screenH = h;
      this.storyMap = GameState.getCurrentStoryMap();
      GameCanvas.showLoadingScreen();
      this.startArg = mapId;
      // Restarts the shared frame counter so turn ticks count from the battle's first frame.
      pageCount = 0;
      frameInterval = 55;
      this.clearColor = 4095;
      this.setState(0);
   }

   /**
    * Slots 0 to 4 select the card of the active group through selectCardAt, which gives null when
    * a spell cannot be paid for; any other value keeps the current selection. With a card selected
    * it marks the legal cells. Unit and spell cards (types 0 and 2) get every row of columns 2 to
    * boardCols - 3, the area of playRect. Wall cards get only columns 0 and 1.
    */
   private void useSlot(int slot) {
      if (slot >= 0 && slot <= 4) {
         this.selectedCard = this.selectCardAt(slot);
      }

      if (this.selectedCard != null) {
         // Restarts the tutorial frame count used by drawDragHelp.
         this.dragHelpTime = 0;
         switch (this.selectedCard.getType()) {
            case 0:
               this.markCells(2, 0, this.boardCols - 1 - 2, this.boardRows - 1, true);
               break;
            case 1:
               // wall cards may only be placed in the wall sections their flags allow
               if ((this.selectedCard.getTroughPos() & 64) != 0) {
                  // Example with boardRows 16: the three wall sections are rows 0 to 3, 4 to 11
                  // and 12 to 15.
                  this.markCells(0, 0, 1, 3, true);
               }

               if ((this.selectedCard.getTroughPos() & 256) != 0) {
                  this.markCells(0, 4, 1, this.boardRows - 5, true);
               }

               if ((this.selectedCard.getTroughPos() & 128) != 0) {
                  this.markCells(0, this.boardRows - 1 - 3, 1, this.boardRows - 1, true);
               }
               break;
            case 2:
               this.markCells(2, 0, this.boardCols - 1 - 2, this.boardRows - 1, true);
         }
      }

   }

   /**
    * Loads the slot's item, reads its diamond price from functions[1] and opens a buy prompt
    * tagged OP_BUY_ITEM with the item attached. onDialogResult completes the purchase if the first
    * button is pressed. Each of the five slot cases builds the same prompt. A slot outside 0 to 4
    * fails at the ITEM_IDS lookup before any prompt opens.
    */
   private void confirmDiamondPurchase(int slot) {
      ItemData item = new ItemData();
      item.load(ITEM_IDS[slot]);
      int price = Integer.parseInt(item.functions[1]);
      AttributeHolder holder = new AttributeHolder();
      holder.first = OP_BUY_ITEM;
      holder.setAttribute("item", item);
      switch (slot) {
         case 0:
            Popups.show(this, this, GameCanvas.graphics.getFont(), "提示", item.displayName + "数量不足，是否直接使用<C=00d8ff>" + price + "钻石</C>购买？", new String[]{"确 定", "取 消"}, holder);
            break;
         case 1:
            Popups.show(this, this, GameCanvas.graphics.getFont(), "提示", item.displayName + "数量不足，是否直接使用<C=00d8ff>" + price + "钻石</C>购买？", new String[]{"确 定", "取 消"}, holder);
            break;
         case 2:
            Popups.show(this, this, GameCanvas.graphics.getFont(), "提示", item.displayName + "数量不足，是否直接使用<C=00d8ff>" + price + "钻石</C>购买？", new String[]{"确 定", "取 消"}, holder);
            break;
         case 3:
            Popups.show(this, this, GameCanvas.graphics.getFont(), "提示", item.displayName + "数量不足，是否直接使用<C=00d8ff>" + price + "钻石</C>购买？", new String[]{"确 定", "取 消"}, holder);
            break;
         case 4:
            Popups.show(this, this, GameCanvas.graphics.getFont(), "提示", item.displayName + "数量不足，是否直接使用<C=00d8ff>" + price + "钻石</C>购买？", new String[]{"确 定", "取 消"}, holder);
      }

   }

   /**
    * handleClick treats a null result as an item the player does not own and answers with a
    * purchase prompt.
    */
   private ItemData getItemInfo(int itemId) {
      return GameState.findItem(itemId);
   }

   /**
    * With isSet true, it appends a pixel rectangle for the inclusive cell range to rectList and
    * sets those cells; handleClick snaps drags to these rectangles and drawGrid outlines them.
    * With false, it empties rectList entirely but clears only the given cells. Example with
    * 40-pixel cells and boardRect at (0, 100): columns 0 to 1 and rows 4 to 11 give a rectangle at
    * (0, 260) sized 80 by 320.
    */
   private void markCells(int startCol, int startRow, int endCol, int endRow, boolean isSet) {
      if (!isSet) {
         this.rectList.removeAllElements();
      } else {
         Rect rect = new Rect(boardRect.x + ScreenConfig.gridWidth * startCol, boardRect.y + ScreenConfig.gridHeight * startRow, (endCol - startCol + 1) * ScreenConfig.gridWidth, (endRow - startRow + 1) * ScreenConfig.gridHeight, "xywh");
         this.rectList.addElement(rect);
      }

      for(int row = startRow; row <= endRow; ++row) {
         for(int col = startCol; col <= endCol; ++col) {
            this.cellMask[row][col] = isSet;
         }
      }

   }

   /**
    * Queues a landing effect. updateCoinEffects draws it and turns its amount into karma when it
    * lands.
    */
   public static void addBattleEffect(AnimatedItem effect) {
      frontEffects.addElement(effect);
   }

   /**
    * Looks for a hand entry with the same card id. If found, it adds amount to the passed card's
    * reduction, not the entry's, and removes the entry once reduction drops to 0 or below. A card
    * not yet in hand is added with reduction raised by 1 only when amount is positive, whatever
    * its size; a negative amount for such a card changes nothing. Example: playing a card twice
    * takes its reduction 0, 1, 2; one undo with -1 leaves 1 and keeps it, and a second undo
    * removes it.
    */
   private void consumeCard(CardData data, int amount) {
      for(int i = 0; i < handCards.size(); ++i) {
         CardData temp = (CardData)handCards.elementAt(i);
         if (data.getId() == temp.getId()) {
            data.addReduction(amount);
            if (data.getReduction() <= 0) {
               handCards.removeElementAt(i);
            }

            return;
         }
      }

      if (amount > 0) {
         data.addReduction(1);
         handCards.addElement(data);
      }

   }

   /**
    * Runs the effect chosen by functions[0], then takes one of the item out of GameState. Effect 0
    * passes functions[2] percent of getMaxMoney to spendMoney (30 with a maximum of 2000 gives
    * 600). Effect 1 sets heat to 3, effect 2 refills the board, and effect 3 turns enemy units.
    * Effect 4 spawns a random card listed from functions[2] onward at dragY.
    */
   private void applyItem(ItemData item) {
      if (item != null) {
         effect:
         switch (Integer.parseInt(item.functions[0])) {
            case 0:
               int cost = Integer.parseInt(item.functions[2]) * GameState.getMaxMoney() / 100;
               GameState.spendMoney(cost);
               break;
            case 1:
               int maxHeat = 3;
               GameState.setHeat(maxHeat);
               break;
            case 2:
               int pos = playRect.y;
               CardData playableCard;

               // Picks random plain cards from the hand and stacks their heights downward from the
               // top of playRect. Every second pick is spawned at the running position, and one
               // use of it is given back through consumeCard. Example with 40-pixel rows and
               // heights 2 then 3: the first pick moves the position 80 down and is skipped, the
               // second moves it 120 more and spawns there. The loop ends when the position
               // reaches playRect.bottom, or leaves the whole effect when no plain card is left.
               while(true) {
                  Vector playableCards = this.getPlayableCards();
                  if (playableCards.size() == 0) {
                     break effect;
                  }

                  playableCard = (CardData)playableCards.elementAt(RandomUtil.randomInRange(0, playableCards.size() - 1));
                  pos += playableCard.getVolumeHeight() * ScreenConfig.gridHeight;
                  ++this.consecutiveSpawn;
                  if (pos >= playRect.bottom) {
                     break;
                  }

                  if (this.consecutiveSpawn % 2 == 0) {
                     this.spawnCard(playableCard, pos, 1);
                     this.consumeCard(playableCard, -1);
                  }
               }

               // The pick that reached the bottom is spawned at the bottom edge when it falls on
               // an even count.
               if (this.consecutiveSpawn % 2 == 0) {
                  this.spawnCard(playableCard, playRect.bottom, 1);
                  this.consumeCard(playableCard, -1);
               }

               this.consecutiveSpawn = 0;
               break;
            case 3:
               int turn = 2;

               // Affects only enemy units (team -1, card type 0) left of the play area's centre. turn
               // starts even, so the first, third, fifth and so on of them switch side.
               for(int i = 0; i < unitList.size(); ++i) {
                  BattleUnit unit = (BattleUnit)unitList.elementAt(i);
                  if (unit.getX() < playRect.centerX && unit.team == -1 && unit.cardType == 0) {
                     if (turn % 2 == 0) {
                        unit.switchSide(true);
                     }

                     ++turn;
                  }
               }
               break;
            case 4:
               // Picks one card id from functions[2] through the last entry.
               int keyIdx = RandomUtil.randomInRange(2, item.functions.length - 1);
               CardData card = new CardData();
               card.loadCard(Integer.parseInt(item.functions[keyIdx]));
               this.spawnCard(card, this.dragY, 1);
         }
      }

      GameState.addItem(item, -1, true);
   }

   /**
    * Covers the rectangle with copies of pattern, starting at its top-left corner. The loops run
    * one tile past each edge and the clip cuts the overhang, after which the clip is reset to the
    * full screen. Anchor 20 is top-left.
    */
   private void drawTiled(Graphics g, Rect rect, Image pattern) {
      g.setClip(rect.x, rect.y, rect.width, rect.height);

      for(int j = 0; j <= rect.height; j += pattern.getHeight()) {
         for(int i = 0; i <= rect.width; i += pattern.getWidth()) {
            g.drawImage(pattern, rect.x + i, rect.y + j, 20);
         }
      }

      g.setClip(0, 0, ScreenConfig.screenWidth, ScreenConfig.screenHeight);
   }

   /**
    * Draws the five slot positions, layout areas 20 to 24, for the given list; slots beyond the
    * list's size are skipped. An occupied slot shows its image and a count under it, plus a tinted
    * overlay when it is a spell costing more than the current heat. Anchor 17 centres the text
    * horizontally at its top. offset shifts the whole row vertically during the group slide.
    */
   private void drawCardRow(Graphics g, Vector list, Image[] images, int offset) {
      for(int id = 20; id < 25; ++id) {
         int slot = id - 20;
         if (slot < list.size()) {
            BuildingData card = (BuildingData)list.elementAt(slot);
            CardData data = card.occupant;
            if (data != null) {
               g.drawImage(images[slot], this.layoutRects[id].x, this.layoutRects[id].y + offset, 20);
               if (data.getType() == 2 && data.getMp() > GameState.getHeat()) {
                  g.drawImage(this.lockedCardImage, this.layoutRects[id].x, this.layoutRects[id].y + offset, 20);
               }

               // the item group shows owned item counts, card groups show copies left
               int quantity = 0;
               if (this.cardGroup == 3) {
                  ItemData item = this.getItemInfo(ITEM_IDS[slot]);
                  if (item != null) {
                     quantity = item.getCount();
                  }
               } else {
                  quantity = data.getTotal() - data.getReduction();
               }

               String label = quantity + "";
               TextRenderer.drawText(g, label, this.layoutRects[id].centerX, this.layoutRects[id].y + offset + this.layoutRects[id].height, '\uffff', 17);
            } else {
               if (card.firstTime) {
                  g.drawImage(this.lockedCardImage2, this.layoutRects[id].x, this.layoutRects[id].y + offset, 20);
               } else {
                  g.drawImage(this.emptyCardImage, this.layoutRects[id].x, this.layoutRects[id].y + offset, 20);
               }

               // An empty slot shows its building's icon frame.
               int progress = card.iconFrame;
               this.itemIconSprite.setFrame(progress);
               this.itemIconSprite.draw(g, this.layoutRects[id].centerX, this.layoutRects[id].centerY + offset);
            }
         }
      }

   }

   /**
    * Bubble sort by ascending lane Y that stops after a pass with no swaps.
    */
   public static void sortUnits(BattleUnit[] units) {
      int n = units.length;

      for(int i = 1; i < n; ++i) {
         boolean swapped = false;

         for(int j = 0; j < n - i; ++j) {
            if (units[j].getLaneY() > units[j + 1].getLaneY()) {
               BattleUnit temp = units[j];
               units[j] = units[j + 1];
               units[j + 1] = temp;
               swapped = true;
            }
         }

         if (!swapped) {
            break;
         }
      }

   }

   public static void addFrontEffect(AnimatedItem effect) {
      backEffects.addElement(effect);
   }

   /**
    * Sorts by ascending lane Y in place, keeping equal lanes in their order; a null array is
    * ignored. On a nearly sorted array each element moves only a few places. Example: lanes 10,
    * 30, 20 become 10, 20, 30 with one shift.
    */
   public static void insertionSortUnits(BattleUnit[] units) {
      if (units != null) {
         for(int i = 1; i < units.length; ++i) {
            if (units[i].getLaneY() < units[i - 1].getLaneY()) {
               BattleUnit temp = units[i];
               int j = i - 1;

               do {
                  units[j + 1] = units[j];
               } while(--j >= 0 && temp.getLaneY() < units[j].getLaneY());

               units[j + 1] = temp;
            }
         }
      }

   }

   /**
    * Restores a suspended battle. It resets the enemy slot state through DeployPage, loads the
    * saved battle state and deletes the saved copy, then collects the restored wall objects (card
    * type 3).
    */
   private void resetBattleData() {
      DeployPage.resetSlotState(this.storyMap.getIsland(GameState.storyStage).getEnemyList());
      GameState.loadBattleState();
      GameState.clearBattleState();
      // the restored walls are the wall objects registerUnit links wall cards to
      this.wallUnits = new Vector();
      for(int i = 0; i < unitList.size(); ++i) {
         if (((BattleUnit)unitList.elementAt(i)).cardType == 3) {
            this.wallUnits.addElement(unitList.elementAt(i));
         }
      }
   }

   /**
    * Builds the image of every slot for all four groups. Trough cards are rendered at 90 by 125,
    * and empty slots show the locked image when firstTime is set and the empty image otherwise.
    * Item slots load a fixed picture per slot index. The tinted lock overlay is made from the
    * empty image once and reused.
    */
   private void loadCardImages() {
      this.emptyCardImage = ImageUtils.loadImage("/Images/PageUI/Skin/Card_No.png");
      this.lockedCardImage2 = ImageUtils.loadImage("/Images/PageUI/Skin/Card_Lock.png");
      CardRenderer cardRenderer = new CardRenderer();
      this.thumbnails = new Image[4][];
      int troughASize = GameState.troughsA.size();
      this.thumbnails[0] = new Image[troughASize];

      CardData cardData;
      for(int i = 0; i < troughASize; ++i) {
         BuildingData troughA = (BuildingData)GameState.troughsA.elementAt(i);
         // The tutorial's hero card (Trigger action 5) has no template to draw or play: its slot
         // stays empty, as it is saved.
         if (troughA.occupant != null && troughA.occupant.cardData == null) {
            troughA.occupant = null;
         }
         cardData = troughA.occupant;
         if (cardData != null) {
            this.thumbnails[0][i] = cardRenderer.renderCard(cardData, 90, 125);
         }
      }

      int troughBSize = GameState.troughsB.size();
      this.thumbnails[1] = new Image[troughBSize];

      for(int i = 0; i < troughBSize; ++i) {
         BuildingData trough = (BuildingData)GameState.troughsB.elementAt(i);
         cardData = trough.occupant;
         if (cardData != null) {
            this.thumbnails[1][i] = cardRenderer.renderCard(cardData, 90, 125);
         } else if (trough.firstTime) {
            this.thumbnails[1][i] = this.lockedCardImage2;
         } else {
            this.thumbnails[1][i] = this.emptyCardImage;
         }
      }

      int troughCSize = GameState.troughsC.size();
      this.thumbnails[2] = new Image[troughCSize];

      for(int i = 0; i < troughCSize; ++i) {
         BuildingData trough = (BuildingData)GameState.troughsC.elementAt(i);
         cardData = trough.occupant;
         if (cardData != null) {
            this.thumbnails[2][i] = cardRenderer.renderCard(cardData, 90, 125);
         } else if (trough.firstTime) {
            this.thumbnails[2][i] = this.lockedCardImage2;
         } else {
            this.thumbnails[2][i] = this.emptyCardImage;
         }
      }

      int handSize = this.cardSlots.size();
      this.thumbnails[3] = new Image[handSize];

      for(int t = 0; t < handSize; ++t) {
         BuildingData item = (BuildingData)this.cardSlots.elementAt(t);
         if (item.occupant != null) {
            this.thumbnails[3][t] = ImageUtils.loadImage("/Images/CardPicture/Card_P_" + t + ".png");
         } else if (item.firstTime) {
            this.thumbnails[3][t] = this.lockedCardImage2;
         } else {
            this.thumbnails[3][t] = this.emptyCardImage;
         }
      }

      if (this.lockedCardImage == null) {
         this.lockedCardImage = ImageUtils.tintImage(this.emptyCardImage, 0, 170);
      }

   }

   /**
    * Called every battle frame. It asks stageData for the entry due at the island's rhythm and
    * passes it, or null, to spawnRandomUnit, which ignores null.
    */
   private void refreshTimeline() {
      Island params = this.storyMap.getIsland(GameState.storyStage);
      int interval = params.getRhythm();
      this.timelineTiers = this.stageData.nextNotation(interval);
      this.spawnRandomUnit(this.timelineTiers);
   }

   public static BattlePage getInstance() {
      return instance;
   }

   /**
    * Settles the battle. On victory it plays the win sound, sets labels, grants the island's
    * experience and its coins plus collected gold, loads the victory and star effects and scores
    * stars; a defeat is counted in label 9. Either way it stamps the island with the clock's date
    * and adds to baseValue once progress is above 0. It then saves the story map and builds the
    * dim backdrop and the two result tables.
    */
   private void showResult() {
      int stars = 3;
      Island stage = this.storyMap.getIsland(GameState.storyStage);
      if (this.victory) {
         SoundManager manager = SoundManager.getInstance();
         manager.playEffect("/Music/mid/win_0.mid");
         if (GameState.getLabel(7) == 2) {
            GameState.setLabel(3, 1);
         }

         if (GameState.storyLevel == 0 && GameState.storyStage == 1) {
            GameState.setLabel(6, 1);
         }

         GameState.getPlayer().addExperience(stage.rewardSlot0, true);
         GameState.addCoins(stage.rewardSlot1 + this.goldCounter.getValue());
         if (battleType == 1) {
            GameState.setLabel(2, 1);
         }

         this.victoryEffect = new Sprite("/Images/Effect/", "Effect_Victory.sprite");
         this.victoryEffect.load();
         this.starEffect = new Sprite("/Images/Effect/", "Effect_Star.sprite");
         this.starEffect.load();
         // three stars for an undamaged wall, two above half, one otherwise
         if (GameState.getMoneyBonus() != GameState.getMaxMoney()) {
            // Example with a maximum of 2000: 2000 gives 3 stars, 1500 gives 2, and 1000 gives 1,
            // because exactly half is not above half.
            if (GameState.getMoneyBonus() > GameState.getMaxMoney() / 2) {
               stars = 2;
            } else {
               stars = 1;
            }
         }

         // Progress only rises. A new best score moves the next island's progress from -1 to 0; on
         // the last island (nextIndex -1) it sets storyMap.loaded instead.
         if (stage.getProgress() < stars) {
            stage.setProgress(stars);
            if (stars >= 1) {
               if (stage.nextIndex != -1) {
                  Island nextStory = this.storyMap.getIsland(stage.nextIndex);
                  if (nextStory.progress == -1) {
                     nextStory.setProgress(0);
                  }
               } else {
                  this.storyMap.loaded = true;
               }
            }
         }

         GameState.setExtraValue(stars);
         // Star frames 0 to 2 stand for one to three stars.
         this.starEffect.setFrame(stars - 1);
      } else {
         GameState.setLabel(9, GameState.getLabel(9) + 1);
      }

      stage.extraValue = Clock.getInstance().getDate();
      if (stage.getProgress() > 0) {
         ++stage.baseValue;
      }

      GameState.saveStoryMap(GameState.getCurrentStoryMap());
      if (this.backdrop == null) {
         // A half-size image is used. drawResultPanel and drawPausePanel tile it two by two to
         // cover the screen.
         this.backdrop = ImageUtils.createSolidImage(ScreenConfig.screenWidth / 2, ScreenConfig.screenHeight / 2, 0, 127);
      }

      this.leftTable = new CardBar("/Images/PageUI/Skin/", "ItemBar_5");
      this.rightTable = new CardBar("/Images/PageUI/Skin/", "ItemBar_5");
   }

   /**
    * Opens the pause overlay. topBar frame 2 is the layout whose blocks handleClick reads in state
    * 5, and pluginSprite shows the music toggle.
    */
   private void showPlugin() {
      if (this.backdrop == null) {
         this.backdrop = ImageUtils.createSolidImage(ScreenConfig.screenWidth / 2, ScreenConfig.screenHeight / 2, 0, 127);
      }

      this.pluginSprite = new Sprite("/Images/PageUI/Skin/", "Page_10_2_plug1.sprite");
      this.pluginSprite.load();
      this.topBar.setFrame(2);
   }

   /**
    * Fills the left result table in topBar area 3 with one row per used card: its name, "x" and
    * the copies spent.
    */
   private void showLossPanel() {
      int[] widthArr = new int[]{100, 180, 260};
      String[][] cells = new String[handCards.size()][3];
      Vector cellItems = new Vector();
      ListPanelParams param = new ListPanelParams();
      param.items = cellItems;
      param.data.addElement(cells);
      param.data.addElement(widthArr);

      for(int i = 0; i < cells.length; ++i) {
         CardData data = (CardData)handCards.elementAt(i);
         cells[i][0] = data.getCardName();
         cells[i][1] = "x";
         cells[i][2] = data.getReduction() + "";
         cellItems.addElement(new ShopCellItem());
      }

      this.leftTable.setBounds(this.topBar.getRects()[3]);
      this.leftTable.setParams(param);
      this.titleA = "我方消耗";
   }

   /**
    * Fills the right result table with base experience, base coins and collected gold, all zero on
    * defeat. The tags in the third row colour it.
    */
   private void showRewardPanel() {
      Island stage = this.storyMap.getIsland(GameState.storyStage);
      String[][] rewards = new String[3][3];
      int[] widthArr = new int[]{100, 180, 260};
      String[] labels = new String[]{"基础经验", "基础金币", "<O=91600C><C=FFEB61>额外金币</C></O>"};
      String[] values = new String[]{"0", "0", "<O=91600C><C=FFEB61>0</C></O>"};
      if (this.victory) {
         values = new String[]{stage.rewardSlot0 + "", stage.rewardSlot1 + "", "<O=91600C><C=FFEB61>" + this.goldCounter.getValue() + "</C></O>"};
      }

      Vector cellItems = new Vector();
      ListPanelParams param = new ListPanelParams();
      param.items = cellItems;
      param.data.addElement(rewards);
      param.data.addElement(widthArr);

      for(int i = 0; i < rewards.length; ++i) {
         rewards[i][0] = labels[i];
         rewards[i][1] = "";
         rewards[i][2] = values[i] + "";
         cellItems.addElement(new ShopCellItem());
      }

      this.rightTable.setBounds(this.topBar.getRects()[8]);
      this.rightTable.setParams(param);
      this.titleB = "战斗奖励";
   }

   /**
    * Lists each hand card with its reviveCounts entry in the left table. It then lowers each
    * card's reduction by that count and adds the copies back to the player's stock. The hand is
    * emptied and reviveCounts dropped, so this must follow calcReviveCost, which fills the counts,
    * as onDialogResult does.
    */
   private void revivePieces() {
      String[][] list = new String[handCards.size()][4];
      int[] columnWidths = new int[]{70, 190, 265, 310};
      Vector handRecords = new Vector();
      ListPanelParams param = new ListPanelParams();
      param.items = handRecords;
      param.data.addElement(list);
      param.data.addElement(columnWidths);

      CardData data;
      for(int i = 0; i < list.length; ++i) {
         data = (CardData)handCards.elementAt(i);
         list[i][0] = data.getCardName();
         list[i][1] = "成功复活";
         list[i][2] = this.reviveCounts[i] + "";
         list[i][3] = "张";
         handRecords.addElement(new ShopCellItem());
      }

      this.leftTable.setBounds(this.topBar.getRects()[3]);
      this.leftTable.setParams(param);
      this.titleA = "复活列表";

      for(int i = 0; i < handCards.size(); ++i) {
         data = (CardData)handCards.elementAt(i);
         data.addReduction(-this.reviveCounts[i]);
         GameState.addCardCount(data, this.reviveCounts[i], true);
      }

      handCards.removeAllElements();
      this.reviveCounts = null;
   }

   /**
    * True one frame after each turn tick, on pageCount 1, 13, 25 and so on.
    */
   public static boolean isFirstTick() {
      return (pageCount + 11) % 12 == 0;
   }

   /**
    * True on pageCount 0, 12, 24 and so on. Queued units join the board only on these frames.
    */
   public static boolean isTurnTick() {
      return pageCount % 12 == 0;
   }

   /**
    * The slide draws cardColumnA for the new group and cardColumnB for the group sliding out.
    */
   private void refreshCardLists() {
      this.cardColumnA = this.columnLists[this.cardGroup];
      this.cardColumnB = this.columnLists[this.lastCardGroup];
   }

   /**
    * After a victory the battle is left with switch code 70.
    */
   private void resumeDialog() {
      this.switchTo(null, 70);
   }

   /**
    * Leaves with switch code 3, the same code the give-up dialog uses.
    */
   private void tryExit() {
      this.switchTo(null, 3);
   }

   /**
    * On first use it sizes reviveCounts to the hand and rolls each card's count once: a rate from
    * randomInRange(6, 70) capped at 50, times copies spent, divided by 100, at least 1. The cost
    * is rank index times copies spent, halved, summed over the hand. It does not depend on the
    * roll, so a second call before revivePieces gives the same cost and counts. Example: rank 4
    * with 5 copies spent costs 10 diamonds, and a rate of 30 revives max(1, 150 / 100) = 1 copy.
    */
   private int calcReviveCost() {
      if (this.reviveCounts == null) {
         this.reviveCounts = new int[handCards.size()];
      }

      int totalCost = 0;

      for(int i = 0; i < handCards.size(); ++i) {
         int reviveRate = Math.min(50, Math.max(1, RandomUtil.randomInRange(6, 70)));
         CardData card = (CardData)handCards.elementAt(i);
         if (this.reviveCounts[i] == 0) {
            this.reviveCounts[i] = Math.max(1, reviveRate * card.getReduction() / 100);
         }

         int remaining = card.getReduction();
         totalCost += card.getRankIndex() * remaining / 2;
      }

      return totalCost;
   }

   /**
    * Opens the revive prompt tagged OP_REVIVE with the cost from calcReviveCost. On the first
    * button, onDialogResult checks diamonds and revives.
    */
   private void showReviveDialog() {
      int diamondCost = this.calcReviveCost();
      AttributeHolder holder = new AttributeHolder();
      holder.first = OP_REVIVE;
      int totalRevive = 0;

      for(int i = 0; i < this.reviveCounts.length; ++i) {
         totalRevive += this.reviveCounts[i];
      }

      Popups.show(this, this, GameCanvas.graphics.getFont(), "复活提示", "本次可复活需要消耗<C=00d8ff>" + diamondCost + "钻石</C>，是否复活？", new String[]{"复活", "取消"}, holder);
   }

   private void noop() {
   }

   /**
    * Units in state 6 leave unitList and are cleared. The index steps back after each removal so
    * the following unit is not skipped, and boardDirty forces a new unitArray.
    */
   private void removeDeadUnits() {
      for(int i = 0; i < unitList.size(); ++i) {
         BattleUnit unit = (BattleUnit)unitList.elementAt(i);
         if (unit.getState() == 6) {
            if (unit.team == 1) {
            }

            unitList.removeElementAt(i--);
            unit.clear();
            boardDirty = true;
         }
      }

   }

   /**
    * Sets every hand card's reduction back to 0 before emptying the hand.
    */
   private void clearCards() {
      for(int i = 0; i < handCards.size(); ++i) {
         CardData card = (CardData)handCards.elementAt(i);
         card.setReduction(0);
      }

      handCards.removeAllElements();
   }

   private void rebuildUnitArray() {
      if (boardDirty) {
         int size = unitList.size();
         this.unitArray = new BattleUnit[size];

         for(int i = 0; i < size; ++i) {
            this.unitArray[i] = (BattleUnit)unitList.elementAt(i);
         }

         boardDirty = false;
      }

   }

   /**
    * Sorts units by lane, then runs five passes from the last unit to the first: restoreState,
    * endTurn, update, move for units in state 2, and attack for units in state 3. Each pass
    * finishes for every unit before the next starts, so attacks see positions after all of this
    * frame's moves.
    */
   private void updateUnits() {
      if (this.unitArray != null && this.unitArray.length != 0) {
         insertionSortUnits(this.unitArray);

         int i;
         for(i = this.unitArray.length - 1; i >= 0; --i) {
            this.unitArray[i].restoreState();
         }

         for(i = this.unitArray.length - 1; i >= 0; --i) {
            this.unitArray[i].endTurn();
         }

         for(i = this.unitArray.length - 1; i >= 0; --i) {
            this.unitArray[i].update();
         }

         for(i = this.unitArray.length - 1; i >= 0; --i) {
            if (this.unitArray[i].getState() == 2) {
               this.unitArray[i].move();
            }
         }

         for(i = this.unitArray.length - 1; i >= 0; --i) {
            if (this.unitArray[i].getState() == 3) {
               this.unitArray[i].attack();
            }
         }
      }

   }

   /**
    * Builds three wall objects per side at 4, 9 and 13 rows below playRect.y, the same rows
    * spawnRandomUnit uses for wall cards. The left ones take constructor argument 1 and sit at x
    * 0; the right ones take -1 and sit at the screen width. Each gets stats from a random card id
    * 1 to 10, is registered, and is kept in wallUnits for registerUnit's wall linking.
    */
   private void spawnWalls() {
      this.wallUnits = new Vector();
      BattleUnit[] leftUnits = new BattleUnit[3];
      int[] leftOffsetY = new int[]{playRect.y + ScreenConfig.gridHeight * 4, playRect.y + ScreenConfig.gridHeight * 9, playRect.y + ScreenConfig.gridHeight * 13};

      int i;
      BattleUnit unit;
      CardData data;
      for(i = 0; i < leftUnits.length; ++i) {
         unit = leftUnits[i] = new BattleUnit(1);
         data = new CardData();
         data.loadCard(RandomUtil.randomInRange(1, 10));
         unit.initFromCard(data);
         unit.initAsObject("/Images/Character/", "Battle_Wall_1_" + (i + 1) + ".sprite");
         unit.setPosition(0, leftOffsetY[i]);
         this.registerUnit(unit);
         this.wallUnits.addElement(unit);
      }

      BattleUnit[] rightUnits = new BattleUnit[3];

      for(i = 0; i < rightUnits.length; ++i) {
         unit = rightUnits[i] = new BattleUnit(-1);
         data = new CardData();
         data.loadCard(RandomUtil.randomInRange(1, 10));
         unit.initFromCard(data);
         unit.initAsObject("/Images/Character/", "Battle_Wall_1_" + (i + 1) + ".sprite");
         unit.setPosition(ScreenConfig.screenWidth, leftOffsetY[i]);
         this.registerUnit(unit);
         this.wallUnits.addElement(unit);
      }

   }

   /**
    * Queues a gold pick-up for updateSystemEffects and drawBattleEffects.
    */
   public static void addGoldEffect(AnimatedItem item) {
      goldEffects.addElement(item);
   }

   /**
    * Advances each gold effect. The gold icon switches to frame 29 when an effect's target shows
    * frame 2, and back to 28 once that animation finishes. An effect in state 3 has arrived: its
    * amount is added to goldCounter, the gold sound plays, and it is removed with the index
    * stepping back.
    */
   private void updateSystemEffects() {
      for(int i = 0; i < goldEffects.size(); ++i) {
         AnimatedItem goldItem = (AnimatedItem)goldEffects.elementAt(i);
         goldItem.updateItem(null);
         if (this.goldIconSprite.getFrame() != 29 && goldItem.target.getFrame() == 2) {
            this.goldIconSprite.setFrame(29);
         }

         if (this.goldIconSprite.isFinished()) {
            this.goldIconSprite.setFrame(28);
         }

         if (goldItem.state == 3) {
            goldEffects.removeElementAt(i--);
            this.goldCounter.add(goldItem.amountCounter.getValue());
            SoundPlayer player = SoundPlayer.get("gold_over");
            player.play();
            goldItem.clear();
         }
      }

   }

   /**
    * Returns hand cards of type 0 only. The board refill item and its availability check in
    * handleClick use this list.
    */
   private Vector getPlayableCards() {
      Vector playable = new Vector();

      for(int i = 0; i < handCards.size(); ++i) {
         CardData card = (CardData)handCards.elementAt(i);
         if (card.getType() == 0) {
            playable.addElement(card);
         }
      }

      return playable;
   }

   /**
    * Drops the battle's units, hand, landing effects, queued units and loaded images, clearing
    * each unit and effect first.
    */
   private void clear() {
      this.clearCards();

      int i;
      for(i = 0; i < unitList.size(); ++i) {
         ((BattleUnit)unitList.elementAt(i)).clear();
      }

      unitList.removeAllElements();

      for(i = 0; i < frontEffects.size(); ++i) {
         ((AnimatedItem)frontEffects.elementAt(i)).clear();
      }

      frontEffects.removeAllElements();
      this.newUnitQueue.removeAllElements();
      this.selectedCard = null;
      this.chessBoard = null;
      this.highlightBoard = null;
      this.unitArray = null;
      this.topBar = null;
      this.leftTable = null;
      this.rightTable = null;
      this.autoWindow = null;
      this.tableCloth = null;
      this.plugin1Sprite = null;
      this.pluginSprite = null;
      this.cardColumnA = null;
      this.cardColumnB = null;
      this.introImage = null;
      this.introImage2 = null;
      this.lockedCardImage = null;
      this.thumbnails = (Image[][])null;
      this.flashImage = null;
      this.emptyCardImage = null;
      this.lockedCardImage2 = null;
      this.systemIconSprite = null;
   }

   public static void addOverlayEffect(AnimatedItem effect) {
      overlayEffects.addElement(effect);
   }

   /**
    * Dims the screen with the half-size backdrop drawn in four quarters, fills the title area and
    * draws the pause layout. The music button shows frame 1 when music is off.
    */
   private void drawPausePanel(Graphics g) {
      int i;
      for(i = 0; i < 2; ++i) {
         for(int j = 0; j < 2; ++j) {
            g.drawImage(this.backdrop, ScreenConfig.screenWidth * i / 2, ScreenConfig.screenHeight * j / 2, 20);
         }
      }

      Rect titleRect = this.topBar.getRects()[5];
      g.setColor(GameState.skinColorMap[9]);
      g.fillRect(titleRect.x, titleRect.y, titleRect.width, titleRect.height);
      this.topBar.draw(g, this.offsetX, this.offsetX);
      Rect musicBtn = this.topBar.getRects()[3];
      i = !SoundManager.getInstance().isMusicEnabled() ? 1 : 0;
      this.pluginSprite.setFrame(i);
      this.pluginSprite.draw(g, musicBtn.centerX, musicBtn.centerY);
   }

   /**
    * Runs only in the battle state while the active trigger has condition type 11. The frame count
    * grows each draw, and the pointing hand appears when it equals the trigger's value. Picking a
    * card removes the hand and enables the trigger.
    */
   private void drawDragHelp(Graphics g) {
      if (this.state == 2 && TriggerManager.currentTrigger != null && TriggerManager.currentTrigger.conditionType == 11) {
         ++this.dragHelpTime;
         Logger.log("dragHelpTime : " + this.dragHelpTime + "  GameHelp.curHelpJudge.getValue(): " + TriggerManager.currentTrigger.getValue());
         if (this.dragHelpTime == TriggerManager.currentTrigger.getValue() && this.handHintEffect == null) {
            this.handHintEffect = new Sprite("/Images/PageUI/Skin/", "HelpHand.sprite");
            this.handHintEffect.load();
            this.handHintEffect.looping = true;
            this.handHintEffect.setFrame(0);
         }

         if (this.selectedCard != null) {
            this.handHintEffect = null;
            TriggerManager.currentTrigger.setEnabled(true);
         }

         if (this.handHintEffect != null) {
            this.handHintEffect.update();
            this.handHintEffect.draw(g, 0, 0);
         }
      }

   }

   /**
    * Draws the icon in pageSprite area 26 and the digits right-aligned at area 27. The digit strip
    * is cut into 10 glyphs of equal width.
    */
   private void drawGoldCounter(Graphics g) {
      Rect[] defs = this.pageSprite.areas;
      this.goldIconSprite.update();
      this.goldIconSprite.draw(g, defs[26].centerX, defs[26].centerY);
      Collision.drawNumber(g, GameConfig.skinNumberImage, this.goldCounter.getValue() + "", defs[27].right, defs[27].centerY, GameConfig.skinNumberImage.getWidth() / 10, GameConfig.skinNumberImage.getHeight(), -2, 10);
   }

   /**
    * Fills both bar areas with the empty colour, then draws segments from last to first, each
    * scaled by current over maximum, so lower segments paint over higher ones. Colours are taken
    * from the end of colorIds: with three segments, segment 2 uses colorIds[4], segment 1
    * colorIds[3] and segment 0 colorIds[2]. Area 16 holds the hp bar and 17 the mp bar.
    */
   private void drawHpMpBars(Graphics g) {
      g.setColor(GameState.skinColorMap[34]);
      g.fillRect(this.layoutRects[16].x, this.layoutRects[16].y, this.layoutRects[16].width, this.layoutRects[16].height);
      g.fillRect(this.layoutRects[17].x, this.layoutRects[17].y, this.layoutRects[17].width, this.layoutRects[17].height);
      int hpOffset = 0;

      for(int i = this.hpSegCur.length - 1; i >= 0; --i) {
         g.setColor(GameState.skinColorMap[this.colorIds[Math.min(this.colorIds.length - 1, this.colorIds.length - 1 - hpOffset)]]);
         g.fillRect(this.layoutRects[16].x, this.layoutRects[16].y, this.layoutRects[16].width * this.hpSegCur[i] / this.hpSegMax[i], this.layoutRects[16].height);
         ++hpOffset;
      }

      int mpOffset = 0;

      for(int i = this.mpSegCur.length - 1; i >= 0; --i) {
         g.setColor(GameState.skinColorMap[this.colorIds[Math.min(this.colorIds.length - 1, this.colorIds.length - 1 - mpOffset)]]);
         g.fillRect(this.layoutRects[17].x, this.layoutRects[17].y, this.layoutRects[17].width * this.mpSegCur[i] / this.mpSegMax[i], this.layoutRects[17].height);
         ++mpOffset;
      }

   }

   /**
    * Fills the screen, tiles ground images 0 and 1 over layout areas 10 and 9, and tints area 11
    * with the stage's colour. It then places the random scenery pieces, which use ground images 2
    * to 4.
    */
   private void drawBackground(Graphics g) {
      g.setColor(55, 186, 98);
      g.fillRect(this.offsetX, this.offsetY, this.screenW, this.screenH);
      this.drawTiled(g, this.layoutRects[10], this.grassImages[0]);
      this.drawTiled(g, this.layoutRects[9], this.grassImages[1]);
      g.setColor(this.grassTint);
      g.fillRect(this.layoutRects[11].x, this.layoutRects[11].y, this.layoutRects[11].width, this.layoutRects[11].height);

      for(int i = 0; i < this.sceneryPositions.length; ++i) {
         g.drawImage(this.grassImages[this.sceneryKinds[i]], this.sceneryPositions[i].x, this.sceneryPositions[i].y, 20);
      }

   }

   /**
    * The segment count is the maximum divided by 5000, rounded up and capped at 5. Segments split
    * the maximum evenly, the last takes the remainder, and all start full. Examples: 12000 gives
    * three of 4000, 7001 gives 3500 and 3501, and 30000 hits the cap with five of 6000. The
    * maximum must be positive, since the remainder is taken modulo the per-segment value.
    */
   private void initHpSegments(int maxHp, int maxMp) {
      // each bar is split into segments of at most 5000 points, up to five segments
      if (maxHp <= 5000) {
         this.hpSegTotal = 1;
      } else {
         this.hpSegTotal = maxHp % 5000 == 0 ? maxHp / 5000 : maxHp / 5000 + 1;
         this.hpSegTotal = Math.min(5, this.hpSegTotal);
      }

      this.hpSegCur = new int[this.hpSegTotal];
      this.hpSegMax = new int[this.hpSegTotal];

      int i;
      for(i = 0; i < this.hpSegTotal; ++i) {
         int per = maxHp / this.hpSegTotal;
         if (i == this.hpSegTotal - 1) {
            this.hpSegMax[i] = per + maxHp % per;
         } else {
            this.hpSegMax[i] = per;
         }

         this.hpSegCur[i] = this.hpSegMax[i];
      }

      if (maxMp <= 5000) {
         this.mpSegTotal = 1;
      } else {
         this.mpSegTotal = maxMp % 5000 == 0 ? maxMp / 5000 : maxMp / 5000 + 1;
         this.mpSegTotal = Math.min(5, this.mpSegTotal);
      }

      this.mpSegCur = new int[this.mpSegTotal];
      this.mpSegMax = new int[this.mpSegTotal];

      for(i = 0; i < this.mpSegTotal; ++i) {
         int per = maxMp / this.mpSegTotal;
         if (i == this.mpSegTotal - 1) {
            this.mpSegMax[i] = per + maxMp % per;
         } else {
            this.mpSegMax[i] = per;
         }

         this.mpSegCur[i] = this.mpSegMax[i];
      }

   }

   /**
    * Phase 0 fades in the overlay and draws the card resized each frame to the animated width and
    * height, centred (anchor 3) on the animated position. Once applyAlphaFade reports the fade
    * done, the cast effect plays; when it finishes, a new overlay is built and phase 1 fades it
    * out. When that fade ends, introShown is cleared and the intro's images and effect are
    * dropped.
    */
   private void drawIntroEffect(Graphics g) {
      if (this.introShown) {
         int cx = this.introCounterX.getAnimatedValue();
         int cy = this.introCounterY.getAnimatedValue();
         int cw = this.introCounterW.getAnimatedValue();
         int ch = this.introCounterH.getAnimatedValue();
         if (this.introPhase == 0) {
            boolean fadeIn = ImageUtils.applyAlphaFade(g, this.flashImage, 0, 0, 20, true);

            try {
               this.introImage2 = ImageUtils.resizeImage(this.introImage, cw, ch);
            } catch (Exception e) {
               e.printStackTrace();
            }

            g.drawImage(this.introImage2, cx, cy, 3);
            if (!fadeIn) {
               this.castEffect.update();
               this.castEffect.draw(g, cx, cy);
               if (this.castEffect.isFinished()) {
                  this.flashImage = ImageUtils.createPixelArray(ScreenConfig.screenWidth, 540, 16777215, false);
                  this.introPhase = 1;
               }
            }
         } else if (this.introPhase == 1 && !ImageUtils.applyAlphaFade(g, this.flashImage, 0, 0, 20, false)) {
            this.introShown = false;
         }

         if (!this.introShown) {
            this.castEffect = null;
            this.flashImage = null;
            this.introPhase = 0;
         }
      }

   }

   /**
    * While sliding, it clips to the slot row and draws the new group one row height plus padding
    * above the old, both moved down by the animated offset. With a row height of 125 and padding
    * 13, the new row goes from -138 to 0 and the old from 0 to 138. The slide ends when the offset
    * reaches 138, and the counter is replaced by a fresh one at 0 with the same configuration.
    */
   private void drawCardPanel(Graphics g) {
      if (this.panelSliding) {
         // The column lists are swapped on the first draw after a group change, not inside
         // handleClick.
         if (this.refreshFlag) {
            this.refreshCardLists();
            this.refreshFlag = false;
         }

         int cropY = this.panelCounter.getAnimatedValue();
         g.setClip(this.layoutRects[20].x, this.layoutRects[20].y, this.layoutRects[24].x + this.layoutRects[24].width - this.layoutRects[20].x, this.layoutRects[20].height);
         this.drawCardRow(g, this.cardColumnA, this.thumbnails[this.cardGroup], cropY - this.layoutRects[20].height - this.panelPadding);
         this.drawCardRow(g, this.cardColumnB, this.thumbnails[this.lastCardGroup], cropY);
         g.setClip(0, 0, ScreenConfig.screenWidth, ScreenConfig.screenHeight);
         if (this.panelCounter.getAnimatedValue() == this.layoutRects[20].height + this.panelPadding) {
            this.panelSliding = false;
            this.panelCounter = new AnimatedValue(0);
            this.panelCounter.configure(20, -1);
         }
      } else {
         this.drawCardRow(g, this.cardColumnA, this.thumbnails[this.cardGroup], 0);
      }

   }

   /**
    * Draws the result overlay: dimmed screen, title, both table headers with titleA and titleB,
    * and both tables. On victory it adds the star score and the victory banner, which is dropped
    * once its animation finishes.
    */
   private void drawResultPanel(Graphics g) {
      int i;
      for(i = 0; i < 2; ++i) {
         for(int j = 0; j < 2; ++j) {
            g.drawImage(this.backdrop, ScreenConfig.screenWidth * i / 2, ScreenConfig.screenHeight * j / 2, 20);
         }
      }

      Rect titleRect = this.topBar.getRects()[5];
      g.setColor(GameState.skinColorMap[9]);
      g.fillRect(titleRect.x, titleRect.y, titleRect.width, titleRect.height);
      this.topBar.draw(g, this.offsetX, this.offsetX);
      Rect listARect = this.topBar.getRects()[4];
      g.setColor(GameState.skinColorMap[8]);
      g.fillRect(listARect.x, listARect.y, listARect.width, listARect.height);
      g.setColor(GameState.skinColorMap[0]);
      g.drawString(this.titleA, listARect.centerX, listARect.centerY - g.getFont().getHeight() / 2, 17);
      Rect panelARect = this.topBar.getRects()[3];
      g.setColor(GameState.skinColorMap[7]);
      g.fillRect(panelARect.x, panelARect.y, panelARect.width, panelARect.height);
      this.leftTable.draw(g);
      Rect listBRect = this.topBar.getRects()[9];
      g.setColor(GameState.skinColorMap[8]);
      g.fillRect(listBRect.x, listBRect.y, listBRect.width, listBRect.height);
      g.setColor(GameState.skinColorMap[0]);
      g.drawString(this.titleB, listBRect.centerX, listBRect.centerY - g.getFont().getHeight() / 2, 17);
      Rect panelBRect = this.topBar.getRects()[8];
      g.setColor(GameState.skinColorMap[7]);
      g.fillRect(panelBRect.x, panelBRect.y, panelBRect.width, panelBRect.height);
      this.rightTable.draw(g);
      if (this.victory) {
         Rect starRect = this.topBar.getRects()[7];
         this.starEffect.update();
         this.starEffect.draw(g, starRect.centerX, starRect.centerY);
         if (this.victoryEffect != null) {
            this.victoryEffect.update();
            this.victoryEffect.draw(g, ScreenConfig.screenWidth / 2, 0);
            if (this.victoryEffect.isFinished()) {
               this.victoryEffect = null;
            }
         }
      }

   }

   /**
    * Draws in unitArray order, sorted by lane, so units with a greater lane Y are drawn over the
    * others.
    */
   private void drawUnits(Graphics g) {
      if (this.unitArray != null && this.unitArray.length != 0) {
         for(int i = 0; i < this.unitArray.length; ++i) {
            this.unitArray[i].draw(g);
         }
      }

   }

   private void drawPlaceholder(Graphics g) {
   }

   /**
    * Works only with a selected card: it paints a board tile on each allowed cell and a highlight
    * on the cells the card would cover. For unit and wall cards (types 0 and 1) the highlight
    * spans whole rows from dragY minus the card's height up to dragY, shown only while the drag
    * point is inside the board. Spells (type 2) also limit columns to the card's width left of
    * dragX. Example: height 2, 40-pixel rows and dragY 300 light up rows at y 220 and 260.
    */
   private void drawGrid(Graphics g) {
      if (this.selectedCard != null) {
         for(int i = 0; i < this.boardRows; ++i) {
            for(int j = 0; j < this.boardCols; ++j) {
               int x = boardRect.x + ScreenConfig.gridWidth * j;
               int y = boardRect.y + ScreenConfig.gridHeight * i;
               if (this.cellMask[i][j]) {
                  this.chessBoard.draw(g, x, y);
                  if (this.selectedCard != null) {
                     switch (this.selectedCard.getType()) {
                        case 0:
                        case 1:
                           if (boardRect.contains(this.dragX, this.dragY)) {
                              if (y >= this.dragY - this.selectedCard.getVolumeHeight() * ScreenConfig.gridHeight && y < this.dragY) {
                                 this.highlightBoard.draw(g, x, y);
                              }
                           }
                           break;
                        case 2:
                           if (y >= this.dragY - this.selectedCard.getVolumeHeight() * ScreenConfig.gridHeight && y < this.dragY && x >= this.dragX - this.selectedCard.getVolumeWidth() * ScreenConfig.gridWidth && x < this.dragX) {
                              this.highlightBoard.draw(g, x, y);
                           }
                     }
                  }
               }

               if (!boardRect.contains(this.dragX, this.dragY)) {
                  ;
               }
            }
         }
      }

      g.setColor(65280);

      // Outlines every rectangle marked by markCells, with or without a selected card.
      for(int i = 0; i < this.rectList.size(); ++i) {
         Rect highlight = (Rect)this.rectList.elementAt(i);
         g.drawRect(highlight.x, highlight.y, highlight.width, highlight.height);
      }

   }

   /**
    * Draws gold effects only; updateSystemEffects moves them during update.
    */
   private void drawBattleEffects(Graphics g) {
      for(int i = 0; i < goldEffects.size(); ++i) {
         AnimatedItem effect = (AnimatedItem)goldEffects.elementAt(i);
         effect.drawItem(g);
      }

   }

   /**
    * Moves each landing effect toward cursorPoint and draws it. State 3 marks it as landed, after
    * which it is removed with the index stepping back.
    */
   private void updateCoinEffects(Graphics g) {
      for(int i = 0; i < frontEffects.size(); ++i) {
         AnimatedItem effect = (AnimatedItem)frontEffects.elementAt(i);
         effect.updateItem(cursorPoint);
         effect.drawItem(g);
         if (effect.state == 3) {
            // When a falling effect lands while mana is below 3, karma grows. If karma had already
            // reached luck before this landing, it is set to the excess over luck and addHeat
            // is called. At full mana, karma still grows until it reaches luck.
            int karma = GameState.getKarma();
            if (GameState.getHeat() < 3) {
               GameState.addKarma(effect.amountCounter.getValue());
               if (karma >= GameState.getLuck()) {
                  GameState.setKarma(karma - GameState.getLuck());
                  GameState.addHeat(1);
               }
            } else if (karma < GameState.getLuck()) {
               GameState.addKarma(effect.amountCounter.getValue());
            }

            frontEffects.removeElementAt(i--);
            effect.clear();
         }
      }

   }

   public void addManaBonus(int value) {
      this.manaBonus += value;
   }

   public void addDefenseBonus(int value) {
      this.defenseBonus += value;
   }

   public void addAttackBonus(int value) {
      this.attackBonus += value;
   }

   /**
    * Runs one loading step per frame; update passes 0, 5, 10 and so on. Steps with no case do
    * nothing, but every step reports its code as loading progress. Later steps rely on earlier
    * ones: 10 reads pageSprite from step 0, 35 lists the item slots built at 20, and 30 adjusts
    * values set by initBattle at 25. Step 100 uses layoutRects from 60, then setState(1) ends
    * loading.
    */
   public void initStage(int actionCode) {
      switch (actionCode) {
         case 0:
            this.goldCounter = new AnimatedValue(0);
            this.goblinThreshold = 90;
            this.pageSprite = new BlockSelectPage("/Images/PageUI/Skin/", "Page_10.sprite");
            this.pageSprite.load();
            this.plugin1Sprite = new Sprite("/Images/PageUI/Skin/", "Page_10_plug1.sprite");
            this.plugin1Sprite.load();
            this.topBar = new BlockSelectPage("/Images/PageUI/Skin/", "Page_10_2.sprite");
            this.topBar.load();
            this.skillBar = new BlockSelectPage("/Images/PageUI/Skin/", "Battle_SkillBar.sprite");
            this.skillBar.load();
            break;
         case 5:
            this.highlightBoard = new Sprite("/Images/PageUI/Skin/", "ChessBoard.sprite");
            this.highlightBoard.load();
            this.highlightBoard.looping = true;
            this.highlightBoard.setFrame(1);
            this.chessBoard = new Sprite("/Images/PageUI/Skin/", "ChessBoard.sprite");
            this.chessBoard.load();
            break;
         case 10:
            // Example: a board area of 800 by 640 with 40-pixel cells gives 16 rows and 20
            // columns, and playRect then leaves out columns 0, 1, 18 and 19.
            boardRect = this.pageSprite.getRects()[6];
            this.boardRows = boardRect.height / ScreenConfig.gridHeight;
            this.boardCols = boardRect.width / ScreenConfig.gridWidth;
            this.cellMask = new boolean[this.boardRows][this.boardCols];
            playRect = new Rect(boardRect.x + ScreenConfig.gridWidth * 2, boardRect.y, boardRect.width - ScreenConfig.gridWidth * 4, boardRect.height, "xywh");
            barRect = new Rect(boardRect.x + boardRect.width / 2 - ScreenConfig.gridWidth, boardRect.y, ScreenConfig.gridWidth * 2, boardRect.height, "xywh");
            break;
         case 15:
            this.itemIconSprite = new Sprite("/Images/PageUI/Skin/", "Shop_ItemIcon.sprite");
            this.itemIconSprite.load();
            this.systemIconSprite = new Sprite("/Images/PageUI/Skin/", "SystemIcon.sprite");
            this.systemIconSprite.load();
            this.goldIconSprite = new Sprite("/Images/PageUI/Skin/", "SystemIcon.sprite");
            this.goldIconSprite.load();
            this.goldIconSprite.setFrame(28);
            this.iconSoundSprite = new Sprite("/Images/PageUI/Skin/", "SystemIcon.sprite");
            this.iconSoundSprite.load();
            this.iconSoundSprite.setFrame(1);
            this.autoWindow = new AutoWindow(ImageUtils.loadImage("/Images/PageUI/Skin/AutoWindow.png"), "/Images/PageUI/Skin/", "AutoWindow.sprite");
            this.tableCloth = ImageUtils.loadImage("/Images/PageUI/Skin/Page_Battle_TableCloth.png");
            if (battleType == 1) {
               this.tableClothBlack = ImageUtils.loadImage("/Images/PageUI/Skin/Page_Battle_TableCloth_Black.png");
            }
            break;
         case 20:
            // Builds the five item slots, each holding card 34 with 10 copies. The intro card's
            // target is the screen's horizontal centre at 250/800 of its height.
            this.pointer = new Point();
            this.panelCounter.configure(20, -1);
            int[] initialCards = new int[]{34, 34, 34, 34, 34};
            this.cardSlots = new Vector();

            for(int t = 0; t < 5; ++t) {
               BuildingData slot = new BuildingData();
               slot.load(t);
               CardData card = new CardData();
               card.loadCard(initialCards[t]);
               card.setTotal(10);
               slot.occupant = card;
               this.cardSlots.addElement(slot);
            }

            this.introShown = false;
            this.introTargetX = ScreenConfig.screenWidth * 240 / 480;
            this.introTargetY = ScreenConfig.screenHeight * 250 / 800;
            break;
         case 25:
            this.initBattle();
            break;
         case 30:
            // A suspended battle is restored. Both wall values are then set to their maxima, and
            // the damage each had taken (dm for the player wall, dp for the enemy wall) is passed
            // back through spendMoney and addBonus. Without saved state, fresh walls are built.
            if (GameState.hasBattleState()) {
               this.resetBattleData();
               int wallHp = GameState.getMoneyBonus();
               int dm = GameState.getMaxMoney() - wallHp;
               GameState.setMoneyBonus(GameState.getMaxMoney());
               GameState.spendMoney(-dm);
               int dcPrestige = GameState.getBonus();
               int dp = GameState.getEnergy() - dcPrestige;
               GameState.setBonus(GameState.getEnergy());
               GameState.addBonus(-dp);
            } else {
               this.spawnWalls();
            }
            break;
         case 35:
            // Group order matches cardGroup: the three troughs, then the item slots.
            this.columnLists = new Vector[4];
            this.columnLists[0] = GameState.troughsA;
            this.columnLists[1] = GameState.troughsB;
            this.columnLists[2] = GameState.troughsC;
            this.columnLists[3] = this.cardSlots;
            this.loadCardImages();
            // Forces unitArray to be built from the walls on the first battle frame.
            boardDirty = true;
            break;
         case 60:
            this.refreshCardLists();
            this.layoutRects = this.pageSprite.getRects();
            this.manaBarBg = ImageUtils.loadImage("/Images/PageUI/Skin/Battle_ManaBar_BG.png");
            this.hpBarBg = ImageUtils.loadImage("/Images/PageUI/Skin/Battle_HpBar_BG.png");
            // The ground set and tint follow the stage: battleMapId, stage 6, or the default set.
            if (GameState.storyStage == battleMapId) {
               this.grassKey = "Grass_1";
               this.grassTint = GameState.skinColorMap[42];
            } else if (GameState.storyStage == 6) {
               this.grassKey = "Grass_2";
               this.grassTint = GameState.skinColorMap[43];
            } else {
               this.grassKey = "Grass_0";
               this.grassTint = GameState.skinColorMap[41];
            }

            this.grassImages = new Image[5];

            for(int t = 0; t < this.grassImages.length; ++t) {
               this.grassImages[t] = ImageUtils.loadImage("/Images/PageUI/Skin/" + "Battle_" + this.grassKey + "_" + t + ".png");
            }
            break;
         case 80:
            this.manaBar = new Sprite("/Images/PageUI/Skin/", "Battle_MagicJewel.sprite");
            this.manaBar.load();
            this.manaBar.playing = false;
            this.cardTypeSwitch = new Sprite("/Images/PageUI/Skin/", "Battle_ChangeCardType.sprite");
            this.cardTypeSwitch.load();
            this.cardTypeSwitch.setFrame(this.cardGroup);
            this.cardTypeSwitch.updateAreas();
            break;
         case 100:
            // Places 3 to 12 scenery pieces at random points of layout area 18.
            this.sceneryCount = RandomUtil.randomInRange(3, 12);
            this.sceneryPositions = new Point[this.sceneryCount];
            this.sceneryKinds = new int[this.sceneryCount];

            for(int t = 0; t < this.sceneryPositions.length; ++t) {
               int x = RandomUtil.randomInRange(this.layoutRects[18].left, this.layoutRects[18].right);
               int y = RandomUtil.randomInRange(this.layoutRects[18].top, this.layoutRects[18].bottom);
               this.sceneryPositions[t] = new Point(x, y);
               this.sceneryKinds[t] = RandomUtil.randomInRange(2, 4);
            }

            TriggerManager.register(this.pageSprite);
            this.setState(1);
            Analytics.getInstance().logSimple("BattleCount", true);
      }

      GameCanvas.setLoadingProgress(actionCode);
   }

   /**
    * Applies a change to the current segment and carries any excess. Above the segment's maximum
    * the excess moves to the previous segment; below zero it moves to the next. At either end of
    * the array the excess is dropped. Example with three segments of 4000 and the index at 0:
    * -5000 empties segment 0 and leaves 3000 in segment 1 with the index at 1; +2000 then fills
    * segment 1 and puts 1000 into segment 0.
    */
   public void adjustHpSegment(int vary) {
      this.hpSegCur[this.hpSegIndex] += vary;
      int noUse;
      if (this.hpSegCur[this.hpSegIndex] > this.hpSegMax[this.hpSegIndex]) {
         noUse = this.hpSegCur[this.hpSegIndex] - this.hpSegMax[this.hpSegIndex];
         this.hpSegCur[this.hpSegIndex] = this.hpSegMax[this.hpSegIndex];
         if (this.hpSegIndex > 0) {
            --this.hpSegIndex;
            this.adjustHpSegment(noUse);
         }
      } else if (this.hpSegCur[this.hpSegIndex] < 0) {
         noUse = this.hpSegCur[this.hpSegIndex];
         this.hpSegCur[this.hpSegIndex] = 0;
         if (this.hpSegIndex + 1 < this.hpSegCur.length) {
            ++this.hpSegIndex;
            this.adjustHpSegment(noUse);
         }
      }

   }

   /**
    * Same carry rules as adjustHpSegment, applied to the mp segments.
    */
   public void adjustMpSegment(int vary) {
      this.mpSegCur[this.mpSegIndex] += vary;
      int noUse;
      if (this.mpSegCur[this.mpSegIndex] > this.mpSegMax[this.mpSegIndex]) {
         noUse = this.mpSegCur[this.mpSegIndex] - this.mpSegMax[this.mpSegIndex];
         this.mpSegCur[this.mpSegIndex] = this.mpSegMax[this.mpSegIndex];
         if (this.mpSegIndex > 0) {
            --this.mpSegIndex;
            this.adjustMpSegment(noUse);
         }
      } else if (this.mpSegCur[this.mpSegIndex] < 0) {
         noUse = this.mpSegCur[this.mpSegIndex];
         this.mpSegCur[this.mpSegIndex] = 0;
         if (this.mpSegIndex + 1 < this.mpSegCur.length) {
            ++this.mpSegIndex;
            this.adjustMpSegment(noUse);
         }
      }

   }

   /**
    * Returns the occupant of slot index in the active group and remembers the slot in
    * selectedSlot; an index past the group's size returns null. A spell card (type 2) is paid for
    * here, on selection: its mp is taken from heat. When heat is too low, nothing is taken and
    * null is returned. Example: heat 3 and a spell costing 2 leave heat 1.
    */
   public CardData selectCardAt(int index) {
      Vector activeTrough = null;
      switch (this.cardGroup) {
         case 0:
            activeTrough = GameState.troughsA;
            break;
         case 1:
            activeTrough = GameState.troughsB;
            break;
         case 2:
            activeTrough = GameState.troughsC;
            break;
         case 3:
            activeTrough = this.cardSlots;
      }

      CardData card = null;
      if (index < activeTrough.size()) {
         this.selectedSlot = (BuildingData)activeTrough.elementAt(index);
         card = this.selectedSlot.occupant;
         if (card != null) {
            int cost = card.getMp();
            if (card.getType() == 2) {
               if (GameState.getHeat() < cost) {
                  return null;
               }

               GameState.addHeat(-cost);
            }
         }

         card = this.selectedSlot.occupant;
      }

      return card;
   }

   /**
    * Plays the island's music when a player exists for it, and sets GameState.maxCards to 1,
    * mirrored in label 42.
    */
   @Override
   public void onEnter() {
      this.bgm = SoundPlayer.get(GameState.getCurrentStoryMap().getIsland(GameState.storyStage).bgm);
      if (this.bgm != null) {
         this.bgm.play();
      }

      GameState.maxCards = 1;
      GameState.setLabel(42, GameState.maxCards);
   }

   /**
    * Action 0 is the popup's first button. A purchase adds the item, applies it and charges
    * diamonds, or offers a top-up when diamonds are short. Notices need no answer, and the top-up
    * prompt opens ChargeDialog. A revive recomputes the same cost and revives when affordable.
    * Give-up with second 0 saves the battle before leaving; with second 1 it leaves without
    * saving.
    */
   @Override
   public void onDialogResult(int action, AttributeHolder attrs) {
      Logger.log("点击了按钮：" + action);
      if (attrs.first == OP_BUY_ITEM) {
         if (action == 0) {
            ItemData sel = (ItemData)attrs.getAttribute("item");
            int gemNum = GameState.getGems();
            int need = Integer.parseInt(sel.functions[1]);
            if (GameState.getGems() >= need) {
               // applyItem ends by taking one item away, so adding one first leaves the owned
               // count as it was.
               GameState.addItem(sel, 1, false);
               this.applyItem(sel);
               GameState.addGems(-need);
               Analytics.getInstance().logSimple("BuyBattleItemFromBattle", true);
            } else {
               AttributeHolder nextAttrs = new AttributeHolder();
               nextAttrs.first = OP_CHARGE;
               Popups.show(this, this, GameCanvas.graphics.getFont(), "充值提示", "钻石不足，是否充值？", new String[]{"充值", "取 消"}, nextAttrs);
            }
         }
      } else if (attrs.first != OP_NOTICE) {
         if (attrs.first == OP_CHARGE) {
            if (action == 0) {
               Analytics.getInstance().logSimple("GotoChargeFromBattle", true);
               ChargeDialog.open(this);
            }
         } else if (attrs.first == OP_REVIVE) {
            if (action == 0) {
               int gemNum = GameState.getGems();
               int need = this.calcReviveCost();
               if (gemNum >= need) {
                  this.revivePieces();
                  GameState.addGems(-need);
                  if (GameState.getPlayer().level >= 5 && GameState.getPlayer().level <= 15) {
                     Analytics.getInstance().logSimple("ReviveCards_1", true);
                  } else if (GameState.getPlayer().level >= 16 && GameState.getPlayer().level <= 40) {
                     Analytics.getInstance().logSimple("ReviveCards_2", true);
                  }
               } else {
                  AttributeHolder nextAttrs = new AttributeHolder();
                  nextAttrs.first = OP_CHARGE;
                  Popups.show(this, this, GameCanvas.graphics.getFont(), "提示", "钻石不足，是否充值？", new String[]{"充值", "取 消"}, nextAttrs);
               }
            }
         } else if (attrs.first == OP_GIVE_UP) {
            if (attrs.second == 0) {
               if (action == 0) {
                  GameState.saveBattleState();
                  this.switchTo(null, 3);
               }
            } else if (attrs.second == 1 && action == 0) {
               this.switchTo(null, 3);
            }
         }
      }

   }

   /**
    * A queued unit joins unitList on the next turn tick in update, not at once.
    */
   public void addUnit(BattleUnit unit) {
      this.newUnitQueue.addElement(unit);
   }

   /**
    * Builds a unit from the card and, for direction 1, places it. Wall cards (type 1) go one
    * column right of the board's left edge, spells (type 2) are centred on dragX, and anything
    * else starts at the board's left edge. Other directions leave the position unset. The target
    * is one column right of the left edge at the same y. Example: dragX 400, spell width 3 and
    * 40-pixel columns give x 340.
    */
   public void spawnCard(CardData data, int posY, int direction) {
      BattleUnit unit = new BattleUnit(direction);
      unit.initFromCard(data);
      switch (data.getType()) {
         case 1:
            switch (direction) {
               case 1:
                  unit.setPosition(boardRect.x + ScreenConfig.gridWidth, posY);
            }
            break;
         case 2:
            switch (direction) {
               case 1:
                  unit.setPosition(this.dragX - data.getVolumeWidth() * ScreenConfig.gridWidth / 2, posY);
            }
            break;
         default:
            switch (direction) {
               case 1:
                  unit.setPosition(boardRect.x, posY);
            }
      }

      unit.setTarget(boardRect.x + ScreenConfig.gridWidth, posY);
      this.addUnit(unit);
   }

   /**
    * Returns the pressed block index, or 0 while loading. In the pause state topBar block 1 gives
    * up, 2 resumes the previous state, 3 toggles music and 4 suspends. On the result panel block 1
    * leaves, block 2 offers revive, and presses on the tables become drags. Otherwise it handles
    * the board: press and move select and drag a card, a drag release places it, and a tap picks
    * the pause button or a slot group.
    */
   @Override
   public int handleClick(int prevEvent, int event, Point p) {
      int idx = 0;
      if (this.state == 0) {
         return 0;
      } else if (this.introShown) {
         return 0;
      } else {
         if (Logger.debugEnabled) {
            // Only with Logger.debugEnabled: a tap in the 30x30 corner at (450, 0) ends the battle as a
            // win.
            Rect particleRect = new Rect(450, 0, 30, 30, "xywh");
            if (Collision.intersects(particleRect.x, particleRect.y, particleRect.width, particleRect.height, p.x, p.y, 2, 2)) {
               this.victory = true;
               this.topBar.setFrame(0);
               this.topBar.getRects();
               this.showResult();
               this.showLossPanel();
               this.showRewardPanel();
               this.setState(4);
            }
         }

         if (this.state == 5) {
            idx = this.topBar.findClickedBlock(p.x, p.y, 0);
            // In these codes event 1 with prevEvent 2 starts a press, event 1 with prevEvent 1 moves
            // it, event 3 with prevEvent 1 ends a drag, and event 3 with prevEvent 2 is a tap release.
            if (event == 3 && prevEvent == 2) {
               switch (idx) {
                  case 1:
                     AttributeHolder autoPlaceHolder = new AttributeHolder();
                     autoPlaceHolder.first = OP_GIVE_UP;
                     autoPlaceHolder.second = 1;
                     Popups.show(this, this, GameCanvas.graphics.getFont(), "提示", "放弃战斗后，本次战斗进度将丢失，点击“放弃”放弃战斗回到主城，点击“返回”，继续游戏。", new String[]{"放弃", "返回"}, autoPlaceHolder);
                     break;
                  case 2:
                     this.setState(this.previousState);
                     break;
                  case 3:
                     SoundManager manager = SoundManager.getInstance();
                     manager.setMusicEnabled(!manager.isMusicEnabled());
                     break;
                  case 4:
                     AttributeHolder paused = new AttributeHolder();
                     paused.first = OP_GIVE_UP;
                     paused.second = 0;
                     Popups.show(this, this, GameCanvas.graphics.getFont(), "提示", "中断战斗后，系统自动记录本次战斗进度，以后可以从主城中继续本次战斗，点击“中断”回到主城，点击“返回”，继续游戏。", new String[]{"中断", "返回"}, paused);
               }
            }
         } else if (this.state == 3) {
            idx = this.topBar.findClickedBlock(p.x, p.y, 0);
            if (event == 3 && prevEvent == 2) {
               switch (idx) {
                  case 1:
                     if (this.victory) {
                        this.resumeDialog();
                     } else {
                        this.tryExit();
                     }
                     break;
                  // Revive needs at least one used card in the hand.
                  case 2:
                     if (handCards.size() > 0) {
                        this.showReviveDialog();
                     } else {
                        TipBar.show("<Data>1;4;1</Data><Info>没有需要复活的卡牌</Info>");
                     }
                     break;
                  default:
                     break;
               }
            }

            // Remembers which table got the press; move and release events use it rather than the
            // block under the finger.
            if (event == 1 && prevEvent == 2) {
               switch (idx) {
                  case 3:
                     this.dragSlot = 3;
                     this.leftTable.onPress(p, pageCount);
                     break;
                  case 8:
                     this.dragSlot = 8;
                     this.rightTable.onPress(p, pageCount);
               }

               System.out.println("发生了拖拽");
            }

            if (event == 1 && prevEvent == 1) {
               idx = this.dragSlot;
               switch (idx) {
                  case 3:
                     this.leftTable.onDrag(p, pageCount);
                     break;
                  case 8:
                     this.rightTable.onDrag(p, pageCount);
               }
            }

            if (event == 3 && prevEvent == 1) {
               idx = this.dragSlot;
               switch (idx) {
                  case 3:
                     this.leftTable.onRelease(p, pageCount);
                     break;
                  case 8:
                     this.rightTable.onRelease(p, pageCount);
               }

               System.out.println("拖拽结束了");
            }
         } else {
            idx = this.pageSprite.findClickedBlock(p.x, p.y, 0);
            // A drag released with a card selected; placement happens only when the snapped point
            // is inside the board.
            if (event == 3 && prevEvent == 1) {
               if (this.selectedCard != null) {
                  if (boardRect.contains(this.dragX, this.dragY)) {
                     // Item slots first check whether the item is needed: slot 0 when the player
                     // wall is full, slot 1 when heat is at 3, slot 3 when no plain card can
                     // return. An owned item is applied; otherwise a purchase is offered.
                     if (this.cardGroup == 3) {
                        ItemData allow = this.getItemInfo(ITEM_IDS[this.selectedItem]);
                        boolean phase = true;
                        switch (this.selectedItem) {
                           case 0:
                              if (GameState.getMoneyBonus() >= GameState.getMaxMoney()) {
                                 AttributeHolder noticeHolder = new AttributeHolder();
                                 noticeHolder.first = OP_NOTICE;
                                 Popups.show(this, this, GameCanvas.graphics.getFont(), "提示", "城墙血量已满，无需使用。", new String[]{"确 定"}, noticeHolder);
                                 phase = false;
                              }
                              break;
                           case 1:
                              if (GameState.getHeat() >= 3) {
                                 AttributeHolder noticeHolder = new AttributeHolder();
                                 noticeHolder.first = OP_NOTICE;
                                 Popups.show(this, this, GameCanvas.graphics.getFont(), "提示", "法力全满，无需使用。", new String[]{"确 定"}, noticeHolder);
                                 phase = false;
                              }
                              break;
                           case 3:
                              if (this.getPlayableCards().size() == 0) {
                                 AttributeHolder noticeHolder = new AttributeHolder();
                                 noticeHolder.first = OP_NOTICE;
                                 Popups.show(this, this, GameCanvas.graphics.getFont(), "提示", "没有可复活的卡牌", new String[]{"确 定"}, noticeHolder);
                                 phase = false;
                              }
                        }

                        if (phase) {
                           if (allow != null) {
                              this.applyItem(allow);
                           } else {
                              this.confirmDiamondPurchase(this.selectedItem);
                           }
                        }
                     } else {
                        // A played card counts one copy used in the hand and takes one from the
                        // player's stock before its unit is queued at the drag row.
                        this.consumeCard(this.selectedCard, 1);
                        GameState.addCardCount(this.selectedCard, -1, false);
                        this.spawnCard(this.selectedCard, this.dragY, 1);
                     }
                  }

                  // Runs for every release with a selected card, inside the board or not. A slot
                  // whose copies are all used is emptied, and the selection and all marked cells
                  // are cleared.
                  if (this.selectedSlot.occupant.getReduction() >= this.selectedSlot.occupant.getTotal()) {
                     this.selectedSlot.occupant = null;
                  }

                  this.selectedCard = null;
                  this.selectedSlot = null;
                  this.markCells(0, 0, this.boardCols - 1, this.boardRows - 1, false);
               }
            } else if (event == 1) {
               if (!this.panelSliding) {
                  // snap the drag point to the grid, one row above the finger
                  int itemHeight = ScreenConfig.gridHeight;
                  // Example with 40-pixel cells, boardRect at (10, 100) and a press at (135, 265):
                  // dragX = 10 + 120 = 130 and dragY = 20 + 240 - 40 = 220.
                  this.dragX = boardRect.x % ScreenConfig.gridWidth + p.x / ScreenConfig.gridWidth * ScreenConfig.gridWidth;
                  this.dragY = boardRect.y % ScreenConfig.gridHeight + p.y / ScreenConfig.gridHeight * ScreenConfig.gridHeight - itemHeight;
                  if (this.selectedCard != null) {
                     boolean isValid = false;

                     // dragY is moved into the first marked rectangle whose vertical span holds
                     // it, and kept at or below rect.y plus the card's height so the footprint
                     // stays inside. Example: a rectangle from 100 to 420, a card of height 3 and
                     // 40-pixel rows turn dragY 140 into 220. A point in no rectangle goes 30
                     // pixels below the board, so the release places nothing.
                     for(int i = 0; i < this.rectList.size(); ++i) {
                        Rect rect = (Rect)this.rectList.elementAt(i);
                        if (this.dragY >= rect.y && this.dragY <= rect.bottom) {
                           int maxY = Math.min(rect.bottom, this.dragY);
                           this.dragY = Math.max(maxY, Math.min(rect.y + this.selectedCard.getVolumeHeight() * ScreenConfig.gridHeight, rect.bottom));
                           isValid = true;
                           break;
                        }
                     }

                     if (!isValid) {
                        this.dragY = boardRect.bottom + 30;
                     }
                  }

                  // With no card selected, the press picks slot idx - 20, so blocks 20 to 24 map
                  // to slots 0 to 4. It records the centre of the 90 by 125 thumbnail as the
                  // intro's start point.
                  if (this.selectedCard == null) {
                     this.selectedItem = (short)(idx - 20);
                     this.useSlot(this.selectedItem);
                     this.introStartX = this.layoutRects[idx].x + 45;
                     this.introStartY = this.layoutRects[idx].y + 62;
                  }
               }
            } else if (event == 3 && prevEvent == 2) {
               // A tap on block 1 of the help line closes it.
               if (this.helpShown && this.helpLine != null && this.helpLine.findClickedBlock(p.x, p.y, 0) == 1) {
                  this.helpShown = false;
                  this.helpLine = null;
               }

               switch (idx) {
                  case 1:
                     this.showPlugin();
                     this.setState(5);
                     break;
                  case 2:
                  case 3:
                  case 4:
                  case 5:
                     // Blocks 2 to 5 select groups 0 to 3. A change starts the slide by pushing
                     // panelCounter one row height plus padding and sets refreshFlag.
                     if (!this.panelSliding) {
                        int group = idx - 2;
                        if (this.cardTypeSwitch.getFrame() != group) {
                           this.panelCounter.add(this.layoutRects[20].height + this.panelPadding);
                           this.panelSliding = true;
                           this.lastCardGroup = this.cardGroup;
                           this.cardGroup = group;
                           this.cardTypeSwitch.setFrame(this.cardGroup);
                           this.refreshFlag = true;
                        }
                     }
               }
            }
         }
      }

      return idx;
   }

   /**
    * Adds the unit to unitList and sets boardDirty. The wall check compares the unit's position
    * with each wall's body box moved to the wall's position, and only the first matching wall is
    * relinked. wallUnits must be set, which happens at load step 30, before any card of type 1
    * arrives.
    */
   public void registerUnit(BattleUnit unit) {
      // a unit dropped onto a wall section takes over that wall's linked unit
      if (unit.cardType == 1) {
         for(int i = 0; i < this.wallUnits.size(); ++i) {
            BattleUnit u = (BattleUnit)this.wallUnits.elementAt(i);
            Rect rect = new Rect(u.getX() + u.bodyBox.x, u.getY() + u.bodyBox.y, u.bodyBox.width, u.bodyBox.height, "xywh");
            if (rect.contains(unit.getX(), unit.getY())) {
               unitList.removeElement(u.getLinkedUnit());
               u.setLinkedUnit(unit);
               break;
            }
         }
      }

      unitList.addElement(unit);
      boardDirty = true;
   }

   /**
    * The player wall value and maximum come from the first building's current level, and the enemy
    * wall value and energy from the island; both bar segment sets follow from them. Karma and heat
    * start at 0 and luck at the first rank threshold. The island's notation is loaded for
    * refreshTimeline.
    */
   public void initBattle() {
      Island stage = this.storyMap.getIsland(GameState.storyStage);
      BuildingData tree = (BuildingData)GameState.allTroughs.elementAt(0);
      int maxHp = tree.levelValues[tree.level].getValue();
      GameState.setMoneyBonus(maxHp);
      GameState.setMaxMoney(maxHp);
      int hpmax = stage.getWallHp();
      GameState.setBonus(hpmax);
      GameState.setEnergy(hpmax);
      this.initHpSegments(maxHp, hpmax);
      GameState.setKarma(0);
      GameState.setLuck(GameState.rankThresholds[0]);
      GameState.setHeat(0);
      this.stageData = new EnemyNotation();
      this.stageData.load(stage.notation);
   }

   /**
    * Enemy wall value divided by rewardSlot3 over rewardSlot6, all in integer steps; for example
    * 6000 / (300 / 3) = 60.
    */
   public int getTurnLimit() {
      Island stage = this.storyMap.getIsland(GameState.storyStage);
      return stage.getWallHp() / (stage.rewardSlot3 / stage.rewardSlot6);
   }

   /**
    * Skips islands with no goblin ids or whose list is the single -1. Otherwise it loads a random
    * listed card as type 4 and makes the unit stationary with both steps at 0. It sets autoMode
    * when randomInRange(0, 100) is below 75, places the unit at a random cell, adds the goblin
    * effect overlay and queues it.
    */
   public void spawnGoblin() {
      Island stage = this.storyMap.getIsland(GameState.storyStage);
      if (stage.goblinIds != null && stage.goblinIds.length != 0) {
         if (stage.goblinIds.length != 1 || stage.goblinIds[0] != -1) {
            CardData data = new CardData();
            int cardId = stage.goblinIds[RandomUtil.randomInRange(0, stage.goblinIds.length - 1)];
            data.loadCard(cardId);
            data.setType(4);
            BattleUnit unit = new BattleUnit(-1);
            unit.initFromCard(data);
            unit.defaultStep = 0;
            unit.moveStep = 0;
            if (RandomUtil.randomInRange(0, 100) < 75) {
               unit.autoMode = true;
            }

            // col is applied along x (columns 6 to 15) and row along y (rows 2 to 12).
            int col = RandomUtil.randomInRange(6, 15);
            int row = RandomUtil.randomInRange(2, 12);
            unit.setPosition(boardRect.x + col * ScreenConfig.gridWidth, boardRect.y + row * ScreenConfig.gridHeight);
            Sprite effect = new Sprite("/Images/Effect/", "GoblinEffect.sprite");
            effect.load();
            effect.setFrame(1);
            unit.setOverlay(effect);
            this.addUnit(unit);
         }
      }
   }

   /**
    * Resets the battle type, first restoring the story position for type 1. It then empties gold
    * effects, saves card totals, releases battle data and clears instance.
    */
   @Override
   public void onExit() {
      if (battleType == 1) {
         GameState.storyMapId = 0;
         GameState.storyStage = 0;
      }

      battleType = 0;
      goldEffects.removeAllElements();
      this.stopped = true;
      GameState.saveTotalCards();
      this.clear();
      instance = null;
   }

   public void setHelpShown() {
      this.helpShown = true;
   }

   /**
    * Runs only in battle type 1 while autoSpawn is set. On frames with a notation entry it spawns
    * the next of cards 9, 16 and 24 in turn at the entry's row. Once the notation is finished and
    * no entry is due, it counts down 106 frames, spawns card 91 at column 15, row 12, stops auto
    * spawning and enables the current trigger. selectedCard is set only for each spawn and cleared
    * right after.
    */
   public void updateSpawns() {
      if (this.autoSpawn && battleType == 1) {
         CardData p;
         if (this.timelineTiers != null) {
            p = new CardData();
            int[] list = new int[]{9, 16, 24};
            p.loadCard(list[this.spawnIndex]);
            ++this.spawnIndex;
            if (this.spawnIndex == 3) {
               this.spawnIndex = 0;
            }

            // The row is at least the card's height because the footprint grows upward from dragY:
            // a card of height 3 due at row 1 spawns at row 3.
            int spawnRow = Math.max(this.timelineTiers[3], p.getVolumeHeight());
            this.dragY = boardRect.y + spawnRow * ScreenConfig.gridHeight;
            this.selectedCard = p;
            this.spawnCard(this.selectedCard, this.dragY, 1);
            this.selectedCard = null;
         } else if (this.stageData.isFinished()) {
            --this.spawnCountdown;
            if (this.spawnCountdown <= 0) {
               p = new CardData();
               p.loadCard(91);
               this.selectedCard = p;
               this.dragX = boardRect.x + ScreenConfig.gridWidth * 15;
               this.dragY = boardRect.y + ScreenConfig.gridHeight * 12;
               this.spawnCard(this.selectedCard, this.dragY, 1);
               this.introStartX = this.layoutRects[20].x + 45;
               this.introStartY = this.layoutRects[20].y + 62;
               this.selectedCard = null;
               this.autoSpawn = false;
               if (TriggerManager.currentTrigger != null) {
                  TriggerManager.currentTrigger.setEnabled(true);
               }
            }
         }
      }

   }

   /** Whether any of the enemy slots 1..5 holds a plain unit card (type 0). */
   public static boolean hasPlainSlot() {
      for(int i = 1; i <= 5; ++i) {
         CardData card = ((BuildingData)GameState.extraTrough.elementAt(i)).occupant;
         if (card != null && card.getType() == 0) {
            return true;
         }
      }
      return false;
   }

   /**
    * Spawns an enemy (constructor argument -1) from the entry: extraTrough slot config[1], column
    * config[2], row config[3]. The unit is queued, not registered at once.
    */
   public void spawnRandomUnit(int[] config) {
      if (config != null) {
         BattleUnit unit = new BattleUnit(-1);
         int row = config[3];
         BuildingData slot = (BuildingData)GameState.extraTrough.elementAt(config[1]);
         // An empty slot is replaced by a random slot 1 to 5 holding a plain card; hasPlainSlot
         // guarantees the loop finds one. config[1] is rewritten in the caller's array.
         if (slot.occupant == null) {
            // pick a random slot holding a plain unit card instead; with none, nothing spawns
            if (!hasPlainSlot()) {
               return;
            }
            boolean searching = true;

            while(searching) {
               int target = RandomUtil.randomInRange(1, 5);
               CardData card = ((BuildingData)GameState.extraTrough.elementAt(target)).occupant;
               if (card != null && card.getType() == 0) {
                  searching = false;
                  config[1] = target;
               }
            }
         }

         CardData data = ((BuildingData)GameState.extraTrough.elementAt(config[1])).occupant;
         unit.initFromCard(data);
         // The row is at least the card height, as in updateSpawns.
         int spawnRow = Math.max(row, data.getVolumeHeight());
         int posRow = spawnRow * ScreenConfig.gridHeight + boardRect.y;
         int posCol = boardRect.x + ScreenConfig.gridWidth * config[2];
         // Wall cards use the fixed wall rows 4, 9 and 13 of spawnWalls, chosen by their section
         // flag.
         if (data.getType() == 1) {
            if ((data.getTroughPos() & 64) != 0) {
               posRow = boardRect.y + ScreenConfig.gridHeight * 4;
            } else if ((data.getTroughPos() & 256) != 0) {
               posRow = boardRect.y + ScreenConfig.gridHeight * 9;
            } else if ((data.getTroughPos() & 128) != 0) {
               posRow = boardRect.y + ScreenConfig.gridHeight * 13;
            }
         }

         unit.setPosition(posCol, posRow);
         this.addUnit(unit);
      }
   }

   /**
    * Draw order sets the layering. Ground comes first, then the placement grid under the units,
    * except for wall cards, whose grid goes over them. The card intro, table cloth, slot row,
    * bars, effects and icons follow, and last comes the help line or the result or pause overlay
    * by state. Nothing of the battle is drawn while loading.
    */
   @Override
   public void draw(Graphics g) {
      if (this.state != 0) {
         this.drawBackground(g);
         this.drawPlaceholder(g);
         if (this.selectedCard != null && this.selectedCard.getType() != 1) {
            this.drawGrid(g);
         }

         this.drawUnits(g);
         if (this.selectedCard != null && this.selectedCard.getType() == 1) {
            this.drawGrid(g);
         }

         this.drawIntroEffect(g);
         g.drawImage(this.tableCloth, this.pageSprite.getRects()[25].x, this.pageSprite.getRects()[25].y, 20);
         this.drawCardPanel(g);
         if (this.tableClothBlack != null) {
            g.drawImage(this.tableClothBlack, this.pageSprite.getRects()[25].x, this.pageSprite.getRects()[25].y, 20);
         }

         this.skillBar.draw(g, 0, this.layoutRects[15].bottom);
         g.setColor(GameState.skinColorMap[33]);
         g.fillRect(this.layoutRects[13].x, this.layoutRects[13].y, this.layoutRects[13].width, this.layoutRects[13].height);
         g.setColor(GameState.skinColorMap[32]);
         // The fill is karma over luck of the area width, so luck, set by initBattle, must be
         // non-zero.
         g.fillRect(this.layoutRects[13].x, this.layoutRects[13].y, this.layoutRects[13].width * GameState.getKarma() / GameState.getLuck(), this.layoutRects[13].height);
         cursorPoint.x = this.layoutRects[13].x + this.layoutRects[13].width * GameState.getKarma() / GameState.getLuck();
         cursorPoint.y = this.layoutRects[13].y + this.layoutRects[13].height / 2;
         this.drawHpMpBars(g);
         g.drawImage(this.manaBarBg, this.layoutRects[14].x, this.layoutRects[14].y, 20);
         g.drawImage(this.hpBarBg, this.layoutRects[15].x, this.layoutRects[15].y, 20);
         // Transform 2 is TRANS_MIRROR and anchor 24 is top-right, so a mirrored copy of the bar
         // background ends at the area's right edge.
         g.drawRegion(this.hpBarBg, 0, 0, this.hpBarBg.getWidth(), this.hpBarBg.getHeight(), 2, this.layoutRects[15].right, this.layoutRects[15].y, 24);
         this.cardTypeSwitch.draw(g, this.layoutRects[8].x, this.layoutRects[14].centerY);
         // The jewel frame follows the current heat, replacing the defaultMana frame set in
         // update.
         this.manaBar.setFrame(GameState.getHeat());
         this.manaBar.draw(g, this.layoutRects[19].x, this.layoutRects[19].y);
         this.updateCoinEffects(g);
         this.drawGoldCounter(g);
         this.drawBattleEffects(g);
         this.plugin1Sprite.draw(g, this.pageSprite.getRects()[1].centerX, this.pageSprite.getRects()[1].centerY);
         this.drawDragHelp(g);
      }

      // The help line is created once helpShown is set but drawn only in the battle state.
      if (this.helpShown && this.helpLine == null) {
         this.helpLine = new BlockSelectPage("/Images/PageUI/Skin/", "HelpLine.sprite");
         this.helpLine.load();
         this.helpLine.looping = true;
      }

      switch (this.state) {
         case 2:
            if (this.helpShown) {
               this.helpLine.update();
               this.helpLine.draw(g, 0, 0);
            }
            break;
         case 3:
            this.drawResultPanel(g);
            break;
         case 5:
            this.drawPausePanel(g);
      }

   }

   /**
    * Keeps the state being left so the pause panel can return to it.
    */
   public void setState(int newState) {
      this.previousState = this.state;
      this.state = newState;
   }

   @Override
   public void start() {
      this.stopped = false;
   }

   /**
    * While the card intro plays nothing runs, and pageCount does not advance, so turn ticks wait
    * for it. State 0 loads one step, 1 moves to the battle, 2 runs the battle, 3 shows a one-time
    * tip after a defeat, and 4 moves to 3 so the result panel appears the next frame.
    */
   @Override
   public void update() {
      if (!this.introShown) {
         switch (this.state) {
            case 0:
               this.initStage(this.loadStep);
               this.loadStep += 5;
               break;
            case 1:
               this.setState(2);
               break;
            case 2:
               // goblins may appear each time the enemy wall loses another 10% of its energy
               int thresholdHp = this.goblinThreshold * GameState.getEnergy() / 100;
               if (GameState.getBonus() <= thresholdHp) {
                  // The chance grows as goblinThreshold falls. At 90 it is (100 - 90) * 30 / 100 = 3
                  // percent, at 80 it is 6 percent. Only one threshold is passed per frame.
                  if (RandomUtil.randomInRange(0, 100) <= (100 - this.goblinThreshold) * 30 / 100) {
                     this.spawnGoblin();
                  }

                  this.goblinThreshold -= 10;
               }

               this.pageSprite.update();
               this.cardTypeSwitch.update();
               if (this.manaBar.getFrame() != this.defaultMana) {
                  this.manaBar.setFrame(this.defaultMana);
               }

               if (this.highlightBoard != null) {
                  this.highlightBoard.update();
               }

               this.refreshTimeline();
               this.updateSpawns();
               if (isTurnTick()) {
                  // The index steps back after each removal so every queued unit is registered on
                  // this tick.
                  for(int i = 0; i < this.newUnitQueue.size(); ++i) {
                     BattleUnit unit = (BattleUnit)this.newUnitQueue.elementAt(i);
                     this.registerUnit(unit);
                     this.newUnitQueue.removeElementAt(i--);
                     CardData card = unit.card;
                     // A spell card arriving on the board starts the card intro. While introShown
                     // is set, update skips the whole state machine and handleClick returns 0.
                     if (card.getType() == 2) {
                        this.flashImage = ImageUtils.createPixelArray(ScreenConfig.screenWidth, 540, 0, true);
                        String[] list = new String[]{"CastSpell.sprite", "CastSpell.sprite"};
                        this.castEffect = new Sprite("/Images/Effect/", list[RandomUtil.randomInRange(0, 1)]);
                        this.castEffect.load();
                        CardRenderer renderer = new CardRenderer();
                        this.introImage = renderer.createCard(card);
                        // A player spell flies from the slot it was picked from, as set in
                        // handleClick. An enemy spell drops in from above the top edge.
                        if (unit.team == 1) {
                           this.introCounterX = new AnimatedValue(this.introStartX);
                           this.introCounterY = new AnimatedValue(this.introStartY);
                        } else if (unit.team == -1) {
                           this.introCounterX = new AnimatedValue(this.introTargetX);
                           this.introCounterY = new AnimatedValue(-62);
                        }

                        // Position animates toward the target and size from 90 by 125 to 180 by
                        // 250, all four values with the same configuration.
                        this.introCounterX.setValue(this.introTargetX);
                        this.introCounterX.configure(25, -1);
                        this.introCounterY.setValue(this.introTargetY);
                        this.introCounterY.configure(25, -1);
                        this.introCounterW = new AnimatedValue(90);
                        this.introCounterW.setValue(180);
                        this.introCounterW.configure(25, -1);
                        this.introCounterH = new AnimatedValue(125);
                        this.introCounterH.setValue(250);
                        this.introCounterH.configure(25, -1);
                        this.introShown = true;
                     }
                  }
               }

               this.rebuildUnitArray();
               this.updateUnits();
               this.removeDeadUnits();
               this.updateSystemEffects();
               // Defeat is checked before victory. If both walls reach zero in the same frame, the
               // victory check also runs, and its result, frame and panels replace the defeat's.
               if (GameState.getMoneyBonus() <= 0) {
                  this.victory = false;
                  this.topBar.setFrame(1);
                  this.topBar.getRects();
                  this.showResult();
                  this.showLossPanel();
                  this.showRewardPanel();
                  this.setState(4);
               }

               if (GameState.getBonus() <= 0) {
                  this.victory = true;
                  this.topBar.setFrame(0);
                  this.topBar.getRects();
                  this.showResult();
                  this.showLossPanel();
                  this.showRewardPanel();
                  this.setState(4);
               }
               break;
            case 3:
               if (!this.tipShown && !this.victory) {
                  this.tipShown = true;
                  HelpDialog.showMessage("不要灰心，建议你可以挑战之前的关卡积累金钱及资源，升级空中要塞或其他兵营后再来挑战，加油！！");
               }
               break;
            case 4:
               this.setState(3);
         }

         // Frame counter behind isTurnTick and isFirstTick.
         ++pageCount;
      }

   }
}
