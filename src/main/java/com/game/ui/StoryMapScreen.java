/*
 * Shows the story map page: a pre-rendered sky-and-cloud background, bobbing islands joined by
 * dotted paths, map navigation buttons, a player status bar, and either an island detail panel or
 * a message box on top. onEnter loads the images and sprites and ends with initStoryMap, which
 * builds the background for GameState.storyMapId. Each frame, draw layers the sprite, map, status
 * bar and overlays, while update advances frameCount and the sprite animation. handleClick runs a
 * small state machine in currentState (map, detail panel, message box) and sends drags inside the
 * panel to a CardBar. When stored cards exceed story points times default slots, popups offer to
 * open CardStoragePage or to send stageInfo's code through SmsSender, and onResult grants a story
 * point when it gets result 1.
 */
package com.game.ui;

import com.game.config.ConfigList;
import com.game.config.StorageConfig;
import com.game.core.Analytics;
import com.game.core.AttributeHolder;
import com.game.core.BlockSelectPage;
import com.game.core.CardDatabase;
import com.game.core.Collision;
import com.game.core.GameCanvas;
import com.game.core.GameState;
import com.game.core.Island;
import com.game.core.Logger;
import com.game.core.Page;
import com.game.core.PageWindow;
import com.game.core.ScreenConfig;
import com.game.core.SoundPlayer;
import com.game.core.StoryMap;
import com.game.event.ClickListener;
import com.game.event.DialogListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import com.game.engine.data.PlayerProfile;
import com.game.engine.help.TriggerManager;
import com.ui.util.ImageUtils;
import com.ui.util.RandomUtil;
import com.ui.util.TextRenderer;
import com.game.widget.AutoWindow;
import com.game.widget.CardBar;
import com.game.widget.Point;
import com.game.widget.Rect;
import com.game.widget.Sprite;

/**
 * Acts as both click listener and dialog listener, so the popups it opens with itself as listener
 * report back through onDialogResult.
 */
public class StoryMapScreen extends Page implements ClickListener, DialogListener {
   public static final byte MODE_ONE = 1;
   public static final byte MODE_TWO = 2;
   public static final byte FLAG_ZERO = 0;
   public static final byte FLAG_NONE = 0;
   public static final byte FLAG_ONE = 1;
   public static final byte FLAG_SET = 1;
   public static final byte KEY_THREE = 3;
   public static final byte KEY_FOUR = 4;
   public static final byte KEY_FIVE = 5;
   public static final byte KEY_NINE = 9;
   public static final byte KEY_SEVEN = 7;
   public static final byte KEY_EIGHT = 8;
   /**
    * Parsed from the Version tag of AllStoryMap.gdb on each onEnter; being static, one value is
    * shared by every instance.
    */
   public static int storyVersion;
   Image pageState;
   boolean paused;
   StoryMap storyMap;
   AutoWindow autoWindow;
   String infoTitle;
   String infoCoins;
   String infoExp;
   String infoStamina;
   String infoLevel;
   BlockSelectPage storyMapSprite;
   BlockSelectPage pageSprite;
   Image skyImage;
   Image background;
   Image[] islandImages;
   Image[] cloudImages;
   Image selectedImage;
   Image lockImage;
   Image expBarImage;
   Image numberImage;
   CardBar dragHandler;
   Sprite stateIconSprite;
   int dragState;
   private int[] unusedSlots;
   Image backCityButton;
   Image mapButton;
   Image backMapButton;
   /**
    * One index into bobOffsets for each storyMapSprite rect, randomized in onEnter so the islands
    * bob out of step with each other.
    */
   int[] islandPhases;
   int islandCount;
   /**
    * Random cloud centers, drawn once into background by buildBackground rather than every frame.
    */
   Point[] cloudPoints;
   PageWindow messageBox;
   private boolean selecting;
   /**
    * Number of story maps from the StoryCount tag; storyMapId only advances while it is below
    * storyCount - 1.
    */
   public int storyCount;
   BlockSelectPage mainPanel;
   Sprite iconSprite;
   int selectedIndex = -1;
   int hoverIndex = -1;
   int maxIndex = 9;
   int offsetX = 0;
   int offsetY = 0;
   // vertical bobbing offsets of the floating islands, one entry per frame
   int[] bobOffsets = new int[]{0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 2, 2, 3, 3, 3, 3, 2, 2, 2, 2, 1, 1, 1, 1, 0, 0, 0, 0, -1, -1, -1, -1, -1, -2, -2, -2, -2, -3, -3, -3, -3, -2, -2, -2, -2, -1, -1, -1, -1, -1};
   private int islandImageCount = 4;
   /**
    * Passed with a rect's width to RandomUtil.indexOf: a result of -1 skips that rect, and any
    * other result picks one of the four islandImages.
    */
   private int[] widthThresholds = new int[]{29, 80, 100, 120};
   private int cloudImageCount = 3;
   /**
    * Rects below 4 are layout and buttons (0 sets the sky width, 1 goes back to the city, 2 to the
    * previous map, 3 to the next map), so rect 4 is island 0.
    */
   private int firstIslandIndex = 4;
   private final int stateNone = -1;
   private final int stateMap = 0;
   private final int stateMoveMap = 1;
   // -1: map, 0: island info panel open, 1: message box open
   private int currentState = -1;
   private final int stateFight = 1;
   private final int stateReady = 2;
   private final int stateDone = 3;
   /**
    * Rect index of the island whose panel was last opened, or -1 for none; selectedLevelIndex
    * holds the same value minus firstIslandIndex.
    */
   private int selectedLevel;
   int screenWidth;
   int screenHeight;
   int mode;
   /**
    * Counts update calls and is passed to dragHandler as the time of each press, drag and release.
    */
   int frameCount;
   int drawColor;
   private int selectedLevelIndex;
   StorageConfig stageInfo;

