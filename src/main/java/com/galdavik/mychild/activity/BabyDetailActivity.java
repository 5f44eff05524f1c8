/*
 * Hosts a BabyDetailFragment and sends picture-picker results to it. setFragment keeps a reference
 * to the fragment it creates, and onActivityResult later uses that reference, so setFragment must
 * have run before a picker result arrives. Results reach the fragment's upLoadFile only when the
 * result is OK and the request code is PictureConfig.CHOOSE_REQUEST.
 */
package com.galdavik.mychild.activity;

import android.content.Intent;
import android.os.Bundle;

import com.gyf.barlibrary.ImmersionBar;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.galdavik.lib.base.BaseSupportFragmentActivity;
import com.galdavik.lib.entity.BaseEventBusBean;
import com.galdavik.mychild.R;
import com.galdavik.mychild.fragment.me.BabyDetailFragment;

import me.yokeyword.fragmentation.SupportFragment;

public class BabyDetailActivity extends BaseSupportFragmentActivity {
    /**
     * Set by setFragment and read in onActivityResult; it is null until setFragment runs.
     */
    BabyDetailFragment babyDetailFragment;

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
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and other request codes are ignored. The selected media list is read
        // from the returned intent by PictureSelector.
        if (resultCode == RESULT_OK && requestCode == PictureConfig.CHOOSE_REQUEST) {
            this.babyDetailFragment.upLoadFile(PictureSelector.obtainMultipleResult(data));
        }
    }

    @Override
    public SupportFragment setFragment() {
        ImmersionBar.with(this).statusBarColor(ImmersionBar.isSupportStatusBarDarkFont() ? R.color.theme : R.color.white).fitsSystemWindows(true).statusBarDarkFont(true).init();
        this.babyDetailFragment = BabyDetailFragment.newInstance();
        return this.babyDetailFragment;
    }
}
