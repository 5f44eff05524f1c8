/*
 * Hosts a DownMusicListFragment on the shared fragment-activity base. setFragment initializes the
 * ImmersionBar status-bar styling, and onDestroy releases it.
 */
package com.galdavik.mychild.activity;

import android.os.Bundle;

import com.gyf.barlibrary.ImmersionBar;
import com.galdavik.lib.base.BaseSupportFragmentActivity;
import com.galdavik.lib.entity.BaseEventBusBean;
import com.galdavik.mychild.R;
import com.galdavik.mychild.fragment.fm.DownMusicListFragment;

import me.yokeyword.fragmentation.SupportFragment;

public class DownMusicListActive extends BaseSupportFragmentActivity {
    @Override
    protected void EventBean(BaseEventBusBean baseEventBusBean) {
    }

    @Override
    protected void getBundleExtras(Bundle bundle) {
    }

    @Override
    public int getToolBarResId() {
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
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy to release the ImmersionBar set up for this activity in
        // setFragment.
        ImmersionBar.with(this).destroy();
    }

    @Override
    public SupportFragment setFragment() {
        // The status bar takes the theme color if dark status-bar font is supported and white
        // otherwise; dark font and window fitting are then switched on.
        ImmersionBar.with(this).statusBarColor(ImmersionBar.isSupportStatusBarDarkFont() ? R.color.theme : R.color.white).fitsSystemWindows(true).statusBarDarkFont(true).init();
        return DownMusicListFragment.newInstance();
    }
}
