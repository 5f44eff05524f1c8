/*
 * Holds one song sheet: its id, its name and the list of audio ids it contains.
 */
package com.galdavik.lib.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * description:歌单(songSheetList 的 sheet_list 一项)
 */
public class MusicFileBean {

    private String id;
    private String name;//歌单名
    /**
     * Starts as an empty ArrayList, so a sheet with no audio gives an empty list. Calling
     * setMusic_id with null undoes that.
     */
    private List<String> music_id = new ArrayList<String>();//歌单里音频的 resource_music_id

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<String> getMusic_id() {
        return music_id;
    }

    public void setMusic_id(List<String> music_id) {
        this.music_id = music_id;
    }
}
