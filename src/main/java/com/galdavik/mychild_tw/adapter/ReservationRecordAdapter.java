package com.galdavik.mychild_tw.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.galdavik.lib.bean.ReservaBean;
import com.galdavik.mychild_tw.R;

import java.util.List;

public class ReservationRecordAdapter extends BaseQuickAdapter<ReservaBean,BaseViewHolder> {
	public ReservationRecordAdapter(List<ReservaBean> data) {
		super(R.layout.item_reservation_record, data);
	}
	@Override
	protected void convert(BaseViewHolder helper,ReservaBean item) {
		if (item!=null) {
			// An empty child name shows a fixed placeholder, and the state text is the same for
			// every item. A null child name shows the same placeholder.
			helper.setText(R.id.tv_reservation_time, item.getTime())
					.setText(R.id.tv_reservation_school,item.getCampus_name())
					.setText(R.id.tv_reservation_student, item.getChildren_name() == null || item.getChildren_name().equals("")? "未填写" :item.getChildren_name())
					.setText(R.id.tv_reservation_state,"等待排课")
					.setText(R.id.tv_reservation_parent,item.getParent_name());
		}
	}
}
