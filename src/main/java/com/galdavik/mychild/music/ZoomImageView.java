/*
 * Image view that draws its picture through one shared Matrix. resetMatrix fits and centres the
 * drawable and records that scale as mInitScale; this is redone whenever the drawable or the size
 * changes. Pinch, double tap and drag each post a change to the matrix, then checkBorder pulls the
 * image back inside the view, then setImageMatrix applies it. The scale stays between mInitScale
 * and four times that value. Each touch goes to both detectors before the parent is told whether
 * it may take the gesture.
 */
package com.galdavik.mychild.music;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewParent;
import android.widget.ImageView;

/**
 * 可缩放的图片：图片居中完整显示，双指缩放、双击放大/还原，放大后可拖动
 */
public class ZoomImageView extends ImageView {
    /**
     * Upper zoom limit, as a multiple of the fit scale.
     */
    private static final float MAX_SCALE = 4f;
    private static final float DOUBLE_TAP_SCALE = 2f;

    private final Matrix mMatrix = new Matrix();
    /**
     * Scratch array that getScale reuses to read matrix entries without allocating.
     */
    private final float[] mValues = new float[9];
    // 完整显示图片时的缩放比例
    private float mInitScale = 1f;
    private ScaleGestureDetector mScaleDetector;
    private GestureDetector mGestureDetector;

    public ZoomImageView(Context context) {
        super(context);
        // MATRIX scale type makes the view draw with the matrix given to setImageMatrix.
        setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                if (getDrawable() == null) {
                    return true;
                }
                float scale = getScale();
                float factor = detector.getScaleFactor();
                // 限制在 mInitScale 到 MAX_SCALE 倍之间
                if (scale * factor < mInitScale) {
                    factor = mInitScale / scale;
                } else if (scale * factor > mInitScale * MAX_SCALE) {
                    factor = mInitScale * MAX_SCALE / scale;
                }
                mMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                checkBorder();
                setImageMatrix(mMatrix);
                return true;
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (getDrawable() == null) {
                    return true;
                }
                // Any zoom above the fit goes back to the fit, and the fit doubles. Example: with
                // a fit of 0.5, 0.5 goes to 1.0 and 1.3 goes back to 0.5.
                float target = getScale() > mInitScale ? mInitScale : mInitScale * DOUBLE_TAP_SCALE;
                float factor = target / getScale();
                mMatrix.postScale(factor, factor, e.getX(), e.getY());
                checkBorder();
                setImageMatrix(mMatrix);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // At the fit scale the whole image is visible, so panning is off and the scroll is
                // not consumed.
                if (getDrawable() == null || getScale() <= mInitScale) {
                    return false;
                }
                // Scroll distances are the previous position minus the current one, so they are
                // negated to move the image with the finger.
                mMatrix.postTranslate(-distanceX, -distanceY);
                checkBorder();
                setImageMatrix(mMatrix);
                return true;
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // A new drawable has new intrinsic sizes, so the fit is worked out again.
        resetMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // resetMatrix does nothing while the width or height is zero, so a size change is often
        // where the first real fit happens.
        resetMatrix();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        ViewParent parent = getParent();
        if (parent != null) {
            // 放大时自己处理拖动，不让 ViewPager 翻页；拖到左右边缘后再交给 ViewPager
            RectF rect = getMatrixRectF();
            // The 0.01 margin keeps float error right after a reset from counting as zoomed.
            boolean zoomed = getScale() > mInitScale + 0.01f;
            // Side edges are checked with one pixel of slack.
            boolean atEdge = rect != null && (rect.left >= -1 || rect.right <= getWidth() + 1);
            // Parent interception is blocked only while zoomed, and then only if the image is not
            // at a side edge or two fingers are down. A pinch is therefore never taken away, and a
            // one-finger drag at an edge goes to the parent so it can page.
            parent.requestDisallowInterceptTouchEvent(zoomed && (!atEdge || event.getPointerCount() > 1));
        }
        // Always true so the rest of the gesture keeps coming here.
        return true;
    }

    /**
     * 图片缩放到完整显示并居中
     */
    private void resetMatrix() {
        Drawable d = getDrawable();
        int width = getWidth();
        int height = getHeight();
        if (d == null || width == 0 || height == 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return;
        }
        int dw = d.getIntrinsicWidth();
        int dh = d.getIntrinsicHeight();
        // The smaller ratio makes both sides fit. Example: a 1080 by 1920 view and a 2000 by 1000
        // image give min(0.54, 1.92) = 0.54.
        mInitScale = Math.min(width * 1f / dw, height * 1f / dh);
        mMatrix.reset();
        // Centres the image at its own size first, then scales about the view centre, which keeps
        // it centred.
        mMatrix.postTranslate((width - dw) / 2f, (height - dh) / 2f);
        mMatrix.postScale(mInitScale, mInitScale, width / 2f, height / 2f);
        setImageMatrix(mMatrix);
    }

    private float getScale() {
        mMatrix.getValues(mValues);
        // Every matrix change in this class scales x and y by the same factor, so MSCALE_X stands
        // for both.
        return mValues[Matrix.MSCALE_X];
    }

    /**
     * Image bounds in view coordinates under the current matrix.
     */
    private RectF getMatrixRectF() {
        Drawable d = getDrawable();
        if (d == null) {
            return null;
        }
        RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        mMatrix.mapRect(rect);
        return rect;
    }

    /**
     * 比控件小的方向居中，比控件大的方向不留白边
     */
    private void checkBorder() {
        RectF rect = getMatrixRectF();
        if (rect == null) {
            return;
        }
        int width = getWidth();
        int height = getHeight();
        float dx = 0;
        float dy = 0;
        // Example: with a view 1080 wide, an 800-wide image whose centre is at 500 gets dx 40; a
        // 1600-wide image at left 50 gets dx -50 so no gap shows on the left.
        if (rect.width() <= width) {
            dx = width / 2f - rect.centerX();
        } else if (rect.left > 0) {
            dx = -rect.left;
        } else if (rect.right < width) {
            dx = width - rect.right;
        }
        if (rect.height() <= height) {
            dy = height / 2f - rect.centerY();
        } else if (rect.top > 0) {
            dy = -rect.top;
        } else if (rect.bottom < height) {
            dy = height - rect.bottom;
        }
        // Only adds the correction to mMatrix; each caller applies it with setImageMatrix.
        mMatrix.postTranslate(dx, dy);
    }
}
