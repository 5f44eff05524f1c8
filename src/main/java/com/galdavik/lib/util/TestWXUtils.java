/*
 * Checks whether the app with package name WECHAT_PACKAGE is installed by scanning the installed
 * package list.
 */
package com.galdavik.lib.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.List;

/**
 * 微信相关的检测工具
 */
public class TestWXUtils {

    private static final String WECHAT_PACKAGE = "com.tencent.mm";

    /**
     * 判断手机上是否安装了微信
     */
    public static boolean isWeixinAvilible(Context context) {
        PackageManager packageManager = context.getPackageManager();
        // Flags 0 asks only for basic package info; the list is scanned until a name matches
        // exactly.
        List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);
        for (PackageInfo packageInfo : packageInfos) {
            if (WECHAT_PACKAGE.equals(packageInfo.packageName)) {
                return true;
            }
        }
        return false;
    }
}
