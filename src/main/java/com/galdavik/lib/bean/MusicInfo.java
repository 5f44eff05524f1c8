/*
 * Holds one audio item's details and also serves as the record of its downloaded files. Server
 * fields and local-only fields such as coverFile, cacheMusicPath and encryptStatus share one
 * object, so what music_path means depends on whether the object came from the network or from a
 * download.
 */
package com.galdavik.lib.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * description:音频详情(musicDetail),下载时也用它记下本地文件
 */
public class MusicInfo {

    /**
     * id and resource_music_id are two distinct identifiers. Song sheets list resource_music_id
     * values, so match on that field when checking whether an item is in a sheet.
     */
    private String id;
    private String resource_music_id;
    private String name;
    private String content;//音频介绍(html)
    private String music_path;//音频地址,下载后为本地路径
    /**
     * Test this with isEmpty after a null check before offering the explanation track.
     */
    private String explain_path;//讲解音频,没有时为空串
    /**
     * Starts as an empty list, so an item with no images loops zero times.
     */
    private List<String> images_path = new ArrayList<String>();//图片,下载后为本地路径
    private String type;
    private String coverFile;//本地封面
    private String cacheMusicPath;//缓存路径
    /**
     * encryptStatus is a String, not a boolean, so compare it against the exact value the writer
     * stored.
     */
    private String encryptStatus;//本地文件是否已加密

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getResource_music_id() {
        return resource_music_id;
    }

    public void setResource_music_id(String resource_music_id) {
        this.resource_music_id = resource_music_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getMusic_path() {
        return music_path;
    }

    public void setMusic_path(String music_path) {
        this.music_path = music_path;
    }

    public String getExplain_path() {
        return explain_path;
    }

    public void setExplain_path(String explain_path) {
        this.explain_path = explain_path;
    }

    public List<String> getImages_path() {
        return images_path;
    }

    public void setImages_path(List<String> images_path) {
        this.images_path = images_path;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCoverFile() {
        return coverFile;
    }

    public void setCoverFile(String coverFile) {
        this.coverFile = coverFile;
    }

    public String getCacheMusicPath() {
        return cacheMusicPath;
    }

    public void setCacheMusicPath(String cacheMusicPath) {
        this.cacheMusicPath = cacheMusicPath;
    }

    public String getEncryptStatus() {
        return encryptStatus;
    }

    public void setEncryptStatus(String encryptStatus) {
        this.encryptStatus = encryptStatus;
    }
}
