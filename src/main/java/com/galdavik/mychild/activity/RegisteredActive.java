/*
 * Shows the registration screen. setFragment styles the status bar and returns a new
 * RegisteredFragment. onDestroy tears that ImmersionBar setup down again. Extras, toolbar and
 * event bus go unused, and there is no onCreate or result override.
 */
package com.galdavik.mychild.activity;

import android.os.Bundle;

import com.gyf.barlibrary.ImmersionBar;
import com.galdavik.lib.base.BaseSupportFragmentActivity;
import com.galdavik.lib.entity.BaseEventBusBean;
import com.galdavik.mychild.R;
import com.galdavik.mychild.fragment.me.RegisteredFragment;

import me.yokeyword.fragmentation.SupportFragment;

public class RegisteredActive extends BaseSupportFragmentActivity {
    @Override
    protected void getBundleExtras(Bundle extras) {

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
    public boolean openEventBus() {
        return false;
    }

    @Override
    protected void EventBean(BaseEventBusBean baseEventBusBean) {

    }

    @Override
    public SupportFragment setFragment() {
        // Dark status-bar font over the theme color when supported, otherwise over white. Content
        // sits below the bar.
        ImmersionBar.with(this)
                .statusBarColor(ImmersionBar.isSupportStatusBarDarkFont() ? R.color.theme : R.color.white)
                .fitsSystemWindows(true)
                .statusBarDarkFont(true)
                .init();
        return RegisteredFragment.newInstance();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after the superclass teardown and frees the status-bar configuration applied in
        // setFragment.
        ImmersionBar.with(this).destroy();
    }


}
