/*
 * Loads one item from ItemDataList.gdb by id: icon, name, a rank-coloured display name, level,
 * tag, type, info, gold and point prices, weight and a ';'-split function list. The rank colouring
 * uses the same skinColorMap indices as card names. load sets count to 1; after that, setCount
 * replaces the count and addCount adds to it. getValue reports an AnimatedValue seeded with the
 * item's own id, not with any field read from the file.
 */
package com.game.engine.data;

import com.game.core.CardBase;
import com.game.core.Logger;
import com.game.core.GameState;
import com.game.core.CardDatabase;
import com.ui.util.AnimatedValue;
import com.ui.util.RandomUtil;
import com.ui.util.TextRenderer;

//全都从ItemDataList.gdb中获取.
public class ItemData extends CardBase {
    public static final byte KIND_FIRST = 0;
    public static final byte KIND_SECOND = 1;

    public String name;
    public int priceGold;
    public int pricePoint;
    public int weight;
    public byte itemType;
    public String displayName;

    //道具等级.
    public int level;
    public byte tag;
    //道具效果
    public String[] functions;
    //数量
    private int count;
    public short iconId;

    private String info;
    /**
     * Created only in load, so calling getValue before load throws NullPointerException.
     */
    private AnimatedValue valueCell;

    public void setCount(int count) {
        this.count = count;
    }

    public String getInfo() {
        return info;
    }

    public int getValue() {
        return valueCell.getValue();
    }

    public void setInfo(String info) {
        this.info = info;
    }

    //个数
    public int getCount() {
        return count;
    }

    public void load(int id) {

        Logger.log("道具初始化ID：" + id);
        this.valueCell = new AnimatedValue(id);
        String data = CardDatabase.getCachedText(
                "/GameData/ItemDataList.gdb");
        String segment = TextRenderer.extractBetween(data,
                "<Index=" + id + ">",
                "</Index=" + id + ">",
                "010").trim();
        String value = TextRenderer.extractBetween(segment,
                "<Icon>",
                "</Icon>", "010").trim();

        // Short.parseShort throws NumberFormatException for icons outside -32768 to 32767.
        iconId = Short.parseShort(value);

        name = TextRenderer.extractBetween(segment,
                "<Name>",
                "</Name>", "010").trim();
        String rank = TextRenderer.extractBetween(segment,
                "<Rank>",
                "</Rank>", "010").trim();
        // Ranks other than A, B, C and S leave displayName as the plain name.
        displayName = name;

        //根据Rank改变名字的颜色
        if (rank.equals("A")) {
            // The tag pair is <O=outline><C=fill>, and the outline index is four above the fill
            // index (22 and 18 for A). substring(2) drops the first two characters of each hex
            // string.
            displayName =
                    "<O=" + RandomUtil.toHexUpper(
                            GameState.skinColorMap[
                                    22])
                            .substring(2)
                            + "><C=" + RandomUtil.toHexUpper(
                            GameState.skinColorMap[
                                    18])
                            .substring(2)
                            + ">" + name + "</C></O>";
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
                            + ">" + name + "</C></O>";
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
                            + ">" + name + "</C></O>";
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
                            + ">" + name + "</C></O>";
        }

        value = TextRenderer.extractBetween(segment,
                "<Level>",
                "</Level>", "010").trim();
        level = Integer.parseInt(value);

        value = TextRenderer.extractBetween(segment,
                "<Tag>",
                "</Tag>", "010").trim();
        // The cast to byte keeps the low 8 bits, so a tag of 200 is stored as -56; itemType below
        // wraps the same way.
        tag = (byte) Integer.parseInt(value);
        value = TextRenderer.extractBetween(segment,
                "<Type>",
                "</Type>", "010").trim();
        itemType = (byte) Integer.parseInt(value);
        info = TextRenderer.extractBetween(segment,
                "<Info>",
                "</Info>", "010").trim();

        value = TextRenderer.extractBetween(segment,
                "<Price_Gold>",
                "</Price_Gold>", "010").trim();
        priceGold = Integer.parseInt(value);

        value = TextRenderer.extractBetween(segment,
                "<Price_Point>",
                "</Price_Point>", "010").trim();
        pricePoint = Integer.parseInt(value);

        value = TextRenderer.extractBetween(segment,
                "<Weight>",
                "</Weight>", "010").trim();
        weight = Integer.parseInt(value);

        String rawFunction = TextRenderer.extractBetween(segment,
                "<Function>",
                "</Function>", "010").trim();
        functions = TextRenderer.split(rawFunction, ';');


        // Every load resets count to 1, discarding any earlier setCount or addCount on this
        // object.
        count = 1;
    }

    //一次性增加多个.
    public void addCount(int count) {
        // No bound is applied, so a negative argument can take the count below zero.
        this.count += count;
    }
}
