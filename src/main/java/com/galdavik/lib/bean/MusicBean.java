/*
 * Flat data holder for a media item, with string fields for ids, names, paths to audio, images,
 * covers and video, is_ fields, counts and labels, plus two string lists, each reached through a
 * plain getter and setter. TemporaryMusicBean builds on it. A few fields start with "0" or ""
 * defaults while the rest start null, so callers reading the null-initialized ones need a null
 * check.
 */
package com.galdavik.lib.bean;

import java.util.List;

public class MusicBean {

    /**
     * id starts as "0" rather than null, so getId on an unset bean returns "0".
     */
    private String id = "0";
    /**
     * This field, music_path, image_path, the four is_ fields and type_name start as the empty
     * string, so their getters return "" rather than null until a setter passes something else.
     */
    private String name = "";
    private String music_path = "";
    private String image_path = "";
    /**
     * cacheMusicPath has no default and, unlike the paths above, starts null.
     */
    private String cacheMusicPath;
    private String is_buy = "";
    private String is_listen = "";
    private String is_sheet = "";
    private String is_explain = "";
    private String type_name = "";
    /**
     * From here on every field starts null, including the list fields group_label_name and
     * images_path.
     */
    private String type_id;
    private String cover_path;
    private String video_path;
    /**
     * Lists are stored as given by the setter, not copied, so later changes to the caller's list
     * show through this bean.
     */
    private List<String> group_label_name;
    private String label_name;
    private String group_name;
    private List<String> images_path;
    private String content;
    private String music_name;
    private String music_cover_path;
    /**
     * Play and download counts are kept as strings; parse them before doing arithmetic.
     */
    private String play_number;
    private String download_number;
    /**
     * Unlike its neighbours this name is camelCase; its getter and setter follow that spelling.
     */
    private String encryptStatus;
    private String video_cover_path;

    /**
     * resource_music_id and resource_video_id are separate from id and start null.
     */
    private String resource_music_id;
    private String resource_video_id;

    public String getCacheMusicPath() {
        return cacheMusicPath;
    }

    public void setCacheMusicPath(String cacheMusicPath) {
        this.cacheMusicPath = cacheMusicPath;
    }

    public String getResource_music_id() {
        return resource_music_id;
    }

    public void setResource_music_id(String resource_music_id) {
        this.resource_music_id = resource_music_id;
    }

    public String getResource_video_id() {
        return resource_video_id;
    }

    public void setResource_video_id(String resource_video_id) {
        this.resource_video_id = resource_video_id;
    }

    public String getId() {
        return id;
    }

    /**
     * Accepts null, which replaces the "0" default so getId then returns null.
     */
    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage_path() {
        return image_path;
    }

    public void setImage_path(String image_path) {
        this.image_path = image_path;
    }

    public String getMusic_path() {
        return music_path;
    }

    public void setMusic_path(String music_path) {
        this.music_path = music_path;
    }

    public String getIs_buy() {
        return is_buy;
    }

    public void setIs_buy(String is_buy) {
        this.is_buy = is_buy;
    }

    public String getIs_listen() {
        return is_listen;
    }

    public void setIs_listen(String is_listen) {
        this.is_listen = is_listen;
    }

    public String getIs_sheet() {
        return is_sheet;
    }

    public void setIs_sheet(String is_sheet) {
        this.is_sheet = is_sheet;
    }

    public String getIs_explain() {
        return is_explain;
    }

    public void setIs_explain(String is_explain) {
        this.is_explain = is_explain;
    }

    public String getType_name() {
        return type_name;
    }

    public void setType_name(String type_name) {
        this.type_name = type_name;
    }

    public String getType_id() {
        return type_id;
    }

    public void setType_id(String type_id) {
        this.type_id = type_id;
    }

    public String getCover_path() {
        return cover_path;
    }

    public void setCover_path(String cover_path) {
        this.cover_path = cover_path;
    }

    public String getVideo_path() {
        return video_path;
    }

    public void setVideo_path(String video_path) {
        this.video_path = video_path;
    }

    public List<String> getGroup_label_name() {
        return group_label_name;
    }

    /**
     * Keeps the caller's list reference; passing null makes getGroup_label_name return null.
     */
    public void setGroup_label_name(List<String> group_label_name) {
        this.group_label_name = group_label_name;
    }

    public String getLabel_name() {
        return label_name;
    }

    public void setLabel_name(String label_name) {
        this.label_name = label_name;
    }

    public String getGroup_name() {
        return group_name;
    }

    public void setGroup_name(String group_name) {
        this.group_name = group_name;
    }

    public List<String> getImages_path() {
        return images_path;
    }

    /**
     * Keeps the caller's list reference; passing null makes getImages_path return null.
     */
    public void setImages_path(List<String> images_path) {
        this.images_path = images_path;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getMusic_name() {
        return music_name;
    }

    public void setMusic_name(String music_name) {
        this.music_name = music_name;
    }

    public String getMusic_cover_path() {
        return music_cover_path;
    }

    public void setMusic_cover_path(String music_cover_path) {
        this.music_cover_path = music_cover_path;
    }

    public String getPlay_number() {
        return play_number;
    }

    public void setPlay_number(String play_number) {
        this.play_number = play_number;
    }

    public String getDownload_number() {
        return download_number;
    }

    public void setDownload_number(String download_number) {
        this.download_number = download_number;
    }

    public String getEncryptStatus() {
        return encryptStatus;
    }

    public void setEncryptStatus(String encryptStatus) {
        this.encryptStatus = encryptStatus;
    }

    public String getVideo_cover_path() {
        return video_cover_path;
    }

    public void setVideo_cover_path(String video_cover_path) {
        this.video_cover_path = video_cover_path;
    }

}
