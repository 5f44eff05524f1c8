/*
 * Hosts LoginFragment as the only fragment of a toolbar-less screen. Its status bar uses the theme
 * colour where dark status-bar text is supported, and white otherwise. A static MutableLiveData
 * lets code outside this activity post a sign-in result that observers can read.
 */
package com.galdavik.mychild.activity;

import android.arch.lifecycle.MutableLiveData;
import android.os.Bundle;

import com.gyf.barlibrary.ImmersionBar;
import com.galdavik.lib.base.BaseSupportFragmentActivity;
import com.galdavik.lib.entity.BaseEventBusBean;
import com.galdavik.mychild.R;
import com.galdavik.mychild.fragment.me.LoginFragment;

import me.yokeyword.fragmentation.SupportFragment;

public class LoginActive extends BaseSupportFragmentActivity {
    /** The code of a WeChat sign-in, handed on by the WeChat entry activity. */
    public static MutableLiveData<com.galdavik.mychild.wxapi.WechatBean> wxCode = new MutableLiveData<>();

    @Override
    public boolean openEventBus() {
        return false;
    }

    @Override
    protected void EventBean(BaseEventBusBean eventMessage) {

    }

    @Override
    protected void getBundleExtras(Bundle extras) {

    }

    @Override
    public SupportFragment setFragment() {
        ImmersionBar.with(this)
                .statusBarColor(ImmersionBar.isSupportStatusBarDarkFont() ?R.color.theme : R.color.white)
                .fitsSystemWindows(true)
                .statusBarDarkFont(true)
                .init();
        LoginFragment loginFragment = LoginFragment.newInstance();
        return loginFragment;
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
        // ImmersionBar is destroyed after super.onDestroy, which releases the bar settings made in
        // setFragment.
        ImmersionBar.with(this).destroy();
    }
}
