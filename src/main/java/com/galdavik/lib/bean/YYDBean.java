/*
 * One activity entry with a name, description, time and cover image, plus two addresses: url is
 * used for sharing and app_url is the page opened in the app. Because these are separate fields,
 * the shared link can differ from the in-app page. All six are Strings with plain accessors and no
 * checks.
 */
package com.galdavik.lib.bean;

/**
 * description:活动(activity)
 */
public class YYDBean {

    private String name;
    private String description;
    private String time;
    private String cover_path;//封面
    private String url;//分享地址
    private String app_url;//打开的网页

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

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getCover_path() {
        return cover_path;
    }

    public void setCover_path(String cover_path) {
        this.cover_path = cover_path;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getApp_url() {
        return app_url;
    }

    public void setApp_url(String app_url) {
        this.app_url = app_url;
    }
}
