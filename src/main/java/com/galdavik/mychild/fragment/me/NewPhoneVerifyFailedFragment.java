/*
 * Prompts the user when a new phone number is already registered, and lets them go on to identity
 * authentication or back out. The mobile number and code are read from the host activity's intent
 * and shown in the tip text. Continue passes them, with page_type "1", to
 * IdentityAuthenticationActivity through readyGoThenKill; cancel finishes the activity.
 */
package com.galdavik.mychild.fragment.me;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galdavik.lib.base.BaseMvpFragment;
import com.galdavik.lib.util.ActivityGoUtils;
import com.galdavik.mychild.R;
import com.galdavik.mychild.activity.me.IdentityAuthenticationActivity;

public class NewPhoneVerifyFailedFragment extends BaseMvpFragment implements View.OnClickListener {
    private static final String TAG = "NewPhoneVerifyFailedFra";

    private TextView mTvTips;
    private Button mBtnGoOn;
    private Button mBtnCancel;
    private String mobile;
    private String code;

    public static NewPhoneVerifyFailedFragment newInstance() {
        Bundle args = new Bundle();
        NewPhoneVerifyFailedFragment fragment = new NewPhoneVerifyFailedFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initView(View rootView) {
        // Both values come from the activity's intent, not from fragment arguments, since
        // newInstance passes an empty Bundle. A missing extra gives null, which string
        // concatenation prints as "null".
        mobile = _mActivity.getIntent().getStringExtra("mobile");
        code = _mActivity.getIntent().getStringExtra("code");
        mTvTips = rootView.findViewById(R.id.tv_tips);
        mBtnGoOn = rootView.findViewById(R.id.btn_continue);
        mBtnCancel = rootView.findViewById(R.id.btn_cancel);
        // The leading spaces indent the first line of the tip.
        mTvTips.setText("        您的新号码" + mobile + "已注册过mylife如需继续修改，需通过身份认证审核，是否继续？");
        listenerEvent();
    }

    private void listenerEvent() {
        mBtnGoOn.setOnClickListener(this);
        mBtnCancel.setOnClickListener(this);
    }

    @Override
    protected void getBundleExtras(Bundle extras) {

    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_new_phone_verify_failed;
    }

    @Override
    public void initPresenter() {

    }

    @Override
    protected void initLogic() {
        // Title and back icon are set here; the toolbar that holds them appears because
        // showToolBar returns true.
        setTitle("新手机号验证");
        showBackButton(R.mipmap.icon_black_back);
    }

    @Override
    protected void immersionInit() {

    }

    @Override
    public boolean showToolBar() {
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_continue:
                Bundle bundle = new Bundle();
                // page_type "1" is passed along with the same mobile number and code that were
                // read from the intent.
                bundle.putString("page_type", "1");
                bundle.putString("mobile", mobile);
                bundle.putString("code", code);
                ActivityGoUtils.getInstance().readyGoThenKill(_mActivity, IdentityAuthenticationActivity.class, bundle);
                break;
            case R.id.btn_cancel:
                _mActivity.finish();
                break;
        }
    }
}
