package com.brimevan.android.data;

/**
 * A font was picked in the text bar; the index points into SongActivityCreate.FONT_FILES.
 */
public class FontChangedEvent {
    private final int fontIndex;

    public FontChangedEvent(int fontIndex) {
        this.fontIndex = fontIndex;
    }

    public int getFontIndex() {
        return fontIndex;
    }
}
