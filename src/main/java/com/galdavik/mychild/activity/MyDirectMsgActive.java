/*
 * Hosts MyDirectMsgFragment with an ImmersionBar-styled status bar and no toolbar; setFragment
 * holds the only setup, and the other overrides return constants or defer to the superclass.
 */
package com.galdavik.mychild.activity;

import android.os.Bundle;

import com.gyf.barlibrary.ImmersionBar;
import com.galdavik.lib.base.BaseSupportFragmentActivity;
import com.galdavik.lib.entity.BaseEventBusBean;
import com.galdavik.mychild.R;
import com.galdavik.mychild.fragment.me.MyDirectMsgFragment;

import me.yokeyword.fragmentation.SupportFragment;

public class MyDirectMsgActive extends BaseSupportFragmentActivity {
    @Override
    public SupportFragment setFragment() {
        // The status bar is configured before the fragment is built: the theme color when
        // ImmersionBar reports dark-font support, white otherwise, dark icons, and init() last to
        // apply it.
        ImmersionBar.with(this)
                .statusBarColor(ImmersionBar.isSupportStatusBarDarkFont() ? R.color.theme : R.color.white)    //修改颜色
                .fitsSystemWindows(true)                    //使用该属性,必须调用fitsSystemWindows(); 指定状态栏的颜色
                .statusBarDarkFont(true)
                .init();
        return MyDirectMsgFragment.newInstance();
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

}
