/*
 * Tag strings for event-bus messages; the only one here marks a local-music scan.
 */
package com.galdavik.mychild_tw.music.constants;

public interface RxBusTags {
    /**
     * 扫描本地音乐
     */
    String SCAN_MUSIC = "scan_music";

}
