/*
 * Fragment for the class notice page: it shows layout activity_class_roles with the toolbar kept
 * on. In initLogic it sets the title and a black back icon, and it builds no views and reads no
 * extras.
 */
package com.galdavik.mychild.fragment.course;

import android.os.Bundle;
import android.view.View;

import com.galdavik.lib.base.BaseMvpFragment;
import com.galdavik.mychild.R;

public class ClassRolesFragment extends BaseMvpFragment {
    private static final String TAG = "ClassRolesFragment";

    public static ClassRolesFragment newInstance() {
        Bundle args = new Bundle();
        ClassRolesFragment fragment = new ClassRolesFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_class_roles;
    }

    @Override
    protected void getBundleExtras(Bundle extras) {

    }

    @Override
    protected void initView(View mContentView) {

    }

    @Override
    protected void initLogic() {
        setTitle("上课须知");
        showBackButton(R.mipmap.icon_black_back);
    }

    @Override
    protected void immersionInit() {

    }

    @Override
    public void initPresenter() {

    }

    @Override
    public boolean showToolBar() {
        return true;
    }

    @Override
    public void initToolBar() {
        // Only defers to the base toolbar setup.
        super.initToolBar();
    }
}
