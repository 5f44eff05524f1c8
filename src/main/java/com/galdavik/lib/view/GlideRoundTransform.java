/*
 * Glide bitmap transformation that center-crops to the requested size and then rounds the corners,
 * with a radius fixed in pixels at construction. The radius is the only state, so equals, hashCode
 * and the disk cache key all depend on it: two instances with the same radius share cached
 * results, different radii do not.
 */
package com.galdavik.lib.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

/**
 * Glide 圆角图片：先居中裁剪到目标大小，再把四个角切成 dp 圆角。
 * 调用处写成 centerCrop().transform(...)，而 transform 会替换掉前面的 centerCrop，所以裁剪在这里完成。
 */
public class GlideRoundTransform extends BitmapTransformation {

    private static final String ID = "com.galdavik.lib.view.GlideRoundTransform";
    private static final byte[] ID_BYTES = ID.getBytes(CHARSET);

    /**
     * 圆角半径，像素
     */
    private final int radius;

    /**
     * @param dp 圆角半径，单位 dp
     */
    public GlideRoundTransform(Context context, int dp) {
        // dp to px by screen density, rounded: density 3.0 and 4 dp give 12 px.
        this.radius = Math.round(context.getResources().getDisplayMetrics().density * dp);
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        Bitmap cropped = TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight);
        return TransformationUtils.roundedCorners(pool, cropped, radius);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof GlideRoundTransform && ((GlideRoundTransform) o).radius == radius;
    }

    @Override
    public int hashCode() {
        return ID.hashCode() * 31 + radius;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(ID_BYTES);
        // The radius goes in as four big-endian bytes after the id bytes, e.g. 12 becomes 00 00 00
        // 0C.
        messageDigest.update(ByteBuffer.allocate(4).putInt(radius).array());
    }
}
