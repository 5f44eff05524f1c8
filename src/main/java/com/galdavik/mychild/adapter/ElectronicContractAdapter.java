/*
 * Lists contract records in item_electronic_contract rows, showing the package name, creation time
 * and end time. Tapping a row opens the contract's view URL in WebActive with the title 电子合约, or
 * shows a 没有电子合约 toast when the URL is empty. The FragmentActivity is held so the click can start
 * the web screen.
 */
package com.galdavik.mychild.adapter;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.galdavik.lib.bean.ContractListBean;
import com.galdavik.lib.util.ActivityGoUtils;
import com.galdavik.lib.util.ToastUtils;
import com.galdavik.mychild.R;
import com.galdavik.mychild.activity.WebActive;

import java.util.List;

public class ElectronicContractAdapter extends BaseQuickAdapter<ContractListBean, BaseViewHolder> {
    FragmentActivity context;

    public ElectronicContractAdapter(FragmentActivity context, @Nullable List<ContractListBean> list) {
        super(R.layout.item_electronic_contract, list);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, ContractListBean item) {
        if (item != null) {
            helper.setText(R.id.tv_deduction_contract, item.getSet_meal_name())
                    .setText(R.id.tv_contract_date, item.getCreatetime())
                    .setText(R.id.tv_validity, item.getEnd_time());
            // The listener is replaced on every bind, so a recycled row opens the URL of the item
            // it currently shows. The empty-URL check runs at click time, not at bind time.
            helper.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!TextUtils.isEmpty(item.getContract_view_url())) {
                        Bundle bundle = new Bundle();
                        // The bundle keys "url" and "name" are how the web screen receives the
                        // address and title.
                        bundle.putString("url", item.getContract_view_url());
                        bundle.putString("name", "电子合约");
                        ActivityGoUtils.getInstance().readyGo(context, WebActive.class, bundle);
                    } else {
                        ToastUtils.show("没有电子合约");
                    }
                }
            });
        }
    }
}
