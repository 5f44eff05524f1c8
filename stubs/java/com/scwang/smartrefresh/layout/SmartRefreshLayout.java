/* Stand-in for the unserved SmartRefreshLayout 1.0.x (com.scwang.smartrefresh:SmartRefreshLayout): only the members this project calls. */
package com.scwang.smartrefresh.layout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreater;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;

/**
 * 下拉刷新、上拉加载布局。第一个不是头部/底部的子 View 是内容（通常是 RecyclerView）。
 * 内容到顶后下拉、松手时超过头部高度就刷新；内容到底后上拉、超过底部高度就加载更多。
 * 头部、内容、底部一起按拖动距离平移。
 */
public class SmartRefreshLayout extends ViewGroup implements RefreshLayout {
    /** 拖动阻尼：手指移动 1 像素，内容移动 0.5 像素 */
    private static final float DRAG_RATE = 0.5f;
    /** 结束后头部/底部先停留显示结果的时间 */
    private static final int FINISH_DELAY = 300;
    private static final int ANIMATION_DURATION = 250;

    private static DefaultRefreshHeaderCreater sHeaderCreater;

    private RefreshHeader mRefreshHeader;
    private RefreshFooter mRefreshFooter;
    private OnRefreshListener mRefreshListener;
    private OnLoadmoreListener mLoadmoreListener;
    private boolean mEnableRefresh = true;
    private boolean mEnableLoadmore = true;
    private boolean mRefreshing;
    private boolean mLoading;
    private boolean mNoMoreData;
    private int[] mPrimaryColors;

    private final int mTouchSlop;
    private float mDownX;
    private float mDownY;
    private float mLastY;
    private boolean mDragging;
    private boolean mDraggingDown;
    /** 当前平移距离：大于 0 露出头部，小于 0 露出底部 */
    private float mSpinner;
    private ValueAnimator mAnimator;

