/*
 * Hosts PhoneFragment on a screen with an ImmersionBar-styled status bar and no toolbar, and
 * releases that ImmersionBar setup when the activity is destroyed.
 */
package com.galdavik.mychild.activity;

import android.os.Bundle;

import com.gyf.barlibrary.ImmersionBar;
import com.galdavik.lib.base.BaseSupportFragmentActivity;
import com.galdavik.lib.entity.BaseEventBusBean;
import com.galdavik.mychild.R;
import com.galdavik.mychild.fragment.me.PhoneFragment;

import me.yokeyword.fragmentation.SupportFragment;

public class PhoneActive extends BaseSupportFragmentActivity {


    @Override
    public SupportFragment setFragment() {
        // The status bar is configured before the fragment is built: the theme color when dark
        // icons are supported, white otherwise, with content kept below the bar.
        ImmersionBar.with(this)
                .statusBarColor(ImmersionBar.isSupportStatusBarDarkFont() ? R.color.theme : R.color.white)    //修改颜色
                .fitsSystemWindows(true)                    //使用该属性,必须调用fitsSystemWindows(); 指定状态栏的颜色
                .statusBarDarkFont(true)
                .init();
        return PhoneFragment.newInstance();
    }

    @Override
    protected void getBundleExtras(Bundle extras) {
    }

    @Override
    public boolean showToolBar() {
        return false;
    }

    @Override
    public boolean openEventBus() {
        // The bus is reported off, and EventBean below is empty.
        return false;
    }


    @Override
    protected void EventBean(BaseEventBusBean bean) {
    }

    @Override
    public int getToolBarResId() {
        return R.layout.layout_common_toolbar;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This runs after the superclass teardown and drops the ImmersionBar state that
        // setFragment set up for this activity.
        ImmersionBar.with(this).destroy();
    }
}
