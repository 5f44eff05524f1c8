/*
 * Draws list dividers for a RecyclerView: getItemOffsets reserves a gap after every child (below
 * it when VERTICAL, to its right otherwise) sized by the divider drawable's intrinsic height or
 * width, and onDraw paints that drawable into the same gap. Both sides read the same intrinsic
 * size, so the painted line fills the reserved space exactly.
 */
package com.galdavik.lib.line;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.galdavik.lib.R;

/**
 * RecyclerView 分割线。VERTICAL 列表在每个条目下面画一条横线，HORIZONTAL 列表在每个条目右边画一条竖线。
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    private final Drawable mDivider;
    private final int mOrientation;
    /**
     * Scratch rect reused for every child on each draw, so drawing allocates nothing.
     */
    private final Rect mBounds = new Rect();

    /**
     * @param orientation 列表方向，{@link #HORIZONTAL} 或 {@link #VERTICAL}，与 LinearLayoutManager 的取值相同
     */
    public DividerItemDecoration(Context context, int orientation) {
        mDivider = ContextCompat.getDrawable(context, R.drawable.divider_item_line);
        mOrientation = orientation;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Any value other than VERTICAL, not only HORIZONTAL, takes the horizontal path, here and
        // in getItemOffsets.
        if (mOrientation == VERTICAL) {
            drawVertical(c, parent);
        } else {
            drawHorizontal(c, parent);
        }
    }

    private void drawVertical(Canvas canvas, RecyclerView parent) {
        // The line spans the list's width minus its left and right padding.
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            parent.getDecoratedBoundsWithMargins(child, mBounds);
            // Adding the translation keeps the divider under a child that is being moved by an
            // item animation.
            int bottom = mBounds.bottom + Math.round(child.getTranslationY());
            // The line ends at the decorated bottom, so it occupies the offset added by
            // getItemOffsets.
            int top = bottom - mDivider.getIntrinsicHeight();
            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(canvas);
        }
    }

    private void drawHorizontal(Canvas canvas, RecyclerView parent) {
        int top = parent.getPaddingTop();
        int bottom = parent.getHeight() - parent.getPaddingBottom();
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            parent.getDecoratedBoundsWithMargins(child, mBounds);
            int right = mBounds.right + Math.round(child.getTranslationX());
            int left = right - mDivider.getIntrinsicWidth();
            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(canvas);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (mOrientation == VERTICAL) {
            outRect.set(0, 0, 0, mDivider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, mDivider.getIntrinsicWidth(), 0);
        }
    }
}
