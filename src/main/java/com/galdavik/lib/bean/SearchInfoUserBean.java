/*
 * One user in the extended user search: id, avatar URL, name, follower count and follow flag. The
 * count and the flag are both Strings, so the count must be parsed before any arithmetic and the
 * flag compared as text; setIs_follow lets a row be updated in place after a follow or unfollow.
 */
package com.galdavik.lib.bean;

/**
 * description:搜索用户的更多结果(userSearch)
 */
public class SearchInfoUserBean {

    private String id;
    private String photourl;
    private String name;
    private String myfans;//粉丝数
    private String is_follow;//1 已关注 0 未关注

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public String getMyfans() {
        return myfans;
    }

    public void setMyfans(String myfans) {
        this.myfans = myfans;
    }

    public String getIs_follow() {
        return is_follow;
    }

    public void setIs_follow(String is_follow) {
        this.is_follow = is_follow;
    }
}
