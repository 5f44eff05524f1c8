/*
 * A greenDAO entity row for one video waiting to be downloaded. It keeps the video's id, name,
 * image path, video path and the download id. A row can be filled in one step through the full
 * constructor, or built empty and then filled through the setters.
 */
package com.galdavik.mychild_tw.db.entity;

import org.greenrobot.greendao.annotation.Id;

/**
 * 等待下载的视频：videoDownId 是交给 DownloadManager 后得到的下载 id，还没开始下载时为 null
 */
public class WaitDownVideoInfo {

    /**
     * The boxed Long lets null mean the row has not been saved yet, and with autoincrement
     * greenDAO assigns the next key on insert when id is null.
     */
    @Id(autoincrement = true)
    private Long id;

    /**
     * The video's own identifier, kept apart from the row key id.
     */
    private String videoId;
    private String name;
    private String image_path;
    private String video_path;
    private Long videoDownId;

    public WaitDownVideoInfo() {
    }

    /**
     * Takes the values in field order with id first; pass null as the id for a new row so that the
     * database assigns one.
     */
    public WaitDownVideoInfo(Long id, String videoId, String name, String image_path,
            String video_path, Long videoDownId) {
        this.id = id;
        this.videoId = videoId;
        this.name = name;
        this.image_path = image_path;
        this.video_path = video_path;
        this.videoDownId = videoDownId;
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

    public Long getVideoDownId() {
        return this.videoDownId;
    }

    public void setVideoDownId(Long videoDownId) {
        this.videoDownId = videoDownId;
    }
}
