/* Stand-in for the unserved LikeButton (com.github.jd-alexander:LikeButton): only the members this project calls. */
package com.like;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * 点赞按钮：画一颗心，已赞为实心红色，未赞为灰色空心。
 * 点击先切换状态，再回调 OnLikeListener 的 liked / unLiked；setLiked 只改状态，不回调。
 */
public class LikeButton extends View {
    /**
     * The heart is drawn straight from a path and simply switches between filled and outlined,
     * unlike the library, whose button animates its icon with a burst of circle and dots when it
     * becomes liked.
     */
    private static final int LIKED_COLOR = Color.parseColor("#FF4081");
    private static final int UNLIKED_COLOR = Color.parseColor("#999999");

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mHeart = new Path();
    private final float mStrokeWidth;
    private boolean mLiked;
    private OnLikeListener mListener;

    public LikeButton(Context context) {
        this(context, null);
    }

    public LikeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        mStrokeWidth = dp(2);
        mPaint.setStrokeWidth(mStrokeWidth);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        setClickable(true);
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public void setOnLikeListener(OnLikeListener listener) {
        mListener = listener;
    }

    public void setLiked(Boolean liked) {
        mLiked = liked;
        invalidate();
    }

    @Override
    public boolean performClick() {
        setLiked(!mLiked);
        if (mListener != null) {
            if (mLiked) {
                mListener.liked(this);
            } else {
                mListener.unLiked(this);
            }
        }
        return super.performClick();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) dp(30);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // 单位方框里的心形，再缩放到内容区中间
        mHeart.reset();
        mHeart.moveTo(0.5f, 0.95f);
        mHeart.cubicTo(0.1f, 0.65f, -0.05f, 0.35f, 0.2f, 0.15f);
        mHeart.cubicTo(0.35f, 0.03f, 0.5f, 0.15f, 0.5f, 0.3f);
        mHeart.cubicTo(0.5f, 0.15f, 0.65f, 0.03f, 0.8f, 0.15f);
        mHeart.cubicTo(1.05f, 0.35f, 0.9f, 0.65f, 0.5f, 0.95f);
        mHeart.close();
        float contentW = w - getPaddingLeft() - getPaddingRight();
        float contentH = h - getPaddingTop() - getPaddingBottom();
        float side = Math.max(0, Math.min(contentW, contentH) - mStrokeWidth * 2);
        Matrix matrix = new Matrix();
        matrix.setScale(side, side);
        matrix.postTranslate(getPaddingLeft() + (contentW - side) / 2, getPaddingTop() + (contentH - side) / 2);
        mHeart.transform(matrix);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mLiked) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(LIKED_COLOR);
        } else {
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(UNLIKED_COLOR);
        }
        canvas.drawPath(mHeart, mPaint);
    }
}
