/*
 * Holds a process-wide cache, created lazily, of the downloaded-music records stored in the local
 * database. It also keeps the application context and a map of music items keyed by long id. init
 * must run first: it stores the context and loads the records once. Later lookups scan that
 * in-memory list by resource music id to test presence, count matches, build a TemporaryMusicBean
 * or drop an entry. checkDownMusicId reloads the list from the database when its size differs from
 * the map's size.
 */
package com.galdavik.mychild.application;

import android.app.Application;
import android.content.Context;
import android.support.v4.util.LongSparseArray;
import android.util.Log;

import com.galdavik.lib.bean.MusicInfo;
import com.galdavik.lib.bean.TemporaryMusicBean;
import com.galdavik.mychild.db.entity.DownMusicInfo;
import com.galdavik.mychild.db.operation.DownMusicInfoOperation;

import java.util.ArrayList;
import java.util.List;

public class AppCache {

    private static final String TAG = "AppCache";

    /**
     * The nested holder class is loaded only on the first call to get(), so the instance is
     * created lazily, and JVM class initialisation makes that creation happen once.
     */
    private static class SingletonHolder {
        private static AppCache instance = new AppCache();
    }

    public static AppCache get() {
        return SingletonHolder.instance;
    }

    /**缓存的音乐数据*/
    private final LongSparseArray<MusicInfo> mDownloadList = new LongSparseArray<>();

    /**
     * Set to the list size on replace and decremented on each delete.
     */
    private int downListSize = 0;
    /**下载音频列表List*/
    private List<DownMusicInfo> downMusicInfoList = new ArrayList<>();

    private Context mContext;

    private AppCache() {
    }

    public void init(Application application) {
        mContext = application.getApplicationContext();
        // Appends the database rows to the list. The database session must already exist, which
        // ConfigApplication ensures by calling initDatabase before this.
        downMusicInfoList.addAll(DownMusicInfoOperation.queryMusicList());
    }

    /**
     * Replaces the list's contents in place, so references returned earlier by
     * getDownMusicInfoList see the new records.
     */
    public void setDownLoadList(List<DownMusicInfo> downlist){
        downMusicInfoList.clear();
        downMusicInfoList.addAll(downlist);
        downListSize = downlist.size();
    }

    public Context getContext() {
        return mContext;
    }

    public LongSparseArray<MusicInfo> getDownloadList() {
        return mDownloadList;
    }

    /**
     * Returns the live list, not a copy; a caller that modifies it changes the cache.
     */
    public List<DownMusicInfo> getDownMusicInfoList() {
        Log.e(TAG, "downMusicInfoList="+downMusicInfoList.size() );
        return downMusicInfoList;
    }

    public boolean checkDownMusicId(String resourse_music_id){

        boolean isEquals = false;
        Log.e(TAG, "checkDownMusicId="+downMusicInfoList.size() );
        Log.e(TAG, "***=" + mDownloadList.size() );

        // Example: if the map holds 3 entries and the list holds 2, the list is reloaded from the
        // database before the search; with equal sizes the cached list is searched as is. The
        // search does not stop at the first match and returns true if any non-null id equals the
        // argument.
        if(mDownloadList.size() != downMusicInfoList.size()){
            //数量不一致时，重新从数据库中获取一遍
            List<DownMusicInfo> downMusicInfoList = DownMusicInfoOperation.queryMusicList();
            AppCache.get().setDownLoadList(downMusicInfoList);

            for (DownMusicInfo temporaryMusicBean: downMusicInfoList){
                if(temporaryMusicBean.getResource_music_id() != null){
                    if(temporaryMusicBean.getResource_music_id().equals(resourse_music_id)){
                        isEquals = true;

                    }
                }
            }
        } else {
            for (DownMusicInfo temporaryMusicBean: downMusicInfoList){
                if(temporaryMusicBean.getResource_music_id() != null){
                    if(temporaryMusicBean.getResource_music_id().equals(resourse_music_id)){
                        isEquals = true;
                    }
                }
            }
        }

        return isEquals;
    }

    /**
     * Returns the first match converted by joinObject, or null when no record has that id,
     * including for a null argument, since equals on a non-null id is then false.
     */
    public TemporaryMusicBean getDownMusicId(String resourse_music_id){
        TemporaryMusicBean temporaryMusicBean = null;
        Log.e(TAG, "getDownMusicId="+downMusicInfoList.size() );
        for (DownMusicInfo downMusicInfo :downMusicInfoList){
            if(downMusicInfo.getResource_music_id() != null && downMusicInfo.getResource_music_id().equals(resourse_music_id)){
                temporaryMusicBean = joinObject(downMusicInfo);
                break;
            }
        }

        return temporaryMusicBean;
    }

    public void deleteDownMusic(String resourse_music_id){

        Log.e(TAG, "deleteDownMusic="+downMusicInfoList.size() );
        // The removal inside the for-each is followed at once by break, so the iterator is never
        // advanced after the change; only the first record with the id is removed.
        for (DownMusicInfo temporaryMusicBean: downMusicInfoList){
            if(temporaryMusicBean.getResource_music_id() != null){
                if(temporaryMusicBean.getResource_music_id().equals(resourse_music_id)){
                    downMusicInfoList.remove(temporaryMusicBean);
                    downListSize--;
                    break;
                }
            }
        }

    }

    /**
     * Counts matching pairs, not distinct ids: two records with id A and an argument list [A, A]
     * give 4.
     */
    public int checkDownMusicNum(List<String> resourse_music_id_list){

        int downMusicNum = 0;
        for (DownMusicInfo temporaryMusicBean: downMusicInfoList){
            for (String resourse_music_id : resourse_music_id_list){
                if(temporaryMusicBean.getResource_music_id() != null){
                    if(temporaryMusicBean.getResource_music_id().equals(resourse_music_id)){
                        downMusicNum++;
                    }
                }
            }
        }
        return downMusicNum;
    }

    /**
     * 将对象转换成临时音乐实体
     * @param downMusicInfo .
     */
    public TemporaryMusicBean joinObject(DownMusicInfo downMusicInfo){

        // Every download record maps to a bean marked as not bought and listenable, with its cover
        // file used as the image path.
        TemporaryMusicBean temporaryMusicBean = new TemporaryMusicBean();
        temporaryMusicBean.setId(downMusicInfo.getId());
        temporaryMusicBean.setResource_music_id(downMusicInfo.getResource_music_id());
        temporaryMusicBean.setName(downMusicInfo.getName());
        temporaryMusicBean.setMusic_path(downMusicInfo.getMusic_path());
        temporaryMusicBean.setImage_path(downMusicInfo.getCoverFile());
        temporaryMusicBean.setIs_buy("0");
        temporaryMusicBean.setIs_listen("1");
        temporaryMusicBean.setEncryptStatus(downMusicInfo.getEncryptStatus());
        temporaryMusicBean.setCacheMusicPath(downMusicInfo.getCacheMusicPath());

        return temporaryMusicBean;
    }
}
