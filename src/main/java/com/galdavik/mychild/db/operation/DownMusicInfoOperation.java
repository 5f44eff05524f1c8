/*
 * Static helpers for the downloaded-music table, built on greenDAO. They also remove the matching
 * mp3 files from external storage. Every method shares one DAO and one folder path, both set when
 * the class is first loaded. Rows are keyed by the autoincrement my_id, but the lookups and single
 * deletes match on resource_music_id, while file deletion goes by the song name.
 */
package com.galdavik.mychild.db.operation;

import android.os.Environment;

import com.galdavik.lib.util.FileUtils;
import com.galdavik.mychild.application.ConfigApplication;
import com.galdavik.mychild.db.DownMusicInfoDao;
import com.galdavik.mychild.db.entity.DownMusicInfo;

import java.io.File;
import java.util.List;

public class DownMusicInfoOperation {
    /**
     * This DAO is resolved once in the static initializer. ConfigApplication's DAO session must
     * therefore already exist before any method here is first called.
     */
    private static DownMusicInfoDao downMusicInfoDao = ConfigApplication.getDaoInstant().getDownMusicInfoDao();
    /**
     * A song's file path is this folder, then "/", then the name that FileUtils.getMp3FileName
     * builds from the song name with an empty first argument.
     */
    static String localPath = Environment.getExternalStorageDirectory().getAbsolutePath()
            + "/DaGe/Musics";
    public static void addMusic(DownMusicInfo downMusicInfo){
        // This is a plain insert: a null my_id gets a new autoincrement key. Nothing checks
        // resource_music_id, so the same song can be stored twice.
        downMusicInfoDao.insert(downMusicInfo);
    }

    public static List<DownMusicInfo> queryMusicList(){
        return downMusicInfoDao.queryBuilder().list();
    }

    public static boolean deleteMusic(String resource_music_id){
        boolean b = false;
        try {
                    // Every row with this resource_music_id is deleted directly in SQL, without
                    // detaching cached entities. It returns true even when no row matched.
                    downMusicInfoDao.queryBuilder().where(DownMusicInfoDao.Properties.Resource_music_id.eq(resource_music_id))
                            .buildDelete().executeDeleteWithoutDetachingEntities();
                    b = true;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return b;
    }
    public static boolean deleteMusic(String resource_music_id, String name){
        boolean b = false;
        try {
            downMusicInfoDao.queryBuilder().where(DownMusicInfoDao.Properties.Resource_music_id.eq(resource_music_id))
                    .buildDelete().executeDeleteWithoutDetachingEntities();
            // The file is only looked for if the database delete did not throw. The result of
            // file.delete() is ignored, so true does not prove the file is gone.
            File file = new File(localPath + "/" + FileUtils.getMp3FileName("", name));
            if (file.exists()) {
                file.delete();
            }
            b = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return b;
    }
    public static void deleteBatch(List<DownMusicInfo> downMusicInfos){
        // This is not wrapped in try/catch: if the transactional delete fails, the exception
        // reaches the caller and no files are touched.
        downMusicInfoDao.deleteInTx(downMusicInfos);
        for (int i = 0; i < downMusicInfos.size(); i++) {
            File file = new File(localPath + "/" + FileUtils.getMp3FileName("", downMusicInfos.get(i).getName()));
            if (file.exists()) {
                file.delete();
            }
        }
    }
    public static DownMusicInfo getMusic(String resource_music_id){
        // This returns null when no row matches. greenDAO's unique() throws if two rows share the
        // id, which addMusic does not prevent.
        return downMusicInfoDao.queryBuilder().where(DownMusicInfoDao.Properties.Resource_music_id.eq(resource_music_id)).unique();
    }
}
