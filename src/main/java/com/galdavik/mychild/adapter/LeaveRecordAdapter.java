/*
 * Fills a leave-request row with the student name, class time, who handled it, the handle time and
 * the make-up class time, then styles the status from leave_handle_status. "0" shows a pending
 * label in the theme color and hides both result rows. Any other value shows a handled label. "2"
 * adds the make-up result and its time, "1" shows the result without a time, and other values keep
 * whatever row visibility the recycled view last had.
 */
package com.galdavik.mychild.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.galdavik.lib.bean.LeaveRecordBean;
import com.galdavik.mychild.R;

import java.util.List;

public class LeaveRecordAdapter extends BaseQuickAdapter<LeaveRecordBean, BaseViewHolder> {

    Context context;

    public LeaveRecordAdapter(Context context, @Nullable List<LeaveRecordBean> data) {
        super(R.layout.item_leave_record, data);
        this.context = context;
    }

    @SuppressLint("ResourceAsColor")
    @Override
    protected void convert(BaseViewHolder baseViewHolder, LeaveRecordBean recordBean) {
        // A null record leaves the row exactly as it was from its previous binding.
        if (null != recordBean) {
            baseViewHolder.setText(R.id.tv_student_name, recordBean.getStudent_name())
                    .setText(R.id.tv_class_time, recordBean.getClass_time())
                    .setText(R.id.tv_handle_people, recordBean.getType().equals("1") ? "家长" : "老师")
                    .setText(R.id.tv_handle_time, recordBean.getTime())
                    .setText(R.id.tv_make_up_class_time, recordBean.getLeave_class_time());
            TextView tv_status = baseViewHolder.getView(R.id.tv_handle_status);
            LinearLayout ll_result = baseViewHolder.getView(R.id.ll_handle_result);
            LinearLayout ll_time = baseViewHolder.getView(R.id.ll_make_up_class_time);
            if (recordBean.getLeave_handle_status().equals("0")) { //待处理
                tv_status.setText("待处理");
                tv_status.setTextColor(context.getResources().getColor(R.color.theme));
                ll_result.setVisibility(View.GONE);
                ll_time.setVisibility(View.GONE);
            } else { //已处理
                tv_status.setText("已处理");
                tv_status.setTextColor(context.getResources().getColor(R.color.c_666666));
                // The handled label and grey color are applied before this check, so a status
                // other than "1" or "2" still reads as handled.
                if (recordBean.getLeave_handle_status().equals("2")) { //需补课
                    ll_result.setVisibility(View.VISIBLE);
                    ll_time.setVisibility(View.VISIBLE);
                    baseViewHolder.setText(R.id.tv_handle_result, "补课");
                } else if(recordBean.getLeave_handle_status().equals("1")){ //不需补课
                    ll_result.setVisibility(View.VISIBLE);
                    ll_time.setVisibility(View.GONE);
                    baseViewHolder.setText(R.id.tv_handle_result, "无需补课");
                }
            }
        }

    }
}
