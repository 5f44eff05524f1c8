/*
 * Shares one long-keyed map of download records across the app through a lazily built singleton;
 * callers edit the returned map directly.
 */
package com.galdavik.lib.manage;

import android.support.v4.util.LongSparseArray;

import com.galdavik.lib.bean.DownloadMusicInfo;

/**
 * 下载音频列表
 */

public class DownMusicManage {
    private final LongSparseArray<DownloadMusicInfo> mDownloadList = new LongSparseArray<>();
    private static DownMusicManage downMusicManage;

    private DownMusicManage(){
        super();
    }

    public static DownMusicManage instance(){
        if (downMusicManage == null){
            // The second null check inside the lock stops two threads from each building an
            // instance.
            synchronized (DownMusicManage.class){
                if (downMusicManage == null){
                    downMusicManage = new DownMusicManage();
                }
            }
        }
        return downMusicManage;
    }

    public LongSparseArray<DownloadMusicInfo> getDownloadList(){
        return mDownloadList;
    }
}
