/*
 * Shows the screen for a failed new-phone verification by returning a new
 * NewPhoneVerifyFailedFragment from setFragment, once the status bar is styled. Both the event-bus
 * and toolbar switches return false, and the extras and bus-event hooks do nothing.
 */
package com.galdavik.mychild.activity.me;

import android.os.Bundle;

import com.gyf.barlibrary.ImmersionBar;
import com.galdavik.lib.base.BaseSupportFragmentActivity;
import com.galdavik.lib.entity.BaseEventBusBean;
import com.galdavik.mychild.R;
import com.galdavik.mychild.fragment.me.NewPhoneVerifyFailedFragment;

import me.yokeyword.fragmentation.SupportFragment;

/**
 * 新手机号验证失败
 */

public class NewPhoneVerifyFailedActivity extends BaseSupportFragmentActivity {

    @Override
    protected void EventBean(BaseEventBusBean busBean) {

    }

    @Override
    protected void getBundleExtras(Bundle extras) {

    }

    @Override
    public SupportFragment setFragment() {
        // The theme color is chosen only when the device supports dark status-bar text, otherwise
        // white. The bar fits system windows and uses dark text.
        ImmersionBar.with(this)
                .statusBarColor(ImmersionBar.isSupportStatusBarDarkFont() ? R.color.theme : R.color.white)
                .fitsSystemWindows(true)
                .statusBarDarkFont(true)
                .init();
        return NewPhoneVerifyFailedFragment.newInstance();
    }

    @Override
    public boolean openEventBus() {
        return false;
    }

    @Override
    public boolean showToolBar() {
        return false;
    }

    @Override
    public int getToolBarResId() {
        // Still names the common toolbar layout while showToolBar returns false.
        return R.layout.layout_common_toolbar;
    }
}
