/*
 * Groups album pictures under one time label: a time string and the UserPicBean list for that
 * group, which starts out empty and is replaced, not copied, by setPicList.
 */
package com.galdavik.lib.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * description:用户相册按时间分组(photoAlbum)
 */
public class UserPhotoBean {

    private String time;//分组时间
    private List<UserPicBean> picList = new ArrayList<UserPicBean>();//这一组的图片

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public List<UserPicBean> getPicList() {
        return picList;
    }

    public void setPicList(List<UserPicBean> picList) {
        this.picList = picList;
    }
}
