/*
 * A single shared instance whose darken scales a color's HSV brightness to 80 percent, keeping hue
 * and saturation; HSVToColor makes the result opaque.
 */
package com.britera.holograph;

import android.graphics.Color;

public final class ColorUtils {
    public static final ColorUtils INSTANCE;

    public final int darken(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] *= 0.8F;
        return Color.HSVToColor(hsv);
    }

    private ColorUtils() {
    }

    static {
        INSTANCE = new ColorUtils();
    }
}
