/*
 * Pauses the shared player when ACTION_AUDIO_BECOMING_NOISY arrives; other actions are ignored.
 */
package com.galdavik.mychild.music.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import com.galdavik.mychild.music.service.AudioPlayer;

/**
 * 耳机拔出等音频输出变成外放时暂停播放
 */
public class NoisyAudioStreamReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // The constant comes first, so a null action just fails the check.
        if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
            AudioPlayer.get().pausePlayer();
        }
    }
}
