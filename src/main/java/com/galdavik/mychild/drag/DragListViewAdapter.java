/*
 * Base adapter for a reorderable list: every row is read from mDragDatas at the moment it is asked
 * for, so the shown order is whatever order that list holds. getView hands each row straight to
 * the subclass's getItemView.
 */
package com.galdavik.mychild.drag;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 可拖动排序列表的适配器基类：行按 mDragDatas 当前的顺序显示，子类在 getItemView 里填充一行
 */
public abstract class DragListViewAdapter<T> extends BaseAdapter {

    protected Context mContext;
    protected List<T> mDragDatas;

    public DragListViewAdapter(Context context, List<T> dataList) {
        this.mContext = context;
        // The list is kept by reference, not copied, so changes the caller makes to it are what
        // the adapter reads next.
        this.mDragDatas = dataList;
    }

    @Override
    public int getCount() {
        // A null list shows as zero rows.
        return mDragDatas == null ? 0 : mDragDatas.size();
    }

    @Override
    public T getItem(int position) {
        return mDragDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the row position, so after a reorder the same item gets a new id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getItemView(position, convertView, parent);
    }

    /**
     * 生成（或复用 convertView）第 position 行的 View
     */
    public abstract View getItemView(int position, View convertView, ViewGroup parent);
}
