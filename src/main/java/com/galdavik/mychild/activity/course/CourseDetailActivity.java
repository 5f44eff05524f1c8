/*
 * Shows CourseDetailFragment and takes the photo-picker result that comes back to this activity.
 * setFragment styles the status bar and returns the fragment; when picking succeeds,
 * onActivityResult wraps the chosen media in a MyPhotoResultBean and opens PublishedActive with
 * it. Extras, events and the toolbar are unused.
 */
package com.galdavik.mychild.activity.course;

import android.content.Intent;
import android.os.Bundle;

import com.gyf.barlibrary.ImmersionBar;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.config.PictureConfig;
import com.galdavik.lib.base.BaseSupportFragmentActivity;
import com.galdavik.lib.entity.BaseEventBusBean;
import com.galdavik.lib.util.ActivityGoUtils;
import com.galdavik.mychild.R;
import com.galdavik.mychild.activity.PublishedActive;
import com.galdavik.mychild.fragment.course.CourseDetailFragment;
import com.galdavik.mychild.photoPick.MyPhotoResultBean;

import java.util.ArrayList;
import java.util.List;

import me.yokeyword.fragmentation.SupportFragment;

public class CourseDetailActivity extends BaseSupportFragmentActivity {

    @Override
    public SupportFragment setFragment() {
        ImmersionBar.with(this)
                .statusBarColor(ImmersionBar.isSupportStatusBarDarkFont() ? R.color.theme : R.color.white)//没获取状态说明不支持，可以加背景
                .fitsSystemWindows(true)
                .statusBarDarkFont(true)
                .init();
        return CourseDetailFragment.newInstance();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Calls super for every result, including ones this method ignores.
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are dropped, as is any request code other than
        // PictureConfig.CHOOSE_REQUEST.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // 图片选择结果回调
                case PictureConfig.CHOOSE_REQUEST:
                    // Reads the list of media chosen in the picker from the returned intent.
                    List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                    MyPhotoResultBean resultBean = new MyPhotoResultBean();
                    // setPhotoLists is given the list through a raw ArrayList cast.
                    resultBean.setPhotoLists((ArrayList) selectList);
                    Bundle bundle = new Bundle();
                    // PublishedActive has to read the bean under the same "resources" key.
                    bundle.putParcelable("resources", resultBean);
                    // Launches PublishedActive carrying the bundle.
                    ActivityGoUtils.getInstance().readyGo(CourseDetailActivity.this, PublishedActive.class, bundle);
                    break;
            }
        }
    }

    @Override
    protected void getBundleExtras(Bundle extras) {

    }

    @Override
    protected void EventBean(BaseEventBusBean msgEvent) {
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
