/*
 * Shows the start screen by returning a new StartFragment from setFragment. Unlike the sibling
 * screens, it makes no ImmersionBar call, so the status bar is left as it is. Toolbar, event bus
 * and extras go unused.
 */
package com.galdavik.mychild.activity;

import android.os.Bundle;

import com.galdavik.lib.base.BaseSupportFragmentActivity;
import com.galdavik.lib.entity.BaseEventBusBean;
import com.galdavik.mychild.R;
import com.galdavik.mychild.fragment.StartFragment;

import me.yokeyword.fragmentation.SupportFragment;

public class StartActive extends BaseSupportFragmentActivity {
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
    public SupportFragment setFragment() {
        // No status-bar styling precedes this, unlike every other activity here.
        return StartFragment.newInstance();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


}
