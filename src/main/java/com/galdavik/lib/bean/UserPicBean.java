/*
 * One album picture with its original and thumbnail URLs and an int position. position stays 0
 * until it is set, so an unset picture looks the same as the first picture in the full list.
 */
package com.galdavik.lib.bean;

/**
 * description:相册里的一张图片
 */
public class UserPicBean {

    private String url;//原图
    private String thumb_url;//缩略图
    private int position;//在全部图片里的下标,由 PhotoManage 设置

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getThumb_url() {
        return thumb_url;
    }

    public void setThumb_url(String thumb_url) {
        this.thumb_url = thumb_url;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
