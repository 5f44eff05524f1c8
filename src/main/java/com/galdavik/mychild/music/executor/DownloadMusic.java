package com.galdavik.mychild.music.executor;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.webkit.MimeTypeMap;

import com.galdavik.lib.bean.MusicInfo;
import com.galdavik.lib.util.FileUtils;
import com.galdavik.lib.util.NetworkUtils;
import com.galdavik.lib.util.Preferences;
import com.galdavik.lib.util.ToastUtils;
import com.galdavik.mychild.R;
import com.galdavik.mychild.application.AppCache;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Base executor that gates a music download on the network type, then queues the file with the
 * system DownloadManager. The flow is execute, then checkNetwork, then downloadWrapper (onPrepare
 * followed by the subclass's download), and finally downloadMusic. downloadMusic enqueues the
 * request and records the resulting MusicInfo in AppCache's download list under the download id.
 * DownloadReceiver later looks up that entry when the system reports completion. Subclasses supply
 * download and the IExecutor callbacks.
 */
public abstract class DownloadMusic implements IExecutor<Void> {
    /**
     * Used for the confirmation dialog, for the cache directory and for the DownloadManager
     * service.
     */
    private Activity mActivity;

    public DownloadMusic(Activity activity) {
        mActivity = activity;
    }

    @Override
    public void execute() {
        checkNetwork();
    }

    /**
     * Shows a confirmation only when the active network is mobile and mobile downloads are
     * disabled in Preferences. In every other case the download starts at once.
     */
    private void checkNetwork() {
        boolean enableDownload = Preferences.enableMobileNetworkDownload();

        // 如果当前是移动网络且不允许移动网络继续下载，则弹出对话框
        if (NetworkUtils.isActiveNetworkMobile(mActivity)
                && !enableDownload) {

            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            builder.setTitle(R.string.tips);
            builder.setMessage(R.string.download_tips);
            // Only the positive button continues; cancel, or dismissing the dialog, leaves
            // onPrepare and download uncalled.
            builder.setPositiveButton(R.string.download_tips_sure, (dialog, which) -> downloadWrapper());
            builder.setNegativeButton(R.string.cancel, null);
            Dialog dialog = builder.create();
            // Touching outside is disabled, so the user has to pick one of the two buttons.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        } else {
            downloadWrapper();
        }
    }

    /**
     * onPrepare always runs before download, so subclasses can set up state that download relies
     * on.
     */
    private void downloadWrapper() {
        onPrepare();
        download();
    }

    /**
     * Builds the destination and cache file names from the title and queues the download to the
     * music directory. It then stores the metadata for the receiver. Any exception, including a
     * rejected file name, ends in a "下载失败" toast and nothing is queued.
     */
    protected void downloadMusic(MusicInfo info,List<File> imageFiles,String localAlbum,String type) {

        String downloadUrl = info.getMusic_path();
        String title = info.getName();
        try {

            // 构造下载请求
            String fileName = FileUtils.getMp3FileName("", title);

            File destFile = new File(FileUtils.getMusicDir().concat(fileName));
            File cacheFile = new File(mActivity.getApplicationContext().getCacheDir().getAbsolutePath() +"/"+ fileName);
            // A title that resolves outside either directory is rejected, for example one
            // containing "../". The file name is derived from that title.
            if (!isInDirectory(new File(FileUtils.getMusicDir()), destFile)
                    || !isInDirectory(mActivity.getApplicationContext().getCacheDir(), cacheFile)) {
                throw new IOException("Invalid file name: " + fileName);
            }

            // Stale files with the same name are deleted first, so the new download does not sit
            // beside an old copy.
            if(destFile.exists())destFile.delete();

            if(cacheFile.exists())cacheFile.delete();

            Uri uri = Uri.parse(downloadUrl);

            DownloadManager.Request request = new DownloadManager.Request(uri);
            request.setTitle(FileUtils.getFileName("", title));
            request.setDescription("正在下载…");
            request.setDestinationUri(Uri.fromFile(destFile));//设置下载的路径
            // 文件类型
            request.setMimeType(MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(downloadUrl)));
            // 设置可用的网络类型
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
            // 漫游网络是否可用
            request.setAllowedOverRoaming(true);
            // 添加请求到下载队列中
            DownloadManager downloadManager = (DownloadManager) mActivity.getApplicationContext().getSystemService(Context.DOWNLOAD_SERVICE);
            // The id from enqueue is the key that DownloadReceiver uses to find this entry when
            // the broadcast arrives.
            long downloadId = downloadManager.enqueue(request);
            //下载完的文件

            MusicInfo downMusicInfo = AddMusicInfo(info,imageFiles, FileUtils.getMusicDir().concat(fileName),localAlbum,type,mActivity.getApplicationContext().getCacheDir().getAbsolutePath() +"/"+fileName);

            // The entry is stored only after enqueue has succeeded, so a failed enqueue leaves no
            // orphan in the map.
            AppCache.get().getDownloadList().put(downloadId, downMusicInfo);
        } catch (Throwable e) {
            e.printStackTrace();
            ToastUtils.show("下载失败");
        }
    }

    /**
     * Compares canonical paths, with a trailing separator forced onto the base. For example, base
     * /a/Music accepts /a/Music/x.mp3 but rejects /a/Music2/x.mp3, because the prefix checked is
     * "/a/Music/". Any IOException counts as outside.
     */
    private static boolean isInDirectory(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            String target = file.getCanonicalPath();
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Copies the fields the receiver needs from the server info, replacing the remote music path
     * with the local destination path. It also adds the local image file paths, the cover path,
     * the type and the cache path.
     */
    private MusicInfo AddMusicInfo(MusicInfo info, List<File> imageFiles,String path,String localAlbum,String type,String cacheMusicPath) {
        MusicInfo downMusicInfo = new MusicInfo();
        downMusicInfo.setId(info.getId());

        downMusicInfo.setResource_music_id(info.getResource_music_id());
        downMusicInfo.setMusic_path(path);
        for (File imageFile:imageFiles){
            downMusicInfo.getImages_path().add(imageFile.getPath());
        }

        downMusicInfo.setName(info.getName());
        downMusicInfo.setContent(info.getContent());
        downMusicInfo.setCoverFile(localAlbum);
        downMusicInfo.setType(type);
        downMusicInfo.setCacheMusicPath(cacheMusicPath);
        return downMusicInfo;
    }

    /**
     * 下载
     */
    protected abstract void download();
}
