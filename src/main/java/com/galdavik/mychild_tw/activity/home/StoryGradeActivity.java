/*
 * Hosts StoryGradeFragment in a BaseSupportFragmentActivity subclass without toolbar or event bus.
 * setFragment configures the status bar through ImmersionBar and returns the fragment. Its color
 * choice runs opposite to that of StoryClassifyActivity and StoryListActivity.
 */
package com.galdavik.mychild_tw.activity.home;

import android.os.Bundle;

import com.gyf.immersionbar.ImmersionBar;
import com.galdavik.lib.base.BaseSupportFragmentActivity;
import com.galdavik.lib.entity.BaseEventBusBean;
import com.galdavik.mychild_tw.R;
import com.galdavik.mychild_tw.fragment.home.StoryGradeFragment;

import me.yokeyword.fragmentation.SupportFragment;

public class StoryGradeActivity extends BaseSupportFragmentActivity {

    @Override
    public SupportFragment setFragment() {
        // Here dark-font support gives R.color.white and its absence gives R.color.theme.
        ImmersionBar.with(this)
                .statusBarColor(ImmersionBar.isSupportStatusBarDarkFont() ? R.color.white : R.color.theme)
                .fitsSystemWindows(true)
                .statusBarDarkFont(true).init();
        return StoryGradeFragment.newInstance();
    }

    @Override
    public boolean showToolBar() {
        return false;
    }

    @Override
    public int getToolBarResId() {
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