    private final Runnable mCloseRunnable = () -> {
        if (!mRefreshing && !mLoading && !mDragging) {
            animateSpinner(0);
        }
    };

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        // The layout's own XML attributes are handed to ViewGroup but not read here, so refresh,
        // load-more and colors come only from code defaults and setters; the real
        // SmartRefreshLayout applies its srl-prefixed attributes from XML.
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * 全局默认头部构建器：之后挂到窗口上、还没有头部的 SmartRefreshLayout 都用它创建头部。
     */
    public static void setDefaultRefreshHeaderCreater(DefaultRefreshHeaderCreater creater) {
        sHeaderCreater = creater;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (mRefreshHeader == null && child instanceof RefreshHeader) {
                mRefreshHeader = (RefreshHeader) child;
            } else if (mRefreshFooter == null && child instanceof RefreshFooter) {
                mRefreshFooter = (RefreshFooter) child;
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mRefreshHeader == null) {
            RefreshHeader header = sHeaderCreater != null
                    ? sHeaderCreater.createRefreshHeader(getContext(), this)
                    : new ClassicsHeader(getContext());
            mRefreshHeader = header;
            addView(header.getView(), new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            if (mPrimaryColors != null) {
                header.setPrimaryColors(mPrimaryColors);
            }
            if (mRefreshing) {
                header.onStart();
            }
        }
        if (mRefreshFooter == null) {
            setRefreshFooter(new ClassicsFooter(getContext()));
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        removeCallbacks(mCloseRunnable);
    }

    /**
     * 替换底部
     */
    public void setRefreshFooter(RefreshFooter footer) {
        if (mRefreshFooter != null) {
            removeView(mRefreshFooter.getView());
        }
        mRefreshFooter = footer;
        addView(footer.getView(), new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        if (mPrimaryColors != null) {
            footer.setPrimaryColors(mPrimaryColors);
        }
        footer.setNoMoreData(mNoMoreData);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
    }

    public void setOnLoadmoreListener(OnLoadmoreListener listener) {
        mLoadmoreListener = listener;
    }

    public void setOnRefreshLoadmoreListener(OnRefreshLoadmoreListener listener) {
        mRefreshListener = listener;
        mLoadmoreListener = listener;
    }

    /** 是否允许下拉刷新 */
    public void setEnableRefresh(boolean enable) {
        mEnableRefresh = enable;
    }

    /** 是否允许上拉加载 */
    public void setEnableLoadmore(boolean enable) {
        mEnableLoadmore = enable;
    }

    /**
     * 自动刷新：展开头部并调用 onRefresh（在消息队列里执行，所以调用方可以先把初始化做完）。
     */
    public void autoRefresh() {
        // Here autoRefresh returns nothing and opens the header on the next message; the real
        // method returns a boolean telling whether the refresh was started.
        if (!mEnableRefresh || mRefreshing || mLoading) {
            return;
        }
        mRefreshing = true;
        post(() -> {
            if (mRefreshListener == null) {
                mRefreshing = false;
                return;
            }
            if (mRefreshing && mRefreshHeader != null) {
                mRefreshHeader.onStart();
                animateSpinner(headerHeight());
            }
            mRefreshListener.onRefresh(this);
        });
    }

    @Override
    public void finishRefresh() {
        finishRefresh(true);
    }

    @Override
    public void finishRefresh(boolean success) {
        if (!mRefreshing) {
            return;
        }
        mRefreshing = false;
        if (mRefreshHeader != null) {
            mRefreshHeader.onFinish(success);
        }
        removeCallbacks(mCloseRunnable);
        // The result text stays for a fixed 300 ms before the header closes; in the real library
        // the header's onFinish returns how long to hold it, so each header sets its own wait.
        postDelayed(mCloseRunnable, FINISH_DELAY);
    }

    @Override
    public void finishLoadmore() {
        finishLoadmore(true);
    }

    @Override
    public void finishLoadmore(boolean success) {
        if (!mLoading) {
            return;
        }
        mLoading = false;
        if (mRefreshFooter != null && !mNoMoreData) {
            mRefreshFooter.onFinish(success);
        }
        removeCallbacks(mCloseRunnable);
        // The footer gets the same fixed wait, in place of the duration the real footer's onFinish
        // returns.
        postDelayed(mCloseRunnable, FINISH_DELAY);
    }

    /**
     * 结束加载，并标记没有更多数据：之后上拉只显示“没有更多数据了”，不再调用 onLoadmore，
     * 直到 resetNoMoreData。
     */
    public void finishLoadmoreWithNoMoreData() {
        mNoMoreData = true;
        if (mRefreshFooter != null) {
            mRefreshFooter.setNoMoreData(true);
        }
        finishLoadmore(true);
    }

    @Override
    public void resetNoMoreData() {
        mNoMoreData = false;
        if (mRefreshFooter != null) {
            mRefreshFooter.setNoMoreData(false);
        }
    }

    @Override
    public void setPrimaryColorsId(int... primaryColorId) {
        int[] colors = new int[primaryColorId.length];
        for (int i = 0; i < primaryColorId.length; i++) {
            colors[i] = ContextCompat.getColor(getContext(), primaryColorId[i]);
        }
        mPrimaryColors = colors;
        if (mRefreshHeader != null) {
            mRefreshHeader.setPrimaryColors(colors);
        }
        if (mRefreshFooter != null) {
            mRefreshFooter.setPrimaryColors(colors);
        }
    }

    private boolean isHeaderOrFooter(View child) {
        return (mRefreshHeader != null && child == mRefreshHeader.getView())
                || (mRefreshFooter != null && child == mRefreshFooter.getView());
    }

    private View getContentView() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (!isHeaderOrFooter(child)) {
                return child;
            }
        }
        return null;
    }

    private int headerHeight() {
        return mRefreshHeader == null ? 0 : mRefreshHeader.getView().getMeasuredHeight();
    }

    private int footerHeight() {
        return mRefreshFooter == null ? 0 : mRefreshFooter.getView().getMeasuredHeight();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View content = getContentView();
        int contentWidth = 0;
        int contentHeight = 0;
        if (content != null) {
            measureChildWithMargins(content, widthMeasureSpec, 0, heightMeasureSpec, 0);
            MarginLayoutParams lp = (MarginLayoutParams) content.getLayoutParams();
            contentWidth = content.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            contentHeight = content.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
        }
        int width = resolveSize(contentWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize(contentHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
        int innerWidth = MeasureSpec.makeMeasureSpec(width - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (isHeaderOrFooter(child)) {
                child.measure(innerWidth, getChildMeasureSpec(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                        0, child.getLayoutParams().height));
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int bottom = getMeasuredHeight() - getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            if (mRefreshHeader != null && child == mRefreshHeader.getView()) {
                child.layout(left, top - h, left + w, top);
            } else if (mRefreshFooter != null && child == mRefreshFooter.getView()) {
                child.layout(left, bottom, left + w, bottom + h);
            } else {
                MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
                child.layout(left + lp.leftMargin, top + lp.topMargin, left + lp.leftMargin + w, top + lp.topMargin + h);
            }
        }
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging) {
                    startDragIfNeeded(ev);
                }
                break;
            default:
                break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mDragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging && !startDragIfNeeded(ev)) {
                    return true;
                }
                // Finger travel is scaled by a flat 0.5 with no limit; the real layout damps the
                // pull more and more once it passes the header's height, up to a maximum drag
                // height.
                float spinner = mSpinner + (ev.getY() - mLastY) * DRAG_RATE;
                mLastY = ev.getY();
                spinner = mDraggingDown ? Math.max(0, spinner) : Math.min(0, spinner);
                setSpinner(spinner);
                if (mDraggingDown) {
                    mRefreshHeader.onPulling(spinner / Math.max(1, headerHeight()));
                } else {
                    mRefreshFooter.onPulling(-spinner / Math.max(1, footerHeight()));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    release();
                }
                return true;
            default:
                return true;
        }
    }

    /**
     * 竖直方向移动超过 touchSlop，且按下处的内容已经不能再往这个方向滚动时，开始拖动。
     */
    private boolean startDragIfNeeded(MotionEvent ev) {
        float dx = ev.getX() - mDownX;
        float dy = ev.getY() - mDownY;
        if (mRefreshing || mLoading || Math.abs(dy) <= mTouchSlop || Math.abs(dy) < Math.abs(dx)) {
            return false;
        }
        boolean down = dy > 0;
        if (down && !(mEnableRefresh && mRefreshListener != null && mRefreshHeader != null)) {
            return false;
        }
        if (!down && !(mEnableLoadmore && mLoadmoreListener != null && mRefreshFooter != null)) {
            return false;
        }
        View content = getContentView();
        if (content != null && canScrollAt(content, mDownX - content.getLeft() - content.getTranslationX(),
                mDownY - content.getTop() - content.getTranslationY(), down ? -1 : 1)) {
            return false;
        }
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        mDragging = true;
        mDraggingDown = down;
        mLastY = ev.getY();
        return true;
    }

    /**
     * (x, y) 处（相对 view 自身）从外到里，最上层命中的 View 能否往 direction 方向滚动。
     */
    private static boolean canScrollAt(View view, float x, float y, int direction) {
        if (view.canScrollVertically(direction)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                if (child.getVisibility() != VISIBLE) {
                    continue;
                }
                float cx = x + group.getScrollX() - child.getLeft() - child.getTranslationX();
                float cy = y + group.getScrollY() - child.getTop() - child.getTranslationY();
                if (cx >= 0 && cy >= 0 && cx < child.getWidth() && cy < child.getHeight()) {
                    return canScrollAt(child, cx, cy, direction);
                }
            }
        }
        return false;
    }

    private void release() {
        if (mDraggingDown) {
            if (mSpinner >= headerHeight()) {
                mRefreshing = true;
                mRefreshHeader.onStart();
                animateSpinner(headerHeight());
                mRefreshListener.onRefresh(this);
            } else {
                animateSpinner(0);
            }
        } else {
            // Load-more starts here only from a pull released past the footer height; the real
            // 1.0.x layout also loads by itself when the list scrolls to its bottom, since its
            // auto load-more is on by default, and this stub has no such path.
            if (-mSpinner >= footerHeight() && !mNoMoreData) {
                mLoading = true;
                mRefreshFooter.onStart();
                animateSpinner(-footerHeight());
                mLoadmoreListener.onLoadmore(this);
            } else {
                animateSpinner(0);
            }
        }
    }

    private void setSpinner(float spinner) {
        mSpinner = spinner;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setTranslationY(spinner);
        }
    }

    private void animateSpinner(float to) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        mAnimator = ValueAnimator.ofFloat(mSpinner, to);
        mAnimator.setDuration(ANIMATION_DURATION);
        mAnimator.addUpdateListener(animation -> setSpinner((float) animation.getAnimatedValue()));
        mAnimator.start();
    }
}
