/*
 * Hosts CoursePointsFragment as the content of a BaseSupportFragmentActivity subclass with no
 * toolbar and no event bus. Each call to setFragment initialises ImmersionBar again before
 * creating a new fragment.
 */
package com.galdavik.mychild_tw.activity.course;

import android.os.Bundle;

import com.gyf.immersionbar.ImmersionBar;
import com.galdavik.lib.base.BaseSupportFragmentActivity;
import com.galdavik.lib.entity.BaseEventBusBean;
import com.galdavik.mychild_tw.R;
import com.galdavik.mychild_tw.fragment.course.CoursePointsFragment;

import me.yokeyword.fragmentation.SupportFragment;

public class CoursePointsActivity extends BaseSupportFragmentActivity {

    @Override
    public SupportFragment setFragment() {
        // Branches on ImmersionBar.isSupportStatusBarDarkFont(): true gives the theme color, false
        // gives white, and dark font is requested either way.
        ImmersionBar.with(this)
                .statusBarColor(ImmersionBar.isSupportStatusBarDarkFont() ? R.color.theme : R.color.white)
                .fitsSystemWindows(true)
                .statusBarDarkFont(true).init();
        return CoursePointsFragment.newInstance();
    }

    @Override
    public boolean showToolBar() {
        return false;
    }

    @Override
    public int getToolBarResId() {
        // A toolbar layout is still named although showToolBar returns false.
        return R.layout.layout_common_toolbar;
    }

    @Override
    public boolean openEventBus() {
        return false;
    }

    @Override
    protected void EventBean(BaseEventBusBean eventBean) {

    }

    @Override
    protected void getBundleExtras(Bundle extras) {

    }

}
