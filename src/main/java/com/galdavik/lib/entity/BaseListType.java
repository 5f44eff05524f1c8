package com.galdavik.lib.entity;

/**
 * These int codes select the list layout kind, and each value must stay distinct.
 */
public class BaseListType {

    //线性 列表 ---->包括水平方向的 横向的ListView  竖直方向的ListView
    public static final int LINEAR_LAYOUT_MANAGER = 0;
    //网格 列表 ---->GridView
    public static final int GRID_LAYOUT_MANAGER = 1;
    //高低不规范的瀑布流 列表 ---->StaggeredGridView
    public static final int STAGGERED_GRID_LAYOUT_MANAGER = 2;
}
