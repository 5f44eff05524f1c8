/*
 * Glide bitmap transformation that shrinks the source by SAMPLING and has BlurBitmapUtil blur it
 * at RADIUS into that smaller size. It carries no per-instance settings, so equals, hashCode and
 * the disk cache key all depend only on the fixed ID, and every instance shares the same cache
 * entries.
 */
package com.galdavik.lib.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

/**
 * Glide 高斯模糊：把图片缩小后交给 BlurBitmapUtil 模糊，返回的是缩小后的模糊图，由 ImageView 拉伸显示。
 */
public class GlideBlurformation extends BitmapTransformation {

    private static final String ID = "com.galdavik.lib.glide.GlideBlurformation";
    private static final byte[] ID_BYTES = ID.getBytes(CHARSET);

    /**
     * 模糊半径，ScriptIntrinsicBlur 最大为 25
     */
    private static final float RADIUS = 25f;
    /**
     * 缩小倍数，缩得越小越模糊、越快
     */
    private static final int SAMPLING = 4;

    private final Context context;

    public GlideBlurformation(Context context) {
        // Keeping the application context stops a long-lived Glide request from holding an
        // Activity.
        this.context = context.getApplicationContext();
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // For a 1080x1920 source this gives 270x480; a side under 4 px would divide to 0, so it is
        // clamped to 1.
        int width = Math.max(1, toTransform.getWidth() / SAMPLING);
        int height = Math.max(1, toTransform.getHeight() / SAMPLING);
        return BlurBitmapUtil.instance().blurBitmap(context, toTransform, RADIUS, width, height);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof GlideBlurformation;
    }

    @Override
    public int hashCode() {
        return ID.hashCode();
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(ID_BYTES);
    }
}
