/* Stand-in for the unserved SmartRefreshLayout 1.0.x (com.scwang.smartrefresh:SmartRefreshLayout): only the members this project calls. */
package com.scwang.smartrefresh.layout.api;

import android.view.View;

/**
 * 刷新头部：由 SmartRefreshLayout 放在内容上方，下拉时露出来。
 */
public interface RefreshHeader {

    /** 放进布局里的视图 */
    View getView();

    /** 背景色、文字色 */
    void setPrimaryColors(int... colors);

    /** 正在下拉，percent 达到 1 时松手即刷新 */
    void onPulling(float percent);

    /** 开始刷新 */
    void onStart();

    /** 刷新结束 */
    void onFinish(boolean success);
}
