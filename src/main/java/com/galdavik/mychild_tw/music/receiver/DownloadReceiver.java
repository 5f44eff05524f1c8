/*
 * Handles the system download-completion broadcast for music queued by DownloadMusic. It finds the
 * pending MusicInfo in AppCache by download id and confirms the status with DownloadManager. It
 * then moves the track from the waiting list to the downloaded list. Any database row with the
 * same resource id is replaced and the new row is added to the in-memory list. Below API 29 the
 * file is rewritten through FileEnDecryptManager. Finally listeners are notified and the cached
 * list is reloaded from the database. Broadcasts for ids missing from AppCache, or for downloads
 * that did not succeed, are ignored.
 */
package com.galdavik.mychild_tw.music.receiver;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.util.Log;

import com.galdavik.lib.bean.MusicInfo;
import com.galdavik.lib.myinterface.InterfaceManage;
import com.galdavik.lib.util.ToastUtils;
import com.galdavik.mychild_tw.R;
import com.galdavik.mychild_tw.application.AppCache;
import com.galdavik.mychild_tw.db.entity.DownMusicInfo;
import com.galdavik.mychild_tw.db.operation.DownMusicInfoOperation;
import com.galdavik.mychild_tw.db.operation.WaitDownMusicInfoOperation;
import com.galdavik.mychild_tw.video.FileEnDecryptManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class DownloadReceiver extends BroadcastReceiver {
    private static final String seed = "potato";
    private FileInputStream fis = null;
    private FileOutputStream fos = null;
    private File oldFile;
    private File newFile;
    private String cacheDir;
    private Context mContext;
    private static final String TAG = "DownloadReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Kept for the toast's string lookup.
        mContext = context;
        // A missing extra gives 0, and the broadcast is then handled only if AppCache holds an
        // entry under 0.
        long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
        MusicInfo music = AppCache.get().getDownloadList().get(downloadId);
        // The completion broadcast also fires for failed downloads, so the status is checked
        // before anything is recorded.
        if (music != null && isDownloadSuccessful(context, downloadId)) {
            ToastUtils.show(mContext.getString(R.string.download_success, music.getName()));
            addMusic(music);
            // The waiting-list entry is dropped only after the downloaded record is written;
            // listeners then get code 2.
            WaitDownMusicInfoOperation.deleteMusic(music.getResource_music_id());
            Log.e(TAG, "delete");
            InterfaceManage.getInstance().getWaitDownMusicCallbackList(context, 2);
        }

    }

    /**
     * Returns true only when a row exists for the id and its status is STATUS_SUCCESSFUL; no
     * manager, no cursor or no row all give false.
     */
    private static boolean isDownloadSuccessful(Context context, long downloadId) {
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        if (manager == null) {
            return false;
        }
        Cursor cursor = manager.query(new DownloadManager.Query().setFilterById(downloadId));
        if (cursor == null) {
            return false;
        }
        try {
            return cursor.moveToFirst()
                    && cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))
                    == DownloadManager.STATUS_SUCCESSFUL;
        } finally {
            // Closing in finally releases the cursor on every return path.
            cursor.close();
        }
    }

    private void addMusic(MusicInfo music) {
        // At most one existing row with the same resource id is deleted before the new one is
        // added, so a re-download replaces the old record.
        List<DownMusicInfo> musicInfoList = DownMusicInfoOperation.queryMusicList();
        for (int i = 0; i < musicInfoList.size(); i++) {
            if (musicInfoList.get(i).getResource_music_id().equals(music.getResource_music_id())) {
                DownMusicInfoOperation.deleteMusic(musicInfoList.get(i).getResource_music_id());
                break;
            }
        }
        DownMusicInfo downMusicInfo = new DownMusicInfo();
        downMusicInfo.setId(music.getId());
        downMusicInfo.setResource_music_id(music.getResource_music_id());
        downMusicInfo.setName(music.getName());
        downMusicInfo.setMusic_path(music.getMusic_path());

        // Image paths are joined with commas and no trailing comma: [a, b, c] gives "a,b,c" and an
        // empty list gives "".
        String image_path = "";
        for (int j = 0; j < music.getImages_path().size(); j++) {
            if (j == music.getImages_path().size() - 1) {
                image_path += music.getImages_path().get(j);
            } else {
                image_path += music.getImages_path().get(j) + ",";
            }
        }
        downMusicInfo.setImage_path(image_path);
        downMusicInfo.setExplain_path("");
        downMusicInfo.setCoverFile(music.getCoverFile());
        downMusicInfo.setContent(music.getContent());
        downMusicInfo.setType(music.getType());
        downMusicInfo.setEncryptStatus("1");
        downMusicInfo.setCacheMusicPath(music.getCacheMusicPath());

        DownMusicInfoOperation.addMusic(downMusicInfo);
        AppCache.get().getDownMusicInfoList().add(downMusicInfo);
        // Below API 29 the file is rewritten in place by firstEncrypt; on later versions it stays
        // as downloaded.
        if (Build.VERSION.SDK_INT < 29) {
            firstEncrypt(music);
        }
        InterfaceManage.getInstance().getDownMusicCallBack();
        // The cached list is replaced by a fresh query so it reflects the delete and add above.
        List<DownMusicInfo> list = DownMusicInfoOperation.queryMusicList();
        AppCache.get().setDownLoadList(list);
    }

    /**
     * Reads the file into one array sized to its length and passes it through
     * FileEnDecryptManager.InitEncrypt. The result is written back over the same file; any
     * exception is only logged.
     */
    private void firstEncrypt(MusicInfo music) {
        Log.e(TAG, "music_path=" + music.getMusic_path());
        byte[] newFileByte;
        byte[] buffer;
        oldFile = new File(music.getMusic_path());
        try {
            fis = new FileInputStream(oldFile);
            byte[] buffer1 = new byte[(int) oldFile.length()];
            buffer = buffer1;
            int n = fis.read(buffer);
            newFileByte = FileEnDecryptManager.getInstance().InitEncrypt(buffer);
            // The output stream is opened only after the read, because opening it truncates the
            // same file.
            fos = new FileOutputStream(oldFile);
            fos.write(newFileByte);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException io) {
                io.printStackTrace();
            }
        }
    }
}
