/*
 * Extends the work record with its author's id, name and avatar and whether the author is
 * followed, so list rows can show the author and act on them. setType() and every work field are
 * inherited unchanged.
 */
package com.galdavik.lib.bean;

/**
 * description:公开的作品(worksRole、搜索、收藏),带作者信息
 */
public class MyChildPublicBean extends MyChildBean {

    private String user_id;
    private String user_name;
    private String user_photourl;
    /**
     * Like the other flags, this is a string, and only "1" means followed.
     */
    private String is_follow;//1 已关注作者

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getUser_photourl() {
        return user_photourl;
    }

    public void setUser_photourl(String user_photourl) {
        this.user_photourl = user_photourl;
    }

    public String getIs_follow() {
        return is_follow;
    }

    public void setIs_follow(String is_follow) {
        this.is_follow = is_follow;
    }
}
