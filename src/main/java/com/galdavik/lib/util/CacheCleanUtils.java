/*
 * Sizes and empties the app's internal and, when mounted, external cache directories by walking
 * each tree recursively; getTotalCacheSize sums file lengths and formats them, and clearAllCache
 * deletes depth-first.
 */
package com.galdavik.lib.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.Locale;

/**
 * 缓存清理：the app's internal cache dir and, when external storage is mounted, its external cache
 * dir.
 */
public class CacheCleanUtils {

    /**
     * 获取缓存总大小，如 "0K"、"12.50KB"、"3.20MB"
     */
    public static String getTotalCacheSize(Context context) {
        long size = getFolderSize(context.getCacheDir());
        if (isExternalMounted()) {
            // getExternalCacheDir can return null; getFolderSize treats null or missing as 0
            // bytes.
            size += getFolderSize(context.getExternalCacheDir());
        }
        return formatSize(size);
    }

    /**
     * 清除全部缓存。The cache dirs themselves stay; everything inside them is deleted.
     */
    public static void clearAllCache(Context context) {
        deleteContents(context.getCacheDir());
        if (isExternalMounted()) {
            deleteContents(context.getExternalCacheDir());
        }
    }

    private static boolean isExternalMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    private static long getFolderSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        // listFiles returns null for an unreadable directory, which then counts as empty.
        File[] files = file.listFiles();
        if (files != null) {
            for (File child : files) {
                size += getFolderSize(child);
            }
        }
        return size;
    }

    private static void deleteContents(File dir) {
        if (dir == null || !dir.isDirectory()) {
            return;
        }
        File[] files = dir.listFiles();
        if (files != null) {
            for (File child : files) {
                // A child directory is emptied before its delete, since File.delete fails on a
                // non-empty directory; a failed delete leaves the file in place without error.
                deleteContents(child);
                child.delete();
            }
        }
    }

    private static String formatSize(long size) {
        // Units step by 1024: 500 bytes is under 1 KB and shows "0K", 5,242,880 bytes is 5120 KB
        // and shows "5.00MB".
        double kiloByte = size / 1024.0;
        if (kiloByte < 1) {
            return "0K";
        }
        double megaByte = kiloByte / 1024;
        if (megaByte < 1) {
            // Locale.US keeps a period as the decimal separator on any device.
            return String.format(Locale.US, "%.2fKB", kiloByte);
        }
        double gigaByte = megaByte / 1024;
        if (gigaByte < 1) {
            return String.format(Locale.US, "%.2fMB", megaByte);
        }
        return String.format(Locale.US, "%.2fGB", gigaByte);
    }
}
