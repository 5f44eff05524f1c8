/*
 * Shows the sign-photo screen. setFragment applies the shared status-bar styling, creates a
 * SignPhotoFragment, keeps it in a field and returns it. Bundle extras, toolbar and event bus are
 * unused. onCreate and onDestroy only call the superclass. No activity results are intercepted
 * here.
 */
package com.galdavik.mychild.activity;

import android.os.Bundle;

import com.gyf.barlibrary.ImmersionBar;
import com.galdavik.lib.base.BaseSupportFragmentActivity;
import com.galdavik.lib.entity.BaseEventBusBean;
import com.galdavik.mychild.R;
import com.galdavik.mychild.fragment.edit.SignPhotoFragment;

import me.yokeyword.fragmentation.SupportFragment;

public class SignPhotoActive extends BaseSupportFragmentActivity {
    /**
     * Holds the fragment instance created in setFragment.
     */
    private SignPhotoFragment signPhotoFragment;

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
        // Theme-colored status bar when dark font is supported, otherwise white, with dark icons.
        // Content is laid out below the bar.
        ImmersionBar.with(this)
                .statusBarColor(ImmersionBar.isSupportStatusBarDarkFont() ? R.color.theme : R.color.white)
                .fitsSystemWindows(true)
                .statusBarDarkFont(true)
                .init();
        signPhotoFragment = SignPhotoFragment.newInstance();
        return signPhotoFragment;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
