package com.galdavik.mychild.db.entity;

import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;

/**
 * 视频下载缓存
 */
public class DownVideoInfo {

    @Id(autoincrement = true)
    private Long id;

    private String videoId;
    private String name;
    private String image_path;
    private String video_path;
    private String url;
    private String md5Name;
    private String encryptStatus;

    public DownVideoInfo() {
    }

    @Generated(hash = 223704537)
    public DownVideoInfo(Long id, String videoId, String name, String image_path, String video_path,
            String url, String md5Name, String encryptStatus) {
        this.id = id;
        this.videoId = videoId;
        this.name = name;
        this.image_path = image_path;
        this.video_path = video_path;
        this.url = url;
        this.md5Name = md5Name;
        this.encryptStatus = encryptStatus;
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getVideoId() {
        return this.videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage_path() {
        return this.image_path;
    }

    public void setImage_path(String image_path) {
        this.image_path = image_path;
    }

    public String getVideo_path() {
        return this.video_path;
    }

    public void setVideo_path(String video_path) {
        this.video_path = video_path;
    }

    public String getUrl() {
        return this.url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMd5Name() {
        return this.md5Name;
    }

    public void setMd5Name(String md5Name) {
        this.md5Name = md5Name;
    }

    public String getEncryptStatus() {
        return this.encryptStatus;
    }

    public void setEncryptStatus(String encryptStatus) {
        this.encryptStatus = encryptStatus;
    }
}
