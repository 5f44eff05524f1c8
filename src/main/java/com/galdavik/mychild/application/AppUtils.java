/*
 * Reads the running app's version name from the package manager.
 */
package com.galdavik.mychild.application;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 应用信息工具类
 */
public class AppUtils {

    private AppUtils() {
    }

    /**
     * 当前应用的版本名（versionName），取不到时返回 ""
     */
    public static String getVerName(Context context) {
        try {
            String versionName = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
            // A missing versionName and a failed lookup both give an empty string, so callers
            // never get null.
            return versionName == null ? "" : versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }
}
