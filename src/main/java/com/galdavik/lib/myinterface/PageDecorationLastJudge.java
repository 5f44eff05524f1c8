package com.galdavik.lib.myinterface;

/**
 * RecyclerView中连表最后一行边距处理接口
 */
public interface PageDecorationLastJudge {
    // 是否是最后一行
    boolean isLastRow(int pos);

    // 是否是最后一列
    boolean isLastColumn(int pos);

    // pos 所在的Item是否是最后一个
    boolean isPageLast(int pos);
}
