/*
 * Hosts the downloads screen as two tabs: the downloaded audio list first and
 * MyOfflineVideoFragment second. Both child fragments are created when this host is constructed,
 * and the screen opens on the audio tab.
 */
package com.galdavik.mychild.fragment.home;

import android.os.Bundle;

import com.galdavik.lib.base.BaseCommonFragment;
import com.galdavik.lib.base.BaseHomeFragment;
import com.galdavik.mychild.R;

public class MyOfflineFragment extends BaseHomeFragment {
    private static final String TAG = "MyOfflineFragment";
    private String[] mTitles;
    private MyOfflineVideoFragment downloadStoryFragment = MyOfflineVideoFragment.newInstance();
    private MyOfflineFmFragment downloadFmFragment = MyOfflineFmFragment.newInstance();

    public static MyOfflineFragment newInstance() {
        Bundle args = new Bundle();
        MyOfflineFragment fragment = new MyOfflineFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public boolean showToolBar() {
        return true;
    }

    @Override
    public void initPresenter() {

    }


    @Override
    protected void initTab() {
        // The titles pair with the fragments by index, so the offline_music array must list its
        // titles in the same order as the fragment array.
        mTitles = _mActivity.getResources().getStringArray(R.array.offline_music);
        setmFragments(new BaseCommonFragment[]{downloadFmFragment,downloadStoryFragment});
        setmTitles(mTitles);
        setInitChooseTab(0);
    }

    @Override
    protected void initLogic() {
        showBackButton(R.mipmap.icon_black_back);
        setTitle(R.string.my_download);
    }

    @Override
    protected void getBundleExtras(Bundle bundle) {
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_my_offline;
    }

    @Override
    protected void immersionInit() {

    }

    @Override
    protected void onTabSelect(int position) {

    }

    @Override
    protected void onTabReselect(int position) {

    }

}
