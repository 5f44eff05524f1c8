/*
 * Presents a report form whose five checkboxes act as a single choice, plus a free-text field
 * shown only for the last one. A click on a box calls setStatus, which records a numeric status (1
 * to 5, or 0 for none) with its label. It then rewrites every box's checked state so at most one
 * stays checked. Callers get button presses through one optional OnItemClickListener, then read
 * getmStatus and getmStatusName; submitting does not close the dialog.
 */
package com.galdavik.mychild.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.galdavik.mychild.R;

import java.util.ArrayList;
import java.util.List;

public class ReportDialog extends Dialog implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private static final String TAG = ReportDialog.class.getSimpleName();

    private Context context;

    /**************提交按钮**************/
    private Button btn_submit;
    private Button btn_cancel;
    private LinearLayout line_view;
    private AppCompatCheckBox checkbox_adve;
    private AppCompatCheckBox checkbox_indecent;
    private AppCompatCheckBox checkbox_violate;
    private AppCompatCheckBox checkbox_vulgar;
    private AppCompatCheckBox checkbox_other;
    private EditText edit_other;
    /**
     * mStatus 0 means nothing is selected, and 1 to 5 match the boxes in compatCheckBoxes order.
     * mStatusName holds the selected label, or is empty when nothing is selected.
     */
    private int mStatus = 0;
    private String mStatusName = "";
    private List<AppCompatCheckBox> compatCheckBoxes = new ArrayList<>();

    public ReportDialog(Context context) {
        super(context, R.style.YzsLoadingDialog);
        this.context = context;
    }

    public ReportDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.report_loading_dialog);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        checkbox_adve = findViewById(R.id.checkbox_adve);
        checkbox_indecent = (AppCompatCheckBox) findViewById(R.id.checkbox_indecent);
        checkbox_violate = (AppCompatCheckBox) findViewById(R.id.checkbox_violate);
        checkbox_vulgar = (AppCompatCheckBox) findViewById(R.id.checkbox_vulgar);
        checkbox_other = (AppCompatCheckBox) findViewById(R.id.checkbox_other);
        edit_other = (EditText) findViewById(R.id.edit_other);
        // The text field starts hidden; setStatus shows it only while the last box is selected.
        edit_other.setVisibility(View.GONE);
        btn_submit =  findViewById(R.id.btn_submit);
        btn_cancel =  findViewById(R.id.btn_cancel);
        line_view =  findViewById(R.id.line_view);
        line_view.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);
        btn_submit.setOnClickListener(this);
        // The order of these adds is a rule: setStatus checks the box at index key - 1, so status
        // 1 must be the first box added and 5 the last.
        compatCheckBoxes.add(checkbox_adve);
        compatCheckBoxes.add(checkbox_indecent);
        compatCheckBoxes.add(checkbox_violate);
        compatCheckBoxes.add(checkbox_vulgar);
        compatCheckBoxes.add(checkbox_other);
        checkbox_adve.setOnCheckedChangeListener(this);
        // Click listeners drive the selection. The checked-change listener is empty, so the
        // setChecked calls in setStatus never call back into this class.
        for (AppCompatCheckBox checkBox : compatCheckBoxes) {
            checkBox.setOnCheckedChangeListener(this);
            checkBox.setOnClickListener(this);
        }
    }

    @Override
    public void show() {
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
     * Each box click reads the state the click just gave that box. A newly checked box selects its
     * status and clears the others; unchecking the selected box resets the status to 0.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                if (null != onItemClickListener) {
                    onItemClickListener.onItemClick(1);
                }
                break;
            case R.id.line_view:
                // With setCancelable(true), going through onBackPressed cancels the dialog.
                this.onBackPressed();
                break;
            case R.id.checkbox_adve:
                AppCompatCheckBox appCompatCheckBox = (AppCompatCheckBox) v;
                if (appCompatCheckBox.isChecked()) {
                    setStatus(1);
                } else {
                    setStatus(0);
                }
                break;
            case R.id.checkbox_indecent:
                AppCompatCheckBox compatCheckBox_indecent = (AppCompatCheckBox) v;
                if (compatCheckBox_indecent.isChecked()) {
                    setStatus(2);
                } else {
                    setStatus(0);
                }
                break;
            case R.id.checkbox_violate:
                AppCompatCheckBox checkBoxviolate = (AppCompatCheckBox) v;
                if (checkBoxviolate.isChecked()) {
                    setStatus(3);
                } else {
                    setStatus(0);
                }
                break;
            case R.id.checkbox_vulgar:
                AppCompatCheckBox checkBoxVulgar = (AppCompatCheckBox) v;
                if (checkBoxVulgar.isChecked()) {
                    setStatus(4);
                } else {
                    setStatus(0);
                }
                break;
            case R.id.checkbox_other:
                AppCompatCheckBox appCompatCheckBox_other = (AppCompatCheckBox) v;
                if (appCompatCheckBox_other.isChecked()) {
                    setStatus(5);
                } else {
                    setStatus(0);
                }
                break;
            default:
        }
    }

    /**
     * When status 5 was set, the field was still hidden, so text typed afterwards is picked up
     * only by re-reading it here.
     */
    public String getmStatusName() {
        // "other" takes the text typed after the box was checked
        if (mStatus == 5) {
            mStatusName = edit_other.getText().toString().trim();
        }
        return mStatusName;
    }

    public int getmStatus() {
        return mStatus;
    }

    /**
     * Example: checking the third box gives key 3. mStatus becomes 3 with its label, index 2 is
     * checked, the other four are unchecked and the text field is hidden. Clicking the same box
     * again gives key 0, which clears every box and the label.
     */
    private void setStatus(int key) {
        switch (key) {
            case 0:
                mStatus = 0;
                mStatusName = "";
                break;
            case 1:
                mStatus = 1;
                mStatusName = "广告";
                break;
            case 2:
                mStatus = 2;
                mStatusName = "不雅语言";
                break;
            case 3:
                mStatus = 3;
                mStatusName = "侵犯肖像权";
                break;
            case 4:
                mStatus = 4;
                mStatusName = "内容低俗";
                break;
            case 5:
                mStatus = 5;
                mStatusName = edit_other.getText().toString().trim();
                break;
        }
        // Visibility is set on each pass of the loop, but only key decides it, so the field ends
        // visible exactly when key is 5.
        for (int i = 0; i < compatCheckBoxes.size(); i++) {
            AppCompatCheckBox appCompatCheckBox = compatCheckBoxes.get(i);
            if (key == (i + 1)) {
                appCompatCheckBox.setChecked(true);
            } else {
                appCompatCheckBox.setChecked(false);
            }
            if (key == 5) {
                edit_other.setVisibility(View.VISIBLE);
            } else {
                edit_other.setVisibility(View.GONE);
            }
        }
    }

    /******************设置点击事件******************/
    private OnItemClickListener onItemClickListener;

    /**
     * Replaces any earlier listener; onClick checks for null, so with none set, clicks only change
     * the selection or dismiss.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

    }
}
