/*
 * Static screen with a toolbar, a back button and the title from R.string.notes_in_class over the
 * activity_class_roles layout. It loads no data and binds no views; the presenter, view, bundle
 * and immersion hooks are left empty, so everything visible comes from the layout resource.
 */
package com.galdavik.mychild_tw.fragment.course;

import android.os.Bundle;
import android.view.View;

import com.galdavik.lib.base.BaseMvpFragment;
import com.galdavik.mychild_tw.R;

/**
 * 各班角色
 */
public class ClassRolesFragment extends BaseMvpFragment {

    private static final String TAG = "ClassRolesFragment";

    @Override
    public boolean showToolBar() {
        return true;
    }

    /**
     * The arguments are an empty Bundle, which matches getBundleExtras reading nothing.
     */
    public static ClassRolesFragment newInstance() {
        Bundle bundle = new Bundle();
        ClassRolesFragment fragment = new ClassRolesFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void getBundleExtras(Bundle bundle) {

    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_class_roles;
    }

    @Override
    public void initToolBar() {
        super.initToolBar();
    }

    @Override
    protected void immersionInit() {

    }

    @Override
    protected void initView(View view) {

    }

    @Override
    protected void initLogic() {
        setTitle(getString(R.string.notes_in_class));
        showBackButton(R.mipmap.icon_black_back);
    }

    @Override
    public void initPresenter() {

    }
}
