/*
 * Renders leave-request records into item_leave_record rows. It turns the record's type and
 * handling-status codes into Chinese labels, a status color, and the visibility of the result and
 * make-up-time sections.
 */
package com.galdavik.mychild_tw.adapter;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.galdavik.lib.bean.LeaveRecordBean;
import com.galdavik.mychild_tw.R;

import java.util.List;

/**
 * 请假申请记录
 */
public class LeaveRecordAdapter extends BaseQuickAdapter<LeaveRecordBean, BaseViewHolder> {
    /**
     * Used only to resolve the status text colors.
     */
    Context context;

    public LeaveRecordAdapter(Context context, List<LeaveRecordBean> data) {
        super(R.layout.item_leave_record, data);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, LeaveRecordBean item) {
        // A null item skips binding, so a recycled row keeps the views from its previous item.
        if (item != null) {
            // Type "1" shows 家长 (parent), and any other value shows 老师 (teacher).
            helper.setText(R.id.tv_student_name, item.getStudent_name())
                    .setText(R.id.tv_class_time, item.getClass_time())
                    .setText(R.id.tv_handle_people, item.getType().equals("1") ? "家长" : "老师")
                    .setText(R.id.tv_handle_time, item.getTime())
                    .setText(R.id.tv_make_up_class_time, item.getLeave_class_time());
            TextView tv_handle_status = helper.getView(R.id.tv_handle_status);
            LinearLayout ll_handle_result = helper.getView(R.id.ll_handle_result);
            LinearLayout ll_make_up_class_time = helper.getView(R.id.ll_make_up_class_time);
            // Status "0" means pending: the label uses the theme color and both result sections
            // are hidden.
            if (item.getLeave_handle_status().equals("0")) {
                tv_handle_status.setText("待处理");
                tv_handle_status.setTextColor(context.getResources().getColor(R.color.theme));
                ll_handle_result.setVisibility(View.GONE);
                ll_make_up_class_time.setVisibility(View.GONE);
            } else {
                tv_handle_status.setText("已处理");
                tv_handle_status.setTextColor(context.getResources().getColor(R.color.c_666666));
                // Status "2" shows both sections with 补课 (make-up class), and "1" shows only the
                // result with 无需补课 (no make-up needed). Any other non-"0" status shows 已处理 but
                // leaves both sections' visibility as the recycled row had it.
                if (item.getLeave_handle_status().equals("2")) {
                    ll_handle_result.setVisibility(View.VISIBLE);
                    ll_make_up_class_time.setVisibility(View.VISIBLE);
                    helper.setText(R.id.tv_handle_result, "补课");
                } else if (item.getLeave_handle_status().equals("1")) {
                    ll_handle_result.setVisibility(View.VISIBLE);
                    ll_make_up_class_time.setVisibility(View.GONE);
                    helper.setText(R.id.tv_handle_result, "无需补课");
                }
            }
        }
    }
}
