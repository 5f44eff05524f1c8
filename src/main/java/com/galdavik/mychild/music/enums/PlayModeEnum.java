/*
 * Play modes, each with the integer that is saved for it; valueOf(int) turns a saved integer back
 * into a mode.
 */
package com.galdavik.mychild.music.enums;

/**
 * 播放模式，value 是 Preferences 里保存的值
 */
public enum PlayModeEnum {
    LOOP(0),//顺序播放
    SHUFFLE(1),//随机播放
    SINGLE(2);//单曲循环

    private int value;

    PlayModeEnum(int value) {
        this.value = value;
    }

    /**
     * 由保存的值取模式，未知的值按顺序播放
     */
    public static PlayModeEnum valueOf(int value) {
        // Any value other than 1 or 2 falls back to LOOP.
        switch (value) {
            case 1:
                return SHUFFLE;
            case 2:
                return SINGLE;
            case 0:
            default:
                return LOOP;
        }
    }

    public int value() {
        return value;
    }
}
