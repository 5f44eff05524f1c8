/*
 * Hosts the identity-authentication screen and forwards picture-selector results to its fragment.
 * setFragment styles the status bar, creates the fragment and keeps it in a field.
 * onActivityResult later reads the chosen media from the result intent and passes them to that
 * fragment's upload method. setFragment must therefore have run before a result arrives, since the
 * field is set nowhere else. The bus and toolbar switches return false.
 */
package com.galdavik.mychild.activity.me;

import android.content.Intent;
import android.os.Bundle;

import com.gyf.barlibrary.ImmersionBar;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.galdavik.lib.base.BaseSupportFragmentActivity;
import com.galdavik.lib.entity.BaseEventBusBean;
import com.galdavik.mychild.R;
import com.galdavik.mychild.fragment.me.IdentityAuthenticationFragment;

import java.util.List;

import me.yokeyword.fragmentation.SupportFragment;

/**
 * 身份认证页面
 */

public class IdentityAuthenticationActivity extends BaseSupportFragmentActivity {
    /**
     * Set only in setFragment, so onActivityResult can reach the same fragment instance that is on
     * screen.
     */
    IdentityAuthenticationFragment authenticationFragment;
    @Override
    protected void EventBean(BaseEventBusBean busBean) {

    }

    @Override
    protected void getBundleExtras(Bundle extras) {

    }

    @Override
    public SupportFragment setFragment() {
        // The bar uses the theme color when dark status-bar text is supported and white otherwise,
        // with dark text.
        ImmersionBar.with(this)
                .statusBarColor(ImmersionBar.isSupportStatusBarDarkFont() ? R.color.theme : R.color.white)
                .fitsSystemWindows(true)
                .statusBarDarkFont(true)
                .init();
        authenticationFragment = IdentityAuthenticationFragment.newInstance();
        return authenticationFragment;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for the picture selector's choose request is handled. Cancelled
        // results and other request codes stop after the base call.
        if (resultCode == RESULT_OK && requestCode == PictureConfig.CHOOSE_REQUEST) {
            // Reads the picked media list out of the result intent and passes the whole list to
            // the fragment to upload.
            List<LocalMedia> datas = PictureSelector.obtainMultipleResult(data);
            authenticationFragment.upLoadFile(datas);
        }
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
    public int getToolBarResId() {
        return R.layout.layout_common_toolbar;
    }
}
