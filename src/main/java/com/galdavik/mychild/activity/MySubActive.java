/*
 * Hosts MySubFragment full screen without a toolbar, with the same status bar setup and teardown
 * and the same extras hand-off as CheckIdCardActive.
 */
package com.galdavik.mychild.activity;

import android.os.Bundle;

import com.gyf.barlibrary.ImmersionBar;
import com.galdavik.lib.base.BaseSupportFragmentActivity;
import com.galdavik.lib.entity.BaseEventBusBean;
import com.galdavik.mychild.R;
import com.galdavik.mychild.fragment.me.MySubFragment;

import me.yokeyword.fragmentation.SupportFragment;

/**
 * 我的订阅：装 MySubFragment，extras 也交给 Fragment。
 */
public class MySubActive extends BaseSupportFragmentActivity {

    private Bundle mExtras;

    @Override
    public boolean openEventBus() {
        return false;
    }

    @Override
    protected void EventBean(BaseEventBusBean eventMessage) {

    }

    @Override
    protected void getBundleExtras(Bundle extras) {
        mExtras = extras;
    }

    @Override
    public SupportFragment setFragment() {
        // The status bar color depends on whether dark icons are supported: the theme color if so,
        // white if not.
        ImmersionBar.with(this)
                .statusBarColor(ImmersionBar.isSupportStatusBarDarkFont() ? R.color.theme : R.color.white)
                .fitsSystemWindows(true)
                .statusBarDarkFont(true)
                .init();
        MySubFragment fragment = MySubFragment.newInstance();
        if (mExtras != null) {
            // Extras are merged into the arguments Bundle that newInstance is expected to create,
            // overwriting any key already there.
            fragment.getArguments().putAll(mExtras);
        }
        return fragment;
    }

    @Override
    public int getToolBarResId() {
        return R.layout.layout_common_toolbar;
    }

    @Override
    public boolean showToolBar() {
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the status bar setup made in setFragment.
        ImmersionBar.with(this).destroy();
    }
}
