/* Stand-in for the unserved SmartRefreshLayout 1.0.x (com.scwang.smartrefresh:SmartRefreshLayout): only the members this project calls. */
package com.scwang.smartrefresh.layout.api;

import android.content.Context;

/**
 * 全局默认头部的构建器，见 SmartRefreshLayout.setDefaultRefreshHeaderCreater。
 */
public interface DefaultRefreshHeaderCreater {

    RefreshHeader createRefreshHeader(Context context, RefreshLayout layout);
}
