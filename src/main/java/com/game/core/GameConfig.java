/*
 * Central holder for fixed screen, font, layout, id, sound-path and event-name constants, plus the
 * static state every page reads and writes. Statics initialize in the order they are written, so
 * graphics is fetched from APIBridge as soon as the class loads, and the font heights are computed
 * after their fonts. The skin number image stays null until loadSkinImage is called.
 * getLastErrorOrNull asks the same bridge for an error text and turns a missing one into a fixed
 * string.
 */
package com.game.core;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import com.ui.util.AnimatedValue;
import com.ui.util.ImageUtils;
import me.gall.verdandi.APIBridge;
import me.gall.verdandi.APINotAvailableException;
import me.gall.verdandi.IGraphics;

/**
 * Shared constants plus a few mutable static globals (graphics, skinNumberImage, moreGameUrl,
 * isPaused, cardCounters); every page reads and writes the same copies.
 */
public class GameConfig {

    /**
     * This stays null if the bridge reports the API as unavailable, because the static block only
     * prints that exception. Callers must check it before use.
     */
    public static IGraphics graphics = null;

    static {
        try {
            // This runs once, when the class first loads, before any other static method of this
            // class can run.
            graphics = APIBridge.mO();
        } catch (APINotAvailableException e) {
            e.printStackTrace();
        }
    }

    /**
     * This stays null until loadSkinImage() runs. Nothing else in this class assigns it.
     */
    public static Image skinNumberImage = null;

    /**
     * No code in this class assigns this value, so it stays null unless another class sets it.
     */
    public static String moreGameUrl = null;

    // Screen size
    public static final int screenWidth = 480;
    /**
     * The fixed logical screen is 480 by 800 pixels.
     */
    public static final int screenHeight = 800;

    /**
     * The trailing slash is required, because loadSkinImage appends a bare file name, giving
     * "/Images/PageUI/Skin/num2.png".
     */
    public final static String skinImageDir = "/Images/PageUI/Skin/";
    // Debugging config
    public static final boolean debugEnabled = true;

    // Font UI config
    public static final Font altSmallFont = Font.getFont(0, 0, 8);
    /**
     * Font.getFont(0, 0, size) asks for the system face in plain style. A size of 16 is SIZE_LARGE
     * and 8 is SIZE_SMALL, so altSmallFont and smallFont are created with the same arguments.
     */
    public static final Font largeFont = Font.getFont(0, 0, 16);
    public static final Font smallFont = Font.getFont(0, 0, 8);

    /**
     * This is an 0xRRGGBB colour in which all three channels are nearly equal, which gives a light
     * grey.
     */
    public static final int fontColor = 0xB2B1B0;

    /**
     * These must stay below the font fields. Java rejects a forward reference in a static
     * initializer, and the fonts must already exist for getHeight().
     */
    public static final int smallFontHeight = smallFont.getHeight();
    public static final int largeFontHeight = largeFont.getHeight();

    // common config
    public static final int noneValue = 0;
    /**
     * This equals Byte.MAX_VALUE, the largest value a byte field can hold.
     */
    public static final int byteMax = 127;

    public final static String playerRankKey = "playerRank";
    public final static String storyMapKey = "storyMap";

    public static final int buttonGap = 17;
    public static final int buttonMargin = 20;
    public static final int buttonHeight = 24;
    public static final int buttonPadding = 10;
    public static final int buttonWidth = 36;

    public static final int maxId = 99;

    /**
     * Settings ids run from 0 to 5 with no gaps.
     */
    public static final int languageSwitchId = 0;
    public static final int aotpAccountId = 1;
    public static final int settingsPageId = 2;
    public static final int mainlandOptionId = 3;
    public static final int taiwanOptionId = 4;
    public static final int aotpAutoLoginId = 5;

    /**
     * This count equals the number of settings ids above (0 to 5). Adding an id means raising this
     * count too.
     */
    public static final int settingsIdCount = 6;

    public static final int newPlayerCardIdOffset = 10;

    public static final int levelPageButtonOffset = -20;

