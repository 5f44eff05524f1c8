/*
 * Hosts the publishing screen and relays picture-selector results to it. setFragment styles the
 * status bar, creates a PublishedFragment and keeps it in a field. onActivityResult later forwards
 * the raw result Intent to that fragment's resEvent. setFragment must have run before a selector
 * result comes back, because the field is assigned nowhere else.
 */
package com.galdavik.mychild.activity;

import android.content.Intent;
import android.os.Bundle;

import com.gyf.barlibrary.ImmersionBar;
import com.galdavik.lib.base.BaseSupportFragmentActivity;
import com.galdavik.lib.entity.BaseEventBusBean;
import com.galdavik.mychild.R;
import com.galdavik.mychild.fragment.edit.PublishedFragment;

import me.yokeyword.fragmentation.SupportFragment;
import com.luck.picture.lib.config.PictureConfig;

public class PublishedActive extends BaseSupportFragmentActivity {
    /**
     * Set only in setFragment, and kept so onActivityResult can reach the same fragment instance.
     */
    private PublishedFragment publishedFragment;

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
        // Same status-bar styling as the sibling screens, plus keyboardEnable so the layout can
        // adjust when the soft keyboard opens over the input fields.
        ImmersionBar.with(this)
                .statusBarColor(ImmersionBar.isSupportStatusBarDarkFont() ? R.color.theme : R.color.white)
                .fitsSystemWindows(true)
                .statusBarDarkFont(true)
                .keyboardEnable(true)
                .init();
        publishedFragment = PublishedFragment.newInstance();
        return publishedFragment;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the ImmersionBar state this activity set up in setFragment.
        ImmersionBar.with(this).destroy();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and unknown request codes are ignored. CHOOSE_REQUEST must match the code the
        // selector was started with.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // picture selector request code
                case PictureConfig.CHOOSE_REQUEST:
                    // The whole Intent is passed on. Unlike SignActive, this activity leaves it to
                    // the fragment to pull the chosen media out of the result.
                    publishedFragment.resEvent(data);
                    break;

                default:
                    break;
            }
        }
    }
}
