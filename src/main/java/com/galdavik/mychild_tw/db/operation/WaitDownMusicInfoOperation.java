/*
 * Static greenDAO helpers for music waiting to be downloaded. Entries are added with plain
 * inserts, listed in full, and found or removed by resource_music_id.
 */
package com.galdavik.mychild_tw.db.operation;

import com.galdavik.mychild.application.ConfigApplication;
import com.galdavik.mychild.db.WaitDownMusicInfoDao;
import com.galdavik.mychild_tw.db.entity.WaitDownMusicInfo;

import java.util.List;

public class WaitDownMusicInfoOperation {
    private static WaitDownMusicInfoDao waitDownMusicInfoDao = ConfigApplication.getDaoInstant().getWaitDownMusicInfoDao();
    public static void addMusic(WaitDownMusicInfo waitDownMusicInfo){
        // Nothing checks resource_music_id, so queueing the same song twice stores two rows.
        waitDownMusicInfoDao.insert(waitDownMusicInfo);
    }

    public static List<WaitDownMusicInfo> queryMusicList(){
        return waitDownMusicInfoDao.queryBuilder().list();
    }

    public static boolean deleteMusic(String resource_music_id){
        boolean b = false;
        try {
            // All queued rows for this song are removed in SQL. It returns true even if none
            // existed.
            waitDownMusicInfoDao.queryBuilder().where(WaitDownMusicInfoDao.Properties.Resource_music_id.eq(resource_music_id))
                    .buildDelete().executeDeleteWithoutDetachingEntities();
            b = true;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return b;
    }

    public static WaitDownMusicInfo getMusic(String resource_music_id) {
        // This returns null if the song is not queued, and throws if it was queued more than once.
        return waitDownMusicInfoDao.queryBuilder().where(WaitDownMusicInfoDao.Properties.Resource_music_id.eq(resource_music_id)).unique();
    }
}
