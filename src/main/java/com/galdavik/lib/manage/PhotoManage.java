/*
 * Keeps a user's photos grouped by time, plus flat lists of picture URLs for a viewer.
 * setUserPhotoBeanList merges a new page into existing groups, appends the rest, then walks every
 * group and records each picture's URL and index.
 */
package com.galdavik.lib.manage;

import com.galdavik.lib.bean.UserPhotoBean;
import com.galdavik.lib.bean.UserPicBean;
import com.galdavik.lib.util.TimeUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PhotoManage {
    private List<UserPhotoBean> userPhotoBeanList = new ArrayList<UserPhotoBean>();
    private List<String> picList = new ArrayList<String>();
    private List<String> thumbUrlList = new ArrayList<String>();



    public List<UserPhotoBean> getUserPhotoBeanList() {
        return userPhotoBeanList;
    }

    public void setUserPhotoBeanList(List<UserPhotoBean> userPhotoBeans) {
        // Merge incoming groups into existing groups with the same time
        for (int i = 0; i < userPhotoBeanList.size(); i++) {
            // Matched groups are removed from the caller's list, so that list is changed and only
            // unmatched groups get appended below.
            for (UserPhotoBean userPhotoBean : userPhotoBeans) {
                if (userPhotoBeanList.get(i).getTime().equals(userPhotoBean.getTime())) {
                    userPhotoBeanList.get(i).getPicList().addAll(userPhotoBean.getPicList());
                    userPhotoBeans.remove(userPhotoBean);
                    // Leaving the loop right after remove avoids iterating a list just modified,
                    // which a for-each would reject.
                    break;
                }
            }
        }
        userPhotoBeanList.addAll(userPhotoBeans);
        Iterator<UserPhotoBean> iterator = userPhotoBeanList.iterator();
        while (iterator.hasNext()) {
            for (UserPicBean userPicBean : iterator.next().getPicList()) {
                picList.add(userPicBean.getUrl());
                thumbUrlList.add(userPicBean.getUrl());
                // Position is the URL's index in picList; if picList held three URLs, the next
                // picture gets 3.
                userPicBean.setPosition(picList.size() - 1);
            }
        }
    }

    public void cancleUserPhotoBeanList() {
        userPhotoBeanList.clear();
    }

    public List<String> getPicList() {
        return picList;
    }

    public void setPicList(String url) {
        picList.add(url);
    }

    public List<String> getThumbUrlList() {
        return thumbUrlList;
    }

    public void setThumbUrlList(String url) {
        thumbUrlList.add(url);
    }

    public void clearThumbUrlList() {
        thumbUrlList.clear();
    }

    public void clearpicList() {
        picList.clear();
    }

    // Drops the year part when it is the current year
    public String subTime(String time) {
        // Needs at least one dash; a time whose first part is the current year returns only its
        // second part, dropping any later parts.
        String[] split = time.split("-");
        String getTime = split[0];
        String getMonth = split[1];
        if (!getTime.equals("") && !getMonth.equals("")) {
            String currYear = new TimeUtil().currYear();
            if (getTime.equals(currYear)) {
                return getMonth;
            }
        }
        return time;
    }
}
