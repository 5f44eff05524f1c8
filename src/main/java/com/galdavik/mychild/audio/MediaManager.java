/*
 * Plays audio files through one static MediaPlayer that is created on first use and then reused.
 * Starting a new file resets the player, which stops whatever is already playing.
 */
package com.galdavik.mychild.audio;

import android.media.MediaPlayer;

import java.io.IOException;

/**
 * 播放录音，同一时间只播放一段
 */
public class MediaManager {

    private static MediaPlayer mMediaPlayer;

    /**
     * 播放 filePath 的音频，播完回调 onCompletionListener
     */
    public static void playSound(String filePath, MediaPlayer.OnCompletionListener onCompletionListener) {
        if (mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();
        } else {
            // 停掉正在播放的那段
            mMediaPlayer.reset();
        }
        try {
            mMediaPlayer.setOnCompletionListener(onCompletionListener);
            mMediaPlayer.setDataSource(filePath);
            mMediaPlayer.prepare();
            mMediaPlayer.start();
        } catch (IOException e) {
            e.printStackTrace();
            // Reset returns the player to idle, so the next playSound can set a new data source.
            mMediaPlayer.reset();
        }
    }
}
