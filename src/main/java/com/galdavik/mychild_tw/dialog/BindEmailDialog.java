/*
 * Shows the dialog_bind_email layout with a message, two buttons and a close icon, and reports
 * each tap to one callback as a code: 1 for btn_determine, 2 for btn_cancel and 3 for iv_close.
 * The constructors only store the context, optional theme, message, button labels and listener. No
 * view is touched until onCreate inflates the layout and initView looks the views up, wires their
 * clicks to this dialog and applies the stored texts. Texts that are null or empty leave the
 * layout's own text in place.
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

import com.galdavik.mychild_tw.R;

public class BindEmailDialog extends Dialog implements View.OnClickListener {

    TextView tv_title, tv_msg;
    Button btn_cancel, btn_determine;
    ImageView ivClose;
    private Context mContext;
    private String content, positiveName, leftBtn, rightBtn;
    private onBindListener listener;

    /**
     * Passes cancelable and the cancel listener to Dialog, which use them to decide whether a
     * back-key cancel is allowed and who hears it; no click listener is set here.
     */
    protected BindEmailDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        mContext = context;
    }

    public BindEmailDialog(Context context, int themeResId, String content) {
        super(context, themeResId);
        this.mContext = context;
        this.content = content;
    }

    public BindEmailDialog(Context context) {
        super(context);
        mContext = context;
    }

    public BindEmailDialog(Context context, onBindListener listener) {
        super(context);
        mContext = context;
        this.listener = listener;
    }

    public BindEmailDialog(Context context, int themeResId, String content, onBindListener listener) {
        super(context, themeResId);
        this.mContext = context;
        this.content = content;
        this.listener = listener;
    }

    public BindEmailDialog(Context context, int themeResId, String content, String leftBtn, String rightBtn, onBindListener listener) {
        super(context, themeResId);
        this.mContext = context;
        this.content = content;
        this.leftBtn = leftBtn;
        this.rightBtn = rightBtn;
        this.listener = listener;
    }


    /**
     * Returns this so the call can be chained onto a constructor.
     */
    public BindEmailDialog setPositiveButton(String s) {
        positiveName = s;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_bind_email);
        // Touches outside do not close the dialog, so it stays up until code dismisses it or a
        // back-key cancel is allowed.
        setCanceledOnTouchOutside(false);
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

        // TextUtils.isEmpty is true for null as well as for "", so constructors that never set
        // content leave tv_msg as it was laid out.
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
        } else if (id == R.id.btn_cancel) {
            if (listener != null) {
                listener.onClick(this, 2);
            }
        } else if (id == R.id.iv_close){
            if (listener != null) {
                listener.onClick(this, 3);
            }
        }
    }

    public interface onBindListener{
        void onClick(Dialog dialog, int which);
    }
}
