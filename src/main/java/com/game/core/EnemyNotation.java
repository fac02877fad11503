/*
 * Loads a timed list of enemy entries from a notation data file and hands them out one at a time
 * as game ticks pass. load fills type, cycle, version and the rows of integer fields, then flips
 * each row's column field across the battle board. nextNotation is called once per tick with the
 * current level: it counts ticks against the next row's wait value and returns that row when the
 * wait is reached, or null otherwise. isFinished reports when a non-cycling list is used up.
 */
package com.game.core;

import com.game.ui.BattlePage;
import com.ui.util.TextRenderer;

public class EnemyNotation {

    /**
     * Index of the next row to hand out; it is also the count of rows already returned in the
     * current pass.
     */
    private int step;
    private boolean cycle;
    /**
     * Ticks counted since the last row was returned, compared against field 0 of the row at step.
     */
    private int tickCount;
    public int type;
    public int version;
    public int index;
    public int[][] data;

    public void setCycle(boolean cycle) {
        this.cycle = cycle;
    }

    public boolean isCycle() {
        return cycle;
    }

    public boolean isFinished() {
        // Only a non-cycling list finishes, once step is past the last entry, where nextNotation
        // stops advancing.
        return !cycle && step == data.length;
    }

    /**
     * Example: data[step][0] = 60 at level 3 gives a threshold of 60 - 24 = 36, so the row is
     * returned on the 36th call; a threshold of 1 or less returns it on the first call.
     */
    public int[] nextNotation(int level) {
        int[] result = null;

        if (cycle || step < data.length) {
            // In cycle mode step wraps to 0 once the last entry has fired.
            if (step >= data.length) {
                step = 0;
            }

            // The tick is counted before the comparison, so the first call after a reset already
            // counts as 1.
            ++tickCount;

            // higher levels shorten the wait before the next entry
            if (tickCount >= data[step][0] - (level - 1) * 12) {
                result = getNotation(step);
                // Resetting here makes the next row's wait start from this call.
                tickCount = 0;
                ++step;
            }
        }
        return result;
    }

    public int[] getNotation(int index) {
        return data[index];
    }

    /**
     * Each entry in Data is split on ';', and each entry's fields are split on '#'.
     * Integer.parseInt throws NumberFormatException on any field that is not a plain integer.
     */
    public void load(int index) {
        this.index = index;
        String xml = CardDatabase.getCachedText("/GameData/notations/EnemyNotation_" + index + ".gdb");

        String str = TextRenderer.extractBetween(xml, "<Type>", "</Type>", "010").trim();
        type = Integer.parseInt(str);

        str = TextRenderer.extractBetween(xml, "<Cycle>", "</Cycle>", "010").trim();
        cycle = Integer.parseInt(str) == 1;

        str = TextRenderer.extractBetween(xml, "<Version>", "</Version>", "010").trim();
        version = Integer.parseInt(str);

        str = TextRenderer.extractBetween(xml, "<Data>", "</Data>", "010").trim();
        String[] entries = TextRenderer.split(str, ';');

        data = new int[entries.length][];

        for (int i = 0; i < data.length; i++) {
            String[] fields = TextRenderer.split(entries[i].trim(), '#');
            data[i] = new int[fields.length];
            for (int k = 0; k < data[i].length; k++) {
                data[i][k] = Integer.parseInt(fields[k].trim());
            }

            // mirror the column index across the board
            data[i][2] = BattlePage.getInstance().boardCols - 1 - data[i][2];
        }
    }
}
