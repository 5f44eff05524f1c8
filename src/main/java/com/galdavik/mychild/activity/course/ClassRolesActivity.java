/*
 * Wraps ClassRolesFragment in an activity; setFragment styles the status bar and then builds the
 * fragment, while extras, events and the toolbar are all left unused.
 */
package com.galdavik.mychild.activity.course;

import android.os.Bundle;

import com.gyf.barlibrary.ImmersionBar;
import com.galdavik.lib.base.BaseSupportFragmentActivity;
import com.galdavik.lib.entity.BaseEventBusBean;
import com.galdavik.mychild.R;
import com.galdavik.mychild.fragment.course.ClassRolesFragment;

import me.yokeyword.fragmentation.SupportFragment;

public class ClassRolesActivity extends BaseSupportFragmentActivity {

    @Override
    public SupportFragment setFragment() {
        // fitsSystemWindows(true) keeps the fragment's content below the status bar instead of
        // under it.
        ImmersionBar.with(this)
                .statusBarColor(ImmersionBar.isSupportStatusBarDarkFont() ? R.color.theme : R.color.white)//没获取状态说明不支持，可以加背景
                .fitsSystemWindows(true)
                .statusBarDarkFont(true)
                .init();
        return ClassRolesFragment.newInstance();
    }

    @Override
    protected void getBundleExtras(Bundle extras) {

    }

    @Override
    protected void EventBean(BaseEventBusBean msgEvent) {
    }

    @Override
    public boolean openEventBus() {
        return false;
    }

    @Override
    public boolean showToolBar() {
        return false;
    }

    @Override
    public int getToolBarResId() {
        // Still returns the common toolbar layout although showToolBar answers false.
        return R.layout.layout_common_toolbar;
    }
}
