/*
 * Holds one HUD row: its numeric id, the same id as text, and the font string the HUD title joins
 * in.
 */
package com.eldalin.magicgestures.cache.hud;

import com.eldalin.magicgestures.annotations.BPriority;
import com.eldalin.magicgestures.annotations.BuildPriority;

@BuildPriority(BPriority.PAUSED)
public class Row {
    private final int id;
    private final String textId;
    private final String font;

    public Row(int id, String font) {
        this.id = id;
        // The text id is the decimal form of id; for example, id 3 gives "3".
        this.textId = String.valueOf(id);
        this.font = font;
    }

    public int getId() {
        return id;
    }

    public String getTextId() {
        return textId;
    }

    public String getFont() {
        return font;
    }
}
