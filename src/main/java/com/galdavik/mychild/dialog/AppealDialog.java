/*
 * Shows a cancelable appeal form with a text field, a cancel button, a submit button and a
 * clickable area, and reports button presses to one optional OnItemClickListener. Views are looked
 * up only in onCreate, which Dialog runs when the window is first created, so getAppealContent
 * works only after the dialog has been created or shown. Submitting leaves the dialog open: the
 * caller reads the text and decides when to dismiss.
 */
package com.galdavik.mychild.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.galdavik.mychild.R;

public class AppealDialog extends Dialog implements View.OnClickListener {

    private static final String TAG = AppealDialog.class.getSimpleName();

    private Context context;

    /**************提交按钮**************/
    private Button btn_submit;
    private Button btn_cancel;
    private LinearLayout line_view;
    private EditText edit_appeal;

    public AppealDialog(Context context) {
        super(context, R.style.YzsLoadingDialog);
        this.context = context;
    }

    public AppealDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.appeal_dialog);
        // Back key and touches outside the window both cancel the dialog. A click on line_view
        // goes through onBackPressed, so it cancels the same way.
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        btn_submit =  findViewById(R.id.btn_submit);
        btn_cancel =  findViewById(R.id.btn_cancel);
        line_view =  findViewById(R.id.line_view);
        edit_appeal =  findViewById(R.id.edit_appeal);
        line_view.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);
        btn_submit.setOnClickListener(this);
    }

    /**
     * Returns the typed appeal with leading and trailing whitespace removed, so input of only
     * spaces gives an empty string.
     */
    public String getAppealContent() {
        return edit_appeal.getText().toString().trim();
    }

    @Override
    public void show() {
        // Exceptions from showing the window are printed instead of rethrown, so a failed show
        // leaves the dialog hidden without stopping the caller.
        try {
            super.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void hide() {
        super.hide();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    public interface OnItemClickListener {

        /**
         * @param position  0:取消 1:提交
         */
        void onItemClick(int position);
    }

    /**
     * Dispatches by view id. Submit reports 1 without closing. line_view is treated like the back
     * key. Cancel closes the dialog before reporting 0.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                if (null != onItemClickListener) {
                    onItemClickListener.onItemClick(1);
                }
                break;
            case R.id.line_view:
                this.onBackPressed();
                break;
            case R.id.btn_cancel:
                dismiss();
                if (null != onItemClickListener) {
                    onItemClickListener.onItemClick(0);
                    super.dismiss();
                }
                break;
            default:
        }
    }

    /******************设置点击事件******************/
    private OnItemClickListener onItemClickListener;

    /**
     * Replaces any earlier listener; with none set, clicks still close or cancel the dialog but
     * nothing is reported.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
