/*
 * Binds consumption entries to numbered rows that show the student name, class time, consumed
 * hours and a row number starting at 1.
 */
package com.galdavik.mychild_tw.adapter;

import android.text.TextUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.galdavik.lib.bean.ConsumptionDetailsBean;
import com.galdavik.mychild_tw.R;

import java.util.List;

public class ConsumptionDetailsAdapter extends BaseQuickAdapter<ConsumptionDetailsBean, BaseViewHolder> {

    public ConsumptionDetailsAdapter(List<ConsumptionDetailsBean> data) {
        super(R.layout.item_consumption_details, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, ConsumptionDetailsBean item) {
        if (item != null) {
            String date_time = item.getClass_time();

            String date = "";
            String time = "";

            if (!TextUtils.isEmpty(date_time)) {
                date = date_time.substring(0, 10).toString().trim();
                time = date_time.substring(10, date_time.length()).toString().trim();
            }

            // The row number comes from searching the data list for the item and adding 1, so the
            // third entry shows "3". The full class time string goes into the date field
            // unchanged.
            helper.setText(R.id.tv_student_name, item.getStudent_name())
                    .setText(R.id.tv_date, date_time)
                    .setText(R.id.tv_consume_hour, item.getClass_hour())
                    .setText(R.id.tv_index, String.valueOf(getData().indexOf(item) + 1));
        }
    }
}
