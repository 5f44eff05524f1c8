/*
 * Shows the dialog_cancel_account layout with a message, two buttons and a close icon, and reports
 * taps through a listener typed as UnBindAccountDialog.onUnBindListener: 1 for btn_determine, and
 * 2 for either btn_cancel or iv_close. The constructors only store the context, theme, message,
 * labels and listener. onCreate inflates the layout, and then initView finds the views, makes this
 * dialog their click listener and replaces the message and button texts when they are non-empty.
 * Touches outside do not close the dialog.
 */
package com.galdavik.mychild_tw.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdavik.mychild.dialog.UnBindAccountDialog;
import com.galdavik.mychild_tw.R;

public class CancelAccountDialog extends Dialog implements View.OnClickListener {

    TextView tv_title, tv_msg;
    Button btn_cancel, btn_determine;
    ImageView ivClose;
    private Context mContext;
    private String content, positiveName, leftBtn, rightBtn;
    /**
     * Typed by the interface from UnBindAccountDialog, so callers pass that listener type rather
     * than onCancelAccountListener.
     */
    private UnBindAccountDialog.onUnBindListener listener;

    protected CancelAccountDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        mContext = context;
    }

    /**
     * Sets the theme and message but no listener, so taps report nothing.
     */
    public CancelAccountDialog(Context context, int themeResId, String content) {
        super(context, themeResId);
        this.mContext = context;
        this.content = content;
    }

    public CancelAccountDialog(Context context) {
        super(context);
        mContext = context;
    }

    public CancelAccountDialog(Context context, UnBindAccountDialog.onUnBindListener listener) {
        super(context);
        mContext = context;
        this.listener = listener;
    }

    public CancelAccountDialog(Context context, int themeResId, String content, UnBindAccountDialog.onUnBindListener listener) {
        super(context, themeResId);
        this.mContext = context;
        this.content = content;
        this.listener = listener;
    }

    /**
     * A null or empty leftBtn or rightBtn keeps the layout's label.
     */
    public CancelAccountDialog(Context context, int themeResId, String content, String leftBtn, String rightBtn, UnBindAccountDialog.onUnBindListener listener) {
        super(context, themeResId);
        this.mContext = context;
        this.content = content;
        this.leftBtn = leftBtn;
        this.rightBtn = rightBtn;
        this.listener = listener;
    }


    public CancelAccountDialog setPositiveButton(String s) {
        positiveName = s;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_cancel_account);
        setCanceledOnTouchOutside(false);
        // initView needs the inflated layout; if called before setContentView, its lookups would
        // return null and the first setOnClickListener would throw.
        initView();
    }

    private void initView() {
        tv_title = findViewById(R.id.tv_title);
        tv_msg = findViewById(R.id.tv_msg);

        btn_cancel = findViewById(R.id.btn_cancel);
        btn_determine = findViewById(R.id.btn_determine);
        ivClose = findViewById(R.id.iv_close);
        ivClose.setOnClickListener(this);

        btn_cancel.setOnClickListener(this);
        btn_determine.setOnClickListener(this);

        if (!TextUtils.isEmpty(content)) {
            tv_msg.setText(content);
        }
        if (!TextUtils.isEmpty(leftBtn)) {
            btn_cancel.setText(leftBtn);
        }
        if (!TextUtils.isEmpty(rightBtn)) {
            btn_determine.setText(rightBtn);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_determine) {
            if (listener != null) {
                listener.onClick(this, 1);
            }
        } else if (id == R.id.btn_cancel || id == R.id.iv_close) {
            if (listener != null) {
                listener.onClick(this, 2);
            }
        }
    }

    public interface onCancelAccountListener{
        void onClick(Dialog dialog, int which);
    }
}
