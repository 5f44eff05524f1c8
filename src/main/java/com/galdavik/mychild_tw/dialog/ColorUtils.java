/*
 * Turns a color int into a color-matrix filter that paints whatever it draws in that solid color.
 */
package com.galdavik.mychild_tw.dialog;

import android.graphics.ColorFilter;
import android.graphics.ColorMatrixColorFilter;

/**
 * @Description: 颜色工具类
 */
public class ColorUtils {

    /**
     * Input alpha passes through, and the color's own alpha byte is masked off; for 0xFF8040, r =
     * 0xFF0000/0xFFFF = 255, g = 0x8000/0xFF = 128 and b = 64.
     */
    public static ColorFilter getColorFilter(int color) {
        // integer division: the masked channels are scaled down without shifting
        float r = (color & 0xFF0000) / 0xFFFF;
        float g = (color & 0xFF00) / 0xFF;
        float b = (color & 0xFF);

        float[] src = new float[] {
                0, 0, 0, 0, r,
                0, 0, 0, 0, g,
                0, 0, 0, 0, b,
                0, 0, 0, 1, 0,
        };
        ColorFilter colorFilter = new ColorMatrixColorFilter(src);
        return colorFilter;
    }

}
