/*
 * Hosts WebShareFragment as the only content of a BaseSupportFragmentActivity, with the event bus
 * and toolbar turned off. In setFragment, ImmersionBar colors the status bar R.color.theme when it
 * reports dark-font support and white otherwise, with dark icons and fitsSystemWindows, before a
 * new fragment instance is returned. onDestroy only calls super, and the event and bundle hooks do
 * nothing.
 */
package com.galdavik.mychild_tw.activity;

import android.os.Bundle;

import com.gyf.immersionbar.ImmersionBar;
import com.galdavik.lib.base.BaseSupportFragmentActivity;
import com.galdavik.lib.entity.BaseEventBusBean;
import com.galdavik.mychild_tw.R;
import com.galdavik.mychild_tw.fragment.WebShareFragment;

import me.yokeyword.fragmentation.SupportFragment;

public class WebShareActive extends BaseSupportFragmentActivity {

    @Override
    public SupportFragment setFragment() {
        ImmersionBar.with(this)
                .statusBarColor(ImmersionBar.isSupportStatusBarDarkFont() ? R.color.theme : R.color.white)
                .fitsSystemWindows(true)
                .statusBarDarkFont(true)
                .init();
        return WebShareFragment.newInstance();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void EventBean(BaseEventBusBean baseEventBusBean) {

    }

    @Override
    public boolean openEventBus() {
        return false;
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
    protected void getBundleExtras(Bundle bundle) {

    }
}
