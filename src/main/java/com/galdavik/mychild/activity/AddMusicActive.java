/*
 * Hosts an AddMusicFragment on the shared fragment-activity base. Each hook either returns a fixed
 * value, is empty, or calls the superclass. The only work of its own is in setFragment, which
 * styles the status bar before returning a new fragment.
 */
package com.galdavik.mychild.activity;

import android.content.Intent;
import android.os.Bundle;

import com.gyf.barlibrary.ImmersionBar;
import com.galdavik.lib.base.BaseSupportFragmentActivity;
import com.galdavik.lib.entity.BaseEventBusBean;
import com.galdavik.mychild.R;
import com.galdavik.mychild.fragment.fm.AddMusicFragment;

import me.yokeyword.fragmentation.SupportFragment;

public class AddMusicActive extends BaseSupportFragmentActivity {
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
    protected void EventBean(BaseEventBusBean baseEventBusBean) {
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes activity results straight to the superclass and handles none of them itself.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public SupportFragment setFragment() {
        // Uses the theme color when the device supports dark status-bar font and white otherwise,
        // then forces dark font and fits content below the status bar.
        ImmersionBar.with(this).statusBarColor(ImmersionBar.isSupportStatusBarDarkFont() ? R.color.theme : R.color.white).fitsSystemWindows(true).statusBarDarkFont(true).init();
        return AddMusicFragment.newInstance();
    }
}
