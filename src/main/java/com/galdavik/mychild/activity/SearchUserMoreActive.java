/*
 * Shows the expanded user-search screen. setFragment sets the status bar through ImmersionBar and
 * returns a new SearchUserMoreFragment. The other overrides either report the toolbar and event
 * bus as off or simply call the superclass. No ImmersionBar destroy call is made in onDestroy.
 */
package com.galdavik.mychild.activity;

import android.os.Bundle;

import com.gyf.barlibrary.ImmersionBar;
import com.galdavik.lib.base.BaseSupportFragmentActivity;
import com.galdavik.lib.entity.BaseEventBusBean;
import com.galdavik.mychild.R;
import com.galdavik.mychild.fragment.me.SearchUserMoreFragment;

import me.yokeyword.fragmentation.SupportFragment;

public class SearchUserMoreActive extends BaseSupportFragmentActivity {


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
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public SupportFragment setFragment() {
        // Theme-colored bar with dark icons where supported, white bar otherwise. Content is kept
        // out from under the status bar.
        ImmersionBar.with(this)
                .statusBarColor(ImmersionBar.isSupportStatusBarDarkFont() ? R.color.theme : R.color.white)
                .fitsSystemWindows(true)
                .statusBarDarkFont(true)
                .init();
        return SearchUserMoreFragment.newInstance();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


}
