package com.galdavik.mychild.db.entity;

import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;

/**
 * 歌曲下载缓存
 */
public class DownMusicInfo {

    @Id(autoincrement = true)
    private Long my_id;

    public DownMusicInfo() {
    }

    @Generated(hash = 1792575642)
    public DownMusicInfo(Long my_id, String id, String name, String music_path,
            String image_path, String explain_path, String coverFile,
            String content, String type, String encryptStatus,
            String resource_music_id, String cacheMusicPath) {
        this.my_id = my_id;
        this.id = id;
        this.name = name;
        this.music_path = music_path;
        this.image_path = image_path;
        this.explain_path = explain_path;
        this.coverFile = coverFile;
        this.content = content;
        this.type = type;
        this.encryptStatus = encryptStatus;
        this.resource_music_id = resource_music_id;
        this.cacheMusicPath = cacheMusicPath;
    }

    public Long getMy_id() {
        return this.my_id;
    }

    public void setMy_id(Long my_id) {
        this.my_id = my_id;
    }

    private String id = "0";
    private String name = "";
    private String music_path = "";
    private String image_path = "";
    private String explain_path = "";
    private String coverFile = "";
    private String content;
    private String type;





    private String encryptStatus;

    private String resource_music_id;

    private String cacheMusicPath;


    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMusic_path() {
        return this.music_path;
    }

    public void setMusic_path(String music_path) {
        this.music_path = music_path;
    }

    public String getImage_path() {
        return this.image_path;
    }

    public void setImage_path(String image_path) {
        this.image_path = image_path;
    }

    public String getExplain_path() {
        return this.explain_path;
    }

    public void setExplain_path(String explain_path) {
        this.explain_path = explain_path;
    }

    public String getCoverFile() {
        return this.coverFile;
    }

    public void setCoverFile(String coverFile) {
        this.coverFile = coverFile;
    }

    public String getContent() {
        return this.content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getType() {
        return this.type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getEncryptStatus() {
        return this.encryptStatus;
    }

    public void setEncryptStatus(String encryptStatus) {
        this.encryptStatus = encryptStatus;
    }

    public String getResource_music_id() {
        return this.resource_music_id;
    }

    public void setResource_music_id(String resource_music_id) {
        this.resource_music_id = resource_music_id;
    }

    public String getCacheMusicPath() {
        return this.cacheMusicPath;
    }

    public void setCacheMusicPath(String cacheMusicPath) {
        this.cacheMusicPath = cacheMusicPath;
    }
}