   public StoryMapScreen(int screenWidth, int screenHeight, int mode) {
      this.selectedLevel = -1;
      this.screenWidth = screenWidth;
      this.screenHeight = screenHeight;
      this.mode = mode;
      this.frameCount = 0;
      this.drawColor = 4095;
      this.selectedLevelIndex = 0;
      // Item 7 of ConfigList supplies the code sent by sendAnalytics, the description shown before
      // sending, and the amount that onResult adds to labels 37 and 38.
      this.stageInfo = (StorageConfig)ConfigList.items.elementAt(7);
   }

   /**
    * Called from onEnter and after every change of storyMapId. It rebuilds the background with
    * fresh random clouds, then refreshes storyMap and the sprite frame. It reads skyImage,
    * cloudImages and storyMapSprite, so it cannot run before onEnter has loaded them.
    */
   private void initStoryMap(int mapIndex) {
      this.buildBackground(480, 800, 34816);
      this.storyMap = GameState.getCurrentStoryMap();
      this.storyMapSprite.setFrame(mapIndex);
   }

   /**
    * Draws the cached background first, then the paths, the islands with their state icons, and
    * the navigation buttons, all taken from the rect centers.
    */
   private void drawMap(Graphics g, Rect[] boundingBoxes) {
      g.drawImage(this.background, 0, 0, 20);

      int lineIndex;
      // dotted path between consecutive islands
      for(lineIndex = this.firstIslandIndex; lineIndex < boundingBoxes.length - 1; ++lineIndex) {
         g.setColor(65280);
         int x1 = boundingBoxes[lineIndex].x + boundingBoxes[lineIndex].width / 2;
         int y1 = boundingBoxes[lineIndex].y + boundingBoxes[lineIndex].height / 2;
         int x2 = boundingBoxes[lineIndex + 1].x + boundingBoxes[lineIndex + 1].width / 2;
         int y2 = boundingBoxes[lineIndex + 1].y + boundingBoxes[lineIndex + 1].height / 2;
         int dx = x2 - x1;
         int dy = y2 - y1;
         int pixelDistance = (int)Math.sqrt(dx * dx + dy * dy);
         // Places one dot per 40 px: centers 200 px apart give 5 segments and dots at steps 1 to
         // 4, each dx/5 and dy/5 further on. Under 80 px no dot is drawn, and a zero distance
         // skips the loop, so there is no division by zero.
         int segmentCount = pixelDistance / 40;

         for(int segment = 1; segment < segmentCount; ++segment) {
            int segmentX = x1 + dx / segmentCount * segment;
            int segmentY = y1 + dy / segmentCount * segment;
            // islandImages[0] also serves as the path dot; anchor 3 is HCENTER|VCENTER, so the dot
            // is centered on the point.
            g.drawImage(this.islandImages[0], segmentX, segmentY, 3);
         }
      }

      for(lineIndex = 0; lineIndex < boundingBoxes.length; ++lineIndex) {
         int imageType = RandomUtil.indexOf(boundingBoxes[lineIndex].width, this.widthThresholds);
         if (imageType != -1) {
            // The phase moves on once for each drawn island in each frame, so one full 50-entry
            // bob cycle takes 50 frames and the speed follows the frame rate.
            this.islandPhases[lineIndex]++;
            if (this.islandPhases[lineIndex] >= this.bobOffsets.length) {
               this.islandPhases[lineIndex] = 0;
            }

            g.drawImage(this.islandImages[imageType], boundingBoxes[lineIndex].x + boundingBoxes[lineIndex].width / 2, boundingBoxes[lineIndex].y + boundingBoxes[lineIndex].height / 2 + this.bobOffsets[this.islandPhases[lineIndex]], 3);
            // The island index is the rect index minus firstIslandIndex, and the icon uses the
            // same bob offset so it moves with its island.
            this.drawIslandIcon(g, lineIndex - this.firstIslandIndex, boundingBoxes[lineIndex].x + boundingBoxes[lineIndex].width / 2, boundingBoxes[lineIndex].y + boundingBoxes[lineIndex].height / 2 + this.bobOffsets[this.islandPhases[lineIndex]]);
         }
      }

      // The buttons reuse the phases of rects 1 to 3. The previous-map button is shown only past
      // map 0, and the next-map button only once the current map reports loaded.
      g.drawImage(this.backCityButton, boundingBoxes[1].x + boundingBoxes[1].width / 2, boundingBoxes[1].y + boundingBoxes[1].height / 2 + this.bobOffsets[this.islandPhases[1]], 3);
      if (GameState.storyMapId > 0) {
         g.drawImage(this.backMapButton, boundingBoxes[2].x + boundingBoxes[2].width / 2, boundingBoxes[2].y + boundingBoxes[2].height / 2 + this.bobOffsets[this.islandPhases[2]], 3);
      }

      if (GameState.getCurrentStoryMap().loaded) {
         g.drawImage(this.mapButton, boundingBoxes[3].x + boundingBoxes[3].width / 2, boundingBoxes[3].y + boundingBoxes[3].height / 2 + this.bobOffsets[this.islandPhases[3]], 3);
      }

   }