    public static final int levelSalaryClickId = -50;

    public static final int itemIdOffset = 60;
    public static final int rewardIdOffset = 70;

    /**
     * Each page id holds the number that its name carries.
     */
    public static final int pageId11 = 11;
    public static final int pageId12 = 12;
    public static final int pageId21 = 21;
    public static final int pageId22 = 22;
    public static final int pageId23 = 23;
    public static final int pageId24 = 24;
    public static final int pageId25 = 25;
    public static final int pageId26 = 26;

    public static final int pageId29 = 29;
    public static final int pageId30 = 30;

    public static final int pageId13 = 13;

    public static final int columnCount = 6;

    public static final int cellSize = 40;
    public static final int rowCount = 3;

    public static final int lineHeight = 17;

    public static final int iconSize = 33;
    public static final int itemWidth = 65;
    public static final int itemHeight = 68;
    public static final int itemSpacing = 72;

    public static final int titleHeight = 24;
    public static final int borderWidth = 1;
    /**
     * This is an alias of columnCount, so changing the column count also changes the visible
     * count.
     */
    public static final int visibleColumnCount = columnCount;

    // Music

    public static final String themeMusicPath0 = "/Music/mid/theme_0.mid";
    /**
     * Theme and battle tracks are MIDI files under /Music/mid. The click sound comes in three
     * formats (mp3, mid, wav) under separate folders.
     */
    public static final String themeMusicPath1 = "/Music/mid/theme_1.mid";
    public static final String themeMusicPath2 = "/Music/mid/theme_2.mid";
    public static final String battleMusicPath0 = "/Music/mid/battle_0.mid";
    public static final String battleMusicPath1 = "/Music/mid/battle_1.mid";
    public static final String clickSoundMp3Path = "/Music/mp3/click.mp3";
    public static final String clickMidiPath = "/Music/mid/click.mid";
    public static final String clickSoundWavPath = "/Music/wav/click.wav";
    public static final String winMusicPath = "/Music/mid/win_0.mid";
    public static final String fieldMoneySoundPath = "/Music/wav/field_money.wav";
    public static final String combineResultSoundPath = "/Music/wav/combine_result.wav";
    public static final String combiningSoundPath = "/Music/wav/combining.wav";

    public static final String loginGameKey = "loginGame";

    public static final short upgradeSkillItemId = 28;
    public static final short upgradeSkillConfirmId = 29;

    public static final byte signInItemIdOffset = 25;

    public static final short signInRewardButtonId = 40;

    /**
     * These event names are plain string keys. Whatever consumes them matches on this exact text,
     * so renaming a value changes the key it sees.
     */
    public static final String firstGameTimeEvent = "FirstGameTime";
    public static final String chargeEvent100 = "Charge_100";
    public static final String chargeEvent75 = "Charge_75";
    public static final String chargeEvent50 = "Charge_50";
    public static final String chargeEvent30 = "Charge_30";
    public static final String chargeEvent10 = "Charge_10";
    public static final String chargeEvent3 = "Charge_3";
    public static final String chargeEventOther = "Charge_Other";
    public static final String chargeFailedEvent = "ChargeFailed";

    public static final String buyBattleItemShopEvent = "BuyBattleItemFromShop";
    public static final String buyCardBag1Event = "BuyCardBag_1";
    public static final String buyCardBag2Event = "BuyCardBag_2";
    public static final String buyMaterialEvent = "BuyMaterial";

    public static final String unlockBuildEvent = "UnlockBuild";
    public static final String strengthenBuildEvent = "StrengthenBuild";
    public static final String fullLvBuildEvent = "FullLvBuild";

    public static final String unlockBuildSmsEvent = "UnlockBuild_SMS";
    public static final String strengthenBuildSmsEvent = "StrengthenBuild_SMS";

    public static final String battleCountEvent = "BattleCount";
    public static final String buyBattleItemBattleEvent = "BuyBattleItemFromBattle";
    public static final String reviveCards1Event = "ReviveCards_1";

    public static final int gemSelectId = 14;

