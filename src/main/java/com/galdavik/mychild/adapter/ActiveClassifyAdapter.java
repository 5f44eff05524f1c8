/*
 * Lists groups by name and marks at most one row as selected. selectedPosition holds the chosen
 * row, convert compares it with each row's layout position to set the indicator, and select moves
 * the choice and redraws the list.
 */
package com.galdavik.mychild.adapter;

import android.support.annotation.Nullable;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.galdavik.lib.bean.TemporaryMusicBean;
import com.galdavik.mychild.R;

import java.util.List;

public class ActiveClassifyAdapter extends BaseQuickAdapter<TemporaryMusicBean, BaseViewHolder> {
    /**
     * Starts at 0, so the first row shows as selected before select is ever called. A position
     * outside the list marks no row.
     */
    private  int selectedPosition=0;
    public ActiveClassifyAdapter(@Nullable List<TemporaryMusicBean> data) {
        super(R.layout.item_active_classify, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, TemporaryMusicBean item) {
        TextView tv_indicator=helper.getView(R.id.tv_indicator);
        helper.setText(R.id.tv_classify_name, item.getGroup_name());
        if (selectedPosition == helper.getLayoutPosition()) {//选中位置
            tv_indicator.setSelected(true);
        } else {
            tv_indicator.setSelected(false);
        }
    }

    /**
     * 判断选择的item
     *
     * @param position
     */
    public void select(int position) {
        // Picking the already-selected row does nothing. Any change rebinds every row, which also
        // clears the indicator on the previously selected row.
        if (selectedPosition!=position){
            selectedPosition = position;
            notifyDataSetChanged();
        }
    }
}
