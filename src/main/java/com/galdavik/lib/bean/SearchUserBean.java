/*
 * A bare user entry made of id, name and avatar URL, all Strings with plain getters and setters;
 * unlike SearchInfoUserBean it carries no follower count or follow state.
 */
package com.galdavik.lib.bean;

/**
 * description:我的孩子搜索结果里的用户
 */
public class SearchUserBean {

    private String id;
    private String name;
    private String photourl;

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

    public String getPhotourl() {
        return photourl;
    }

    public void setPhotourl(String photourl) {
        this.photourl = photourl;
    }
}
