/*
 * Hosts the download page as two tabs: the downloaded-audio fragment first and the video fragment
 * second, titled from the offline_music string array. The first tab is selected on open. initLogic
 * sets the back icon and title.
 */
package com.galdavik.mychild_tw.fragment.home;

import android.os.Bundle;

import com.galdavik.lib.base.BaseCommonFragment;
import com.galdavik.lib.base.BaseHomeFragment;
import com.galdavik.mychild_tw.R;

public class MyOfflineFragment extends BaseHomeFragment {
    private static final String TAG = "MyOfflineFragment";
    private String[] mTitles;
    /**
     * Both child fragments are built when the host is constructed, so each host instance owns its
     * own pair.
     */
    private MyOfflineVideoFragment downloadStoryFragment = MyOfflineVideoFragment.newInstance();
    private MyOfflineFmFragment downloadFmFragment = MyOfflineFmFragment.newInstance();

    public static MyOfflineFragment newInstance() {
        Bundle bundle = new Bundle();
        MyOfflineFragment fragment = new MyOfflineFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_my_offline;
    }

    @Override
    protected void onTabReselect(int position) {

    }

    @Override
    protected void onTabSelect(int position) {

    }

    @Override
    protected void initTab() {
        mTitles = _mActivity.getResources().getStringArray(R.array.offline_music);
        // This array order must match the title order in offline_music, since tabs and titles are
        // paired by position.
        setmFragments(new BaseCommonFragment[]{downloadFmFragment, downloadStoryFragment});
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
    protected void immersionInit() {

    }

    @Override
    public boolean showToolBar() {
        return true;
    }

    @Override
    public void initPresenter() {

    }
}
