/*
 * Uses the com.gyf.barlibrary ImmersionBar to style the status bar in setFragment and returns a
 * new PayFailFragment. The event bus and toolbar are turned off, and the extras and event hooks do
 * nothing.
 */
package com.galdavik.mychild_tw.activity;

import android.os.Bundle;

import com.gyf.barlibrary.ImmersionBar;
import com.galdavik.lib.base.BaseSupportFragmentActivity;
import com.galdavik.lib.entity.BaseEventBusBean;
import com.galdavik.mychild_tw.R;
import com.galdavik.mychild_tw.fragment.me.PayFailFragment;

import me.yokeyword.fragmentation.SupportFragment;

public class PayFailActivity extends BaseSupportFragmentActivity {

    @Override
    public SupportFragment setFragment() {
        ImmersionBar mImmersionBar = ImmersionBar.with(this);
        // Theme colour if dark status bar text is supported, else white.
        mImmersionBar.statusBarColor(ImmersionBar.isSupportStatusBarDarkFont() ? R.color.theme : R.color.white );
        mImmersionBar.fitsSystemWindows(true);
        ////使用darkFont这个方法改变状态栏的字体颜色为黑色
        mImmersionBar.statusBarDarkFont(true);
        // Applies the configured bar settings before the fragment is returned.
        mImmersionBar.init();
        return PayFailFragment.newInstance();
    }

    @Override
    protected void getBundleExtras(Bundle extras) {

    }

    @Override
    protected void EventBean(BaseEventBusBean baseEventBusBean) {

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
