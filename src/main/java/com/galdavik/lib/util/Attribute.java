package com.galdavik.lib.util;

/**
 * Screen size in pixels, set by SysTemUtils.init when the application starts; both are 0 before
 * that.
 */
public class Attribute {
    /**
     * 屏幕宽度（px）
     */
    public static float x;
    /**
     * 屏幕高度（px）
     */
    public static float y;
}