   /**
    * Maps island progress to an icon frame: -1 gives frame 0, 0 gives frame 1, and n above 0 gives
    * n + 1 (progress 2 gives frame 3). Values below -1 keep whatever frame was set last.
    */
   private void drawIslandIcon(Graphics g, int islandIndex, int x, int y) {
      int islandState = this.storyMap.getIsland(islandIndex).getProgress();
      if (islandState == -1) {
         this.stateIconSprite.setFrame(0);
      } else if (islandState == 0) {
         this.stateIconSprite.setFrame(1);
      } else if (islandState > 0) {
         this.stateIconSprite.setFrame(islandState + 1);
      }

      this.stateIconSprite.draw(g, x, y);
   }

   /**
    * Opens SmsSender with this page as both listeners and sends stageInfo.code followed by ",1" to
    * a fixed recipient; only the confirm popup's first button in onDialogResult calls it.
    */
   private void sendAnalytics() {
      SmsSender.open(this, this, null, null);
      SmsSender.getInstance().send("10086", this.stageInfo.code + ",1");
   }

   /**
    * Draws into a new width by height image, but the clouds are placed within 0–480 by 0–800
    * whatever size is passed.
    */
   private void buildBackground(int width, int height, int color) {
      this.cloudPoints = new Point[RandomUtil.randomInRange(10, 30)];

      for(int c = 0; c < this.cloudPoints.length; ++c) {
         this.cloudPoints[c] = new Point(RandomUtil.randomInRange(0, 480), RandomUtil.randomInRange(0, 800));
      }

      Rect[] islandRects = this.storyMapSprite.getRects();
      this.background = ImageUtils.createBlankImage(width, height);
      Graphics g = this.background.getGraphics();
      int stepWidth = this.skyImage.getWidth();

      int i;
      // Tiles the sky left to right for as many whole tiles as fit in rect 0's width: a 480 px
      // rect and a 120 px sky give 4 tiles at x 0, 120, 240 and 360.
      for(i = 0; i < islandRects[0].width / stepWidth; ++i) {
         g.drawImage(this.skyImage, i * stepWidth + 0, 0, 20);
      }

      for(i = 0; i < this.cloudPoints.length; ++i) {
         // Splits the clouds by index with integer division: for 25 clouds, 25/10*6 = 12, so
         // indices 0–12 use cloud 0, 13–17 use cloud 1 (below 18) and 18–24 use cloud 2.
         if (this.cloudPoints.length / 10 * 6 >= i) {
            g.drawImage(this.cloudImages[0], this.cloudPoints[i].x, this.cloudPoints[i].y, 3);
         } else if (this.cloudPoints.length / 10 * 9 > i) {
            g.drawImage(this.cloudImages[1], this.cloudPoints[i].x, this.cloudPoints[i].y, 3);
         } else {
            g.drawImage(this.cloudImages[2], this.cloudPoints[i].x, this.cloudPoints[i].y, 3);
         }
      }

   }

