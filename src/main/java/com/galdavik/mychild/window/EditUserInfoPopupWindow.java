/*
 * Passes a fixed list of two labels to BottomMenuPopupWindow, which supplies all of the popup's
 * behaviour.
 */
package com.galdavik.mychild.window;

import android.content.Context;

/**
 * 选择图片的弹框：0 从相册选择，1 拍照。点取消或空白处关闭。
 */
public class EditUserInfoPopupWindow extends BottomMenuPopupWindow {
    /**
     * Every instance of this popup shows these same two labels in this order.
     */
    private static final String[] ITEMS = {"从相册选择", "拍照"};

    public EditUserInfoPopupWindow(Context context) {
        super(context, ITEMS);
    }
}
