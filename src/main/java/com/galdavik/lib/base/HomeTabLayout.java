/*
 * A TabLayout whose tabs each use a custom view from layout_home_tab, with the title in
 * android.R.id.text1 and an unread dot v_tab_msg. setupTabs builds the tabs and links them with a
 * ViewPager in both directions, but leaves the first selection to the caller. hideMsg later hides
 * one tab's dot.
 */
package com.galdavik.lib.base;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.galdavik.lib.R;

/**
 * BaseHomeFragment 的页签栏：每个页签是标题加一个未读消息小红点，和 ViewPager 互相联动。
 * 标题颜色取 tabTextColor / tabSelectedTextColor。
 */
public class HomeTabLayout extends TabLayout {

    public HomeTabLayout(Context context) {
        super(context);
    }

    public HomeTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HomeTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Makes one tab per title and links the tabs with the pages of {@code viewPager}. No tab is
     * selected yet.
     */
    public void setupTabs(ViewPager viewPager, String[] titles) {
        // Clears the tabs of an earlier call, so a second setup does not append a second set of
        // tabs.
        removeAllTabs();
        for (String title : titles) {
            View tabView = LayoutInflater.from(getContext()).inflate(R.layout.layout_home_tab, this, false);
            TextView tvTitle = tabView.findViewById(android.R.id.text1);
            // Copies the tabTextColor / tabSelectedTextColor state list onto the custom title;
            // with no colours set, the title keeps the layout's own colour.
            if (getTabTextColors() != null) {
                tvTitle.setTextColor(getTabTextColors());
            }
            // false keeps each added tab unselected.
            addTab(newTab().setText(title).setCustomView(tabView), false);
        }
        // Page swipes move the tab selection, and tab selection turns the pager, so the two stay
        // in step.
        viewPager.addOnPageChangeListener(new TabLayoutOnPageChangeListener(this));
        addOnTabSelectedListener(new ViewPagerOnTabSelectedListener(viewPager));
    }

    /**
     * 隐藏第 position 个页签的未读小红点
     */
    public void hideMsg(int position) {
        Tab tab = getTabAt(position);
        if (tab != null && tab.getCustomView() != null) {
            // Does nothing for a position that has no tab or whose tab has no custom view.
            tab.getCustomView().findViewById(R.id.v_tab_msg).setVisibility(View.GONE);
        }
    }
}