   /**
    * mainPanel plays frame 0 until that animation finishes, then switches to frame player.kind + 4
    * and stays on it. The text and icons are drawn only once that role frame is showing. Needs
    * mainPanel and iconSprite, which onExit clears and onEnter recreates.
    */
   private void drawStatusBar(Graphics g) {
      this.mainPanel.update();
      this.mainPanel.draw(g, this.offsetX, this.offsetY);
      int roleFrame = GameState.getPlayer().kind + 4;
      if (this.mainPanel.getFrame() == 0 && this.mainPanel.isFinished()) {
         this.mainPanel.setFrame(roleFrame);
      }

      if (this.mainPanel.getFrame() != 0) {
         this.mainPanel.setFrame(roleFrame);
      }

      if (this.mainPanel.getFrame() == roleFrame) {
         Rect[] blockRects = this.mainPanel.areas;
         Rect rect = blockRects[9];
         // Scales experience to the bar width and caps it at full: 30 exp of 120 needed with a 100
         // px bar gives 25 px, drawn from rect 9's left edge with anchor 6 (VCENTER|LEFT).
         int expFill = Math.min(GameState.getPlayer().experience * this.expBarImage.getWidth() / GameState.getPlayer().nextLevelExp, this.expBarImage.getWidth());
         g.drawRegion(this.expBarImage, 0, 0, expFill, this.expBarImage.getHeight(), 0, rect.x, rect.centerY, 6);
         Rect boundingBox = blockRects[1];
         TextRenderer.drawText(g, GameState.getPlayer().name, boundingBox.x, boundingBox.centerY, 65535, 6);
         boundingBox = blockRects[2];
         this.iconSprite.setFrame(0);
         this.iconSprite.draw(g, boundingBox.centerX, boundingBox.centerY);
         boundingBox = blockRects[3];
         TextRenderer.drawText(g, GameState.getCoins() + "", boundingBox.centerX, boundingBox.centerY, 65535, 3);
         boundingBox = blockRects[4];
         this.iconSprite.setFrame(1);
         this.iconSprite.draw(g, boundingBox.centerX, boundingBox.centerY);
         boundingBox = blockRects[5];
         TextRenderer.drawText(g, GameState.getGems() + "", boundingBox.centerX, boundingBox.centerY, 65535, 3);
         boundingBox = blockRects[7];
         this.iconSprite.setFrame(2);
         this.iconSprite.draw(g, boundingBox.centerX, boundingBox.centerY);
         boundingBox = blockRects[8];
         TextRenderer.drawText(g, GameState.getPlayer().getStamina() + "", boundingBox.centerX, boundingBox.centerY, 65535, 3);
         boundingBox = blockRects[10];
         // Draws the level with numberImage treated as a strip of ten equal cells, each
         // numberImage width / 10 wide.
         Collision.drawNumber(g, this.numberImage, GameState.getPlayer().level + "", boundingBox.centerX, boundingBox.centerY, this.numberImage.getWidth() / 10, this.numberImage.getHeight(), -1, 3);
      }

   }

