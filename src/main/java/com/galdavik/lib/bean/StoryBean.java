/*
 * Describes a story entry with string fields such as id, sort, name, description, time and the is_
 * fields, plus two TemporaryMusicBean references, music and video. Every field starts null and is
 * reached through a plain getter and setter, so callers must null-check, in particular before
 * calling into music or video.
 */
package com.galdavik.lib.bean;

public class StoryBean {

    private String id;
    /**
     * sort is a string, so if entries are ordered by it, text comparison puts "10" before "9";
     * parse it first for numeric order.
     */
    private String sort;
    private String name;
    private String description;
    private String big_cover_path;
    private String time;
    private String is_listen;
    private String is_buy;
    private String type;
    /**
     * Typed as TemporaryMusicBean, so these carry all MusicBean fields plus is_next_play and
     * duration; the setter stores the given object itself, so edits through either reference are
     * shared.
     */
    private TemporaryMusicBean music;
    private TemporaryMusicBean video;
    private String is_like;
    private String type_name;

    public String getSort() {
        return sort;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getBig_cover_path() {
        return big_cover_path;
    }

    public void setBig_cover_path(String big_cover_path) {
        this.big_cover_path = big_cover_path;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getIs_listen() {
        return is_listen;
    }

    public void setIs_listen(String is_listen) {
        this.is_listen = is_listen;
    }

    public String getIs_buy() {
        return is_buy;
    }

    public void setIs_buy(String is_buy) {
        this.is_buy = is_buy;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public TemporaryMusicBean getMusic() {
        return music;
    }

    public void setMusic(TemporaryMusicBean music) {
        this.music = music;
    }

    public TemporaryMusicBean getVideo() {
        return video;
    }

    public void setVideo(TemporaryMusicBean video) {
        this.video = video;
    }

    public String getIs_like() {
        return is_like;
    }

    public void setIs_like(String is_like) {
        this.is_like = is_like;
    }

    public String getType_name() {
        return type_name;
    }

    public void setType_name(String type_name) {
        this.type_name = type_name;
    }
}
