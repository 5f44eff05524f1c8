/*
 * Builds a filter that replaces each pixel's red, green and blue with fixed values taken from a
 * packed color, keeping the pixel's own alpha.
 */
package com.galdavik.mychild.dialog;

import android.graphics.ColorFilter;
import android.graphics.ColorMatrixColorFilter;

public class ColorUtils {

    public static ColorFilter getColorFilter(int color) {
        float red = (color & 0xff0000) / 0xffff;
        float green = (color & 0xff00) / 0xff;
        float blue = color & 0xff;
        // The colour rows ignore the source and use only their offsets; the last row copies source
        // alpha.
        float[] matrix = {0, 0, 0, 0, red, 0, 0, 0, 0, green, 0, 0, 0, 0, blue, 0, 0, 0, 1, 0};
        return new ColorMatrixColorFilter(matrix);
    }

}
