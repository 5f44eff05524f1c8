/*
 * Supplies the layout resource for the list's load-more footer row.
 */
package com.galdavik.lib.view;

import com.galdavik.lib.R;

/**
 * 列表底部“加载更多”条目的布局
 */
public class RecyclerViewLoaderMoreView {

    public int getLayoutId() {
        return R.layout.view_recycler_load_more;
    }
}
