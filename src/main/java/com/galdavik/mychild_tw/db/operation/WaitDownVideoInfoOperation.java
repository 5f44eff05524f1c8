/*
 * Static greenDAO helpers for videos waiting to be downloaded. Entries are added with plain
 * inserts, listed in full, and found or removed by VideoId.
 */
package com.galdavik.mychild_tw.db.operation;

import com.galdavik.mychild.application.ConfigApplication;
import com.galdavik.mychild.db.WaitDownVideoInfoDao;
import com.galdavik.mychild_tw.db.entity.WaitDownVideoInfo;

import java.util.List;

public class WaitDownVideoInfoOperation {
    private static WaitDownVideoInfoDao waitDownVideoInfoDao = ConfigApplication.getDaoInstant().getWaitDownVideoInfoDao();
    public static void addVideo(WaitDownVideoInfo waitDownVideoInfo){
        // Nothing prevents a second row with the same VideoId.
        waitDownVideoInfoDao.insert(waitDownVideoInfo);
    }
    public static List<WaitDownVideoInfo> queryVideoList(){
       return waitDownVideoInfoDao.queryBuilder().list();
    }

    public static boolean deleteVideo(String videoId){
        boolean b = false;
        try {
            // Every row with this VideoId is deleted in SQL. It returns false only if the delete
            // throws.
            waitDownVideoInfoDao.queryBuilder().where(WaitDownVideoInfoDao.Properties.VideoId.eq(videoId))
                    .buildDelete().executeDeleteWithoutDetachingEntities();
            b = true;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return b;
    }
    public static WaitDownVideoInfo getVideo(String videoId){
        // This returns null when no video matches, and throws if the VideoId appears in more than
        // one row.
        return waitDownVideoInfoDao.queryBuilder().where(WaitDownVideoInfoDao.Properties.VideoId.eq(videoId)).unique();
    }
}
