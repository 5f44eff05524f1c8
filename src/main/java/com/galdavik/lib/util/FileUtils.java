package com.galdavik.lib.util;

import android.os.Environment;
import android.text.TextUtils;

import java.io.File;

/**
 * 音乐下载相关的目录和文件名。Downloads live in the app folder DaGe on external storage, where the
 * download lists (DaGe/Musics) look for them.
 */
public class FileUtils {
    private static final String APP_DIR = "DaGe/";
    private static final String MUSIC_DIR = APP_DIR + "Musics/";
    private static final String ALBUM_DIR = APP_DIR + "Album/";
    private static final String MP3 = ".mp3";

    /**
     * 音乐下载目录，以 "/" 结尾，可直接拼接文件名
     */
    public static String getMusicDir() {
        return mkdirs(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + MUSIC_DIR);
    }

    /**
     * 音乐下载目录相对于外部存储根目录的路径，供 DownloadManager 使用
     */
    public static String getRelativeMusicDir() {
        return MUSIC_DIR;
    }

    /**
     * 封面图片目录，以 "/" 结尾
     */
    public static String getAlbumDir() {
        return mkdirs(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + ALBUM_DIR);
    }

    /**
     * 显示用的文件名：没有歌手时就是歌名，否则为 "歌手 - 歌名"
     */
    public static String getFileName(String artist, String title) {
        if (TextUtils.isEmpty(artist)) {
            return title;
        }
        return artist + " - " + title;
    }

    /**
     * 下载保存的 mp3 文件名，即 getFileName 加 ".mp3"
     */
    public static String getMp3FileName(String artist, String title) {
        return getFileName(artist, title) + MP3;
    }

    private static String mkdirs(String dir) {
        File file = new File(dir);
        if (!file.exists()) {
            file.mkdirs();
        }
        return dir;
    }
}
