/* Stand-in for the unserved SmartRefreshLayout 1.0.x (com.scwang.smartrefresh:SmartRefreshLayout): only the members this project calls. */
package com.scwang.smartrefresh.layout.api;

/**
 * 刷新布局：监听器收到的就是它，用来结束刷新 / 加载。
 */
public interface RefreshLayout {

    /** 结束刷新（成功） */
    void finishRefresh();

    /** 结束刷新，success 为 false 时头部显示刷新失败 */
    void finishRefresh(boolean success);

    /** 结束加载（成功） */
    void finishLoadmore();

    /** 结束加载，success 为 false 时底部显示加载失败 */
    void finishLoadmore(boolean success);

    /** 恢复“还有更多数据”的状态，之后又可以上拉加载 */
    void resetNoMoreData();

    /** 头部和底部的主题颜色：第一个是背景色，第二个是文字色 */
    void setPrimaryColorsId(int... primaryColorId);
}
