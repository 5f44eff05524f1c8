/*
 * Handles DownloadManager completion broadcasts for music queued by DownloadMusic. It matches each
 * broadcast to the MusicInfo stored in AppCache under the download id, and acts only if the system
 * reports success. It then builds a DownMusicInfo entity and joins the image paths. It encrypts
 * the downloaded file in place and records whether that worked. Finally it saves the entity to the
 * database, adds it to the cached list and reloads the full list from the database.
 */
package com.galdavik.mychild.music.receiver;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.util.Log;

import com.galdavik.lib.bean.MusicInfo;
import com.galdavik.lib.myinterface.InterfaceManage;
import com.galdavik.lib.util.FileUtils;
import com.galdavik.lib.util.ToastUtils;
import com.galdavik.mychild.R;
import com.galdavik.mychild.application.AppCache;
import com.galdavik.mychild.db.entity.DownMusicInfo;
import com.galdavik.mychild.db.operation.DownMusicInfoOperation;
import com.galdavik.mychild.music.AESUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class DownloadReceiver extends BroadcastReceiver {
    private static final String TAG = "DownloadReceiver";
    /**
     * The stream fields, oldFile and encryptSuccess are instance state shared between addMusic and
     * encrypt. addMusic must set oldFile before calling encrypt, and read encryptSuccess only
     * afterwards.
     */
    private FileInputStream fis = null;
    private FileOutputStream fos = null;
    private static final String seed = "AES_SEED_PLACEHOLDER";

    private File oldFile;
    private boolean encryptSuccess;

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing extra yields 0, which normally matches no stored entry, so the broadcast is
        // ignored.
        long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
        MusicInfo musicInfo = AppCache.get().getDownloadList().get(downloadId);
        if (musicInfo != null && isDownloadSuccessful(context, downloadId)) {
            ToastUtils.show(context.getString(R.string.download_success, musicInfo.getName()));
            addMusic(musicInfo);
        }
    }

    private boolean isDownloadSuccessful(Context context, long downloadId) {
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        if (manager == null) {
            return false;
        }
        // Queries only this id. An absent row, a null cursor or a missing manager all count as not
        // successful. The cursor is closed in every case.
        Cursor cursor = manager.query(new DownloadManager.Query().setFilterById(downloadId));
        if (cursor == null) {
            return false;
        }
        try {
            return cursor.moveToFirst()
                    && cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL;
        } finally {
            cursor.close();
        }
    }

    private void addMusic(MusicInfo musicInfo) {
        DownMusicInfo downMusicInfo = new DownMusicInfo();
        downMusicInfo.setId(musicInfo.getId());
        downMusicInfo.setResource_music_id(musicInfo.getResource_music_id());
        downMusicInfo.setName(musicInfo.getName());
        downMusicInfo.setMusic_path(musicInfo.getMusic_path());
        // Joins the paths with commas and no trailing comma, so [a, b, c] becomes "a,b,c" and an
        // empty list becomes "".
        String Images_path = "";
        for (int i = 0; i < musicInfo.getImages_path().size(); i++) {
            if (i == musicInfo.getImages_path().size() - 1) {
                Images_path += musicInfo.getImages_path().get(i);
            } else {
                Images_path += musicInfo.getImages_path().get(i) + ",";
            }

        }
        downMusicInfo.setImage_path(Images_path);
        downMusicInfo.setExplain_path("");
        downMusicInfo.setCoverFile(musicInfo.getCoverFile());
        downMusicInfo.setContent(musicInfo.getContent());
        downMusicInfo.setType(musicInfo.getType());
        oldFile = new File(musicInfo.getMusic_path());
        encrypt();
        // Stored as "1" or "0" from the result of the encryption that just ran.
        downMusicInfo.setEncryptStatus(encryptSuccess ? "1" : "0");
        downMusicInfo.setCacheMusicPath(musicInfo.getCacheMusicPath());
        DownMusicInfoOperation.addMusic(downMusicInfo);
        //需要进入到路径进行加密
        AppCache.get().getDownMusicInfoList().add(downMusicInfo);

        String filepath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DaGe/Musics/";
        String filename = FileUtils.getMp3FileName("", musicInfo.getName());
        Log.e(TAG, "music_path=" + musicInfo.getMusic_path());
        Log.e(TAG, "filepath=" + filepath + filename);
        InterfaceManage.getInstance().getDownMusicCallBack();
        // After the insert, the cached download list is replaced with a fresh query, so it matches
        // the database.
        List<DownMusicInfo> downMusicInfoList = DownMusicInfoOperation.queryMusicList();
        AppCache.get().setDownLoadList(downMusicInfoList);
    }

    //加密code
    private void encrypt() {
        // Reads the whole file into one array sized from its length, encrypts it with
        // AESUtils.encryptVoice, and writes the result back over the same path. The output stream
        // is opened only after the read, because opening FileOutputStream truncates the file. Any
        // exception leaves flag at 0.
        int flag = 0;//加密成功与否的标志
        try {
            fis = new FileInputStream(oldFile);
            byte[] b = new byte[(int) oldFile.length()];
            fis.read(b);
            b = AESUtils.encryptVoice(seed, b);


            fos = new FileOutputStream(oldFile);
            fos.write(b);
            flag = 1;//加密成功
        } catch (FileNotFoundException e) {
            flag = 0;
            //加密失败，返回
            e.printStackTrace();
        } catch (IOException e) {
            flag = 0;
            //加密失败，返回
            e.printStackTrace();
        } catch (Exception e) {
            flag = 0;
            //加密失败，返回
            e.printStackTrace();
        } finally {
            // Both streams are closed in finally whether or not encryption succeeded; a close
            // error is only printed.
            try {
                if (fis != null) {
                    fis.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        encryptSuccess = flag != 0;
        if (flag != 0) {
            Log.e(TAG, "保存成功");
            //保存成功！
        } else {
            //加密失败！
            Log.e(TAG, "加密失败");
        }
    }
}
