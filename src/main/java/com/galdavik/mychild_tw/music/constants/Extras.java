/*
 * String keys: one marks a notification click, the others name a music list type, uid and music.
 */
package com.galdavik.mychild_tw.music.constants;

public interface Extras {

    /**
     * 点击通知栏消息
     */
    String EXTRA_NOTIFICATION = "com.galdavik.mychild.notification";
    /**
     * 音乐列表的type key
     */
    String MUSIC_LIST_TYPE = "music_list_type";

    String TING_UID = "ting_uid";

    String MUSIC = "music";
}
