/*
 * Shows the sign web screen. setFragment applies the ImmersionBar status-bar styling and returns a
 * new SignWebFragment. There is no onCreate or result override, and the remaining hooks are empty
 * or only call the superclass.
 */
package com.galdavik.mychild.activity;

import android.os.Bundle;

import com.gyf.barlibrary.ImmersionBar;
import com.galdavik.lib.base.BaseSupportFragmentActivity;
import com.galdavik.lib.entity.BaseEventBusBean;
import com.galdavik.mychild.R;
import com.galdavik.mychild.fragment.edit.SignWebFragment;

import me.yokeyword.fragmentation.SupportFragment;

public class SignWebActive extends BaseSupportFragmentActivity {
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
        // Uses the theme color when dark status-bar text is available and white when it is not.
        // The layout is fitted below the status bar.
        ImmersionBar.with(this)
                .statusBarColor(ImmersionBar.isSupportStatusBarDarkFont() ? R.color.theme : R.color.white)
                .fitsSystemWindows(true)
                .statusBarDarkFont(true)
                .init();
        return SignWebFragment.newInstance();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


}
