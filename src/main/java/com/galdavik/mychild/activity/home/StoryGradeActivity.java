/*
 * Hosts StoryGradeFragment as the only fragment of a BaseSupportFragmentActivity and styles the
 * status bar before returning that fragment. The toolbar is off, no intent extras are read and the
 * event bus stays closed, so all behaviour comes from the fragment.
 */
package com.galdavik.mychild.activity.home;

import android.os.Bundle;

import com.gyf.barlibrary.ImmersionBar;
import com.galdavik.lib.base.BaseSupportFragmentActivity;
import com.galdavik.lib.entity.BaseEventBusBean;
import com.galdavik.mychild.R;
import com.galdavik.mychild.fragment.home.StoryGradeFragment;

import me.yokeyword.fragmentation.SupportFragment;

public class StoryGradeActivity extends BaseSupportFragmentActivity {
    @Override
    public SupportFragment setFragment() {
        // The colour choice here is white when dark status-bar text is supported and the theme
        // colour otherwise, with fitsSystemWindows keeping content below the bar.
        ImmersionBar.with(this)
                .statusBarColor(ImmersionBar.isSupportStatusBarDarkFont() ? R.color.white : R.color.theme)
                .fitsSystemWindows(true)
                .statusBarDarkFont(true)
                .init();
        return StoryGradeFragment.newInstance();
    }

    @Override
    public boolean showToolBar() {
        return false;
    }

    @Override
    public int getToolBarResId() {
        return R.layout.layout_common_toolbar;
    }

    @Override
    protected void getBundleExtras(Bundle extras) {

    }

    @Override
    protected void EventBean(BaseEventBusBean msg) {

    }

    @Override
    public boolean openEventBus() {
        return false;
    }
}
