/*
 * Downloads one online track described by a TemporaryMusicBean. It first fetches the cover, if one
 * is not already saved, into the album directory under the track title. It then asks the server
 * for download details through DownHttpClient.getMusicDownloadInfo. On a reply it starts downloads
 * for each listed image and hands the track to downloadMusic from the base class. Success is
 * reported once the request is queued, not when the file finishes; DownloadReceiver handles
 * completion.
 */
package com.galdavik.mychild.music.executor;

import android.app.Activity;
import android.text.TextUtils;

import com.galdavik.lib.bean.DownMusicInfo;
import com.galdavik.lib.bean.TemporaryMusicBean;
import com.galdavik.lib.util.FileUtils;
import com.galdavik.lib.util.TimeUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 下载在线音乐
 */
public abstract class DownloadOnlineMusic extends DownloadMusic {
    /**
     * Source of the name, image URL and resource id used in download.
     */
    private TemporaryMusicBean mOnlineMusic;
    private String type;
    /**
     * Supplies the timestamps used as file names for downloaded images.
     */
    private TimeUtil timeUtil=new TimeUtil();

    public DownloadOnlineMusic(Activity activity, TemporaryMusicBean onlineMusic,String type) {
        super(activity);
        mOnlineMusic = onlineMusic;
        this.type=type;
    }

    @Override
    protected void download() {
        final String title = mOnlineMusic.getName();
        final List<File> fileList = new ArrayList<>();
        // The cover is saved under the title, so an existing file with that name suppresses a
        // second download. The cover request is not awaited, and its path is passed on whether or
        // not it has arrived yet.
        File coverFile = new File(FileUtils.getAlbumDir(), title);
        if (isInDirectory(new File(FileUtils.getAlbumDir()), coverFile)
                && !coverFile.exists() && !TextUtils.isEmpty(mOnlineMusic.getImage_path())) {
            // 下载封面
            DownHttpClient.downloadFile(mOnlineMusic.getImage_path(), FileUtils.getAlbumDir(), title, null);
        }

        DownHttpClient.getMusicDownloadInfo(mOnlineMusic.getResource_music_id(), new HttpCallback<DownMusicInfo>() {
            @Override
            public void onSuccess(DownMusicInfo downMusicBean) {
                // A null reply, or a reply without a response body, is routed to onFail(null), so
                // callers must allow a null exception.
                if (downMusicBean == null || downMusicBean.getResponse() == null) {
                    onFail(null);
                    return;
                }
                // Each image goes to the album directory under a timestamp name. Its File is
                // collected at once, so downloadMusic receives the paths while the images are
                // still downloading.
                if(!downMusicBean.getResponse().getImages_path().isEmpty()){
                    for (String Images_path:downMusicBean.getResponse().getImages_path()) {
                        long timeStamps = timeUtil.timeStamp();
                        File imageFile = new File(FileUtils.getAlbumDir(), timeStamps+"");
                        fileList.add(imageFile);
                        DownHttpClient.downloadFile(Images_path, FileUtils.getAlbumDir(), timeStamps+"", null);
                    }
                }
                downloadMusic(downMusicBean.getResponse(), fileList, coverFile.getPath(),type);
                // Runs right after downloadMusic returns, even if downloadMusic caught an error
                // and only showed a toast.
                onExecuteSuccess(null);
            }

            @Override
            public void onFail(Exception e) {
                onExecuteFail(e);
            }
        });
    }

    /**
     * Same canonical-prefix check as in the base class: base /a/Album accepts /a/Album/t but
     * rejects /a/Album2/t.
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
}