   /**
    * Drawn only while selecting. The texts filled in by handleClick go to panel areas 8, 3, 4, 5
    * and 9, and the island info runs through dragHandler in area 7.
    */
   private void drawSelectionPanel(Graphics g) {
      if (this.selecting) {
         this.pageSprite.draw(g, this.offsetX, this.offsetY);
         this.dragHandler.draw(g);
         Rect[] blockRects = this.pageSprite.areas;
         TextRenderer.drawText(g, this.infoTitle, blockRects[8].centerX, blockRects[8].centerY, 65535, 3);
         TextRenderer.drawText(g, this.infoCoins, blockRects[3].x, blockRects[3].centerY, 65535, 6);
         TextRenderer.drawText(g, this.infoExp, blockRects[4].x, blockRects[4].centerY, 65535, 6);
         TextRenderer.drawText(g, this.infoStamina, blockRects[5].x, blockRects[5].centerY, 65535, 6);
         TextRenderer.drawText(g, this.infoLevel, blockRects[9].x, blockRects[9].centerY, 65535, 6);
         // The buttons sit on areas 1 and 2, which handleClick in state 0 treats as start battle
         // and leave.
         PageWindow.drawButton(g, blockRects[1].centerX, blockRects[1].centerY, "准备战斗", this.autoWindow);
         PageWindow.drawButton(g, blockRects[2].centerX, blockRects[2].centerY, "离开岛屿", this.autoWindow);
      }

   }

   /**
    * Creates every resource again on each entry. initStoryMap comes last because it needs the sky,
    * clouds and storyMapSprite loaded above.
    */
   @Override
   public void onEnter() {
      int i = 0;
      SoundPlayer.get("storyMap").play();
      this.mainPanel = new BlockSelectPage("/Images/PageUI/Skin/", "Page_1_plug1.sprite");
      this.mainPanel.load();
      this.mainPanel.setFrame(0);
      this.iconSprite = new Sprite("/Images/PageUI/Skin/", "SystemIcon.sprite");
      this.iconSprite.load();
      this.expBarImage = ImageUtils.loadImage("/Images/PageUI/Skin/Page_1_ExpBar.png");
      this.numberImage = ImageUtils.loadImage("/Images/PageUI/Skin/num4.png");
      this.storyMapSprite = new BlockSelectPage("/Images/PageUI/Skin/", "StoryMap.sprite");
      String fileData = CardDatabase.getCachedText("/GameData/story/AllStoryMap.gdb");
      // The Version and StoryCount values come from between their tags in the cached map file, and
      // a value that is not a number makes parseInt throw.
      storyVersion = Integer.parseInt(TextRenderer.extractBetween(fileData, "<Version>", "</Version>", "010").trim());
      this.storyCount = Integer.parseInt(TextRenderer.extractBetween(fileData, "<StoryCount>", "</StoryCount>", "010").trim());
      this.storyMapSprite.load();
      TriggerManager.register(this.storyMapSprite);
      this.messageBox = new PageWindow(new Rect(100, 240, 300, 300, "xywh"), 1);
      this.skyImage = ImageUtils.loadImage("/Images/PageUI/Skin/Story_Sky.png");
      this.islandImages = new Image[this.islandImageCount];
      // The count includes the four non-island rects, so the buttons on rects 1 to 3 also get
      // their own bob phases.
      this.islandCount = this.storyMapSprite.getRects().length;
      this.islandPhases = new int[this.islandCount];

      for(int j = 0; j < this.islandImageCount; ++j) {
         this.islandImages[j] = ImageUtils.loadImage("/Images/PageUI/Skin/Story_Island_" + j + ".png");
      }

      for(int j = 0; j < this.islandCount; ++j) {
         this.islandPhases[j] = RandomUtil.randomInRange(0, this.bobOffsets.length - 1);
      }

      this.cloudImages = new Image[this.cloudImageCount];

      for(; i < this.cloudImageCount; ++i) {
         this.cloudImages[i] = ImageUtils.loadImage("/Images/PageUI/Skin/Story_Cloud_" + i + ".png");
      }

      this.selectedImage = ImageUtils.loadImage("/Images/PageUI/Skin/Story_Seleted.png");
      this.lockImage = ImageUtils.loadImage("/Images/PageUI/Skin/Story_Lock.png");
      this.stateIconSprite = new Sprite("/Images/PageUI/Skin/", "Story_StateIcon.sprite");
      this.stateIconSprite.load();
      this.backCityButton = ImageUtils.loadImage("/Images/PageUI/Skin/Button_GoBackCity.png");
      this.mapButton = ImageUtils.loadImage("/Images/PageUI/Skin/Button_GoMap.png");
      this.backMapButton = ImageUtils.loadImage("/Images/PageUI/Skin/Button_BackMap.png");
      this.initStoryMap(GameState.storyMapId);
   }

