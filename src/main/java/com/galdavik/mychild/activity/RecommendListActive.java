/*
 * Shows the recommendation list screen. setFragment applies the shared ImmersionBar status-bar
 * styling and returns a fresh RecommendListFragment. No bundle extras, toolbar or event-bus events
 * are used. onCreate, onDestroy and onActivityResult only defer to the superclass.
 */
package com.galdavik.mychild.activity;

import android.content.Intent;
import android.os.Bundle;

import com.gyf.barlibrary.ImmersionBar;
import com.galdavik.lib.base.BaseSupportFragmentActivity;
import com.galdavik.lib.entity.BaseEventBusBean;
import com.galdavik.mychild.R;
import com.galdavik.mychild.fragment.fm.RecommendListFragment;

import me.yokeyword.fragmentation.SupportFragment;

public class RecommendListActive extends BaseSupportFragmentActivity {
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
        // Theme color where dark status-bar text is supported, white otherwise, so the dark icons
        // stay readable. Content is fitted below the status bar.
        ImmersionBar.with(this)
                .statusBarColor(ImmersionBar.isSupportStatusBarDarkFont() ? R.color.theme : R.color.white)
                .fitsSystemWindows(true)
                .statusBarDarkFont(true)
                .init();
        return RecommendListFragment.newInstance();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results reach the superclass only; no request code is matched here.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
