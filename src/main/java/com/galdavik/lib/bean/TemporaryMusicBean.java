/*
 * Adds an is_next_play flag and an int duration to MusicBean and marks the type Serializable; the
 * nested Type interface only groups two int constants, LOCAL and ONLINE.
 */
package com.galdavik.lib.bean;

import java.io.Serializable;

public class TemporaryMusicBean extends MusicBean implements Serializable{

    private boolean is_next_play;
    private int duration;

    public boolean is_next_play() {
        return is_next_play;
    }

    public void setIs_next_play(boolean is_next_play) {
        this.is_next_play = is_next_play;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public interface Type{
        /** 本地音频 */
        int LOCAL = 0;
        /** 在线音频 */
        int ONLINE = 1;
    }
}
