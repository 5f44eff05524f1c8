/*
 * Holds one comment record in which every field, including the flags and the time, is a String
 * with a plain getter and setter. No method checks or converts a value, so numbers and flags are
 * kept exactly as the text they were set to. The flags is_see and see_status are therefore
 * compared as strings such as "0" or "1", not as ints.
 */
package com.galdavik.lib.bean;

/**
 * description:我的评论
 */
public class MyCommentBean {
    private String id;
    /**
     * Because this is text, a value other than "0" or "1", or null, is stored without complaint.
     */
    private String is_see;//是否可以查看原作品,0表示不可以 1表示可以
    /**
     * This is separate from is_see and is held as text in the same way.
     */
    private String see_status;//是0为按钮显示去查看1是表示可以看到原文的文本盒子
    private String works_id;
    private String photourl;
    private String user_name;
    private String content;//作品内容
    private String works_content;//作品简介
    /**
     * The time is kept as raw text; nothing here parses it or checks its format.
     */
    private String time;
    private String works_image;
    private String works_video;
    private String user_id;

    public String getId() {
        return id;
    }

    /**
     * Setters assign directly with no validation, so null or empty strings are kept as given.
     */
    public void setId(String id) {
        this.id = id;
    }

    public String getIs_see() {
        return is_see;
    }

    public void setIs_see(String is_see) {
        this.is_see = is_see;
    }

    public String getSee_status() {
        return see_status;
    }

    public void setSee_status(String see_status) {
        this.see_status = see_status;
    }

    public String getWorks_id() {
        return works_id;
    }

    public void setWorks_id(String works_id) {
        this.works_id = works_id;
    }

    public String getPhotourl() {
        return photourl;
    }

    public void setPhotourl(String photourl) {
        this.photourl = photourl;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getWorks_content() {
        return works_content;
    }

    public void setWorks_content(String works_content) {
        this.works_content = works_content;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getWorks_image() {
        return works_image;
    }

    public void setWorks_image(String works_image) {
        this.works_image = works_image;
    }

    public String getWorks_video() {
        return works_video;
    }

    public void setWorks_video(String works_video) {
        this.works_video = works_video;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }
}
