/*
 * Holds only the click callback type for the unbind-account dialog; the private constructor keeps
 * the class from being instantiated.
 */
package com.galdavik.mychild.dialog;

import android.app.Dialog;

/**
 * 解绑账号对话框的点击回调。which：1 确定，2 取消，3 关闭
 */
public final class UnBindAccountDialog {

    private UnBindAccountDialog() {
    }

    public interface onUnBindListener {
        void onClick(Dialog dialog, int which);
    }
}
