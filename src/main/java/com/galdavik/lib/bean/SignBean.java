/*
 * Holds a count, a flag and a list of SignPicBean entries, plus a separate list of path strings
 * taken from those entries. picUrlList changes only through setPicUrlList and cancel.
 */
package com.galdavik.lib.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * description:每日签到
 */
public class SignBean {
    //sign_number 坚持签到数
    private String sign_number;
    private String today_sign;//是否已签到
    private List<SignPicBean> pic_url = new ArrayList<SignPicBean>();//签到图片
    private List<String> picUrlList = new ArrayList<String>();//签到图片地址

    public String getSign_number() {
        return sign_number;
    }

    public void setSign_number(String sign_number) {
        this.sign_number = sign_number;
    }

    public List<SignPicBean> getPic_url() {
        return pic_url;
    }

    public void setPic_url(List<SignPicBean> pic_url) {
        this.pic_url = pic_url;
    }

    /**
     * This appends each path from the argument's pic_url rather than replacing the list. For
     * example, two entries add two paths, and a second call without cancel leaves four.
     */
    public void setPicUrlList(SignBean signBean) {
        for (SignPicBean bean : signBean.getPic_url()) {
            picUrlList.add(bean.getPath());
        }
    }

    public List<String> getPicUrlList() {
        return picUrlList;
    }

    public String getToday_sign() {
        return today_sign;
    }

    public void setToday_sign(String today_sign) {
        this.today_sign = today_sign;
    }

    /**
     * This clears both lists in place, so lists returned earlier by the getters become empty too.
     */
    public void cancel() {
        pic_url.clear();
        picUrlList.clear();
    }
}
