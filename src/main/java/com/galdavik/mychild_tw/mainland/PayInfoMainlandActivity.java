/*
 * Hosts the pay info screen as a single PayInfoFragment under an immersive status bar, and tells
 * the base activity to show no toolbar and use no event bus.
 */
package com.galdavik.mychild_tw.mainland;

import android.os.Bundle;

import com.gyf.barlibrary.ImmersionBar;
import com.galdavik.lib.base.BaseSupportFragmentActivity;
import com.galdavik.lib.entity.BaseEventBusBean;
import com.galdavik.mychild.fragment.fm.buy.PayInfoFragment;
import com.galdavik.mychild_tw.R;

import me.yokeyword.fragmentation.SupportFragment;

public class PayInfoMainlandActivity  extends BaseSupportFragmentActivity {
    @Override
    protected void getBundleExtras(Bundle extras) {

    }

    @Override
    public SupportFragment setFragment() {

        // Styles the status bar as a side effect of supplying the fragment: it uses the theme
        // colour when dark status bar font is supported and white otherwise, with dark font
        // requested either way.
        ImmersionBar.with(this)
                .statusBarColor(ImmersionBar.isSupportStatusBarDarkFont()?R.color.theme: R.color.white)
                .fitsSystemWindows(true)
                .statusBarDarkFont(true)
                .init();
        return PayInfoFragment.newInstance();
    }

    @Override
    public int getToolBarResId() {
        // Still supplies the common toolbar layout even though showToolBar returns false.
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
    protected void EventBean(BaseEventBusBean msg) {

    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }


    @Override
    protected void onDestroy() {


        super.onDestroy();
    }

}
