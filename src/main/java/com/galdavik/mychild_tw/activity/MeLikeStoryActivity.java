/*
 * Hosts MeLikeStoryFragment as its single screen and returns false from showToolBar and
 * openEventBus. Before the fragment is created, the status bar takes the theme color on devices
 * that support dark status bar icons and white on others, with dark icons requested in both cases.
 */
package com.galdavik.mychild_tw.activity;

import android.os.Bundle;

import com.gyf.barlibrary.ImmersionBar;
import com.galdavik.lib.base.BaseSupportFragmentActivity;
import com.galdavik.lib.entity.BaseEventBusBean;
import com.galdavik.mychild_tw.R;
import com.galdavik.mychild.fragment.home.MeLikeStoryFragment;

import me.yokeyword.fragmentation.SupportFragment;

public class MeLikeStoryActivity extends BaseSupportFragmentActivity {

    @Override
    public SupportFragment setFragment() {
        ImmersionBar.with(this)
                .statusBarColor(ImmersionBar.isSupportStatusBarDarkFont() ? R.color.theme : R.color.white)
                .fitsSystemWindows(true)
                .statusBarDarkFont(true)
                .init();
        // A new fragment instance is built on each call.
        return MeLikeStoryFragment.newInstance();
    }

    @Override
    protected void EventBean(BaseEventBusBean eventBusBean) {

    }

    @Override
    protected void getBundleExtras(Bundle extras) {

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
    public boolean showToolBar() {
        return false;
    }
}
