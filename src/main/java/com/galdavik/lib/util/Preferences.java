/*
 * Static access to player settings in the app's default SharedPreferences: init stores the
 * preferences once, and each getter or saver then reads or writes one fixed key.
 */
package com.galdavik.lib.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * 播放器相关的设置，保存在默认的 SharedPreferences 中。init 之前不能调用其他方法。
 */
public class Preferences {
    private static final String PLAY_MODE = "play_mode";
    private static final String PLAY_POSITION = "play_position";
    private static final String MOBILE_NETWORK_DOWNLOAD = "mobile_network_download";

    /**
     * Null until init runs; any getter or saver called earlier throws NullPointerException.
     */
    private static SharedPreferences sPreferences;

    public static void init(Context context) {
        sPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    /**
     * 播放模式，即 PlayModeEnum 的 value；未保存过时为 0（顺序播放）
     */
    public static int getPlayMode() {
        return sPreferences.getInt(PLAY_MODE, 0);
    }

    public static void savePlayMode(int mode) {
        // apply writes to disk in the background, while a getter called right after already sees
        // the new value.
        sPreferences.edit().putInt(PLAY_MODE, mode).apply();
    }

    /**
     * 当前播放的位置；未保存过时为 0
     */
    public static int getPlayPosition() {
        return sPreferences.getInt(PLAY_POSITION, 0);
    }

    public static void savePlayPosition(int position) {
        sPreferences.edit().putInt(PLAY_POSITION, position).apply();
    }

    /**
     * 是否允许移动网络下载；默认不允许，下载前会先提示
     */
    public static boolean enableMobileNetworkDownload() {
        return sPreferences.getBoolean(MOBILE_NETWORK_DOWNLOAD, false);
    }
}
