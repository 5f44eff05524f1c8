/*
 * Hosts WaitDownloadMusicFragment as the only content of a BaseSupportFragmentActivity, with the
 * event bus and toolbar turned off. In setFragment, ImmersionBar colors the status bar
 * R.color.theme when it reports dark-font support and white otherwise, with dark icons and
 * fitsSystemWindows, before a new fragment instance is returned. The event and bundle hooks do
 * nothing.
 */
package com.galdavik.mychild_tw.activity;

import android.os.Bundle;

import com.gyf.barlibrary.ImmersionBar;
import com.galdavik.lib.base.BaseSupportFragmentActivity;
import com.galdavik.lib.entity.BaseEventBusBean;
import com.galdavik.mychild_tw.R;
import com.galdavik.mychild_tw.fragment.me.WaitDownloadMusicFragment;

import me.yokeyword.fragmentation.SupportFragment;

public class WaitDownloadMusicActivity extends BaseSupportFragmentActivity {

    @Override
    protected void EventBean(BaseEventBusBean baseEventBusBean) {

    }

    @Override
    public boolean openEventBus() {
        return false;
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
    public SupportFragment setFragment() {
        ImmersionBar.with(this)
                .statusBarColor(ImmersionBar.isSupportStatusBarDarkFont() ? R.color.theme : R.color.white)
                .fitsSystemWindows(true)
                .statusBarDarkFont(true)
                .init();
        return WaitDownloadMusicFragment.newInstance();
    }

    @Override
    protected void getBundleExtras(Bundle bundle) {

    }
}
