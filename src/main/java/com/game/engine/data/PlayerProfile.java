/*
 * Holds the player's name, class kind, stamina, level and experience, plus hpCap and rankScore,
 * which the constructor draws at random once. Level data, the daily stamina recovery and the
 * experience needed for the next level, is read from PlayerLevelList.gdb by the current level.
 * startLevelCheck starts a LevelUpTask thread that calls the synchronized levelUpIfReady. That
 * method spends experience, raises the level, reloads level data, grants stamina, waits for the
 * level-up dialog and recurses for any further levels. computeTotalPower adds up combat times
 * deploy limit over the occupied buildings in three GameState trough lists.
 */
package com.game.engine.data;

import com.game.core.CardData;
import com.game.core.CardBase;
import com.game.core.GameState;
import com.game.core.CardDatabase;
import com.game.ui.DeployPage;
import com.game.ui.HelpDialog;
import com.ui.util.RandomUtil;
import com.ui.util.TextRenderer;

import java.util.Vector;

/**
 * 玩家资料类型
 * 逻辑：
 * 1、自动在游戏数据库中找出等级信息填充
 * 2、当经验值达到下一等级时自动判断是否升级
 * 3、根据职业和名字自动获取显示名字
 * 4、角色可以保存自定义的名字
 * 5、增加体力后限制在0到每日恢复值之间
 */
public class PlayerProfile extends CardBase {
    public static final byte TYPE_FIRST = 0;
    public static final byte TYPE_SECOND = 1;
    public static final byte TYPE_THIRD = 2;

    /**
     * Bounds for the random hpCap (A) and rankScore (B) drawn once in the constructor.
     */
    public static final int MIN_STAT_A = 27000;
    public static final int MAX_STAT_A = 100000;
    public static final int MIN_STAT_B = 10000;
    public static final int MAX_STAT_B = 50000;
    //等级上限
    public static final short MAX_LEVEL = 40;

    //name表示用户自定义的名字或则是第一次进入游戏随机分配的.
    public String name = "";
    public String displayName = "";//带职业颜色格式的名字
    public int stamina;
    public int level = 1;
    public int experience;
    public int nextLevelExp = 1;
    public int dailyRecovery;
    public int kind;
    public int hpCap;
    public int rankScore;

    //构造器中随机生成名字和职业类型
    public PlayerProfile() {
        name = GameState.generateRandomName();
        kind = RandomUtil.randomInRange(TYPE_FIRST, TYPE_THIRD);
        hpCap = RandomUtil.randomInRange(MIN_STAT_A, MAX_STAT_A);
        rankScore = RandomUtil.randomInRange(MIN_STAT_B, MAX_STAT_B);

        // buildDisplayName returns an empty string for a kind other than 0, 1 or 2.
        displayName = buildDisplayName(name, kind);

        // level is still 1 here, so the first record read is Index=1.
        loadLevelData();
    }

    static boolean tryLevelUp(PlayerProfile owner) {
        return owner.levelUpIfReady();
    }

    private void loadLevelData() {
        String data = CardDatabase.getCachedText(
                "/GameData/PlayerLevelList.gdb");
        String segment = TextRenderer.extractBetween(data,
                "<Index=" + level + ">",
                "</Index=" + level + ">",
                "010");

        dailyRecovery = Integer.parseInt(TextRenderer.extractBetween(segment,
                "<MovePoint>",
                "</MovePoint>", "010").trim());

        // Both values come from the current level's record; nextLevelExp is the experience spent
        // to leave this level.
        nextLevelExp = Integer.parseInt(TextRenderer.extractBetween(segment,
                "<NextLevel>",
                "</NextLevel>", "010").trim());
    }

