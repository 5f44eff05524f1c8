/* Stand-in for the unserved PictureSelector (com.github.LuckSiege.PictureSelector): only the members this project calls. */
package com.luck.picture.lib.tools;

import android.os.SystemClock;

/**
 * 防止连续点击
 */
public class DoubleUtils {
    private static final long CLICK_INTERVAL = 800;
    private static long sLastClickTime = -CLICK_INTERVAL;

    /**
     * 距上一次（未被拦下的）点击不到 800 毫秒时返回 true。
     */
    public static boolean isFastDoubleClick() {
        long time = SystemClock.elapsedRealtime();
        if (time - sLastClickTime < CLICK_INTERVAL) {
            return true;
        }
        sLastClickTime = time;
        return false;
    }
}
