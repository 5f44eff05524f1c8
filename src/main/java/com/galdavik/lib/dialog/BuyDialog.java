/*
 * A confirmation dialog that shows a message and two buttons and reports which one was pressed to
 * an optional callback. Constructors only store the message, the button labels and the listener.
 * The layout is inflated and those values are applied in onCreate, so they must be set before the
 * dialog is first shown. Taps go through onClick, which passes code 1 for the confirm button and 2
 * for the cancel button and never dismisses the dialog itself, leaving that to the callback.
 */
package com.galdavik.lib.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galdavik.lib.R;

/**
 * 购买Dialog
 */
public class BuyDialog extends Dialog implements View.OnClickListener {
    Button btn_cancel;
    Button btn_determine;
    TextView tv_title;
    TextView tv_msg;
    private Context mContext;
    private String content;
    /**
     * May be null, in which case button taps have no visible effect, because the dialog does not
     * dismiss itself.
     */
    private onBuyListener listener;
    private String positiveName;
    private String rightBtn;
    private String leftBtn;

    public BuyDialog(Context context) {
        super(context);
        this.mContext = context;
    }

    public BuyDialog(Context context, int themeResId, String content) {
        super(context, themeResId);
        this.mContext = context;
        this.content = content;
    }

    public BuyDialog(Context context, int themeResId, String content, onBuyListener listener) {
        super(context, themeResId);
        this.mContext = context;
        this.content = content;
        this.listener = listener;
    }
    public BuyDialog(Context context, int themeResId, String content,String leftBtn,String rightBtn, onBuyListener listener) {
        super(context, themeResId);
        this.mContext = context;
        this.content = content;
        this.leftBtn=leftBtn;
        this.rightBtn=rightBtn;
        this.listener = listener;
    }
    protected BuyDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.mContext = context;
    }
    public BuyDialog setPositiveButton(String positiveStr){
        this.positiveName = positiveStr;
        return this;
    }

    public interface onBuyListener {
        void onClick(Dialog dialog, int btnId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_buy);
        // Touches outside the window are ignored, so closing depends on the buttons' callback or a
        // cancel.
        setCanceledOnTouchOutside(false);
        initView();
    }

    private void initView() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_msg = (TextView) findViewById(R.id.tv_msg);
        btn_cancel = (Button) findViewById(R.id.btn_cancel);
        btn_determine = (Button) findViewById(R.id.btn_determine);
        btn_cancel.setOnClickListener(this);
        btn_determine.setOnClickListener(this);
        // Null or empty values keep the text defined in the layout; for example, the one-argument
        // constructor leaves all three unchanged.
        if (!TextUtils.isEmpty(content)) {
            tv_msg.setText(content);
        }
        if (!TextUtils.isEmpty(leftBtn)){
            btn_cancel.setText(leftBtn);
        }
        if (!TextUtils.isEmpty(rightBtn)){
            btn_determine.setText(rightBtn);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_determine) {
            if (listener != null) {
                listener.onClick(this, 1);
            }
        } else if (id == R.id.btn_cancel) {
            if (listener != null) {
                listener.onClick(this, 2);
            }
        }
    }


}
