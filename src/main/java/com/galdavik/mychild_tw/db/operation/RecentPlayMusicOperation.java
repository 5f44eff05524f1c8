/*
 * Static greenDAO helpers for the recently-played music table. Songs are added with plain inserts,
 * listed in full, and removed by their string id. Only the delete catches exceptions.
 */
package com.galdavik.mychild_tw.db.operation;

import com.galdavik.mychild.application.ConfigApplication;
import com.galdavik.mychild.db.RecentPlayMusicInfoDao;
import com.galdavik.mychild_tw.db.entity.RecentPlayMusicInfo;

import java.util.List;

public class RecentPlayMusicOperation {
    private static RecentPlayMusicInfoDao recentPlayMusicInfoDao = ConfigApplication.getDaoInstant().getRecentPlayMusicInfoDao();
    public static void addMusic(RecentPlayMusicInfo downMusicInfo){
        // No check is made for an existing song, so playing the same song again adds another row.
        recentPlayMusicInfoDao.insert(downMusicInfo);
    }

    public static boolean deleteMusic(String id){
        boolean b = false;
        try {
            // This matches the string id column, not the my_id key, so every duplicate of that
            // song is removed together.
            recentPlayMusicInfoDao.queryBuilder().where(RecentPlayMusicInfoDao.Properties.Id.eq(id))
                    .buildDelete().executeDeleteWithoutDetachingEntities();
            b = true;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return b;
    }

   public static List<RecentPlayMusicInfo> queryMusicList(){
        // There is no ORDER BY, so the list does not follow the order in which songs were played.
        return recentPlayMusicInfoDao.queryBuilder().list();
   }
}
