/*
 * Shows each baby entry's name in a single-text row built from item_baby_list.
 */
package com.galdavik.mychild_tw.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.galdavik.lib.bean.BabyListBean;
import com.galdavik.mychild_tw.R;

import java.util.List;

public class BabyListAdapter extends BaseQuickAdapter<BabyListBean, BaseViewHolder> {
    public BabyListAdapter(List<BabyListBean> data) {
        super(R.layout.item_baby_list, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, BabyListBean item) {
        // A null entry sets no text, so a recycled row keeps its old name.
        if (item != null) {
            helper.setText(R.id.tv_name, item.getName());
        }
    }

}
