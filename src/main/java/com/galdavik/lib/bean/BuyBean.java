/*
 * Holds two CheckAndLikeBean lists, check_list and like_list, each starting as an empty ArrayList,
 * so the getters return a non-null list until a setter replaces it.
 */
package com.galdavik.lib.bean;

import java.util.ArrayList;
import java.util.List;

public class BuyBean {

    private List<CheckAndLikeBean> check_list = new ArrayList<>();
    private List<CheckAndLikeBean> like_list = new ArrayList<>();

    public List<CheckAndLikeBean> getCheck_list() {
        return check_list;
    }

    public void setCheck_list(List<CheckAndLikeBean> check_list) {
        this.check_list = check_list;
    }

    public List<CheckAndLikeBean> getLike_list() {
        return like_list;
    }

    public void setLike_list(List<CheckAndLikeBean> like_list) {
        this.like_list = like_list;
    }
}
