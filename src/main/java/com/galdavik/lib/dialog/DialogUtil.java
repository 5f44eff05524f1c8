/*
 * Builds and shows ad-hoc dialogs (text entry, a message with two buttons, and a bounded number
 * picker) from inflated layouts, each sized to four fifths of Attribute.x and centered. Each show
 * method replaces the shared dialog field, and the edit and picker dialogs also replace the edit
 * or tv_value field, so these fields refer to the most recent dialog only. Cancel and confirm
 * buttons route to onClick, which reports 0 or 1 to the registered OnItemClickListener along with
 * the pressed button, whose tag may carry the input view, and then dismisses the current dialog. A
 * listener must be set before a tap to receive it.
 */
package com.galdavik.lib.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galdavik.lib.R;
import com.galdavik.lib.util.Attribute;

public class DialogUtil implements View.OnClickListener {
    public EditText edit;
    public TextView tv_value;
    public Dialog dialog;
    private Object object;
    private Context mContext;
    private OnItemClickListener onItemClickListener;
    public DialogUtil(Context context) {
        this.mContext = context;
    }

    public void showEditDialog(String title, String hint) {
        View item = LayoutInflater.from(mContext).inflate(R.layout.layout_dialog_edit, null);
        ((TextView) item.findViewById(R.id.tv_title)).setText(title);
        edit = (EditText) item.findViewById(R.id.edit);
        edit.setHint(hint);
        Button btn_cancel = (Button) item.findViewById(R.id.btn_cancel);
        // The cancel view's tag holds the EditText itself, so a listener can read the live text
        // from the view it receives.
        btn_cancel.setTag(edit);
        btn_cancel.setOnClickListener(this);
        setTag(edit.getText().toString());
        Button btn_determine = (Button) item.findViewById(R.id.btn_determine);
        btn_determine.setTag(edit.getText().toString().trim());
        btn_determine.setOnClickListener(this);
        //设置Dialog基础信息
        dialog = new Dialog(mContext, R.style.common_dialog_style);
        dialog.setContentView(item);
        WindowManager.LayoutParams dialogParams = dialog.getWindow().getAttributes();
        // The arithmetic is done in float before truncation: with Attribute.x of 1080 the width is
        // 864, and with 1001 it is 800.8, truncated to 800.
        dialogParams.width = (int) (Attribute.x * 4.0F / 5.0F);
        dialog.getWindow().setAttributes(dialogParams);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * The cancel button is tagged with the message view, the confirm button has no tag, and both
     * labels come from the caller.
     */
    public void showTextDialog(String title, String content, String cancel, String determine) {
        View item = LayoutInflater.from(mContext).inflate(R.layout.layout_dialog_text, null);
        ((TextView) item.findViewById(R.id.tv_title)).setText(title);
        TextView tv_msg = (TextView) item.findViewById(R.id.tv_msg);
        tv_msg.setText(content);
        Button btn_cancel = (Button) item.findViewById(R.id.btn_cancel);
        Button btn_determine = (Button) item.findViewById(R.id.btn_determine);

        btn_cancel.setTag(tv_msg);
        btn_determine.setText(determine);
        btn_cancel.setText(cancel);
        btn_cancel.setOnClickListener(this);
        btn_determine.setOnClickListener(this);
        //设置Dialog基础信息
        dialog = new Dialog(mContext, R.style.common_dialog_style);
        dialog.setContentView(item);
        WindowManager.LayoutParams dialogParams = dialog.getWindow().getAttributes();
        dialogParams.width = (int) (Attribute.x * 4.0F / 5.0F);
        dialog.getWindow().setAttributes(dialogParams);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Same as the two-argument edit dialog but pre-fills the field and stores the EditText itself
     * as this object's tag, so getTag returns the live view.
     */
    public void showEditDialog(String title, String hint, String content) {
        View item = LayoutInflater.from(mContext).inflate(R.layout.layout_dialog_edit, null);
        ((TextView) item.findViewById(R.id.tv_title)).setText(title);
        edit = (EditText) item.findViewById(R.id.edit);
        edit.setHint(hint);
        edit.setText(content);
        Button btn_cancel = (Button) item.findViewById(R.id.btn_cancel);
        btn_cancel.setTag(edit);
        btn_cancel.setOnClickListener(this);
        setTag(edit);
        Button btn_determine = (Button) item.findViewById(R.id.btn_determine);
        btn_determine.setOnClickListener(this);
        //设置Dialog基础信息
        dialog = new Dialog(mContext, R.style.common_dialog_style);
        dialog.setContentView(item);
        WindowManager.LayoutParams dialogParams = dialog.getWindow().getAttributes();
        dialogParams.width = (int) (Attribute.x * 4.0F / 5.0F);
        dialog.getWindow().setAttributes(dialogParams);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Shows count between two step buttons. Both step buttons and confirm are tagged with the
     * value view, so the confirm callback can read the chosen number from its view's tag.
     */
    public void showSelectorDialog(String title, int count, final int min, final int max) {
        View item = LayoutInflater.from(mContext).inflate(R.layout.layout_dialog_selector, null);
        TextView tv_title = item.findViewById(R.id.tv_text);
        tv_value = item.findViewById(R.id.tv_value);
        tv_value.setText(String.valueOf(count));
        tv_title.setText(title);
        Button btn_diminishing = (Button) item.findViewById(R.id.btn_diminishing);
        Button btn_increasing = (Button) item.findViewById(R.id.btn_increasing);
        btn_diminishing.setTag(tv_value);
        btn_increasing.setTag(tv_value);
        btn_diminishing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView tv_value = (TextView) v.getTag();
                // The text is always written from an int here, so parsing succeeds. A value at or
                // below min is reset to min: with min 1, 3 becomes 2, 1 stays 1, and a starting
                // count of 0 becomes 1 on the first tap.
                int count = Integer.valueOf(tv_value.getText().toString());
                if (count > min)
                    tv_value.setText(String.valueOf(--count));
                else
                    tv_value.setText(String.valueOf(min));
            }
        });
        btn_increasing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView tv_value = (TextView) v.getTag();
                // Mirror of the decrement: below max it adds one, otherwise it writes max, so with
                // max 10 a value of 9 becomes 10 and 12 is pulled down to 10.
                int count = Integer.valueOf(tv_value.getText().toString());
                if (count < max)
                    tv_value.setText(String.valueOf(++count));
                else
                    tv_value.setText(String.valueOf(max));
            }
        });
        item.findViewById(R.id.btn_cancel).setOnClickListener(this);
        item.findViewById(R.id.btn_determine).setTag(tv_value);
        item.findViewById(R.id.btn_determine).setOnClickListener(this);
        //设置Dialog基础信息
        dialog = new Dialog(mContext, R.style.common_dialog_style);
        dialog.setContentView(item);
        WindowManager.LayoutParams dialogParams = dialog.getWindow().getAttributes();
        dialogParams.width = (int) (Attribute.x * 4.0F / 5.0F);
        dialog.getWindow().setAttributes(dialogParams);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_cancel) {
            if (onItemClickListener != null)
                onItemClickListener.onItemClick(v, 0);
        }
        if (id == R.id.btn_determine) {
            if (onItemClickListener != null)
                onItemClickListener.onItemClick(v, 1);
        }
        // Dismissal follows the callback for both buttons, so the listener still sees the dialog's
        // views, and the dialog closes whether or not a listener is set.
        dialog.dismiss();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Holds arbitrary caller data, which the edit dialogs overwrite when shown.
     */
    public void setTag(Object object) {
        this.object = object;
    }

    public Object getTag() {
        return this.object;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
    public interface OnMyDialogIml{
        void onResult(String message);
    }
    public interface OnMyDialogEvent{
        void onResult(String title,String message);
    }
}
