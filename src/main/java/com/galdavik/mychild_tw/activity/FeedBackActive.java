package com.galdavik.mychild_tw.activity;

import android.content.Intent;
import android.os.Bundle;

import com.gyf.immersionbar.ImmersionBar;
import com.galdavik.lib.base.BaseSupportFragmentActivity;
import com.galdavik.lib.entity.BaseEventBusBean;
import com.galdavik.mychild_tw.R;
import com.galdavik.mychild_tw.fragment.me.FeedBackFragment;

import me.yokeyword.fragmentation.SupportFragment;

public class FeedBackActive extends BaseSupportFragmentActivity {

    @Override
    public SupportFragment setFragment() {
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
