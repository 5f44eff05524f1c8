/* Stand-in for the unserved CommonAdapter (com.classic.adapter:commonadapter): only the members this project calls. */
package com.classic.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 通用 RecyclerView 适配器。数据列表按引用持有（构造时传入的 List 就是适配器的数据）。
 * 每一项的布局由 getLayoutResId(item) 决定（默认是构造时的布局），布局 id 也就是 viewType；
 * getItemCount 被子类调大时，超出数据的位置 item 为 null。
 */
public abstract class CommonRecyclerAdapter<T> extends RecyclerView.Adapter<BaseAdapterHelper> {
    private final Context mContext;
    private final int mLayoutResId;
    private final List<T> mData;

    public CommonRecyclerAdapter(Context context, int layoutResId) {
        this(context, layoutResId, null);
    }

    public CommonRecyclerAdapter(Context context, int layoutResId, List<T> data) {
        mContext = context;
        mLayoutResId = layoutResId;
        mData = data == null ? new ArrayList<>() : data;
    }

    /** 绑定一项 */
    public abstract void onUpdate(BaseAdapterHelper helper, T item, int position);

    /** 多布局时按 item 返回布局 */
    public int getLayoutResId(T item) {
        return mLayoutResId;
    }

    private T itemAt(int position) {
        return position < mData.size() ? mData.get(position) : null;
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public int getItemViewType(int position) {
        return getLayoutResId(itemAt(position));
    }

    @Override
    public BaseAdapterHelper onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(viewType, parent, false);
        return new BaseAdapterHelper(view);
    }

    @Override
    public void onBindViewHolder(BaseAdapterHelper helper, int position) {
        onUpdate(helper, itemAt(position), position);
    }

    public void addAll(List<T> items) {
        mData.addAll(items);
        notifyDataSetChanged();
    }

    public void clear() {
        mData.clear();
        notifyDataSetChanged();
    }
}
