/*
 * Shows one row per baby, filling in the name from each BabyListBean, and skips binding for null
 * entries.
 */
package com.galdavik.mychild.adapter;

import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.galdavik.lib.bean.BabyListBean;
import com.galdavik.mychild.R;

import java.util.List;

public class BabyListAdapter extends BaseQuickAdapter<BabyListBean, BaseViewHolder> {
    public BabyListAdapter(@Nullable List<BabyListBean> data) {
        super(R.layout.item_baby_list, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, BabyListBean item) {
        // For a null item, the row keeps whatever text the layout or a recycled row left in it.
        if (item!=null){
            helper.setText(R.id.tv_name,item.getName());
        }

    }
}
