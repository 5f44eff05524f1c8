/* Stand-in for the unserved PictureSelector (com.github.LuckSiege.PictureSelector): only the members this project calls. */
package com.luck.picture.lib.tools;

import java.util.Locale;

/**
 * 时长格式化
 */
public class DateUtils {

    /**
     * 毫秒时长转成 "分:秒"，如 125000 -> "02:05"。
     */
    public static String timeParse(long duration) {
        long seconds = duration / 1000;
        return String.format(Locale.getDefault(), "%02d:%02d", seconds / 60, seconds % 60);
    }
}
