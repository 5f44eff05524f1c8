/*
 * Splash screen that shows the app's version name and, after 3000 ms, opens GuidePageActivity
 * through readyGoThenKill, which also ends the current screen; no toolbar is shown.
 */
package com.galdavik.mychild.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdavik.lib.base.BaseMvpFragment;
import com.galdavik.lib.handler.MyHandler;
import com.galdavik.lib.util.ActivityGoUtils;
import com.galdavik.mychild.R;
import com.galdavik.mychild.activity.GuidePageActivity;
import com.galdavik.mychild.application.AppUtils;

public class StartFragment extends BaseMvpFragment {

    private TextView tv_version;
    private ImageView iv_start;
    private static final String TAG = "StartFragment";

    public static StartFragment newInstance() {
        Bundle args = new Bundle();
        StartFragment fragment = new StartFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.ac_start;
    }

    @Override
    public void initPresenter() {
    }

    @Override
    protected void getBundleExtras(Bundle bundle) {

    }

    @Override
    protected void initView(View view) {
        immersionInit();
        tv_version = view.findViewById(R.id.tv_version);

        tv_version.setText("当前版本:"+ AppUtils.getVerName(_mActivity));
        // The handler is built on the activity, and the delayed action does all of the navigation
        // away from this screen.
        new MyHandler(_mActivity).postDelayed(() -> {
            ActivityGoUtils.getInstance().readyGoThenKill(_mActivity, GuidePageActivity.class);
        }, 3000);
    }

    @Override
    protected void initLogic() {

    }

    @Override
    protected void immersionInit() {
    }
    @Override
    public boolean showToolBar(){
        return false;
    }

}