   /**
    * Prints the value after the context in brackets: context 3 with 1.5 prints "[3] 1.5".
    * logString, logBool and logInt use the same format.
    */
   public void logDouble(double value, int context) {
      System.out.println("[" + context + "] " + value);
   }

   /**
    * Tag first = 0 marks the storage-full popup from handleClick, and first = 1 marks the confirm
    * popup opened here.
    */
   @Override
   public void onDialogResult(int response, AttributeHolder attrTrigger) {
      Logger.log("sss eee: " + attrTrigger.first);
      if (attrTrigger.first == 0) {
         switch (response) {
            case 0:
               // second is 0 only for the popup shown below 12 story points, whose first button
               // offers more storage and leads to the confirm popup.
               if (attrTrigger.second == 0) {
                  AttributeHolder attrSend = new AttributeHolder();
                  attrSend.first = 1;
                  Popups.show(this, this, GameCanvas.graphics.getFont(), "提示", this.stageInfo.description, new String[]{"确定", "返回"}, attrSend);
               }
               break;
            case 1:
               // Response 1 in either storage-full popup opens CardStoragePage as this page's
               // child, with this page set as its parent.
               CardStoragePage storageScreen = new CardStoragePage(ScreenConfig.screenWidth, ScreenConfig.screenHeight, 0);
               storageScreen.enter();
               storageScreen.startPage();
               storageScreen.setParent(this);
               this.setChild(storageScreen);
               break;
            default:
               break;
         }
      } else if (attrTrigger.first == 1) {
         Logger.log("sss : 1");
         switch (response) {
            case 0:
               // Only the confirm popup's first button sends the request; any other response does
               // nothing.
               this.sendAnalytics();
               break;
            default:
               break;
         }
      }

   }

   public void logString(String message, int context) {
      System.out.println("[" + context + "] " + message);
   }

   public void logBool(boolean flag, int context) {
      System.out.println("[" + context + "] " + flag);
   }

