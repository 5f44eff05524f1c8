/*
 * Hosts MyChangeInfoFragment and relays picture picker results to it. setFragment stores the
 * fragment it creates, and onActivityResult later hands a successful CHOOSE_REQUEST selection to
 * that fragment's upLoadFile. The result handling therefore depends on setFragment having run
 * first in this activity instance. Other results only reach the superclass.
 */
package com.galdavik.mychild_tw.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.gyf.immersionbar.ImmersionBar;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.galdavik.lib.base.BaseSupportFragmentActivity;
import com.galdavik.lib.entity.BaseEventBusBean;
import com.galdavik.mychild_tw.R;
import com.galdavik.mychild_tw.fragment.me.MyChangeInfoFragment;

import java.util.List;

import me.yokeyword.fragmentation.SupportFragment;

public class MyChangeInfoActive extends BaseSupportFragmentActivity {

    /**
     * Kept so onActivityResult can pass picked images to the same fragment this activity displays.
     */
    private MyChangeInfoFragment myChangeInfoFragment;

    @Override
    public SupportFragment setFragment() {
        ImmersionBar.with(this)
                .statusBarColor(ImmersionBar.isSupportStatusBarDarkFont() ? R.color.theme : R.color.white)
                .fitsSystemWindows(true)
                .statusBarDarkFont(true)
                .init();
        myChangeInfoFragment=MyChangeInfoFragment.newInstance();
        return myChangeInfoFragment;
    }

    @Override
    protected void EventBean(BaseEventBusBean eventBusBean) {

    }

    @Override
    protected void getBundleExtras(Bundle extras) {

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 图片选择结果回调
        List<LocalMedia> selectList;
        // Only RESULT_OK with PictureConfig.CHOOSE_REQUEST is handled. A cancelled pick, or a
        // result for any other request code, does nothing here after the superclass call.
        switch (resultCode) {
            case RESULT_OK:
                switch (requestCode) {
                    case PictureConfig.CHOOSE_REQUEST:
                        // 图片选择结果回调
                        selectList = PictureSelector.obtainMultipleResult(data);
                        myChangeInfoFragment.upLoadFile(selectList);

                        break;

                }
                break;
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
