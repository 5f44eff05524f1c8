/*
 * Shows the screen for the everyday activities list. setFragment applies the ImmersionBar status
 * bar settings and then returns a new LatestFragment. The toolbar and EventBus are disabled, and
 * the extras and event hooks do nothing.
 */
package com.galdavik.mychild.activity.home;

import android.os.Bundle;

import com.gyf.barlibrary.ImmersionBar;
import com.galdavik.lib.base.BaseSupportFragmentActivity;
import com.galdavik.lib.entity.BaseEventBusBean;
import com.galdavik.mychild.R;
import com.galdavik.mychild.fragment.home.LatestFragment;

import me.yokeyword.fragmentation.SupportFragment;

public class EverydayActiveActivity extends BaseSupportFragmentActivity {
    @Override
    public SupportFragment setFragment() {
        // The status bar color is chosen at run time: the theme color when the device can draw
        // dark status bar icons, and white when it cannot.
        ImmersionBar.with(this)
                .statusBarColor(ImmersionBar.isSupportStatusBarDarkFont() ? R.color.theme : R.color.white)
                .fitsSystemWindows(true)
                .statusBarDarkFont(true)
                .init();
        return LatestFragment.newInstance();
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
    protected void getBundleExtras(Bundle bundle) {

    }

    @Override
    protected void EventBean(BaseEventBusBean event) {

    }
}
