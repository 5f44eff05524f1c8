/*
 * Hosts MeFragment without a toolbar and passes its extras on as fragment arguments. It also
 * handles the media picker's result and opens the publishing screen with the chosen items.
 */
package com.galdavik.mychild.activity;

import android.content.Intent;
import android.os.Bundle;

import com.galdavik.lib.base.BaseSupportFragmentActivity;
import com.galdavik.lib.entity.BaseEventBusBean;
import com.galdavik.lib.util.ActivityGoUtils;
import com.galdavik.mychild.R;
import com.galdavik.mychild.fragment.me.MeFragment;
import com.galdavik.mychild.photoPick.MyPhotoResultBean;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.config.PictureConfig;

import java.util.ArrayList;
import java.util.List;

import me.yokeyword.fragmentation.SupportFragment;

/**
 * 我的：装 MeFragment，extras 也交给 Fragment。状态栏由 MeFragment 自己设置（不留系统栏的位置）。
 * 发布菜单（EditPopWindow）拍摄或选好的图片、视频（requestCode PictureConfig.CHOOSE_REQUEST）带到 PublishedActive。
 */
public class MeActive extends BaseSupportFragmentActivity {

    private Bundle mExtras;

    @Override
    public boolean openEventBus() {
        return false;
    }

    @Override
    protected void EventBean(BaseEventBusBean eventMessage) {

    }

    @Override
    protected void getBundleExtras(Bundle extras) {
        mExtras = extras;
    }

    @Override
    public SupportFragment setFragment() {
        MeFragment fragment = MeFragment.newInstance();
        if (mExtras != null) {
            // Needs MeFragment.newInstance to have set an arguments Bundle; keys already in it are
            // overwritten by the extras.
            fragment.getArguments().putAll(mExtras);
        }
        return fragment;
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
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Calling super first keeps the framework's own result dispatch, such as to fragments, in
        // place.
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and other request codes fall through with nothing done.
        if (resultCode == RESULT_OK && requestCode == PictureConfig.CHOOSE_REQUEST) {
            List<LocalMedia> select = PictureSelector.obtainMultipleResult(data);
            MyPhotoResultBean myPhotoResultBean = new MyPhotoResultBean();
            // The selection is copied into an ArrayList for the Parcelable bean, which travels in
            // the Bundle under the key "resources".
            myPhotoResultBean.setPhotoLists(new ArrayList<>(select));
            Bundle bundle = new Bundle();
            bundle.putParcelable("resources", myPhotoResultBean);
            ActivityGoUtils.getInstance().readyGo(this, PublishedActive.class, bundle);
        }
    }
}
