/*
 * Queues a track with Android's system DownloadManager. execute first checks the network. On a
 * mobile connection with the mobile-download preference off it asks the user to confirm; otherwise
 * it goes straight on. Either way onPrepare runs, then the subclass's download. The subclass calls
 * downloadMusic once it has the track details. downloadMusic deletes old copies of the file and
 * enqueues the request. It then records the download id on the waiting-list entry and stores a new
 * MusicInfo holding local paths in AppCache's download list, keyed by that id, where
 * DownloadReceiver looks it up on completion.
 */
package com.galdavik.mychild_tw.music.executor;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.webkit.MimeTypeMap;

import androidx.appcompat.app.AlertDialog;

import com.galdavik.lib.bean.MusicInfo;
import com.galdavik.lib.myinterface.InterfaceManage;
import com.galdavik.lib.util.FileUtils;
import com.galdavik.lib.util.NetworkUtils;
import com.galdavik.lib.util.Preferences;
import com.galdavik.lib.util.ToastUtils;
import com.galdavik.mychild_tw.R;
import com.galdavik.mychild_tw.application.AppCache;
import com.galdavik.mychild_tw.db.operation.WaitDownMusicInfoOperation;

import java.io.File;
import java.util.List;

/**
 * The result type is Void; onPrepare, onExecuteSuccess and onExecuteFail must be supplied by a
 * concrete subclass.
 */
public abstract class DownloadMusic implements IExecutor<Void> {
    /**
     * Used for the dialog, the application context, the system download service and the storage
     * paths.
     */
    private Activity mActivity;

    public DownloadMusic(Activity activity) {
        mActivity = activity;
    }

    @Override
    public void execute() {
        checkNetwork();
    }

