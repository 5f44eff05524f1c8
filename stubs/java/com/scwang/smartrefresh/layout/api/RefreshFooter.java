/* Stand-in for the unserved SmartRefreshLayout 1.0.x (com.scwang.smartrefresh:SmartRefreshLayout): only the members this project calls. */
package com.scwang.smartrefresh.layout.api;

import android.view.View;

/**
 * 加载底部：由 SmartRefreshLayout 放在内容下方，内容到底后上拉时露出来。
 */
public interface RefreshFooter {

    /** 放进布局里的视图 */
    View getView();

    /** 背景色、文字色 */
    void setPrimaryColors(int... colors);

    /** 正在上拉，percent 达到 1 时松手即加载 */
    void onPulling(float percent);

    /** 开始加载 */
    void onStart();

    /** 加载结束 */
    void onFinish(boolean success);

    /** 是否已经没有更多数据 */
    void setNoMoreData(boolean noMoreData);
}
