/*
 * Converts dp to pixels using the display density, for example 3dp at density 1.5 becomes 5px.
 */
package com.galdavik.lib.util;

import android.content.Context;

/**
 * 尺寸转换
 */
public class SizeUtils {

    /**
     * dp 转 px，四舍五入
     */
    public static int dp2px(Context context, float dpValue) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * density + 0.5f);
    }
}
