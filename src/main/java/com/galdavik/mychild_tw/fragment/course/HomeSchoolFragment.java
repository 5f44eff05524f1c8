/*
 * Shows the fg_home_school layout and does nothing else: every lifecycle hook it overrides is
 * empty, so it keeps no state and loads no data. newInstance attaches an empty argument bundle,
 * and getBundleExtras does not read it.
 */
package com.galdavik.mychild_tw.fragment.course;

import android.os.Bundle;
import android.view.View;

import com.galdavik.lib.base.BaseMvpFragment;
import com.galdavik.mychild_tw.R;

/**
 * 家园共育
 */
public class HomeSchoolFragment extends BaseMvpFragment {

    public static final String TAG = "HomeSchoolFragment";

    public static HomeSchoolFragment newInstance() {
        Bundle args = new Bundle();
        HomeSchoolFragment fragment = new HomeSchoolFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fg_home_school;
    }

    @Override
    public void initPresenter() {

    }

    @Override
    protected void getBundleExtras(Bundle bundle) {

    }

    @Override
    protected void initView(View view) {

    }

    @Override
    protected void initLogic() {

    }

    @Override
    protected void immersionInit() {

    }
}
