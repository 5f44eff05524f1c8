/*
 * init creates Glide's singleton from the application context so no Activity is held; it loads no
 * image.
 */
package com.galdavik.mychild.photoPick;

import android.content.Context;

import com.bumptech.glide.Glide;

/**
 * 图片加载框架的初始化，应用启动时调用一次。本工程的图片都由 Glide 加载，这里提前建好 Glide
 * 的单例（内存、磁盘缓存），不等到第一次加载图片时才建。
 */
public class FrescoImageLoader {

    private FrescoImageLoader() {
    }

    public static void init(Context context) {
        Glide.get(context.getApplicationContext());
    }
}
