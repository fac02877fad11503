/*
 * Builds card records from CardDatabase text and caches them by id in a static Hashtable, so
 * getById returns the same CardData object for a repeated id and load runs once per id. load pulls
 * each field from its tag. It wraps the name in outline and colour tags picked from
 * GameState.skinColorMap by rank, and derives type from bits of the trough position. It turns a
 * Limit of -1 into Integer.MAX_VALUE and keeps only skill ids that do not end in -1, loading each
 * Skill for its name. No entry is ever removed from the cache.
 */
package com.game.engine.data;

import com.game.core.GameState;
import com.game.core.CardDatabase;
import com.game.core.Skill;
import com.ui.util.RandomUtil;
import com.ui.util.TextRenderer;

import java.util.Hashtable;
import java.util.Vector;

/**
 * 主要将卡的各种数据封装到此类型.
 */
//卡基本信息,增加缓冲池.

public class CardData {
    /**
     * Keyed by the id as a decimal string, so id 17 is stored under "17".
     */
    private static Hashtable cardCache = new Hashtable();
    public static final byte CLASS_THIRD = 2;
    public static final byte CLASS_FOURTH = 3;
    public static final byte CLASS_FIFTH = 4;
    public static final byte CLASS_FIRST = 0;
    public static final byte CLASS_SECOND = 1;

    public String cardName;//卡名.
    public String displayName;//显示名
    public String cardId;//卡Id.
    public String spriteId;//关联精灵.
    public String rank;//卡等级.
    public String faction;//派系.
    public String cardClass;//卡类型.
    public String[] skillNames;
    public int imageId;//图标id.
    public int limit;//卡数限制.
    public int volumeHeight;//由volume属性分解而来
    public int volumeWidth;//由volume属性分解而来
    public int troughPos;
    public int combat;//卡战斗力.
    public int hp;//卡Hp
    public int atk;//攻击
    public int pow;
    public int mp;
    public int range;//攻击范围.
    public int skillCount;//技能数量.
    public int firstSkill;
    public int secondSkill;
    public int thirdSkill;
    public int level;//卡等级.
    public int buildIcon;
    public int armor;
    public int size;
    public int formula;
    //需要额外计算的字段.
    public int type;
    public int id;

    public int[] skillIds;

    /**
     * Private, so instances come only through getById and its cache.
     */
    private CardData(int id) {
        load(id);
    }

    public static CardData getById(int id) {
        CardData data;
        String cacheId = id + "";

        // If load throws inside the constructor, put is never reached and nothing is cached for
        // that id; a later call tries the load again.
        if (cardCache.containsKey(cacheId)) {
            data = (CardData) cardCache.get(cacheId);
        } else {
            data = new CardData(id);
            cardCache.put(cacheId, data);
        }

        return data;
    }

