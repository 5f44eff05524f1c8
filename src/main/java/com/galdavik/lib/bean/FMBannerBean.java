/*
 * Holds one carousel banner: a title, the image to show and an optional web address opened on tap.
 */
package com.galdavik.lib.bean;

/**
 * description:轮播图
 */
public class FMBannerBean {

    private String title;
    private String image_url;
    /**
     * Test for both null and isEmpty before using this address, since the field may be empty.
     */
    private String directedurl;//点击跳转的网页,可为空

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