    private void checkNetwork() {
        boolean enableMobileNetworkDownload = Preferences.enableMobileNetworkDownload();

        // Confirmation is needed only on a mobile connection with the preference off; Wi-Fi, or
        // mobile with the preference on, downloads at once.
        if (NetworkUtils.isActiveNetworkMobile(mActivity) && !enableMobileNetworkDownload) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            builder.setTitle(R.string.tips);
            builder.setMessage(R.string.download_tips);
            // Only the positive button continues. Cancel has no listener, so onPrepare and
            // download never run if the user declines. Touching outside the dialog does not
            // dismiss it.
            builder.setPositiveButton(R.string.download_tips_sure, (dialog, which) -> downloadWrapper());
            builder.setNegativeButton(R.string.cancel, null);
            Dialog confirmDialog = builder.create();
            confirmDialog.setCanceledOnTouchOutside(false);
            confirmDialog.show();
        } else {
            downloadWrapper();
        }
    }

    private void downloadWrapper() {
        // onPrepare is called before the subclass's download, so any setup it does is in place
        // first.
        onPrepare();
        download();
    }

    protected abstract void download();

    /**
     * 开始系统下载
     *
     * @param musicInfo 歌曲信息
     * @param imgList   图片文件
     * @param coverPath 封面路径
     * @param type      类型
     */
    protected void downloadMusic(MusicInfo musicInfo, List<File> imgList, String coverPath, String type) {
        // The music path is the remote URL to fetch. The name sets the saved file name: a track
        // titled X is saved as FileUtils.getMp3FileName("", X).
        String url = musicInfo.getMusic_path();
        String title = musicInfo.getName();
        DownloadManager downloadManager = null;
        // -1 means nothing has been enqueued yet; the catch block uses this to decide whether a
        // queued download must be removed.
        long downloadId = -1;
        try {
            String saveMusicName = FileUtils.getMp3FileName("", title);
            // Old files with the same name are deleted before enqueueing: the one in FileUtils'
            // music dir on every version, plus the app cache copy below API 29.
            if (Build.VERSION.SDK_INT >= 29) {
                File downLoadfile = new File(FileUtils.getMusicDir() + "/" + saveMusicName);
                if (downLoadfile.exists()) {
                    downLoadfile.delete();
                }
            } else {
                File downLoadfile = new File(FileUtils.getMusicDir() + "/" + saveMusicName);
                if (downLoadfile.exists()) {
                    downLoadfile.delete();
                }

                File cacheFile = new File(mActivity.getApplicationContext().getCacheDir().getAbsolutePath() + "/" + saveMusicName);
                if (cacheFile.exists()) {
                    cacheFile.delete();
                }
            }

            Uri resource = Uri.parse(url);
            DownloadManager.Request request = new DownloadManager.Request(resource);
            // 设置在通知栏中显示
            request.setTitle(FileUtils.getFileName("", title));
            request.setDescription("正在下载…");
            File destFile;
            // From API 29 the file goes into the app's own external Music dir, which needs no
            // storage permission; earlier versions write under the shared external storage root.
            if (Build.VERSION.SDK_INT >= 29) {
                String path = mActivity.getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_MUSIC).getAbsolutePath()+"/DaGe/Music/";
                destFile = new File(path, saveMusicName);
                if (destFile.exists()) {
                    destFile.delete();
                }
            } else {
                String pathName = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DaGe/Musics/";
                destFile = new File(pathName, saveMusicName);
                if (destFile.exists()) {
                    destFile.delete();
                }
            }
            request.setDestinationUri(Uri.fromFile(destFile));
            // The MIME type comes from the URL's extension; a URL with no recognizable extension
            // gives null.
            request.setMimeType(MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(url)));
            // Both Wi-Fi and mobile are allowed, roaming included, because the mobile-network
            // choice was already made in checkNetwork.
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
            request.setAllowedOverRoaming(true);
            downloadManager = (DownloadManager) mActivity.getApplicationContext().getSystemService(Context.DOWNLOAD_SERVICE);
            // enqueue returns the id that the completion broadcast carries later. That id is
            // stored on this track's waiting-list entry and used as the AppCache key below.
            downloadId = downloadManager.enqueue(request);
            WaitDownMusicInfoOperation.getMusic(musicInfo.getResource_music_id()).setMusicDownId(downloadId);
            // Waiting-list listeners get 1 after a download is queued; DownloadReceiver passes 2
            // after one finishes.
            InterfaceManage.getInstance().getWaitDownMusicCallbackList(mActivity.getApplicationContext(), 1);
            String music_path = "";
            String cacheMusicPath = "";
            // These are the paths stored on the new record. On API 29+ music_path is the same file
            // as destFile; below that it is built from FileUtils.getMusicDir().
            if (Build.VERSION.SDK_INT >= 29) {
                music_path = mActivity.getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_MUSIC).getAbsolutePath() + "/DaGe/Music/" + saveMusicName;
                cacheMusicPath = mActivity.getApplicationContext().getExternalCacheDir().getAbsolutePath() + "/" + saveMusicName;
            } else {
                music_path = FileUtils.getMusicDir().concat(saveMusicName);
                cacheMusicPath = mActivity.getApplicationContext().getCacheDir().getAbsolutePath() + "/" + saveMusicName;
            }
            MusicInfo downMusicInfo = AddMusicInfo(musicInfo, imgList, music_path, coverPath, type, cacheMusicPath);
            // The record is keyed by download id so DownloadReceiver can find it. If any step
            // above threw, nothing is stored.
            AppCache.get().getDownloadList().put(downloadId, downMusicInfo);
        } catch (Throwable e) {
            e.printStackTrace();
            if (downloadManager != null && downloadId != -1) {
                downloadManager.remove(downloadId);
            }
            ToastUtils.show("下載失敗");
        }
    }

    /**
     * Builds a fresh MusicInfo with local paths in place of remote ones. It copies id, resource
     * id, name and content, and adds the image file paths, cover, type and cache path; imgList
     * must not be null.
     */
    private MusicInfo AddMusicInfo(MusicInfo musicInfo, List<File> imgList, String music_path, String coverPath, String type, String cacheMusicPath) {
        MusicInfo downMusicInfo = new MusicInfo();
        downMusicInfo.setId(musicInfo.getId());
        downMusicInfo.setResource_music_id(musicInfo.getResource_music_id());
        downMusicInfo.setMusic_path(music_path);
        for (File file : imgList) {
            downMusicInfo.getImages_path().add(file.getPath());
        }
        downMusicInfo.setName(musicInfo.getName());
        downMusicInfo.setContent(musicInfo.getContent());
        downMusicInfo.setCoverFile(coverPath);
        downMusicInfo.setType(type);
        downMusicInfo.setCacheMusicPath(cacheMusicPath);
        return downMusicInfo;
    }
}
