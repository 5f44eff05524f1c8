/*
 * Turns an ImageView half a circle in 300 ms, either forward or back.
 */
package com.galdavik.lib.util;

import android.animation.ObjectAnimator;
import android.widget.ImageView;

/**
 * 箭头旋转动画
 */
public class RotateUtils {
    private static final long DURATION = 300;

    /**
     * flag 为 true 时箭头从 0° 转到 180°，为 false 时从 180° 转回 0°
     */
    public static void rotateArrow(ImageView arrow, boolean flag) {
        float from = flag ? 0f : 180f;
        float to = flag ? 180f : 0f;
        // Animates the view's rotation property from an explicit start, so the arrow jumps to that
        // angle first if it was elsewhere.
        ObjectAnimator animator = ObjectAnimator.ofFloat(arrow, "rotation", from, to);
        animator.setDuration(DURATION);
        animator.start();
    }
}
