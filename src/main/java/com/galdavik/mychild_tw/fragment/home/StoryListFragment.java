/*
 * Hosts a tabbed story screen with two child fragments, a member list and a hot list, titled from
 * the story_list string array. The tab to select first comes from the activity intent's "position"
 * extra. It is read in initView before the base setup runs, then handed to the base class in
 * initTab along with the fragments and titles. The toolbar gets a back button, a title and a
 * search icon that opens ActiveSearchActivity, and each resume shows the floating window with
 * video playback off.
 */
package com.galdavik.mychild_tw.fragment.home;

import android.os.Bundle;
import android.view.View;

import com.galdavik.lib.base.BaseCommonFragment;
import com.galdavik.lib.base.BaseHomeFragment;
import com.galdavik.lib.util.ActivityGoUtils;
import com.galdavik.mychild_tw.R;
import com.galdavik.mychild_tw.activity.home.ActiveSearchActivity;
import com.galdavik.mychild_tw.floatwindow.FloatWindowManager;

public class StoryListFragment extends BaseHomeFragment{

    private static final String TAG = "StoryListFragment";
    /**
     * Index of the tab to select first; 0 when the intent carries no "position" extra.
     */
    private int mPosition;
    public static StoryListFragment newInstance() {
        Bundle args = new Bundle();
        StoryListFragment fragment = new StoryListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Both child fragments are created once per instance, when the field initializers run, and are
     * reused whenever initTab builds the tabs.
     */
    private MemberStoryFragment memberStoryFragment = MemberStoryFragment.newInstance();
    private HotStoryFragment hotStoryFragment = HotStoryFragment.newInstance();

    private String[] mTitles;

    @Override
    protected void initTab() {
        mTitles = _mActivity.getResources().getStringArray(R.array.story_list);
        setmFragments(new BaseCommonFragment[] {memberStoryFragment, hotStoryFragment});
        setmTitles(mTitles);
        setInitChooseTab(mPosition);
    }

    /**
     * 从activity的intent中读取初始选中的tab
     */
    private void initBundel(){
        mPosition = _mActivity.getIntent().getIntExtra("position", 0);
    }

    @Override
    protected void initView(View view) {
        // The extra is read first so that mPosition already holds the intent value before the base
        // view setup runs.
        initBundel();
        super.initView(view);
    }

    @Override
    protected void getBundleExtras(Bundle extras) {

    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_story_list;
    }

    @Override
    public void initPresenter() {

    }

    @Override
    public boolean showToolBar() {
        return true;
    }

    @Override
    protected void initLogic() {
        showBackButton(R.mipmap.icon_black_back);
        setTitle(R.string.story_list);
        setRightImage(getResources().getDrawable(R.mipmap.icon_search), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityGoUtils.getInstance().readyGo(_mActivity, ActiveSearchActivity.class);
            }
        });
    }

    @Override
    protected void onTabSelect(int position) {

    }

    @Override
    protected void onTabReselect(int position) {

    }

    @Override
    protected void immersionInit() {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Playback is switched off before the float window is shown, and this happens every time
        // the screen returns to the foreground.
        FloatWindowManager.getInstance().setPlayVideo(false);
        FloatWindowManager.getInstance().show();
    }
}
