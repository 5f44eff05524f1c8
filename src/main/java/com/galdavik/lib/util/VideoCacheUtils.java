/*
 * Picks the folder for cached video: the external app cache when it is available, else the
 * internal cache, under a fixed subfolder name; the folder itself is not created here.
 */
package com.galdavik.lib.util;

import android.content.Context;

import java.io.File;

/**
 * 视频缓存目录
 */
public class VideoCacheUtils {

    /**
     * 应用缓存目录下的 video-cache（外部缓存目录不可用时用内部缓存目录），所以清除缓存时会一并清掉
     */
    public static File getVideoCacheDir(Context context) {
        File cacheDir = context.getExternalCacheDir();
        if (cacheDir == null) {
            cacheDir = context.getCacheDir();
        }
        return new File(cacheDir, "video-cache");
    }
}
