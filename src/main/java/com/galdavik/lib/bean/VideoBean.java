/*
 * One video entry: id, cover image path, video path and two access flags. is_buy and is_listen are
 * Strings where "0" means paid or not watchable, so playback checks compare against "0" with
 * equals, and null matches neither value and must be handled on its own.
 */
package com.galdavik.lib.bean;

/**
 * description:视频
 */
public class VideoBean {

    private String id;
    private String image_path;//封面
    private String video_path;
    private String is_buy;//0 表示付费
    private String is_listen;//0 表示不能观看

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getImage_path() {
        return image_path;
    }

    public void setImage_path(String image_path) {
        this.image_path = image_path;
    }

    public String getVideo_path() {
        return video_path;
    }

    public void setVideo_path(String video_path) {
        this.video_path = video_path;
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
}
