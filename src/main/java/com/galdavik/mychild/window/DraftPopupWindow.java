/*
 * Supplies two fixed items to the shared bottom menu; the listener receives 0 to save a draft and
 * 1 to discard.
 */
package com.galdavik.mychild.window;

import android.content.Context;

/**
 * 退出编辑时的弹框：0 保存草稿，1 不保存。点取消或空白处关闭（留在编辑页）。
 */
public class DraftPopupWindow extends BottomMenuPopupWindow {
    private static final String[] ITEMS = {"保存草稿", "不保存"};

    public DraftPopupWindow(Context context) {
        super(context, ITEMS);
    }
}
