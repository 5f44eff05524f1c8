/*
 * Reports connectivity from the active network's NetworkInfo: each public check fetches it through
 * getActiveNetworkInfo and treats a null result the same as no connection.
 */
package com.galdavik.lib.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态工具类
 */
public class NetworkUtils {
    /**
     * getNetWorkState 的返回值：无网络
     */
    public static final int NETWORK_NONE = 0;
    /**
     * 移动网络
     */
    public static final int NETWORK_MOBILE = 1;
    /**
     * WiFi
     */
    public static final int NETWORK_WIFI = 2;
    /**
     * 已连接，但不是移动网络或 WiFi（如以太网）
     */
    public static final int NETWORK_OTHER = -1;

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        // The application context is used to look up the service, whatever context the caller
        // passes.
        ConnectivityManager manager = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager also yields null, so callers need only one null check.
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    /**
     * 是否有可用的网络（GPRS 或 WiFi 等）
     */
    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // An active network that is still connecting counts as unavailable.
        return info != null && info.isConnected();
    }

    /**
     * 当前连接的网络是否是移动网络
     */
    public static boolean isActiveNetworkMobile(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    /**
     * 当前网络状态：NETWORK_NONE(0)、NETWORK_MOBILE(1)、NETWORK_WIFI(2)，其他已连接的网络为 NETWORK_OTHER(-1)
     */
    public static int getNetWorkState(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // Disconnection is tested first, so a WiFi or mobile network that is not yet connected
        // reports NETWORK_NONE.
        if (info == null || !info.isConnected()) {
            return NETWORK_NONE;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return NETWORK_WIFI;
        }
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            return NETWORK_MOBILE;
        }
        return NETWORK_OTHER;
    }
}
