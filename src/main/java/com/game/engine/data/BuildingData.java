/*
 * Loads one building's definition from BuildDataList.gdb by index: its name, trough position, icon
 * frame, a layered material list and a per-level value table. It then registers itself with
 * GameState through loadTrough. After load, level starts at 0, and levelUp raises level and
 * iconFrame together and saves through GameState.saveTrough until MAX_LEVEL. getValueText reads
 * levelValues[level] and getNextValueText reads levelValues[level + 1], so with MAX_LEVEL 9 the
 * Number table needs ten entries for every level to display. currentValue is a separate running
 * figure: addValue changes it and floors it at 0, and replaceValue swaps it and returns the old
 * value.
 */
package com.game.engine.data;

import com.game.core.CardData;
import com.game.core.CardBase;
import com.game.core.Logger;
import com.game.core.GameState;
import com.game.core.CardDatabase;
import com.ui.util.AnimatedValue;
import com.ui.util.TextRenderer;

import java.util.Vector;

public class BuildingData extends CardBase {
    //当前正占用此建筑的卡
    public CardData occupant;
    private int currentValue;
    //所需资源列表
    public String materialList;
    /**
     * One Vector per floor of the material list, split on '#', each holding String[3] entries of
     * item name, item id and required count.
     */
    public Vector materials = new Vector();

    //默认最大级别.
    public static int MAX_LEVEL = 9;
    public String name;
    public int id;

    public int level;
    /**
     * Picks the label in both value texts: 1 shows the HP cap, and any other value shows the
     * population cap.
     */
    public int troughPos;

    public int iconFrame;
    public int type;
    public int reserve;
    //是否第一次建
    public boolean firstTime = true;
    /**
     * Indexed by level, with one entry for each ';'-separated number in the Number tag.
     */
    public AnimatedValue[] levelValues;

    public void setOccupant(CardData occupant) {
        this.occupant = occupant;
    }

    public int getCurrentValue() {
        return currentValue;
    }

    public boolean isMaxLevel() {
        return level >= MAX_LEVEL;
    }

    /**
     * Raises level and iconFrame together and notifies GameState; returns false at MAX_LEVEL.
     * Since load sets level to 0, any successful upgrade clears firstTime.
     */
    public boolean levelUp() {
        boolean result = false;
        if (level < MAX_LEVEL) {
            iconFrame++;
            level++;
            if (level > 0) {
                firstTime = false;
            }
            GameState.saveTrough(this);
            result = true;
        }
        return result;
    }

    //当前基地数值.
    public String getValueText() {
        String desc;
        // Only troughPos 1 reaches the HP label; every other value falls through to default.
        switch (troughPos) {
            default:
                desc = "人口上限";
                break;

            case 1:
                desc = "血量上限";
                break;
        }
        // A level past the end of levelValues throws ArrayIndexOutOfBoundsException.
        return desc + "：" + levelValues[level].getValue();
    }

    public String getNextValueText() {
        String desc;
        switch (troughPos) {
            case 1:
                desc = "下一级血量上限";
                break;
            default:
                desc = "下一级人口上限";
                break;
        }

        // Shows the top-level text once level + 1 exceeds MAX_LEVEL; with MAX_LEVEL 9 that
        // happens at level 9.
        return (level + 1 > MAX_LEVEL) ?
                "当前为最高等级" :
                desc + "：" + levelValues[level + 1].getValue();
    }

    public CardData getOccupant() {
        return occupant;
    }

    public void load(int id) {
        this.id = id;
        // Every load starts the building at level 0, whatever its level was before.
        level = 0;

        String data = CardDatabase.getCachedText(
                "/GameData/BuildDataList.gdb");
        Logger.log(id);

        String segment = TextRenderer.extractBetween(data,
                "<Index=" + id + ">",
                "</Index=" + id + ">",
                "010").trim();

        name = TextRenderer.extractBetween(segment,
                "<Name>",
                "</Name>", "010").trim();

        String value = TextRenderer.extractBetween(segment,
                "<CardTroughPos>",
                "</CardTroughPos>", "010").trim();

        troughPos = Integer.parseInt(value);

        String icon = TextRenderer.extractBetween(segment,
                "<Icon>",
                "</Icon>", "010").trim();

        iconFrame = Integer.parseInt(icon);

        //[3x2;4x7#8x4;2x10]
        //1、#分割，表示属于几层
        //2、；分割，表示属于同一排
        //3、x分割，表示素材id和需要的数量
        materialList = TextRenderer.extractBetween(segment,
                "<MaterialList>",
                "</MaterialList>", "010").trim();


        // For "3x2;4x7#8x4;2x10" this yields two floors: the first holds item 3 with count 2 and
        // item 4 with count 7, and the second holds item 8 with count 4 and item 2 with count 10.
        String[] floors = TextRenderer.split(materialList, '#');

        for (int i = 0; i < floors.length; i++) {
            String[] materialIds = TextRenderer.split(floors[i].trim(), ';');
            Vector floor = new Vector();

            for (int j = 0; j < materialIds.length; j++) {
                String[] material = TextRenderer.split(materialIds[j].trim(), 'x');

                String[] entry = new String[3];
                // A full ItemData is loaded for each material only to copy its name into entry[0].
                ItemData item = new ItemData();
                item.load(Integer.parseInt(material[0].trim()));
                //name
                entry[0] = item.name;
                //id
                entry[1] = material[0].trim();
                //count
                entry[2] = material[1].trim();

                floor.addElement(entry);
            }

            materials.addElement(floor);
        }

        String levelValueStr = TextRenderer.extractBetween(segment,
                "<Number>",
                "</Number>", "010").trim();
        String[] numbers = TextRenderer.split(levelValueStr, ';');
        levelValues = new AnimatedValue[numbers.length];

        for (int i = 0; i < levelValues.length; i++) {
            levelValues[i] = new AnimatedValue(Integer.parseInt(numbers[i].trim()));
        }


        //将自己加入到数据池
        GameState.loadTrough(this);
    }

    public void addValue(int value) {
        currentValue += value;
        // Example: with currentValue 5, addValue(-8) gives -3, which is clamped to 0.
        currentValue = Math.max(0, currentValue);
    }

    public int replaceValue(int value) {
        int oldValue = currentValue;
        this.currentValue = value;
        return oldValue;
    }

    public Vector getMaterialRow(int floor) {
        // floor is a 0-based index into materials; an index out of range throws.
        return (Vector) materials.elementAt(floor);
    }
}
