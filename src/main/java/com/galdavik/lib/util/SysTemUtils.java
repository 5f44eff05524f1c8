/*
 * Reads device facts: the screen size in pixels, stored by init into Attribute, and the model
 * name.
 */
package com.galdavik.lib.util;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

/**
 * 系统工具类。init 在 Application 启动时调用一次，记下屏幕宽高（Attribute.x / Attribute.y）。
 */
public class SysTemUtils {

    /**
     * An instance method, unlike getSystemModel, so callers create an object to run it.
     */
    public void init(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        Attribute.x = metrics.widthPixels;
        Attribute.y = metrics.heightPixels;
    }

    /**
     * 手机型号
     */
    public static String getSystemModel() {
        return Build.MODEL;
    }
}
