/*
 * Shows the dialog_activate_success layout with two buttons and turns each tap into a numeric code
 * for one callback: 1 for btn_determine and 2 for btn_cancel. onCreate inflates the layout and
 * only then calls initView. initView finds the buttons, makes this dialog their click listener and
 * uses leftBtn and rightBtn as labels when they are non-empty. No method here dismisses the
 * dialog; the callback gets the dialog itself along with the code.
 */
package com.galdavik.mychild_tw.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdavik.mychild_tw.R;

public class ActivateSuccessDialog extends Dialog implements View.OnClickListener {

    TextView tv_title, tv_msg;
    Button btn_cancel, btn_determine;
    ImageView ivClose;
    private Context mContext;
    private String content, positiveName, leftBtn, rightBtn;
    private onActivateClickListener listener;

    /**
     * Leaves listener null, so taps on either button report nothing.
     */
    public ActivateSuccessDialog(Context context) {
        super(context);
    }

    public ActivateSuccessDialog(Context context, onActivateClickListener listener) {
        super(context);
        mContext = context;
        this.listener = listener;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_activate_success);
        setCanceledOnTouchOutside(false);
        // This call must follow setContentView, because before it findViewById finds nothing and
        // setOnClickListener would throw.
        initView();
    }

    private void initView() {
        btn_cancel = findViewById(R.id.btn_cancel);
        btn_determine = findViewById(R.id.btn_determine);

        btn_cancel.setOnClickListener(this);
        btn_determine.setOnClickListener(this);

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

        }
    }

    public interface onActivateClickListener{
        void onClick(Dialog dialog, int which);
    }
}