   /**
    * Returns the block or button chosen, or dragState in the drag branches. The caller receives
    * selection even when an early return shows a tip or popup.
    */
   @Override
   public int handleClick(int prevEvent, int event, Point pt) {
      int selection = 0;
      // Every tap action needs event 3 following prevEvent 2; the drag handling below uses the
      // other pairs.
      if (event == 3 && prevEvent == 2) {
         if (this.currentState == -1) {
            selection = this.storyMapSprite.findClickedBlock(pt.x, pt.y, 0);
            switch (selection) {
               case 1:
                  // Sets returnIndex 1 and blocks further clicks; the next-map button on the last
                  // map does the same.
                  this.returnIndex = 1;
                  this.setClickable(false);
                  break;
               case 2:
                  // Decrements, then clamps at 0: from map 0, --id gives -1, max gives 0, and the
                  // same map is rebuilt.
                  GameState.storyMapId = Math.max(0, --GameState.storyMapId);
                  if (GameState.storyMapId >= 0) {
                     this.initStoryMap(GameState.storyMapId);
                  } else {
                     this.returnIndex = 1;
                     this.setClickable(false);
                  }
                  break;
               case 3:
                  // Advancing requires the current map to be loaded and the id to be below
                  // the last of the storyCount maps; from the last map it leads to the city.
                  if (GameState.storyMapId < this.storyCount - 1) {
                     if (GameState.getCurrentStoryMap().loaded) {
                        GameState.storyMapId++;
                        this.initStoryMap(GameState.storyMapId);
                     }
                  } else {
                     this.returnIndex = 1;
                     this.setClickable(false);
                  }
                  break;
               default:
                  break;
            }

            // Any rect from firstIslandIndex up is an island, so rects 1 to 3 never open a panel.
            if (selection >= this.firstIslandIndex) {
               // Capacity is story points times default slots. With 5 points and 10 slots the cap
               // is 50, so 53 stored cards block the island and show the popup.
               int maxCards = GameState.getStoryPoints() * GameState.defaultSlots;
               if (CardStoragePage.countEntries() > maxCards) {
                  AttributeHolder onYes = new AttributeHolder();
                  onYes.first = 0;
                  // At 12 or more story points, second = 1 and the first button only returns;
                  // below 12 it offers expansion.
                  if (GameState.getStoryPoints() >= 12) {
                     onYes.second = 1;
                     Popups.show(this, this, GameCanvas.graphics.getFont(), "温馨提示", "你所拥有的卡槽格数不足（" + CardStoragePage.countEntries() + " / " + maxCards + "），必须将超出部分进行处理，否则不可以参加战斗活动", new String[]{"返回", "整理仓库"}, onYes);
                  } else {
                     onYes.second = 0;
                     Popups.show(this, this, GameCanvas.graphics.getFont(), "温馨提示", "你所拥有的卡槽格数不足（" + CardStoragePage.countEntries() + " / " + maxCards + "），必须将超出部分进行处理，否则不可以参加战斗活动", new String[]{"扩充仓库", "整理仓库"}, onYes);
                  }

                  // Returns before any selection state changes, so the panel stays closed until
                  // the storage fits.
                  return selection;
               }

               this.selectedLevel = selection;
               this.selectedLevelIndex = this.selectedLevel - this.firstIslandIndex;
               Island island = this.storyMap.getIsland(this.selectedLevelIndex);
               // Progress 0 or more opens the detail panel; a negative value shows the
               // cannot-reach message box instead.
               if (island.getProgress() >= 0) {
                  // The panel resources are created once and then reused. onExit clears only
                  // autoWindow, which is rebuilt here on the next selection.
                  if (this.pageSprite == null) {
                     this.pageSprite = new BlockSelectPage("/Images/PageUI/Skin/", "Page_27.sprite");
                     this.pageSprite.load();
                  }

                  if (this.autoWindow == null) {
                     Image windowImage = ImageUtils.loadImage("/Images/PageUI/Skin/AutoWindow.png");
                     this.autoWindow = new AutoWindow(windowImage, "/Images/PageUI/Skin/", "AutoWindow.sprite");
                  }

                  if (this.dragHandler == null) {
                     this.dragHandler = new CardBar();
                  }

                  this.dragHandler.setText(island.getInfo(), this.pageSprite.areas[7]);
                  // Joins the map name, the one-based island number and the island count: index 2
                  // on a map of 8 gives name + "3/ 8".
                  this.infoTitle = this.storyMap.getMapName() + (this.selectedLevelIndex + 1) + "/ " + this.storyMap.getIslandCount();
                  this.infoCoins = island.rewardSlot1 + "";
                  this.infoExp = island.rewardSlot0 + "";
                  // Shows the stamina cost alone when it is 0, otherwise with its factors, as in
                  // "6 (2x3)".
                  this.infoStamina = island.getWeightedValue() == 0 ? island.getWeightedValue() + "" : island.getWeightedValue() + " (" + island.weight + "x" + island.baseValue + ")";
                  this.infoLevel = island.level + "";
                  this.selecting = true;
                  this.currentState = 0;
               } else {
                  // Three lines (title, map reason, island info) and a single leave button, which
                  // state 1 handles as button 0.
                  this.messageBox.setMessages(new String[]{"无法到达", this.storyMap.getCannotBattleInfo(), this.storyMap.getIsland(this.selectedLevelIndex).getInfo()});
                  this.messageBox.setLabels(new String[]{"离开岛屿"});
                  this.currentState = 1;
                  this.messageBox.open();
               }
            }
         } else if (this.currentState == 0) {
            selection = this.pageSprite.findClickedBlock(pt.x, pt.y, 0);
            switch (selection) {
               case 1:
                  // Checks stamina against the island's weighted cost first, then the player
                  // level. A failing check shows a tip and keeps the panel open.
                  Island selectedIsland = GameState.getCurrentStoryMap().getIsland(this.selectedLevelIndex);
                  PlayerProfile player = GameState.getPlayer();
                  if (GameState.getPlayer().getStamina() < selectedIsland.getWeightedValue()) {
                     TipBar.show("<Data>1;4;1</Data><Info>体力值不足，无法挑战本关</Info>");
                     return selection;
                  }

                  if (player.level < selectedIsland.level) {
                     TipBar.show("<Data>1;4;1</Data><Info>等级不足，无法挑战本关</Info>");
                     return selection;
                  }

                  // Records the chosen island in storyStage, then sets returnIndex 5 and blocks
                  // clicks.
                  GameState.storyStage = this.selectedLevelIndex;
                  this.returnIndex = 5;
                  this.setClickable(false);
                  break;
               case 2:
                  // Leaving resets all three pieces of selection state, which returns input to the
                  // map and hides the panel.
                  this.currentState = -1;
                  this.selecting = false;
                  this.selectedLevel = -1;
                  break;
               default:
                  break;
            }
         } else if (this.currentState == 1) {
            selection = this.messageBox.getButtonAt(pt.x, pt.y, 0);
            switch (selection) {
               case 0:
                  // Closing returns to map state and clears the selection made when the box
                  // opened.
                  this.currentState = -1;
                  this.messageBox.close();
                  this.selectedLevel = -1;
                  break;
               default:
                  break;
            }
         }
      }

      if (this.selecting) {
         // A press on block 7 records dragState, so later move and release events with prevEvent 1
         // go to dragHandler even when they leave the block. In these branches the returned
         // selection becomes dragState.
         if (event == 1 && prevEvent == 2) {
            selection = this.pageSprite.findClickedBlock(pt.x, pt.y, 0);
            switch (selection) {
               case 7:
                  this.dragState = selection;
                  this.dragHandler.onPress(pt, this.frameCount);
                  break;
               default:
                  break;
            }

            System.out.println("发生了拖拽");
         }

         if (event == 1 && prevEvent == 1) {
            selection = this.dragState;
            switch (selection) {
               case 7:
                  this.dragHandler.onDrag(pt, this.frameCount);
                  break;
               default:
                  break;
            }
         }

         if (event == 3 && prevEvent == 1) {
            selection = this.dragState;
            switch (selection) {
               case 7:
                  this.dragHandler.onRelease(pt, this.frameCount);
                  break;
               default:
                  break;
            }

            System.out.println("拖拽结束了");
         }
      }

      return selection;
   }

