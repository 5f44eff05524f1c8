/*
 * Shows the expanded search-results screen from the mychild fragment package. setFragment applies
 * the shared status-bar styling and returns a new SearchMyChildMoreFragment. The lifecycle
 * overrides only call the superclass. Extras, toolbar and event bus are all left unused.
 */
package com.galdavik.mychild.activity;

import android.os.Bundle;

import com.gyf.barlibrary.ImmersionBar;
import com.galdavik.lib.base.BaseSupportFragmentActivity;
import com.galdavik.lib.entity.BaseEventBusBean;
import com.galdavik.mychild.R;
import com.galdavik.mychild.fragment.mychild.SearchMyChildMoreFragment;

import me.yokeyword.fragmentation.SupportFragment;

public class SearchMyChildMoreActive extends BaseSupportFragmentActivity {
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
        // Picks the theme color when the device can show dark status-bar text and white when it
        // cannot. fitsSystemWindows pads the content below the bar.
        ImmersionBar.with(this)
                .statusBarColor(ImmersionBar.isSupportStatusBarDarkFont() ? R.color.theme : R.color.white)
                .fitsSystemWindows(true)
                .statusBarDarkFont(true)
                .init();
        return SearchMyChildMoreFragment.newInstance();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


}
