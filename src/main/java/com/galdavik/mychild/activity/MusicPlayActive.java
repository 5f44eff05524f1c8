/*
 * Shows the music play screen: the base class's setFragment hook sets up the status bar with
 * ImmersionBar and returns a new MusicPlayFragment. The other overrides answer base-class hooks
 * with fixed values or empty bodies. The ImmersionBar set up in setFragment is released in
 * onDestroy.
 */
package com.galdavik.mychild.activity;

import android.content.Intent;
import android.os.Bundle;

import android.support.annotation.Nullable;

import com.gyf.barlibrary.ImmersionBar;
import com.galdavik.lib.base.BaseSupportFragmentActivity;
import com.galdavik.lib.entity.BaseEventBusBean;
import com.galdavik.mychild.R;
import com.galdavik.mychild.fragment.fm.MusicPlayFragment;

import me.yokeyword.fragmentation.SupportFragment;

/**
 * Hosts MusicPlayFragment without a toolbar or EventBus. The status bar uses the theme colour when
 * dark text is supported, white otherwise.
 */
public class MusicPlayActive extends BaseSupportFragmentActivity {
    @Override
    public SupportFragment setFragment() {
        // The status bar is set up here, each time the fragment is requested. Dark status text is
        // requested even when the white colour is chosen.
        ImmersionBar.with(this)
                .statusBarColor(ImmersionBar.isSupportStatusBarDarkFont() ? R.color.theme : R.color.white)
                .fitsSystemWindows(true)
                .statusBarDarkFont(true)
                .init();
        // A new fragment instance is built on every call.
        return MusicPlayFragment.newInstance();
    }

    @Override
    protected void EventBean(BaseEventBusBean eventBusBean) {

    }

    /**
     * No extras are read, so intent extras are not passed on to the fragment here.
     */
    @Override
    protected void getBundleExtras(Bundle extras) {

    }
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the ImmersionBar set up by init in setFragment for this activity.
        ImmersionBar.with(this).destroy();
    }


    /**
     * Activity results go only to the base class. Nothing is handled here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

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
    public int getToolBarResId() {
        // A layout id is still returned even though showToolBar returns false.
        return R.layout.layout_common_toolbar;
    }
}
