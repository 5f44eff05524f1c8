/*
 * Hosts the music-adding fragment full screen with no toolbar and no EventBus subscription. The
 * base class asks for the toolbar layout, toolbar flag, EventBus flag and root fragment through
 * these overrides. The lifecycle, result and extras overrides only defer to the superclass or do
 * nothing.
 */
package com.galdavik.mychild_tw.activity;

import android.content.Intent;
import android.os.Bundle;

import com.gyf.immersionbar.ImmersionBar;
import com.galdavik.lib.base.BaseSupportFragmentActivity;
import com.galdavik.lib.entity.BaseEventBusBean;
import com.galdavik.mychild_tw.R;
import com.galdavik.mychild_tw.fragment.fm.AddMusicFragment;

import me.yokeyword.fragmentation.SupportFragment;

public class AddMusicActive extends BaseSupportFragmentActivity {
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
    public SupportFragment setFragment() {
        // Styles the status bar before the fragment is returned. It uses the theme colour when the
        // device supports dark status-bar text and white otherwise, and fits content to the system
        // windows.
        ImmersionBar.with(this)
                .statusBarColor(ImmersionBar.isSupportStatusBarDarkFont() ? R.color.theme : R.color.white)
                .fitsSystemWindows(true).statusBarDarkFont(true)
                .init();
        // A new fragment instance is built on each call, so no fragment reference is kept here.
        return AddMusicFragment.newInstance();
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
  
    @Override  
    protected void getBundleExtras(Bundle extras) {  
  
    }
  
    @Override  
    protected void EventBean(BaseEventBusBean data) {  
  
    }
  
}
