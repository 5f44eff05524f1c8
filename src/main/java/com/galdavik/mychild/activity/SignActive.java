/*
 * Hosts the sign screen and feeds it media chosen in the picture selector. setFragment styles the
 * status bar, creates a SignFragment and stores it. onActivityResult turns a successful selector
 * result into a list of LocalMedia and hands it to the fragment's upLoadFile. This flow needs
 * setFragment to have run first, since it is the only place the field is assigned.
 */
package com.galdavik.mychild.activity;

import android.content.Intent;
import android.os.Bundle;

import com.gyf.barlibrary.ImmersionBar;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.config.PictureConfig;
import com.galdavik.lib.base.BaseSupportFragmentActivity;
import com.galdavik.lib.entity.BaseEventBusBean;
import com.galdavik.mychild.R;
import com.galdavik.mychild.fragment.edit.SignFragment;

import java.util.List;

import me.yokeyword.fragmentation.SupportFragment;

public class SignActive extends BaseSupportFragmentActivity {
    /**
     * Assigned only in setFragment. onActivityResult uses it to deliver the picked files.
     */
    private SignFragment signFragment;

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
        // The same status-bar setup as the other screens: theme color if dark font is supported,
        // else white, with content below the bar.
        ImmersionBar.with(this)
                .statusBarColor(ImmersionBar.isSupportStatusBarDarkFont() ? R.color.theme : R.color.white)
                .fitsSystemWindows(true)
                .statusBarDarkFont(true)
                .init();
        signFragment = SignFragment.newInstance();
        return signFragment;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Non-OK results, such as a cancelled pick, are dropped. CHOOSE_REQUEST must equal the request code
        // the selector was launched with.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // picture selector request code
                case PictureConfig.CHOOSE_REQUEST:
                    // obtainMultipleResult reads the selection out of the returned Intent, so the
                    // fragment gets decoded media items rather than the Intent. For example,
                    // picking three photos yields a list of three LocalMedia.
                    List<LocalMedia> media = PictureSelector.obtainMultipleResult(data);
                    // The list goes straight to the fragment. Any empty-list handling is up to
                    // upLoadFile.
                    signFragment.upLoadFile(media);
                    break;

                default:
                    break;
            }
        }
    }
}
