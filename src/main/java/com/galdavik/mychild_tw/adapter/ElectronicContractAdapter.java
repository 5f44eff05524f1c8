/*
 * Binds contract entries to rows that show the package name, the contract number and a validity
 * line with start and end dates. Tapping a row opens the consumption details screen, with the
 * contract's hours, name, id and view URL packed into a Bundle. computeValid then shows the
 * overdue label only when the end date has already been reached.
 */
package com.galdavik.mychild_tw.adapter;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.galdavik.lib.bean.ContractListBean;
import com.galdavik.lib.util.ActivityGoUtils;
import com.galdavik.mychild_tw.R;
import com.galdavik.mychild_tw.activity.course.ConsumptionDetailsActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ElectronicContractAdapter extends BaseQuickAdapter<ContractListBean, BaseViewHolder> {
    /**
     * Used both for the title string put into the Bundle and as the activity that launches the
     * next screen.
     */
    FragmentActivity context;

    public ElectronicContractAdapter(FragmentActivity context, List<ContractListBean> data) {
        super(R.layout.item_electronic_contract, data);
        this.context = context;

    }

    @Override
    protected void convert(BaseViewHolder helper, ContractListBean item) {
        if (item != null) {
            helper.setText(R.id.tv_contract_pack_name, item.getSet_meal_name())
                    .setText(R.id.tv_contract_num, item.getContract_number())
                    .setText(R.id.tv_validity, "开始日期：" + item.getCreatetime() + "    结束日期：" + item.getEnd_time() + "");
            TextView tvIfOverDue = helper.getView(R.id.tv_if_overdue);

            // The listener is set again on every bind, so a recycled row always opens the contract
            // it currently shows.
            helper.itemView.setOnClickListener(view -> {

                Bundle bundle = new Bundle();
                bundle.putString("url", item.getContract_view_url());
                bundle.putString("name", context.getString(R.string.elec_contract));
                bundle.putInt("sum_hour", item.getSum_hours());
                bundle.putInt("give_hour", item.getSum_give_hours());
                bundle.putInt("remain_hour", item.getRemain_hours());
                bundle.putInt("remain_give_hour", item.getRemain_give_hours());
                bundle.putString("contract_name", item.getSet_meal_name());
                bundle.putString("contract_id", item.getId());


                ActivityGoUtils.getInstance().readyGo(context, ConsumptionDetailsActivity.class, bundle);
            });
            computeValid(item.getEnd_time(), tvIfOverDue);

        }
    }

    /**
     * 判断是否过期
     */
    private void computeValid(String validTime, TextView tvIfOverDue) {
        Date oldDate = null;
        // The pattern keeps only the day, so the parsed time is midnight at the start of the end
        // day in the default time zone. On the end day itself that moment has already passed, so
        // the label shows.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        try {
            // A failed parse only prints the stack trace, which leaves oldDate null for the early
            // return below.
            oldDate = sdf.parse(validTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // An end date that does not parse hides the label and returns early.
        if (oldDate == null) {
            tvIfOverDue.setVisibility(View.INVISIBLE);
            return;
        }
        long millis = oldDate.getTime();

        if (millis > System.currentTimeMillis()) {
            tvIfOverDue.setVisibility(View.INVISIBLE);

        } else {
            tvIfOverDue.setVisibility(View.VISIBLE);

        }
    }
}
