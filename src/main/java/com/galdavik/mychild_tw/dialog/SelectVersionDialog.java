/*
 * Shows the dialog_select_version layout with two buttons and passes the chosen one to a callback
 * as 1 for btn_simple_chinese or 2 for btn_tradition_chinese. initView runs once onCreate has
 * inflated the layout and hides the second button, so unless that button is made visible again
 * only code 1 can arrive.
 */
package com.galdavik.mychild_tw.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.galdavik.mychild_tw.R;

public class SelectVersionDialog extends Dialog {

    Button tradition, simple;
    onSelectListener selectListener;

    /**
     * A null listener makes both buttons do nothing when tapped.
     */
    public SelectVersionDialog(Context context, onSelectListener listener) {
        super(context);
        this.selectListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_select_version);
        setCanceledOnTouchOutside(false);
        initView();
    }

    private void initView() {
        simple = findViewById(R.id.btn_simple_chinese);
        tradition = findViewById(R.id.btn_tradition_chinese);
        tradition.setVisibility(View.GONE);
        simple.setOnClickListener(v -> {
            if (selectListener != null) {
                selectListener.onClick(this, 1);
            }
        });
        tradition.setOnClickListener(v -> {
            if (selectListener != null) {
                selectListener.onClick(this, 2);
            }
        });
    }

    public interface onSelectListener{
        void onClick(Dialog dialog, int which);
    }
}
