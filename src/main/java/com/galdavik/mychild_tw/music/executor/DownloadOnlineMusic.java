/*
 * Downloads a track described by a TemporaryMusicBean. download first starts an optional
 * cover-image fetch into the album dir, then asks the server for the track's details. On success
 * it starts a fetch for each listed image and passes the details, image files and cover path to
 * downloadMusic. It then reports success. A missing reply or a request error goes to
 * onExecuteFail.
 */
package com.galdavik.mychild_tw.music.executor;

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

public abstract class DownloadOnlineMusic extends DownloadMusic {
    private TemporaryMusicBean mOnlineMusic;
    private String type;
    /**
     * Supplies a timestamp file name for each extra image.
     */
    private TimeUtil timeUtil=new TimeUtil();

    public DownloadOnlineMusic(Activity activity, TemporaryMusicBean onlineMusic, String type) {
        super(activity);
        mOnlineMusic = onlineMusic;
        this.type = type;
    }

    @Override
    protected void download() {
        String name = mOnlineMusic.getName();
        final List<File> imgList=new ArrayList<>();
        File downLoadfile = new File(FileUtils.getAlbumDir(), name); //相册图片地址
        // The cover is fetched only if all three hold: the name resolves inside the album dir (a
        // name like "../x" resolves outside it and is skipped), the file isn't there yet, and the
        // bean has an image URL.
        if (isInDir(new File(FileUtils.getAlbumDir()), downLoadfile) && !downLoadfile.exists()&&!TextUtils.isEmpty(mOnlineMusic.getImage_path())) {
            DownHttpClient.downloadFile(mOnlineMusic.getImage_path(), FileUtils.getAlbumDir(), name, null);//相册图片下载
        }
        DownHttpClient.getMusicDownloadInfo(mOnlineMusic.getResource_music_id(), new HttpCallback<com.galdavik.lib.bean.DownMusicInfo>() {
            @Override
            public void onSuccess(com.galdavik.lib.bean.DownMusicInfo downMusicInfo) {
                // A null reply or null response body is treated as a failure, so onExecuteFail
                // gets a null exception.
                if (downMusicInfo == null || downMusicInfo.getResponse() == null) {
                    onFail(null);
                    return;
                }
                if (!downMusicInfo.getResponse().getImages_path().isEmpty()) {
                    for (String url : downMusicInfo.getResponse().getImages_path()) {
                        // Each File is added to imgList before its fetch finishes, so the record
                        // lists the expected path, not a finished file.
                        long nfileName = timeUtil.timeStamp();
                        File file = new File(FileUtils.getAlbumDir(), nfileName+"");
                        imgList.add(file);
                        DownHttpClient.downloadFile(url, FileUtils.getAlbumDir(),nfileName+"", null);
                    }
                }
                // The cover path is passed even when the cover fetch was skipped or is still
                // running.
                downloadMusic(downMusicInfo.getResponse(),imgList, downLoadfile.getPath(),type);
                // Success here means the request reached downloadMusic, not that the system
                // download finished.
                onExecuteSuccess(null);
            }

            @Override
            public void onFail(Exception e) {
                onExecuteFail(e);
            }
        });
    }

    /**
     * Canonical paths are compared with a trailing separator, so a sibling such as album2 next to
     * album doesn't count as inside. Any IOException counts as outside.
     */
    private static boolean isInDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }
}
