/*
 * Hosts a newly created FeedBackFragment in a full-screen fragment activity with no toolbar and no
 * event-bus subscription. The status bar is styled with ImmersionBar when the fragment is
 * requested and is released again in onDestroy.
 */
package com.galdavik.mychild.activity;

import android.content.Intent;
import android.os.Bundle;

import com.gyf.barlibrary.ImmersionBar;
import com.galdavik.lib.base.BaseSupportFragmentActivity;
import com.galdavik.lib.entity.BaseEventBusBean;
import com.galdavik.mychild.R;
import com.galdavik.mychild.fragment.me.FeedBackFragment;

import me.yokeyword.fragmentation.SupportFragment;

public class FeedBackActive extends BaseSupportFragmentActivity {

    @Override
    public SupportFragment setFragment() {
        // Uses the theme color when the device supports a dark status-bar font and white
        // otherwise, then applies a dark font and fitsSystemWindows so the content sits below the
        // bar.
        ImmersionBar.with(this).statusBarColor(ImmersionBar.isSupportStatusBarDarkFont() ? R.color.theme : R.color.white)
        .fitsSystemWindows(true).statusBarDarkFont(true).init();
        return FeedBackFragment.newInstance();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the ImmersionBar state that setFragment set up, once the activity is gone.
        ImmersionBar.with(this).destroy();
    }

    @Override
    protected void getBundleExtras(Bundle extras) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public int getToolBarResId() {
        return R.layout.layout_common_toolbar;
    }

    @Override
    protected void EventBean(BaseEventBusBean baseEventBusBean) {

    }

    @Override
    public boolean openEventBus() {
        return false;
    }
    @Override
    public boolean showToolBar(){
        return false;
    }
}
