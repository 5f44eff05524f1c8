/*
 * Styles the status bar with ImmersionBar in setFragment and returns a new
 * OpMusicFileListFragment. The event bus and toolbar are turned off, and extras and events are
 * ignored. onActivityResult only forwards to the superclass, so results reach its handling
 * unchanged.
 */
package com.galdavik.mychild_tw.activity;

import android.content.Intent;
import android.os.Bundle;

import com.gyf.immersionbar.ImmersionBar;
import com.galdavik.lib.base.BaseSupportFragmentActivity;
import com.galdavik.lib.entity.BaseEventBusBean;
import com.galdavik.mychild_tw.R;
import com.galdavik.mychild_tw.fragment.fm.OpMusicFileListFragment;

import me.yokeyword.fragmentation.SupportFragment;

public class OpMusicFileListActive extends BaseSupportFragmentActivity {


    @Override
    public SupportFragment setFragment() {
        ImmersionBar mImmersionBar = ImmersionBar.with(this);
        // Theme colour when dark status bar text is supported, white otherwise.
        mImmersionBar.statusBarColor(ImmersionBar.isSupportStatusBarDarkFont() ? R.color.theme : R.color.white );
        mImmersionBar.fitsSystemWindows(true);
        ////使用darkFont这个方法改变状态栏的字体颜色为黑色
        mImmersionBar.statusBarDarkFont(true);
        // init() has to run last; the calls above only record settings until it applies them.
        mImmersionBar.init();

        return OpMusicFileListFragment.newInstance();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void EventBean(BaseEventBusBean baseEventBusBean) {

    }


    @Override
    protected void getBundleExtras(Bundle extras) {

    }

    @Override
    public int getToolBarResId() {
        // This layout id is returned even though showToolBar() answers false.
        return R.layout.layout_common_toolbar;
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
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
