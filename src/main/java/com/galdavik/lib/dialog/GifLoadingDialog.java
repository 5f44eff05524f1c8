/*
 * Builds the whole dialog in its constructor from the shared dialog style and the loading layout,
 * so callers only create it, show it and dismiss it.
 */
package com.galdavik.lib.dialog;

import android.app.Dialog;
import android.content.Context;

import com.galdavik.lib.R;

/**
 * 请求进行中时盖在页面上的加载动画对话框，没有文字；只有返回键能取消。
 */
public class GifLoadingDialog extends Dialog {

    public GifLoadingDialog(Context context) {
        super(context, R.style.common_dialog_style);
        setContentView(R.layout.layout_gif_loading_dialog);
        setCanceledOnTouchOutside(false);
    }
}
