/*
 * Holds one banner on the My Child home page: a title, an image and a web page opened when the
 * banner is tapped.
 */
package com.galdavik.lib.bean;

/**
 * description:我的孩子首页轮播图(worksBanner)
 */
public class MyChildBannerBean {

    private String title;
    private String image_url;//轮播图片
    /**
     * Nothing here checks for an empty address before it is opened.
     */
    private String directedurl;//点击后打开的网页

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public String getDirectedurl() {
        return directedurl;
    }

    public void setDirectedurl(String directedurl) {
        this.directedurl = directedurl;
    }
}
