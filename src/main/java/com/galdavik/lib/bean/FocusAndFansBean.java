/*
 * Holds one row of a follow or fan list: the user's id, avatar, name, fan count and follow state.
 */
package com.galdavik.lib.bean;

/**
 * description:关注/粉丝列表的一项(myFollow / myFans)
 */
public class FocusAndFansBean {

    private String user_id;
    private String photourl;
    private String name;
    /**
     * fans_number is text and must be parsed before any arithmetic.
     */
    private String fans_number;//粉丝数
    /**
     * is_follow is a String, so toggling it means writing "1" or "0" back with setIs_follow. Any
     * other value matches neither state.
     */
    private String is_follow;//0未关注 1已关注

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getPhotourl() {
        return photourl;
    }

    public void setPhotourl(String photourl) {
        this.photourl = photourl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFans_number() {
        return fans_number;
    }

    public void setFans_number(String fans_number) {
        this.fans_number = fans_number;
    }

    public String getIs_follow() {
        return is_follow;
    }

    public void setIs_follow(String is_follow) {
        this.is_follow = is_follow;
    }
}
