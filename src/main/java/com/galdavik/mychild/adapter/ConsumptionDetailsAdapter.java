/*
 * Binds consumption records to item_consumption_details rows. It splits the class_time string into
 * a date part and a time part and shows them next to the student name and the consumed class
 * hours.
 */
package com.galdavik.mychild.adapter;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.galdavik.lib.bean.ConsumptionDetailsBean;
import com.galdavik.mychild.R;

import java.util.List;

public class ConsumptionDetailsAdapter extends BaseQuickAdapter<ConsumptionDetailsBean, BaseViewHolder> {
    public ConsumptionDetailsAdapter(@Nullable List<ConsumptionDetailsBean> list) {
        super(R.layout.item_consumption_details, list);
    }

    @Override
    protected void convert(BaseViewHolder helper, ConsumptionDetailsBean item) {
        if (item != null) {
            String classTime = item.getClass_time();
            String date = "";
            String time = "";
            // An empty or null class_time leaves both parts blank. Otherwise the first ten
            // characters become the date and the rest, trimmed, becomes the time. For example, a
            // 16-character value gives characters 0 to 9 as the date and 10 to 15 as the time, so
            // a non-empty value must be at least ten characters long.
            if (!TextUtils.isEmpty(classTime)) {
                date = classTime.substring(0, 10).toString().trim();
                time = classTime.substring(10, classTime.length()).toString().trim();
            }
            helper.setText(R.id.tv_student_name, item.getStudent_name())
                    .setText(R.id.tv_date, date)
                    .setText(R.id.tv_time, time)
                    .setText(R.id.tv_consume_hour, item.getClass_hour());
        }
    }
}