    public static final int gemToStoneAreaIndex = 90;

    /**
     * Stone ids A to V run contiguously from 0 to 21. W and X jump to 26 and 27, so 22 to 25 are
     * not used by any stone here, and a loop from stoneA to stoneX would visit four extra values.
     */
    public static final short stoneA = 0;
    public static final short stoneB = 1;
    public static final short stoneC = 2;
    public static final short stoneD = 3;
    public static final short stoneE = 4;
    public static final short stoneF = 5;
    public static final short stoneG = 6;
    public static final short stoneH = 7;
    public static final short stoneI = 8;
    public static final short stoneJ = 9;
    public static final short stoneK = 10;
    public static final short stoneL = 11;
    public static final short stoneM = 12;
    public static final short stoneN = 13;
    public static final short stoneO = 14;
    public static final short stoneP = 15;
    public static final short stoneQ = 16;
    public static final short stoneR = 17;
    public static final short stoneS = 18;
    public static final short stoneT = 19;
    public static final short stoneU = 20;
    public static final short stoneV = 21;
    public static final short stoneW = 26;
    public static final short stoneX = 27;

    public static final String reviveCards2Event = "ReviveCards_2";
    public static final String gotoChargeBattleEvent = "GotoChargeFromBattle";

    public static final String turnCard1Event = "TurnCard_1";
    public static final String turnCard2Event = "TurnCard_2";
    public static final String turnCard3Event = "TurnCard_3";
    public static final String gotoChargeErnieEvent = "GotoChargeFromErnie";

    public static final String upCardStorage0Event = "UpCardStorage_0";
    public static final String upCardStorage1Event = "UpCardStorage_1";

    /**
     * The four gem area states are consecutive from 0 to 3.
     */
    public static final int gemAreaStateIdle = 0;
    public static final int gemAreaStateSelect = 1;
    public static final int gemAreaStateMove = 2;
    public static final int gemAreaStateFinish = 3;

    /**
     * The small, medium and large gem counts are 4, 5 and 6.
     */
    public static final int gemCountSmall = 4;
    public static final int gemCountMedium = 5;
    public static final int gemCountLarge = 6;

    public static final short combineHintBgHeight = 90;
    public static final short combineHintTextOffset = 125;

    public static final short resultTextOffset = 115;
    public static final short resultScoreOffset = 160;
    public static final short resultSkillButtonOffset = 230;
    public static final short volumeButtonOffset = 320;
    public static final short backButtonOffset = 440;
    public static final short totalScoreOffset = 612;

    public static final short buildCardTradeOffset = 9;

    /**
     * The position of each path in this array is its index, so reordering the array changes which
     * file an index refers to.
     */
    public static final String[] dataFilePaths = { "/GameData/CardDataBase.gdb", "/GameData/ItemDataList.gdb" };

    /**
     * The array reference is final, but its five counters are mutable objects, each created with
     * 20. Every user shares and changes these same instances.
     */
    public final static AnimatedValue[] cardCounters = {
            new AnimatedValue(20), new AnimatedValue(20),
            new AnimatedValue(20), new AnimatedValue(20),
            new AnimatedValue(20) };

    /**
     * A single global flag shared by every page. Nothing in this class changes it after
     * initialization.
     */
    public static boolean isPaused = false;


    /**
     * This must run before any code draws with skinNumberImage. The image is loaded from the skin
     * directory.
     */
    public static void loadSkinImage() {
        skinNumberImage = ImageUtils.loadImage(skinImageDir + "num2.png");
    }

    /**
     * Despite the name, this never returns null. If the bridge is unavailable or returns no error,
     * the result is the four-letter string "NULL".
     */
    public static String getLastErrorOrNull() {
        String error = null;

        try {
        	// If the API is missing, this call throws APINotAvailableException, and error keeps
        	// its initial null.
        	error = APIBridge.mQ().nf();
        } catch (APINotAvailableException e) {
            // ignore it, the result of this function is decided by error
        }

        return error == null ? "NULL" : error;
    }

    public static void initConfig() {
    }
}
