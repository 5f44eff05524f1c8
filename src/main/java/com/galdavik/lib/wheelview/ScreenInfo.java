/*
 * Reads the default display's pixel height once when built; the stored value does not follow later
 * rotation or resizing.
 */
package com.galdavik.lib.wheelview;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸
 */
public class ScreenInfo {

    private final int height;

    public ScreenInfo(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        height = metrics.heightPixels;
    }

    /**
     * @return 屏幕高度，像素
     */
    public int getHeight() {
        return height;
    }
}
