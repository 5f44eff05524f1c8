/*
 * Persists download records in the app's greenDAO database through two stores. Per-thread progress
 * rows go in a raw download_info table, which is created here if absent; finished videos go
 * through DownVideoInfoDao. insertInfos chooses the store by whether the DownloadInfo has a url.
 * Progress rows are then read, updated and deleted by url, with thread_id telling the rows of one
 * url apart.
 */
package com.galdavik.mychild.video;

import android.database.Cursor;

import com.galdavik.mychild.application.ConfigApplication;
import com.galdavik.mychild.db.entity.DownVideoInfo;

import org.greenrobot.greendao.database.Database;

import java.util.ArrayList;
import java.util.List;

/**
 * 下载记录的数据库操作。分段下载的进度存在 download_info 表，
 * 下载完成的视频存进 DownVideoInfo 表（离线视频列表读这张表）
 */
public class DownlaodSqlTool {
    private Database db;

    public DownlaodSqlTool() {
        db = ConfigApplication.getDaoInstant().getDatabase();
        db.execSQL("CREATE TABLE IF NOT EXISTS download_info(_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "thread_id INTEGER, start_pos INTEGER, end_pos INTEGER, compelete_size INTEGER, url TEXT)");
    }

    /**
     * 保存下载信息：有 url 的是分段进度，没有 url 的是下载完成的视频
     */
    public void insertInfos(DownloadInfo info) {
        // A null url marks a finished video, and the url is not kept with that record.
        if (info.getUrl() != null) {
            db.execSQL("INSERT INTO download_info(thread_id, start_pos, end_pos, compelete_size, url) VALUES (?,?,?,?,?)",
                    new Object[]{info.getThreadId(), info.getStartPos(), info.getEndPos(), info.getCompeleteSize(), info.getUrl()});
        } else {
            DownVideoInfo videoInfo = new DownVideoInfo();
            videoInfo.setId(info.getId());
            videoInfo.setName(info.getName());
            videoInfo.setImage_path(info.getImage_path());
            videoInfo.setVideo_path(info.getVideo_path());
            videoInfo.setMd5Name(info.getMd5Name());
            videoInfo.setEncryptStatus(info.getEncryptStatus());
            // 重新下载同一个视频时覆盖旧记录
            ConfigApplication.getDaoInstant().getDownVideoInfoDao().insertOrReplace(videoInfo);
        }
    }

    /**
     * 取 urlstr 的分段进度
     */
    public List<DownloadInfo> getInfos(String urlstr) {
        List<DownloadInfo> list = new ArrayList<>();
        Cursor cursor = db.rawQuery("SELECT thread_id, start_pos, end_pos, compelete_size, url FROM download_info WHERE url=?",
                new String[]{urlstr});
        while (cursor.moveToNext()) {
            // Column order follows the SELECT and matches the five-argument DownloadInfo
            // constructor.
            list.add(new DownloadInfo(cursor.getInt(0), cursor.getInt(1), cursor.getInt(2), cursor.getInt(3), cursor.getString(4)));
        }
        cursor.close();
        return list;
    }

    /**
     * 更新某个线程已完成的长度
     */
    public void updataInfos(int threadId, int compeleteSize, String urlstr) {
        // Matches on both thread and url, since a url has one row per download thread; when no row
        // matches, nothing changes.
        db.execSQL("UPDATE download_info SET compelete_size=? WHERE thread_id=? AND url=?",
                new Object[]{compeleteSize, threadId, urlstr});
    }

    /**
     * 删除 urlstr 的分段进度
     */
    public void deleteInfos(String urlstr) {
        // Removes every thread's row for that url at once.
        db.execSQL("DELETE FROM download_info WHERE url=?", new Object[]{urlstr});
    }

    /**
     * 删除下载完成的视频记录
     */
    public void delete(DownVideoInfo info) {
        ConfigApplication.getDaoInstant().getDownVideoInfoDao().delete(info);
    }
}
