/*
 * Hosts HotListFragment as the only fragment of a toolbar-less screen built on
 * BaseSupportFragmentActivity. setFragment styles the status bar before it hands the fragment
 * back, and openEventBus returns false. The event, bundle-extra, lifecycle and result overrides
 * are either empty or only call super.
 */
package com.galdavik.mychild.activity;

import android.content.Intent;
import android.os.Bundle;

import com.gyf.barlibrary.ImmersionBar;
import com.galdavik.lib.base.BaseSupportFragmentActivity;
import com.galdavik.lib.entity.BaseEventBusBean;
import com.galdavik.mychild.R;
import com.galdavik.mychild.fragment.fm.HotListFragment;

import me.yokeyword.fragmentation.SupportFragment;

public class HotListActive extends BaseSupportFragmentActivity {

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
        // The status bar takes the theme colour where ImmersionBar reports that dark status-bar
        // text is supported, and white otherwise. It uses dark text, and fitsSystemWindows pads
        // the content clear of the bar.
        ImmersionBar.with(this)
                .statusBarColor(ImmersionBar.isSupportStatusBarDarkFont() ?R.color.theme : R.color.white)
                .fitsSystemWindows(true)
                .statusBarDarkFont(true)
                .init();
        HotListFragment hotListFragment = HotListFragment.newInstance();
        return hotListFragment;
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
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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
