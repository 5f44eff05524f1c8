/*
 * Static helpers for the downloaded-video table, using one greenDAO DAO shared by all methods.
 * Rows are found by VideoId. Only deleteVideo also removes the video file from external storage.
 */
package com.galdavik.mychild.db.operation;

import android.os.Environment;

import com.galdavik.mychild.application.ConfigApplication;
import com.galdavik.mychild.db.DownVideoInfoDao;
import com.galdavik.mychild.db.entity.DownVideoInfo;

import java.io.File;
import java.util.List;

public class DownVideoInfoOperation {
    private static DownVideoInfoDao downVideoInfoDao = ConfigApplication.getDaoInstant().getDownVideoInfoDao();
    /**
     * A video file is located as this folder plus "/" plus the caller's file name plus ".mp4".
     */
    static String resourcePath = Environment.getExternalStorageDirectory().getAbsolutePath()
            + "/DaGe/video/";

    /**
     * Despite its name, this returns every DownVideoInfo row, in no stated order.
     */
    public static List<DownVideoInfo> queryMusicList(){
        return downVideoInfoDao.queryBuilder().list();
    }
    public static void addVideo(DownVideoInfo downVideoInfo){
        downVideoInfoDao.insert(downVideoInfo);
    }

    public static boolean deleteVideo(String videoId, String fileName){
        boolean b = false;
        try {
            downVideoInfoDao.queryBuilder().where(DownVideoInfoDao.Properties.VideoId.eq(videoId))
                    .buildDelete().executeDeleteWithoutDetachingEntities();
            b = true;

        } catch (Exception e) {
            e.printStackTrace();
        }
        // The file is removed even when the database delete threw. The return value reflects only
        // the database step.
        File file = new File(resourcePath + "/" + fileName+".mp4");
        if (file.exists()) {
            file.delete();
        }
        return b;
    }
    public static void deleteBatch(List<DownVideoInfo> downVideoInfos){
        // Only the rows are deleted here; the matching video files stay on disk.
        downVideoInfoDao.deleteInTx(downVideoInfos);
    }
    public static DownVideoInfo getVideo(String videoId){
        // This returns null if nothing matches, and throws if several rows share the videoId.
        return downVideoInfoDao.queryBuilder().where(DownVideoInfoDao.Properties.VideoId.eq(videoId)).unique();
    }
}
