/*
 * Holds the detail of one activity, as returned by activityDetail. Each scalar, the read count and
 * the flags included, is kept as a string, and the activity's resources are kept as a list of
 * TemporaryMusicBean.
 */
package com.galdavik.lib.bean;

import java.util.List;

/**
 * description:活动详情(activityDetail)
 */
public class ActiveDetailBean {

    private String id;
    private String name;
    private String time;
    /**
     * Held as a string, so it must be parsed before any arithmetic.
     */
    private String click_number;//阅读数
    /**
     * This flag and is_listen hold the strings "0"/"1", so a check compares strings, not ints.
     */
    private String is_like;//0未点赞 1已点赞
    private String is_listen;//0不可收听 1可收听
    /**
     * Stays null until it is set.
     */
    private List<TemporaryMusicBean> resource_activity;//活动资源(音频/视频/图片)

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getClick_number() {
        return click_number;
    }

    public void setClick_number(String click_number) {
        this.click_number = click_number;
    }

    public String getIs_like() {
        return is_like;
    }

    public void setIs_like(String is_like) {
        this.is_like = is_like;
    }

    public String getIs_listen() {
        return is_listen;
    }

    public void setIs_listen(String is_listen) {
        this.is_listen = is_listen;
    }

    public List<TemporaryMusicBean> getResource_activity() {
        return resource_activity;
    }

    public void setResource_activity(List<TemporaryMusicBean> resource_activity) {
        this.resource_activity = resource_activity;
    }
}