    private void load(int id) {
        this.id = id;
        String data = CardDatabase.getCard(id);

        cardId = TextRenderer.extractBetween(data,
                "<CardID>",
                "</CardID>", "010").trim();
        cardName = TextRenderer.extractBetween(data,
                "<Name>",
                "</Name>", "010").trim();
        imageId = Integer.parseInt(TextRenderer.extractBetween(data,
                "<ImageID>",
                "</ImageID>", "010").trim());
        spriteId = TextRenderer.extractBetween(data,
                "<SpriteID>",
                "</SpriteID>", "010").trim();
        rank = TextRenderer.extractBetween(data,
                "<Rank>",
                "</Rank>", "010").trim();
        //默认名字为卡名.
        displayName = cardName;

        //根据Rank改变名字的颜色
        if (rank.equals("A")) {
            // The tag pair is <O=outline><C=fill>, and for each rank the outline index is four
            // above the fill index (A uses 22 and 18). substring(2) drops the first two characters
            // of each hex string. Ranks other than A, B, C and S keep the plain cardName.
            displayName =
                    "<O=" + RandomUtil.toHexUpper(
                            GameState.skinColorMap[
                                    22])
                            .substring(2)
                            + "><C=" + RandomUtil.toHexUpper(
                            GameState.skinColorMap[
                                    18])
                            .substring(2)
                            + ">" + cardName + "</C></O>";
        } else if (rank.equals("B")) {
            displayName =
                    "<O=" + RandomUtil.toHexUpper(
                            GameState.skinColorMap[
                                    21])
                            .substring(2)
                            + "><C=" + RandomUtil.toHexUpper(
                            GameState.skinColorMap[
                                    17])
                            .substring(2)
                            + ">" + cardName + "</C></O>";
        } else if (rank.equals("C")) {
            displayName =
                    "<O=" + RandomUtil.toHexUpper(
                            GameState.skinColorMap[
                                    20])
                            .substring(2)
                            + "><C=" + RandomUtil.toHexUpper(
                            GameState.skinColorMap[
                                    16])
                            .substring(2)
                            + ">" + cardName + "</C></O>";
        } else if (rank.equals("S")) {
            displayName =
                    "<O=" + RandomUtil.toHexUpper(
                            GameState.skinColorMap[
                                    23])
                            .substring(2)
                            + "><C=" + RandomUtil.toHexUpper(
                            GameState.skinColorMap[
                                    19])
                            .substring(2)
                            + ">" + cardName + "</C></O>";
        }

        faction = TextRenderer.extractBetween(data,
                "<Faction>",
                "</Faction>", "010").trim();

        level = Integer.parseInt(TextRenderer.extractBetween(data,
                "<Level>",
                "</Level>", "010").trim());
        armor = Integer.parseInt(TextRenderer.extractBetween(data,
                "<Armor>",
                "</Armor>", "010").trim());

        // Volume is written as width x height: "2x3" gives volumeWidth 2 and volumeHeight 3.
        String volume = TextRenderer.extractBetween(data,
                "<Volume>",
                "</Volume>", "010").trim();
        String[] pair = TextRenderer.split(volume, 'x');
        volumeHeight = Integer.parseInt(pair[1]);
        volumeWidth = Integer.parseInt(pair[0]);

        String cardPos = TextRenderer.extractBetween(data,
                "<CardTroughPos>",
                "</CardTroughPos>", "010").trim();
        troughPos = Integer.parseInt(cardPos);

        // Bits 64, 128 or 256 give type 1. Failing those, bits 512, 1024 or 2048 give type 2, and
        // anything else is type 0. If both groups are set, type 1 wins. Example: 520 is 512 + 8,
        // has none of the first three bits, and so is type 2.
        if ((troughPos & 64) != 0 || (troughPos & 128) != 0 || (troughPos & 256) != 0) {
            type = 1;
        } else {
            if ((troughPos & 512) != 0 || (troughPos & 1024) != 0 || (troughPos & 2048) != 0) {
                type = 2;
            } else {
                type = 0;
            }
        }

        String icon = TextRenderer.extractBetween(data,
                "<BuildIcon>",
                "</BuildIcon>", "010").trim();
        buildIcon = Integer.parseInt(icon);

        String limitStr = TextRenderer.extractBetween(data,
                "<Limit>",
                "</Limit>", "010").trim();
        limit = Integer.parseInt(limitStr);
        // -1 in the data means no limit and is stored as Integer.MAX_VALUE, so any real count
        // compares below it.
        if (limit == -1) {
            limit = Integer.MAX_VALUE;
        }

        String power = TextRenderer.extractBetween(data,
                "<Combat>",
                "</Combat>", "010").trim();
        combat = Integer.parseInt(power);

        String sizeStr = TextRenderer.extractBetween(data,
                "<Size>",
                "</Size>", "010").trim();
        size = Integer.parseInt(sizeStr);

        String hpStr = TextRenderer.extractBetween(data,
                "<HP>",
                "</HP>", "010").trim();
        hp = Integer.parseInt(hpStr);

        String atkStr = TextRenderer.extractBetween(data,
                "<ATK>",
                "</ATK>", "010").trim();
        atk = Integer.parseInt(atkStr);

        String powStr = TextRenderer.extractBetween(data,
                "<POW>",
                "</POW>", "010").trim();
        pow = Integer.parseInt(powStr);

        String mpStr = TextRenderer.extractBetween(data,
                "<MP>",
                "</MP", "010").trim();
        mp = Integer.parseInt(mpStr);

        String rangeStr = TextRenderer.extractBetween(data,
                "<Range>",
                "</Range", "010").trim();
        range = Integer.parseInt(rangeStr);

        cardClass = TextRenderer.extractBetween(data,
                "<CardClass>",
                "</CardClass>", "010").trim();

        String skillCountStr = TextRenderer.extractBetween(data,
                "<SkillCount>",
                "</SkillCount>", "010").trim();

        skillCount = Integer.parseInt(skillCountStr);

        String skillNumbers = TextRenderer.extractBetween(data,
                "<SkillNumber>",
                "</SkillNumber>", "010").trim();


        String[] skillIdArray = TextRenderer.split(skillNumbers, ';');

        // Entries ending in "-1" are left out. For "101;-1;205", skillIds becomes {101, 205} and
        // skillCount becomes 2, replacing the count parsed from the SkillCount tag.
        Vector keptSkillIds = new Vector();
        for (int i = 0; i < skillIdArray.length; i++) {
            String skillId = skillIdArray[i].trim();
            if (!skillId.endsWith("-1")) {
                keptSkillIds.addElement(skillId);
            }
        }
        //修正技能数量.
        skillCount = keptSkillIds.size();

        skillIds = new int[skillCount];
        skillNames = new String[skillCount];
        for (int i = 0; i < skillIds.length; i++) {
            skillIds[i] = Integer.parseInt((String) keptSkillIds.elementAt(i));
            // A new Skill is loaded for each id only to copy its name.
            Skill skillData = new Skill();
            skillData.load(skillIds[i]);
            skillNames[i] = skillData.name;
        }

        // These read the raw split, -1 entries included, so the list needs at least three items.
        // With "101;-1;205", secondSkill is -1.
        firstSkill = Integer.parseInt(skillIdArray[0].trim());
        secondSkill = Integer.parseInt(skillIdArray[1].trim());
        thirdSkill = Integer.parseInt(skillIdArray[2].trim());

        String formulaNumber = TextRenderer.extractBetween(data,
                "<Formula>",
                "</Formula>", "010").trim();
        formula = Integer.parseInt(formulaNumber);
    }
}
