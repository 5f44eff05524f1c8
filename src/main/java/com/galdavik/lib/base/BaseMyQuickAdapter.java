/*
 * Adapts the library's BaseQuickAdapter so that subclasses fill each row through a three-argument
 * convert that also gets the row's position. Both the library's two-argument convert and
 * onBindViewHolder lead into it, and each row holder is made as this package's BaseViewHolder.
 */
package com.galdavik.lib.base;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.List;

/**
 * 列表适配器基类：行用 {@link BaseViewHolder}，convert 时多给出行的位置。
 */
public abstract class BaseMyQuickAdapter<T, K extends BaseViewHolder> extends BaseQuickAdapter<T, K> {

    public BaseMyQuickAdapter(int layoutResId, List<T> data) {
        super(layoutResId, data);
    }

    /**
     * 用第 position 项 item 填充一行
     */
    protected abstract void convert(K helper, T item, int position);

    @Override
    protected void convert(K helper, T item) {
        convert(helper, item, helper.getLayoutPosition());
    }

    @Override
    public void onBindViewHolder(K holder, int position) {
        // Binds with the adapter position and the item at that index of mData, and does not go
        // through the two-argument convert.
        convert(holder, mData.get(position), position);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected K createBaseViewHolder(View view) {
        return (K) new BaseViewHolder(view);
    }
}
