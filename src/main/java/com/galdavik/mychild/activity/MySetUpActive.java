/*
 * Hosts MySetUpFragment with an ImmersionBar-styled status bar and no toolbar, and exposes a
 * static MutableLiveData of WechatBean values. Because the holder is static, it belongs to the
 * class and not to one activity instance. A value set on it stays until it is replaced, and
 * LiveData observers receive the latest value when they become active, so a value posted before
 * this screen opens is still seen.
 */
package com.galdavik.mychild.activity;

import android.content.Intent;
import android.arch.lifecycle.MutableLiveData;
import android.os.Bundle;

import com.gyf.barlibrary.ImmersionBar;
import com.galdavik.lib.base.BaseSupportFragmentActivity;
import com.galdavik.lib.entity.BaseEventBusBean;
import com.galdavik.mychild.R;
import com.galdavik.mychild.fragment.me.MySetUpFragment;

import me.yokeyword.fragmentation.SupportFragment;

public class MySetUpActive extends BaseSupportFragmentActivity {
    /** The code of a WeChat sign-in, handed on by the WeChat entry activity. */
    public static MutableLiveData<com.galdavik.mychild.wxapi.WechatBean> wxCode = new MutableLiveData<>();
    @Override
    public SupportFragment setFragment() {
        // The status bar uses the theme color when dark icons are supported and white otherwise,
        // with content fitted below the bar; init() applies the chain and must stay last.
        ImmersionBar.with(this)
                .statusBarColor(ImmersionBar.isSupportStatusBarDarkFont() ? R.color.theme : R.color.white)    //修改颜色
                .fitsSystemWindows(true)                    //使用该属性,必须调用fitsSystemWindows(); 指定状态栏的颜色
                .statusBarDarkFont(true)
                .init();
        return MySetUpFragment.newInstance();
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
        // The bus is reported off, and EventBean below is empty either way.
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
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results go only to the superclass; nothing here touches wxCode or the fragment.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
