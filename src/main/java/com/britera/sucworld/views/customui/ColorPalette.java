package com.britera.sucworld.views.customui;

import android.graphics.Color;

/**
 * The app's colour theme. {@link #current} is the palette in use; its theme colour tints the
 * graphs (see AppUtils.getCurrentThemeId).
 */
public final class ColorPalette {

    /** The default palette: the theme colour of res/values/colors.xml (theme_color). */
    public static ColorPalette current = new ColorPalette(Color.parseColor("#1565C0"));

    private final int themeId;

    public ColorPalette(int themeId) {
        this.themeId = themeId;
    }

    public int getThemeId() {
        return themeId;
    }
}
