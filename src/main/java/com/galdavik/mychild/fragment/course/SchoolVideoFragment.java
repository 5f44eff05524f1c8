/*
 * Inflates the fg_school_video layout and does no more work. Each base-class hook has an empty
 * body, so the screen shows only what the layout itself contains.
 */
package com.galdavik.mychild.fragment.course;

import android.os.Bundle;
import android.view.View;

import com.galdavik.lib.base.BaseMvpFragment;
import com.galdavik.mychild.R;

public class SchoolVideoFragment extends BaseMvpFragment {
    public static final String TAG = "SchoolVideoFragment";


    /**
     * Creates the fragment with an empty argument Bundle. Nothing reads it, since getBundleExtras
     * is empty.
     */
    public static SchoolVideoFragment newInstance() {

        Bundle args = new Bundle();

        SchoolVideoFragment fragment = new SchoolVideoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fg_school_video;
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
