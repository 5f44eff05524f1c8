/*
 * Hands BottomMenuPopupWindow a fixed two-label menu, and the order of the array gives each label
 * its index.
 */
package com.galdavik.mychild.window;

import android.content.Context;

/**
 * 歌单的操作弹框：0 重命名，1 删除。点取消或空白处关闭。
 */
public class MusicFilePopupWindow extends BottomMenuPopupWindow {
    /**
     * Order matters: rename is index 0 and delete is index 1.
     */
    private static final String[] ITEMS = {"重命名", "删除"};

    public MusicFilePopupWindow(Context context) {
        super(context, ITEMS);
    }
}
