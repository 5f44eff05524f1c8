/*
 * Offers two ways to start changing the phone number. A user who can still receive codes on the
 * old number goes on to verify it, and a user who cannot goes to identity authentication. Each
 * choice opens the next activity from the host activity through readyGoThenKill.
 */
package com.galdavik.mychild.fragment.me;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galdavik.lib.base.BaseMvpFragment;
import com.galdavik.lib.util.ActivityGoUtils;
import com.galdavik.mychild.R;
import com.galdavik.mychild.activity.me.IdentityAuthenticationActivity;
import com.galdavik.mychild.activity.me.VerifyOldPhoneNumActivity;

/**
 * 修改手机号码
 */

public class ChangePhoneNumFragment extends BaseMvpFragment implements View.OnClickListener {
    private TextView tvCan;
    private TextView tvCannot;

    public static ChangePhoneNumFragment newInstance() {
        Bundle args = new Bundle();
        ChangePhoneNumFragment fragment = new ChangePhoneNumFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_change_phone_num;
    }

    @Override
    public void initPresenter() {

    }

    @Override
    protected void getBundleExtras(Bundle extras) {

    }

    @Override
    protected void initView(View view) {
        // Both option texts share this fragment as their click listener, and onClick tells them
        // apart by view id.
        tvCan = view.findViewById(R.id.tv_can_receive);
        tvCannot = view.findViewById(R.id.tv_cannot_receive);

        tvCan.setOnClickListener(this);
        tvCannot.setOnClickListener(this);
    }

    @Override
    protected void initLogic() {
        showBackButton(R.mipmap.icon_black_back);
        setTitle(R.string.change_phone_num);
    }

    @Override
    public boolean showToolBar() {
        return true;
    }

    @Override
    protected void immersionInit() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_can_receive: //可以收到验证码
                ActivityGoUtils.getInstance().readyGoThenKill(_mActivity, VerifyOldPhoneNumActivity.class);
                break;
            case R.id.tv_cannot_receive: //不可以收到验证码
                Bundle bundle = new Bundle();
                // Only the cannot-receive path passes extras: page_type set to "2". The
                // can-receive path opens its activity with none.
                bundle.putString("page_type", "2");
                ActivityGoUtils.getInstance().readyGoThenKill(_mActivity, IdentityAuthenticationActivity.class, bundle);
                break;


        }

    }

}
