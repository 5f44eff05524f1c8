/*
 * Inflates the fg_school_photo layout and nothing else. Every hook the base class requires is
 * overridden with an empty body, so the screen shows only what the layout defines.
 */
package com.galdavik.mychild.fragment.course;

import android.os.Bundle;
import android.view.View;

import com.galdavik.lib.base.BaseMvpFragment;
import com.galdavik.mychild.R;

/**
 * 分校照片
 */
public class SchoolPhoteFragment extends BaseMvpFragment {
    public static final String TAG = "SchoolPhoteFragment";


    /**
     * Creates the fragment with an empty argument Bundle. No argument is read, because
     * getBundleExtras does nothing.
     */
    public static SchoolPhoteFragment newInstance() {

        Bundle args = new Bundle();

        SchoolPhoteFragment fragment = new SchoolPhoteFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fg_school_photo;
    }

    @Override
    protected void initView(View view) {

    }

    @Override
    protected void initLogic() {

    }

    @Override
    protected void getBundleExtras(Bundle bundle) {

    }

    @Override
    protected void immersionInit() {

    }

    @Override
    public void initPresenter() {

    }
}
