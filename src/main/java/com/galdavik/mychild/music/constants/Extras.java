/*
 * String key constants declared in an interface, so each is implicitly public static final and any
 * class can reference it by name without an instance.
 */
package com.galdavik.mychild.music.constants;

public interface Extras {

    String MUSIC_LIST_TYPE = "music_list_type";
    String MUSIC = "music"; // 音乐

    String EXTRA_NOTIFICATION = "com.galdavik.mychild.notification";
    String TING_UID = "ting_uid";
}
