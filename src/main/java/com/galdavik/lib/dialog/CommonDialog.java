/*
 * A dialog with a title, a message, a submit text and a close icon that reports taps to an
 * optional callback. Setters and constructors only store strings. initView copies any non-empty
 * ones onto the inflated views during onCreate, so changes made after the first show are not
 * applied. onClick sends code 1 for the submit text and 2 for the close icon, and leaves
 * dismissing to the callback.
 */
package com.galdavik.lib.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdavik.lib.R;

/**
 * 通用Dialog
 */
public class CommonDialog extends Dialog implements View.OnClickListener {
    private TextView contentTxt;
    private TextView submitTxt;
    private ImageView mIvClose;
    private Context mContext;
    private String content, title, positiveName;

    private OnCloseListener listener;
    private TextView titleTxt;

    /**
     * Overloads the platform setTitle with a String parameter, so a String argument selects this
     * version, which fills the layout's title view instead of the window title and returns the
     * dialog for chaining.
     */
    public CommonDialog setTitle(String title){
        this.title = title;
        return this;
    }
    public CommonDialog setPositiveButton(String positiveStr){
        this.positiveName = positiveStr;
        return this;
    }

    public CommonDialog(Context context) {
        super(context);
        this.mContext = context;
    }

    public CommonDialog(Context context, int themeResId, String content) {
        super(context, themeResId);
        this.mContext = context;
        this.content = content;
    }

    public CommonDialog(Context context, int themeResId, String content, OnCloseListener listener) {
        super(context, themeResId);
        this.mContext = context;
        this.content = content;
        this.listener = listener;
    }

    protected CommonDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.mContext = context;
    }

    public interface OnCloseListener {
        void onClick(Dialog dialog, int btnId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_common);
        // Outside touches do not close it, and without a listener the close icon does nothing
        // either.
        setCanceledOnTouchOutside(false);
        initView();
    }

    private void initView() {
        contentTxt = findViewById(R.id.content);
        titleTxt = findViewById(R.id.title);
        submitTxt = findViewById(R.id.tv_login_dialog);
        submitTxt.setOnClickListener(this);
        mIvClose = findViewById(R.id.iv_close);
        mIvClose.setOnClickListener(this);

        if (!TextUtils.isEmpty(content)) contentTxt.setText(content);
        if (!TextUtils.isEmpty(positiveName))submitTxt.setText(positiveName);
        if (!TextUtils.isEmpty(title))titleTxt.setText(title);

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_login_dialog) {
            if (listener != null) {
                listener.onClick(this, 1);
            }
        } else if (id == R.id.iv_close) {
            if (listener != null) {
                listener.onClick(this, 2);
            }
        }
    }
}
