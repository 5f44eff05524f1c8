package com.galdavik.mychild.music.service;

import com.galdavik.lib.bean.TemporaryMusicBean;

/**
 * 回调监听
 */
public interface OnPlayerEventListener {

    /**
     * 切换歌曲
     */
    void onChange(TemporaryMusicBean temporaryMusicBean);

    /**
     * 开始播放
     */
    void onPlayerStart();

    /**
     * 暂停播放
     */
    void onPlayerPause();


    /**
     * 更新进度
     */
    void onPublish(int progress);

    /**
     * 缓存进度
     */
    void onBufferingUpdate(int percent);
}
