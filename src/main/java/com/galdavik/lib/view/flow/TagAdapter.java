/*
 * Base adapter for TagFlowLayout: a subclass builds one tag view per item, and notifyDataChanged
 * calls back the layout that registered itself so it rebuilds every tag.
 */
package com.galdavik.lib.view.flow;

import android.view.View;

import java.util.List;

/**
 * TagFlowLayout 的适配器。子类用 getView 为每条数据生成标签 View；
 * 数据列表在外面改过之后调用 notifyDataChanged()，标签会按新数据重新生成。
 */
public abstract class TagAdapter<T> {

    private final List<T> mTagDatas;
    private OnDataChangedListener mOnDataChangedListener;

    public TagAdapter(List<T> datas) {
        // The list is kept by reference, so edits the caller makes to it are seen on the next
        // rebuild.
        mTagDatas = datas;
    }

    interface OnDataChangedListener {
        void onChanged();
    }

    void setOnDataChangedListener(OnDataChangedListener listener) {
        mOnDataChangedListener = listener;
    }

    public int getCount() {
        // A null list counts as empty, while getItem still needs a non-null one.
        return mTagDatas == null ? 0 : mTagDatas.size();
    }

    public T getItem(int position) {
        return mTagDatas.get(position);
    }

    public void notifyDataChanged() {
        // Does nothing until the adapter has been given to a TagFlowLayout.
        if (mOnDataChangedListener != null) {
            mOnDataChangedListener.onChanged();
        }
    }

    public abstract View getView(FlowLayout parent, int position, T t);
}
