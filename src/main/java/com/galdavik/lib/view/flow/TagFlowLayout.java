/*
 * FlowLayout whose children are tag views built from a TagAdapter and whose clicks toggle
 * selection. Selected tags are tracked by position, which equals the child index because
 * changeAdapter adds exactly one child per position in order; every rebuild clears both the
 * children and the selection. On each click the selection is toggled first and the listener called
 * afterward, even when the limit refused the toggle.
 */
package com.galdavik.lib.view.flow;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.galdavik.lib.R;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * 标签流式布局：标签由 TagAdapter 生成，点击标签时切换它的选中状态（View.setSelected，
 * 标签背景可用 selector 显示），再回调 OnTagClickListener。
 * 同时选中的标签最多 maxSelectCount 个；为 1 时选中新标签会取消原来的那个，小于等于 0 表示不限。
 */
public class TagFlowLayout extends FlowLayout {

    private TagAdapter<?> mTagAdapter;
    /**
     * Zero or negative means no limit; the default -1 lets any number be selected.
     */
    private int mSelectedMax = -1;
    /**
     * Insertion order lets the single-select case find the earlier tag with iterator().next().
     */
    private final Set<Integer> mSelectedView = new LinkedHashSet<>();
    private OnTagClickListener mOnTagClickListener;

    public interface OnTagClickListener {
        /**
         * @return 是否已处理这次点击
         */
        boolean onTagClick(View view, int position, FlowLayout parent);
    }

    public TagFlowLayout(Context context) {
        super(context);
    }

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TagFlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnTagClickListener(OnTagClickListener onTagClickListener) {
        mOnTagClickListener = onTagClickListener;
    }

    public void setMaxSelectCount(int count) {
        mSelectedMax = count;
    }

    public void setAdapter(TagAdapter<?> adapter) {
        mTagAdapter = adapter;
        // The adapter must be non-null; it is wired before the first build so notifyDataChanged
        // works from then on.
        mTagAdapter.setOnDataChangedListener(this::changeAdapter);
        changeAdapter();
    }

    /**
     * 按适配器当前的数据重新生成全部标签，选中状态清空
     */
    private void changeAdapter() {
        mSelectedView.clear();
        removeAllViews();
        int margin = getResources().getDimensionPixelSize(R.dimen.tag_flow_margin);
        for (int i = 0; i < mTagAdapter.getCount(); i++) {
            View tagView = createTagView(mTagAdapter, i);
            // 标签布局是不带父布局 inflate 的，xml 里的 margin 不会生效，这里给一个默认间距
            if (tagView.getLayoutParams() == null) {
                MarginLayoutParams lp = new MarginLayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.setMargins(margin, margin, margin, margin);
                tagView.setLayoutParams(lp);
            }
            // Captured per iteration so each click reports its own position.
            final int position = i;
            tagView.setOnClickListener(v -> {
                toggleSelect(v, position);
                if (mOnTagClickListener != null) {
                    mOnTagClickListener.onTagClick(v, position, TagFlowLayout.this);
                }
            });
            addView(tagView);
        }
    }

    private <T> View createTagView(TagAdapter<T> adapter, int position) {
        return adapter.getView(this, position, adapter.getItem(position));
    }

    private void toggleSelect(View tagView, int position) {
        if (mSelectedView.contains(position)) {
            mSelectedView.remove(position);
            tagView.setSelected(false);
            return;
        }
        // With a limit of 1, a new tap moves the selection: the old child is unselected and the
        // set emptied. With a limit of 3 and three already chosen, a fourth tap returns without
        // selecting; unselecting always goes through since that case returned earlier.
        if (mSelectedMax == 1 && mSelectedView.size() == 1) {
            int pre = mSelectedView.iterator().next();
            getChildAt(pre).setSelected(false);
            mSelectedView.clear();
        } else if (mSelectedMax > 0 && mSelectedView.size() >= mSelectedMax) {
            return;
        }
        mSelectedView.add(position);
        tagView.setSelected(true);
    }
}
