/*
 * Shows a purchase-success screen. initView reads the goods name and price from the hosting
 * activity's intent and displays them. It also wires a return-home button that opens IndexActive
 * and finishes the host. initLogic sets the back icon and the success title.
 */
package com.galdavik.mychild_tw.fragment.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galdavik.lib.base.BaseMvpFragment;
import com.galdavik.mychild_tw.R;
import com.galdavik.mychild.activity.IndexActive;

/**
 * 支付成功
 */
public class PaySuccessFragment extends BaseMvpFragment {
    private static final String TAG = "PaySuccessFragment";


    private TextView tvGoodsName;
    private TextView tvGoodsPrice;
    private TextView tvReturnHome;

    public static PaySuccessFragment newInstance() {
        Bundle args = new Bundle();
        PaySuccessFragment fragment = new PaySuccessFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_pay_success;
    }

    @Override
    public void initPresenter() {

    }

    @Override
    protected void immersionInit() {
    }

    @Override
    protected void getBundleExtras(Bundle extras) {
    }

    @Override
    protected void initView(View rootView) {

        tvGoodsName = rootView.findViewById(R.id.tv_goods_name);
        tvGoodsPrice = rootView.findViewById(R.id.tv_goods_price);
        tvReturnHome = rootView.findViewById(R.id.tv_return_home);

        // The extras come from the host activity's intent, not from the fragment arguments, which
        // newInstance leaves empty. If goods_price is missing, getStringExtra returns null and
        // string concatenation then shows "null元".
        String goodNamre = _mActivity.getIntent().getStringExtra("goods_name");
        String goodPrice = _mActivity.getIntent().getStringExtra("goods_price");

        tvGoodsName.setText(goodNamre);
        tvGoodsPrice.setText(goodPrice + "元");
        tvReturnHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The home screen is started first and the host is finished afterwards, so this
                // success screen is not left in the back stack behind it.
                startActivity(new Intent(getActivity(), IndexActive.class));
                getActivity().finish();
            }
        });
    }

    @Override
    public boolean showToolBar() {
        return true;
    }

    @Override
    protected void initLogic() {
        showBackButton(R.mipmap.icon_black_back);
        setTitle(R.string.buy_success);
    }
}
