/*
 * Placeholder tab that only inflates fg_school_video: every setup hook it overrides from
 * BaseMvpFragment is left empty, so no views are bound, no data is loaded and no presenter is
 * created.
 */
package com.galdavik.mychild_tw.fragment.course;

import android.os.Bundle;
import android.view.View;

import com.galdavik.lib.base.BaseMvpFragment;
import com.galdavik.mychild_tw.R;

public class SchoolVideoFragment extends BaseMvpFragment{
    public static final String TAG = "SchoolVideoFragment";


    /**
     * The arguments are an empty Bundle, so there are no extras to read.
     */
    public static SchoolVideoFragment newInstance() {
        Bundle args = new Bundle();
        SchoolVideoFragment fragment = new SchoolVideoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initView(View view) {

    }

    @Override
    protected void initLogic() {

    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fg_school_video;
    }

    @Override
    public void initPresenter() {

    }

    @Override
    protected void getBundleExtras(Bundle extras) {

    }

    @Override
    protected void immersionInit() {

    }
}
