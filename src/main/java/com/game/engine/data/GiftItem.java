/*
 * Loads one gift entry from GiftDataBase.gdb by id, reading the icon, name, type id and info text
 * from that id's Index segment. canUse always returns false, and available starts true; neither is
 * changed in this class.
 */
package com.game.engine.data;

import com.game.core.CardBase;
import com.game.core.CardDatabase;
import com.ui.util.TextRenderer;

public class GiftItem extends CardBase {
    public String name;
    public String info = "";
    public boolean available = true;
    public short iconId;
    public short giftId;
    public int typeId;

    public boolean canUse() {
        return false;
    }

    public String getInfo() {
        return info;
    }

    public void load(int id) {
        // The cast to short keeps only the low 16 bits, so ids above 32767 wrap to negative
        // values.
        this.giftId = (short) id;
        String data = CardDatabase.getCachedText(
                "/GameData/GiftDataBase.gdb");
        // Unlike the other loaders, this segment is not trimmed; each field is trimmed after it is
        // extracted instead.
        String segment = TextRenderer.extractBetween(data,
                "<Index=" + id + ">",
                "</Index=" + id + ">",
                "010");
        String value = TextRenderer.extractBetween(segment,
                "<Icon>",
                "</Icon>", "010").trim();

        iconId = (short) Integer.parseInt(value);


        name = TextRenderer.extractBetween(segment,
                "<Name>",
                "</Name>", "010").trim();

        value = TextRenderer.extractBetween(segment,
                "<ID>",
                "</ID>", "010").trim();
        typeId = Integer.parseInt(value);

        value = TextRenderer.extractBetween(segment,
                "<Function>",
                "</Function>", "010").trim();

        info = TextRenderer.extractBetween(segment,
                "<Info>",
                "</Info>", "010").trim();
    }
}
