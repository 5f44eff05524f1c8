/*
 * Styles the status bar with ImmersionBar inside setFragment and then returns a new
 * MySystemNoticeContentFragment. The remaining overrides turn the event bus and toolbar off and
 * leave the bundle-extras and event callbacks empty.
 */
package com.galdavik.mychild_tw.activity;

import android.os.Bundle;

import com.gyf.immersionbar.ImmersionBar;
import com.galdavik.lib.base.BaseSupportFragmentActivity;
import com.galdavik.lib.entity.BaseEventBusBean;
import com.galdavik.mychild_tw.R;
import com.galdavik.mychild_tw.fragment.me.MySystemNoticeContentFragment;

import me.yokeyword.fragmentation.SupportFragment;

public class MySystemNoticeContentActive extends BaseSupportFragmentActivity {
    @Override
    public SupportFragment setFragment() {

        ImmersionBar mImmersionBar = ImmersionBar.with(this);
        // Picks the theme colour when the device can draw dark status bar text, and white
        // otherwise; the dark-font request below is made in both cases.
        mImmersionBar.statusBarColor(ImmersionBar.isSupportStatusBarDarkFont() ? R.color.theme : R.color.white);
        mImmersionBar.fitsSystemWindows(true);
        ////使用darkFont这个方法改变状态栏的字体颜色为黑色
        mImmersionBar.statusBarDarkFont(true);
        // Applies the settings gathered above, so it must come after every builder call.
        mImmersionBar.init();

        return MySystemNoticeContentFragment.newInstance();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void EventBean(BaseEventBusBean baseEventBusBean) {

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
    protected void getBundleExtras(Bundle extras) {

    }

    @Override
    public int getToolBarResId() {
        return R.layout.layout_common_toolbar;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }




}