   /**
    * Result 1 adds a story point, logs the event, shows the new capacity, and adds
    * stageInfo.amount to labels 37 and 38. Any other result shows a failure popup.
    */
   @Override
   public void onResult(int result, AttributeHolder attr) {
      if (result == 1) {
         GameState.addStoryPoints(1);
         Analytics.getInstance().logSimple("UpCardStorage_1", true);
         // Computed after the point is added: going from 5 to 6 points with 10 slots shows a cap
         // of 60.
         int maxCards = GameState.getStoryPoints() * GameState.defaultSlots;
         Popups.show(this, null, GameCanvas.graphics.getFont(), "发送成功", "恭喜扩充成功，你当前所拥有的卡槽格数（" + CardStoragePage.countEntries() + " / " + maxCards + "）。", new String[]{"确 定"}, null);
         if (this.stageInfo != null) {
            GameState.setLabel(37, GameState.getLabel(37) + this.stageInfo.amount);
            GameState.setLabel(38, GameState.getLabel(38) + this.stageInfo.amount);
         }
      } else {
         Popups.show(this, null, GameCanvas.graphics.getFont(), "温馨提示", "发送失败！", new String[]{"确 定"}, null);
      }

   }

   /**
    * Clears autoWindow, mainPanel and iconSprite, so draw needs onEnter to run again before the
    * status bar can be drawn.
    */
   @Override
   public void onExit() {
      this.paused = true;
      this.autoWindow = null;
      this.mainPanel = null;
      this.iconSprite = null;
   }

   public void logInt(int value, int context) {
      System.out.println("[" + context + "] " + value);
   }

   /**
    * Layer order is fill, map sprite, map, status bar, then the message box outside map state, and
    * the detail panel on top.
    */
   @Override
   public void draw(Graphics g) {
      g.setColor(this.drawColor);
      g.fillRect(this.offsetX, this.offsetY, this.screenWidth, this.screenHeight);
      this.storyMapSprite.draw(g, this.offsetX, this.offsetY);
      this.drawMap(g, this.storyMapSprite.getRects());
      this.drawStatusBar(g);
      if (this.currentState != -1) {
         this.messageBox.draw(g);
      }

      this.drawSelectionPanel(g);
   }

   /**
    * Starts the player's level check only when TriggerManager has no current trigger.
    */
   @Override
   public void start() {
      this.paused = false;
      if (TriggerManager.currentTrigger == null) {
         GameState.getPlayer().startLevelCheck();
      }

   }

   /**
    * frameCount only increases here, so drag timing follows update calls rather than draw calls.
    */
   @Override
   public void update() {
      ++this.frameCount;
      this.storyMapSprite.update();
   }
}
