/*
 * Static greenDAO helpers for the temporary music table. Songs can be added one at a time or as a
 * list. They can be deleted by resource_music_id, as a batch, or all at once. Only deleteMusic
 * catches exceptions; the other methods let them reach the caller.
 */
package com.galdavik.mychild.db.operation;

import com.galdavik.mychild.application.ConfigApplication;
import com.galdavik.mychild.db.TemporaryMusicInfoDao;
import com.galdavik.mychild.db.entity.TemporaryMusicInfo;

import java.util.List;

public class TemporaryMusicOperation {
    private static TemporaryMusicInfoDao temporaryMusicInfoDao = ConfigApplication.getDaoInstant().getTemporaryMusicInfoDao();
    public static void addMusic(TemporaryMusicInfo temporaryMusicInfo){
        // This is a plain insert, so adding the same resource_music_id twice makes two rows.
        temporaryMusicInfoDao.insert(temporaryMusicInfo);
    }
    public static void addAll(List<TemporaryMusicInfo> temporaryMusicInfos){
        // The list is inserted in one transaction, so a failure part-way leaves none of it stored.
        temporaryMusicInfoDao.insertInTx(temporaryMusicInfos);
    }
    public static List<TemporaryMusicInfo> queryMusicList(){
        return temporaryMusicInfoDao.queryBuilder().list();
    }

    public static boolean deleteMusic(String resource_music_id){
        boolean b = false;
        try {
            // Every row with this resource_music_id is removed in SQL. An unmatched id still
            // returns true.
            temporaryMusicInfoDao.queryBuilder().where(TemporaryMusicInfoDao.Properties.Resource_music_id.eq(resource_music_id))
                    .buildDelete().executeDeleteWithoutDetachingEntities();
            b = true;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return b;
    }
    public static void deleteBatch(List<TemporaryMusicInfo> downMusicInfos){
        // The rows are deleted by their keys in one transaction. The parameter name does not
        // change the element type.
        temporaryMusicInfoDao.deleteInTx(downMusicInfos);
    }
    public static void deleteAll(){
        // This empties the table; with no try/catch, any failure reaches the caller.
        temporaryMusicInfoDao.deleteAll();
    }
}
