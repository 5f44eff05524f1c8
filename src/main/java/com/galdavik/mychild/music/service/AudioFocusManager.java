/*
 * Requests music audio focus on behalf of the shared AudioPlayer and reacts when focus changes. A
 * transient loss pauses only if music is playing, and it sets a flag. The next focus gain restarts
 * playback only when that flag is set, so music that was already paused is not started. A
 * permanent loss clears the flag and pauses.
 */
package com.galdavik.mychild.music.service;

import android.content.Context;
import android.media.AudioManager;

/**
 * 音频焦点：其他应用占用声音时暂停，短暂占用结束后继续播放
 */
public class AudioFocusManager implements AudioManager.OnAudioFocusChangeListener {
    private AudioManager audioManager;
    // 因短暂失去焦点而暂停，重新获得焦点时恢复播放
    private boolean isPausedByFocusLossTransient;

    public AudioFocusManager(Context context) {
        audioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * 申请焦点，得到时返回 true
     */
    public boolean requestAudioFocus() {
        // Registers this object as the listener, so focus changes arrive in onAudioFocusChange
        // until abandonAudioFocus is called.
        return audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN)
                == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    /**
     * 放弃焦点
     */
    public void abandonAudioFocus() {
        audioManager.abandonAudioFocus(this);
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                if (isPausedByFocusLossTransient) {
                    isPausedByFocusLossTransient = false;
                    AudioPlayer.get().startPlayer();
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                // 长期失去焦点：暂停并放弃焦点
                isPausedByFocusLossTransient = false;
                AudioPlayer.get().pausePlayer();
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
            // A request to duck is handled like a full transient loss: playback pauses instead of
            // getting quieter.
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                // 短暂失去焦点：暂停但保留焦点，等待重新获得
                if (AudioPlayer.get().isPlaying()) {
                    isPausedByFocusLossTransient = true;
                    AudioPlayer.get().pausePlayer(false);
                }
                break;
        }
    }
}
