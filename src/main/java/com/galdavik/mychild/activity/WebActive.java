/*
 * Shows WebFragment with the toolbar hidden and no event bus. setFragment first sets the status
 * bar through ImmersionBar: dark text, fitted to system windows, and the theme colour where dark
 * text is supported, white otherwise. Bundle extras and event beans are ignored.
 */
package com.galdavik.mychild.activity;

import android.os.Bundle;

import com.gyf.barlibrary.ImmersionBar;
import com.galdavik.lib.base.BaseSupportFragmentActivity;
import com.galdavik.lib.entity.BaseEventBusBean;
import com.galdavik.mychild.R;
import com.galdavik.mychild.fragment.WebFragment;

import me.yokeyword.fragmentation.SupportFragment;

public class WebActive extends BaseSupportFragmentActivity {

    @Override
    public boolean showToolBar() {
        return false;
    }

    @Override
    public int getToolBarResId() {
        // Toolbar layout named for the base class, which showToolBar returning false leaves
        // hidden.
        return R.layout.layout_common_toolbar;
    }

    @Override
    public boolean openEventBus() {
        return false;
    }

    @Override
    public SupportFragment setFragment() {
        ImmersionBar.with(this)
                .statusBarColor(ImmersionBar.isSupportStatusBarDarkFont() ? R.color.theme : R.color.white).fitsSystemWindows(true)
                .statusBarDarkFont(true)
                .init();
        return WebFragment.newInstance();
    }

    @Override
    protected void getBundleExtras(Bundle extras) {

    }

    @Override
    protected void EventBean(BaseEventBusBean event) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
