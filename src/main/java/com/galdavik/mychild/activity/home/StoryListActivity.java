/*
 * Hosts StoryListFragment as the only fragment of a BaseSupportFragmentActivity and styles the
 * status bar before returning that fragment. The toolbar is off, no extras are read and the event
 * bus stays closed, so all behaviour comes from the fragment.
 */
package com.galdavik.mychild.activity.home;

import android.os.Bundle;

import com.gyf.barlibrary.ImmersionBar;
import com.galdavik.lib.base.BaseSupportFragmentActivity;
import com.galdavik.lib.entity.BaseEventBusBean;
import com.galdavik.mychild.R;
import com.galdavik.mychild.fragment.home.StoryListFragment;

import me.yokeyword.fragmentation.SupportFragment;

public class StoryListActivity extends BaseSupportFragmentActivity {
    @Override
    public SupportFragment setFragment() {
        // Uses the theme colour when dark status-bar text is supported and white otherwise, and
        // fitsSystemWindows keeps the layout below the bar.
        ImmersionBar.with(this)
                .statusBarColor(ImmersionBar.isSupportStatusBarDarkFont() ? R.color.theme : R.color.white)
                .fitsSystemWindows(true)
                .statusBarDarkFont(true)
                .init();
        return StoryListFragment.newInstance();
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
    protected void getBundleExtras(Bundle extras) {

    }

    @Override
    protected void EventBean(BaseEventBusBean msg) {

    }

    @Override
    public boolean openEventBus() {
        return false;
    }
}
