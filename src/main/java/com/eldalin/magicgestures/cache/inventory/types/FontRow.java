/*
 * Wraps the font string a menu row passes into TitleFont for its title icons.
 */
package com.eldalin.magicgestures.cache.inventory.types;

public class FontRow {
    private final String fontRow;

    public FontRow(String fontRow) {
        this.fontRow = fontRow;
    }

    public String getFontRow() {
        return fontRow;
    }
}