    private synchronized boolean levelUpIfReady() {
        boolean leveledUp = false;
        if (level < MAX_LEVEL) {
            if (experience >= nextLevelExp) {
                // Experience is spent rather than compared with a running total: with experience
                // 150 and nextLevelExp 100, 50 is left before the next level's requirement is
                // loaded.
                addExperience(-nextLevelExp, false);
                level++;
                // Must follow level++ so that dailyRecovery and nextLevelExp come from the new
                // level's record.
                loadLevelData();

                //增加日恢复的10分之一
                stamina += dailyRecovery / 10 + 1;

                // Blocks the calling thread, polling every 10 ms, until the dialog reports it has
                // finished.
                showLevelUpMessage();

                // The recursion handles several levels gained at once. leveledUp stays true even
                // when the inner call finds nothing, and the monitor is reentrant, so the nested
                // synchronized call goes ahead.
                levelUpIfReady();

                leveledUp = true;
            }
        }
        return leveledUp;
    }

    private void showLevelUpMessage() {
        HelpDialog dlg = HelpDialog.showMessage(
                "恭喜你升到" + level + "级，"
                        + "每日可恢复" + dailyRecovery + "点体力");
        while (!dlg.isFinished()) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public static String buildDisplayName(String name, int kind) {
        String coloredName = "";
        switch (kind) {
            case TYPE_FIRST:
                coloredName = "<O=" + RandomUtil.toHexUpper(GameState.skinColorMap[27]).substring(2)
                        + "><C=" + RandomUtil.toHexUpper(GameState.skinColorMap[24]).substring(2)
                        + ">" + name + "</C></O>";
                break;
            case TYPE_SECOND:
                coloredName = "<O=" + RandomUtil.toHexUpper(GameState.skinColorMap[28]).substring(2)
                        + "><C=" + RandomUtil.toHexUpper(GameState.skinColorMap[25]).substring(2)
                        + ">" + name + "</C></O>";
                break;
            case TYPE_THIRD:
                coloredName = "<O=" + RandomUtil.toHexUpper(GameState.skinColorMap[29]).substring(2)
                        + "><C=" + RandomUtil.toHexUpper(GameState.skinColorMap[26]).substring(2)
                        + ">" + name + "</C></O>";
                break;
        }
        return coloredName;
    }

    public void addExperience(int exp, boolean needSave) {
        experience += exp;

        if (needSave) {
            GameState.saveActor();
        }
    }

    public void startLevelCheck() {
        if (level < MAX_LEVEL) {
            // Each call starts a new thread, and overlapping checks queue on the synchronized
            // levelUpIfReady.
            new Thread(new LevelUpTask(this)).start();
        }
    }

    public int getStamina() {
        return stamina;
    }

    public int computeTotalPower() {
        // The lists are visited in A, C, B order, and every element is cast to BuildingData.
        Vector[] troughLists = new Vector[]{GameState.troughsA, GameState.troughsC, GameState.troughsB};

        int result = 0;
        for (int i = 0; i < troughLists.length; i++) {
            Vector troughs = troughLists[i];
            for (int j = 0; j < troughs.size(); j++) {
                BuildingData building = (BuildingData) troughs.elementAt(j);
                CardData card = building.getOccupant();
                if (card != null) {
                    int limit = DeployPage.computeCardLimit(building, card);
                    // Each occupied building adds its card's combat multiplied by the limit
                    // DeployPage computes for that building and card.
                    result += card.getCombat() * limit;
                }
            }
        }
        return result;
    }

    public int getHpCap() {
        return hpCap;
    }

    public int getRankScore() {
        return rankScore;
    }

    /**
     * Returns the same field as getRankScore.
     */
    public int getBonusLimit() {
        return rankScore;
    }

    public void addStamina(int stamina, boolean needSave) {
        this.stamina += stamina;
        // Clamps stamina to the range 0 to dailyRecovery. With stamina 8 and a cap of 10, adding 5
        // gives 10, and adding -20 gives 0.
        this.stamina = Math.min(this.stamina, dailyRecovery);
        this.stamina = Math.max(this.stamina, 0);
        if (needSave) {
            GameState.saveActor();
        }
    }

    public void setName(String name) {
        this.name = name;
        // Rebuilds the coloured name so it keeps the colours of the current kind.
        this.displayName = buildDisplayName(this.name, this.kind);
    }

    public void setDailyRecovery(int dailyRecovery) {
        // Stamina is not re-clamped to the new value until the next addStamina call.
        this.dailyRecovery = dailyRecovery;
    }
}
