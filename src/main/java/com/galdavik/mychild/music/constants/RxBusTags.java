/*
 * Holds one string tag constant; as an interface field it is implicitly public static final.
 */
package com.galdavik.mychild.music.constants;

public interface RxBusTags {

    String SCAN_MUSIC = "scan_music";//扫描歌曲
}
