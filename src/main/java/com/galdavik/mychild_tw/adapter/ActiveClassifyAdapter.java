/*
 * Binds classify group names into list rows and marks one row as selected by toggling its
 * indicator view's selected state. select stores the chosen position and redraws the list, and
 * convert compares each row's layout position against it.
 */
package com.galdavik.mychild_tw.adapter;

import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.galdavik.lib.bean.TemporaryMusicBean;
import com.galdavik.mychild_tw.R;

import java.util.List;

public class ActiveClassifyAdapter extends BaseQuickAdapter<TemporaryMusicBean, BaseViewHolder> {

    /**
     * Starts at 0, so the first row is marked before any select call.
     */
    private int selectedPosition = 0;


    public ActiveClassifyAdapter(List<TemporaryMusicBean> data) {
        super(R.layout.item_active_classify, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, TemporaryMusicBean item) {

        TextView tv = helper.getView(R.id.tv_indicator);

        helper.setText(R.id.tv_classify_name, item.getGroup_name());

        if (selectedPosition == (helper.getLayoutPosition())) {
            tv.setSelected(true);
        } else {
            tv.setSelected(false);
        }
    }

    public void select(int position) {
        if (selectedPosition != position) {
            selectedPosition = position;
            notifyDataSetChanged();
        }
    }
}
