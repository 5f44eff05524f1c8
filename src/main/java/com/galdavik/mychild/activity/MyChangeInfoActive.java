/*
 * Hosts MyChangeInfoFragment on a screen with an ImmersionBar-styled status bar and no toolbar,
 * and hands image picks back to that fragment. setFragment sets up the status bar, creates the
 * fragment and keeps it in a field. onActivityResult later reads that field to pass a successful
 * PictureSelector result to the fragment's upLoadFile. The forwarding therefore relies on
 * setFragment having run first in the same instance.
 */
package com.galdavik.mychild.activity;

import android.content.Intent;
import android.os.Bundle;

import com.gyf.barlibrary.ImmersionBar;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.galdavik.lib.base.BaseSupportFragmentActivity;
import com.galdavik.lib.entity.BaseEventBusBean;
import com.galdavik.mychild.R;
import com.galdavik.mychild.fragment.me.MyChangeInfoFragment;

import java.util.List;

import me.yokeyword.fragmentation.SupportFragment;

public class MyChangeInfoActive extends BaseSupportFragmentActivity {
    /**
     * Filled by setFragment and read in onActivityResult, so picked images reach the same fragment
     * instance that is on screen.
     */
    private MyChangeInfoFragment myChangeInfoFragment;

    @Override
    public SupportFragment setFragment() {
        // The status bar uses the theme color when ImmersionBar.isSupportStatusBarDarkFont() is
        // true and white otherwise, with dark icons and content laid out below the bar; init()
        // applies the chain, so it must stay the last call.
        ImmersionBar.with(this)
                .statusBarColor(ImmersionBar.isSupportStatusBarDarkFont() ? R.color.theme : R.color.white)    //修改颜色
                .fitsSystemWindows(true)                    //使用该属性,必须调用fitsSystemWindows(); 指定状态栏的颜色
                .statusBarDarkFont(true)
                .init();
        myChangeInfoFragment = MyChangeInfoFragment.newInstance();
        return myChangeInfoFragment;
    }

    @Override
    protected void getBundleExtras(Bundle extras) {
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
    protected void EventBean(BaseEventBusBean bean) {
    }

    @Override
    public int getToolBarResId() {
        return R.layout.layout_common_toolbar;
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
        // Cancelled picks and any result other than RESULT_OK are dropped; among OK results only
        // PictureConfig.CHOOSE_REQUEST is handled, and other request codes fall through the switch
        // unhandled.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case PictureConfig.CHOOSE_REQUEST:
                    // 图片选择结果回调
                    List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                    // obtainMultipleResult reads the chosen LocalMedia list out of the returned
                    // Intent, and the whole list goes to the fragment in one call.
                    myChangeInfoFragment.upLoadFile(selectList);
                    break;
            }
        }
    }
}
