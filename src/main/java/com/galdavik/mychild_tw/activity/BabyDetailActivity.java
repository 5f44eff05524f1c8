/*
 * Hosts the baby-detail fragment and passes picture-picker results to it. setFragment builds the
 * fragment and keeps a reference. onActivityResult later hands the chosen media list to that
 * fragment's upLoadFile.
 */
package com.galdavik.mychild_tw.activity;

import android.content.Intent;
import android.os.Bundle;

import com.gyf.immersionbar.ImmersionBar;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.galdavik.lib.base.BaseSupportFragmentActivity;
import com.galdavik.lib.entity.BaseEventBusBean;
import com.galdavik.mychild_tw.R;
import com.galdavik.mychild_tw.fragment.me.BabyDetailFragment;

import java.util.List;

import me.yokeyword.fragmentation.SupportFragment;

public class BabyDetailActivity extends BaseSupportFragmentActivity {
    /**
     * Set in setFragment. Kept so that onActivityResult can reach the same instance that the base
     * class shows.
     */
    BabyDetailFragment babyDetailFragment;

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
        // Uses the theme colour when dark status-bar text is supported and white otherwise.
        ImmersionBar.with(this)
                .statusBarColor(ImmersionBar.isSupportStatusBarDarkFont() ? R.color.theme : R.color.white)
                .fitsSystemWindows(true).statusBarDarkFont(true)
                .init();
        babyDetailFragment = BabyDetailFragment.newInstance();
        return babyDetailFragment;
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
    protected void EventBean(BaseEventBusBean data) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored. Only request code 188 is handled, and any other
        // code falls through unhandled.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 188:
                    //图片选择结果回调
                    List<LocalMedia> localMedia = PictureSelector.obtainMultipleResult(data);
                    babyDetailFragment.upLoadFile(localMedia);
                    break;
            }
        }
    }
}
