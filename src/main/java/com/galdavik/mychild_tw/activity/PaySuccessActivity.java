/*
 * Hosts the payment-success screen: setFragment styles the status bar and hands the base class a
 * new PaySuccessFragment to show. The toolbar is switched off and the event bus is not opened, so
 * the toolbar layout, extras hook and event hook have no effect here.
 */
package com.galdavik.mychild_tw.activity;

import android.os.Bundle;

import com.gyf.barlibrary.ImmersionBar;
import com.galdavik.lib.base.BaseSupportFragmentActivity;
import com.galdavik.lib.entity.BaseEventBusBean;
import com.galdavik.mychild_tw.R;
import com.galdavik.mychild_tw.fragment.me.PaySuccessFragment;

import me.yokeyword.fragmentation.SupportFragment;

/**
 * 支付成功页面
 */
public class PaySuccessActivity extends BaseSupportFragmentActivity {

    @Override
    public SupportFragment setFragment() {
        //沉浸式状态栏
        ImmersionBar.with(this).statusBarColor(ImmersionBar.isSupportStatusBarDarkFont() ? R.color.theme : R.color.white).fitsSystemWindows(true).statusBarDarkFont(true).init();
        // Each call builds a fresh fragment instance.
        return PaySuccessFragment.newInstance();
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
    protected void EventBean(BaseEventBusBean event) {

    }

    @Override
    public boolean openEventBus() {
        return false;
    }
}
