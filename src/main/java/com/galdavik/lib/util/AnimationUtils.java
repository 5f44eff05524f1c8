/*
 * Shakes a view sideways with a short translate animation.
 */
package com.galdavik.lib.util;

import android.view.View;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;

/**
 * 动画工具类
 */
public class AnimationUtils {

    /**
     * 左右晃动 view，用来提示用户注意它（例如还没勾选的协议）
     */
    public static void Shakeview(View view) {
        // With the CycleInterpolator the x offset swings between about -10 and +10 px around the
        // view's position, ending where it started.
        TranslateAnimation animation = new TranslateAnimation(0, 10, 0, 0);
        // 在 500ms 内来回晃 4 次
        animation.setInterpolator(new CycleInterpolator(4));
        animation.setDuration(500);
        view.startAnimation(animation);
    }
}
