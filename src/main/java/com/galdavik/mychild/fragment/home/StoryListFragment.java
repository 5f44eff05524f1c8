/*
 * Hosts a two-tab story list, MemberStoryFragment and HotStoryFragment, under a toolbar with a
 * back button, a title and a search icon. initView reads the starting tab from the intent's
 * "position" extra before calling the base initView, and initTab selects that tab. The search icon
 * opens ActiveSearchActivity.
 */
package com.galdavik.mychild.fragment.home;

import android.os.Bundle;
import android.view.View;

import com.galdavik.lib.base.BaseCommonFragment;
import com.galdavik.lib.base.BaseHomeFragment;
import com.galdavik.lib.util.ActivityGoUtils;
import com.galdavik.mychild.R;
import com.galdavik.mychild.activity.home.ActiveSearchActivity;
import com.galdavik.mychild.floatwindow.FloatWindowManager;

public class StoryListFragment extends BaseHomeFragment {
    private static final String TAG = "StoryListFragment";

    /**
     * Index of the starting tab, taken from the intent and 0 when the extra is absent.
     */
    private int mPosition;
    private String[] mTitles;

    /**
     * Both tab fragments are created once per host and passed to setmFragments in this order:
     * member first, hot second.
     */
    private MemberStoryFragment memberStoryFragment = MemberStoryFragment.newInstance();
    private HotStoryFragment hotStoryFragment = HotStoryFragment.newInstance();
    public static StoryListFragment newInstance() {
        Bundle bundle = new Bundle();
        StoryListFragment fragment = new StoryListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    protected int getLayoutRes() {
        return R.layout.activity_story_list;
    }

    @Override
    protected void getBundleExtras(Bundle bundle) {

    }

    @Override
    protected void initTab() {
        mTitles=_mActivity.getResources().getStringArray(R.array.story_list);
        setmFragments(new BaseCommonFragment[]{memberStoryFragment,hotStoryFragment});
        setmTitles(mTitles);
        setInitChooseTab(mPosition);
    }

    @Override
    public boolean showToolBar() {
        return true;
    }

    @Override
    protected void immersionInit() {
    }

    @Override
    protected void initView(View view) {
        // Runs before the base initView so that mPosition already holds the intent's value during
        // the base setup.
        initBundel();
        super.initView(view);
    }

    private void initBundel() {
        mPosition = _mActivity.getIntent().getIntExtra("position",0);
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
    public void initPresenter() {

    }

    @Override
    public void onResume() {
        super.onResume();
        // On every resume the floating window is told not to play video and is shown.
        FloatWindowManager.getInstance().setPlayVideo(false);
        FloatWindowManager.getInstance().show();
    }
}
