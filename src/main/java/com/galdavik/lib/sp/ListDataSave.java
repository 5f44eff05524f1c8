/*
 * Opens a SharedPreferences file under the caller's name in MODE_PRIVATE, readable only by this
 * app, and keeps it.
 */
package com.galdavik.lib.sp;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 以列表形式保存数据的 SharedPreferences 文件，文件名由调用方给出
 */
public class ListDataSave {
    private final SharedPreferences preferences;

    public ListDataSave(Context context, String preferenceName) {
        preferences = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
    }
}
