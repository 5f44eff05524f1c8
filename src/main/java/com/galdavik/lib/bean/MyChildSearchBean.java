/*
 * Holds two result lists, SearchUserBean users and MyChildPublicBean works, with accessors and
 * methods that empty each list separately.
 */
package com.galdavik.lib.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * description:搜索结果
 */
public class MyChildSearchBean {
    private List<SearchUserBean> user = new ArrayList<SearchUserBean>();//用户列表
    private List<MyChildPublicBean> works = new ArrayList<MyChildPublicBean>();//作品列表

    public List<SearchUserBean> getUser() {
        return user;
    }

    public void setUser(List<SearchUserBean> user) {
        this.user = user;
    }

    public List<MyChildPublicBean> getWorks() {
        return works;
    }

    public void setWorks(List<MyChildPublicBean> works) {
        this.works = works;
    }

    /**
     * This clears the current list in place, so after setUser the list the caller passed is
     * emptied as well.
     */
    public void cancelUser() {
        user.clear();
    }

    public void cancelWork() {
        works.clear();
    }
}
