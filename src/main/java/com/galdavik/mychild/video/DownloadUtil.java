/*
 * Wraps a DownloadHttpTool and hands it a Handler on the main looper. Each message that handler
 * receives adds msg.arg1 to a running total, reports the total to the listener, and signals the
 * end once the total reaches the tool's file size. pause is passed straight to the tool, and
 * delete pauses first before deleting.
 */
package com.galdavik.mychild.video;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 包装 DownloadHttpTool，把下载线程报来的进度转给 OnDownloadListener（主线程）
 */
public class DownloadUtil {
    private DownloadHttpTool mDownloadHttpTool;
    private OnDownloadListener onDownloadListener;
    private int downloadedSize = 0;

    public interface OnDownloadListener {
        void downloadStart(int fileSize);

        void downloadProgress(int downloadedSize);

        void downloadEnd();
    }

    // 下载线程每写一块发一条消息，arg1 是这一块的长度
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Example: a file size of 1000 downloaded in blocks of 400, 400 and 200 gives totals
            // of 400, 800 and 1000; only the last total reaches the size and triggers downloadEnd.
            // The total grows even when no listener is set.
            downloadedSize += msg.arg1;
            if (onDownloadListener != null) {
                onDownloadListener.downloadProgress(downloadedSize);
                if (downloadedSize >= mDownloadHttpTool.getFileSize()) {
                    onDownloadListener.downloadEnd();
                }
            }
        }
    };

    public DownloadUtil(int threadCount, String filePath, String filename, String urlString, Context context) {
        mDownloadHttpTool = new DownloadHttpTool(threadCount, urlString, filePath, filename, context, mHandler);
    }

    public void setOnDownloadListener(OnDownloadListener onDownloadListener) {
        this.onDownloadListener = onDownloadListener;
    }

    /**
     * 暂停，已下载的进度保留在数据库中
     */
    public void pause() {
        mDownloadHttpTool.pause();
    }

    /**
     * 停止下载并删除已下载的文件
     */
    public void delete() {
        mDownloadHttpTool.pause();
        mDownloadHttpTool.delete();
    }
}
