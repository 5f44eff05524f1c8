/*
 * Inflates the fg_home_school layout and does nothing else: its view, logic, bundle and presenter
 * hooks are all empty.
 */
package com.galdavik.mychild.fragment.course;

import android.os.Bundle;
import android.view.View;

import com.galdavik.lib.base.BaseMvpFragment;
import com.galdavik.mychild.R;

public class HomeSchoolFragment extends BaseMvpFragment {
    public static final String TAG = "HomeSchoolFragment";

    public HomeSchoolFragment() {
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fg_home_school;
    }
    @Override
    protected void getBundleExtras(Bundle extras) {
    }

    @Override
    protected void immersionInit() {

    }
    @Override
    protected void initView(View view) {



    }

    @Override
    protected void initLogic() {

    }
    /**
     * Returns an instance with an empty arguments Bundle, so getBundleExtras receives no values.
     */
    public static HomeSchoolFragment newInstance() {
        Bundle args = new Bundle();
        HomeSchoolFragment fragment = new HomeSchoolFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * No presenter is created, so this fragment has no data layer behind the inflated layout.
     */
    @Override
    public void initPresenter() {

    }


}
