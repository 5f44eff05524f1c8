/*
 * Binds each reservation to a row showing its time, campus, child and parent names. The state text
 * is the same fixed "等待排课" for every item.
 */
package com.galdavik.mychild.adapter;

import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.galdavik.lib.bean.ReservaBean;
import com.galdavik.mychild.R;

import java.util.List;

public class ReservationRecordAdapter extends BaseQuickAdapter<ReservaBean, BaseViewHolder> {
    public ReservationRecordAdapter(@Nullable List<ReservaBean> mList) {
        super(R.layout.item_reservation_record, mList);
    }

    @Override
    protected void convert(BaseViewHolder helper, ReservaBean item) {
        // A null item leaves the row as it was.
        if (item == null)
            return;
        helper.setText(R.id.tv_reservation_time, item.getTime())
                .setText(R.id.tv_reservation_school, item.getCampus_name())
                .setText(R.id.tv_reservation_student, item.getChildren_name() == null || item.getChildren_name().equals("") ? "未填写" : item.getChildren_name())
                .setText(R.id.tv_reservation_state, "等待排课")
                .setText(R.id.tv_reservation_parent, item.getParent_name());
    }
}
