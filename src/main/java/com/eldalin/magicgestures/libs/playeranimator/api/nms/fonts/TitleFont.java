/*
 * Pairs a font key string with a mutable title builder. The builder is handed out as is, so
 * callers append title text to it in place; the one-argument constructor starts it empty, and
 * fontTitleMenu later styles that text with the font key.
 */
package com.eldalin.magicgestures.libs.playeranimator.api.nms.fonts;

public class TitleFont {

    private final String font;
    private final StringBuilder title;

    public TitleFont(String font) {
        this(font, new StringBuilder());
    }

    public TitleFont(String font, StringBuilder title) {
        this.font = font;
        this.title = title;
    }

    public String getFont() {
        return font;
    }

    public StringBuilder getTitle() {
        return title;
    }
}
