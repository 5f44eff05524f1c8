/*
 * Shows a purchase-failed screen with the toolbar, back icon and title. Its only action is the
 * repurchase button, which finishes the hosting activity so the user leaves this screen, rather
 * than starting a new purchase.
 */
package com.galdavik.mychild_tw.fragment.me;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galdavik.lib.base.BaseMvpFragment;
import com.galdavik.mychild_tw.R;

public class PayFailFragment extends BaseMvpFragment {
    private static final String TAG = "PayFailFragment";

    TextView repurchase;

    public static PayFailFragment newInstance() {
        Bundle args = new Bundle();
        PayFailFragment fragment = new PayFailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_pay_fail;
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

        // The click handler calls getActivity(), so it relies on the fragment still being attached
        // when the button is tapped.
        repurchase = rootView.findViewById(R.id.tv_repurchase);
        repurchase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
        setTitle("购买失败");
    }
}
