/*
 * Loads one skill by index from the shared skill list file: its name, description and a list of
 * code entries. SkillCode is split on '#' into entries. Each entry is split on ';' into integers
 * by parseEntry. load keeps the third integer of every entry in skillValues.
 */
package com.game.core;

import com.ui.util.TextRenderer;

public class Skill {

    public static final byte KIND_0 = 0;
    public static final byte KIND_1 = 1;
    public static final byte KIND_2 = 2;
    public static final byte KIND_3 = 3;
    public static final byte KIND_4B = 4;
    public static final byte KIND_5B = 5;
    public static final byte KIND_6B = 6;
    public static final byte KIND_7B = 7;
    public static final byte KIND_8B = 8;
    public static final byte KIND_9B = 9;
    public static final byte KIND_10B = 10;
    public static final byte KIND_11B = 11;
    public static final byte LEVEL_0 = 0;
    public static final byte LEVEL_1 = 1;
    public static final byte LEVEL_2 = 2;
    public static final byte LEVEL_3 = 3;
    public static final byte KIND_4 = 4;
    public static final byte KIND_5 = 5;
    public static final byte KIND_6 = 6;
    public static final byte KIND_7 = 7;
    public static final byte KIND_8 = 8;
    public static final byte KIND_9 = 9;
    public static final byte KIND_10 = 10;
    public static final byte KIND_11 = 11;
    public static final byte KIND_12 = 12;

    public short skillIndex;
    public int[] skillValues;
    public String[] codeEntries;
    public int[] entryValues;

    public String name;
    public String description;

    /**
     * entryValues is overwritten on every call, so it always holds only the most recently parsed
     * entry. Values are not trimmed, so a value with spaces around it makes Integer.parseInt throw
     * NumberFormatException.
     */
    public void parseEntry(int index) {
        String[] values = TextRenderer.split(codeEntries[index].trim(), ';');

        entryValues = new int[values.length];
        for (int i = 0; i < entryValues.length; i++) {
            entryValues[i] = Integer.parseInt(values[i]);
        }
    }

    public int getEntryCount() {
        return codeEntries.length;
    }

    /**
     * Only the block between the <Index=n> and </Index=n> tags for this index is searched, so tags
     * from other skills are not picked up.
     */
    public void load(int index) {
        skillIndex = (short) index;

        String listText = CardDatabase.getCachedText("/GameData/SkillListData.gdb");
        String openTag = "<Index=" + skillIndex + ">";
        String closeTag = "</Index=" + skillIndex + ">";

        Logger.log("SKill Index: " + skillIndex);
        String str = TextRenderer.extractBetween(listText, openTag, closeTag, "010").trim();

        // the skill type is read but not kept
        TextRenderer.extractBetween(str, "<SkillType>", "</SkillType>", "010").trim();

        name = TextRenderer.extractBetween(str, "<SkillName>", "</SkillName>", "010").trim();

        description = TextRenderer.extractBetween(str, "<SkillInfo>", "</SkillInfo>", "010").trim();

        str = TextRenderer.extractBetween(str, "<SkillCode>", "</SkillCode>", "010").trim();
        // Each '#'-separated piece becomes one code entry. getEntryCount reports how many there
        // are.
        codeEntries = TextRenderer.split(str, '#');

        skillValues = new int[codeEntries.length];

        for (int i = 0; i < skillValues.length; i++) {
            parseEntry(i);
            // Each entry must hold at least three numbers. Example: the entry "1;0;30" stores 30
            // in skillValues[i].
            skillValues[i] = entryValues[2];
        }
    }
}
