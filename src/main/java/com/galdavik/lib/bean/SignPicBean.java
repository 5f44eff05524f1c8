/*
 * One check-in picture: its id, its check-in time and two image addresses, the full-size original
 * and a thumbnail. All four are Strings with plain accessors and no validation, and any field left
 * unset stays null.
 */
package com.galdavik.lib.bean;

/**
 * description:签到图片
 */
public class SignPicBean {

    private String id;
    private String time;//签到时间
    private String path;//原图
    private String thumb_path;//缩略图

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getThumb_path() {
        return thumb_path;
    }

    public void setThumb_path(String thumb_path) {
        this.thumb_path = thumb_path;
    }
}
