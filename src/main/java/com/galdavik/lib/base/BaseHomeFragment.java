package com.galdavik.lib.base;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.galdavik.lib.R;
import com.galdavik.lib.basemvp.BaseModel;
import com.galdavik.lib.basemvp.BasePresenter;

/**
 * 带页签的页面基类：布局里要有 id 为 tab_layout 的 {@link HomeTabLayout} 和 id 为 view_pager 的
 * ViewPager。initView 里先调 initTab()，子类在其中用 setmTitles、setmFragments、setInitChooseTab
 * 给出页签标题、各页和最先显示的一页；选中、再次选中页签时回调 onTabSelect、onTabReselect。
 */
public abstract class BaseHomeFragment extends BaseMvpFragment<BasePresenter, BaseModel> {

    protected HomeTabLayout mTabLayout;
    protected ViewPager mViewPager;

    private String[] mTitles;
    private BaseCommonFragment[] mFragments;
    private int mInitChooseTab;

    @Override
    protected void initView(View view) {
        mTabLayout = view.findViewById(R.id.tab_layout);
        mViewPager = view.findViewById(R.id.view_pager);
        initTab();
        mViewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return mFragments[position];
            }

            @Override
            public int getCount() {
                return mFragments.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return mTitles[position];
            }
        });
        // Every page stays created, so the host can refresh any of them at any time.
        mViewPager.setOffscreenPageLimit(Math.max(1, mFragments.length - 1));
        mTabLayout.setupTabs(mViewPager, mTitles);
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                onTabSelect(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                onTabReselect(tab.getPosition());
            }
        });
        // Selecting the tab turns the pager to its page and calls onTabSelect; past the last tab,
        // the last one, as a pager turned there would show.
        mTabLayout.getTabAt(Math.min(mInitChooseTab, mTabLayout.getTabCount() - 1)).select();
    }

    /**
     * 给出页签：调 setmTitles、setmFragments，可选 setInitChooseTab
     */
    protected abstract void initTab();

    /**
     * 选中第 position 个页签（也包括最初选中的那一个）
     */
    protected abstract void onTabSelect(int position);

    /**
     * 再次点了已选中的第 position 个页签
     */
    protected abstract void onTabReselect(int position);

    public void setmTitles(String[] titles) {
        this.mTitles = titles;
    }

    public void setmFragments(BaseCommonFragment[] fragments) {
        this.mFragments = fragments;
    }

    /**
     * 最先显示的页签，默认 0
     */
    public void setInitChooseTab(int position) {
        this.mInitChooseTab = position;
    }
}
