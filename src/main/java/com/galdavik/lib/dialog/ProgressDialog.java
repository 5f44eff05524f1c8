package com.galdavik.lib.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.galdavik.lib.R;

/**
 * 加载中对话框：转圈的进度条，下面一行提示文字（默认“加载中...”，setTitle 可改）。
 */
public class ProgressDialog extends Dialog {
    private TextView tvTitle;

    public ProgressDialog(Context context) {
        super(context, R.style.common_dialog_style);
        setContentView(R.layout.layout_progress_dialog);
        tvTitle = findViewById(R.id.tv_progress_title);
        // Only the back key cancels it; a tap outside does not.
        setCanceledOnTouchOutside(false);
    }

    /**
     * Shows {@code title} as the text under the spinner.
     */
    @Override
    public void setTitle(CharSequence title) {
        tvTitle.setText(title);
    }
}
