/*
 * Holds one hot FM resource: id, cover image, a type code, purchase and access flags, and a video
 * address.
 */
package com.galdavik.lib.bean;

/**
 * description:FM 热门资源
 */
public class HotBean {

    private String id;
    private String image_path;
    /**
     * Only the exact string "2" selects video. Null, empty or any other code falls to the picture
     * book case.
     */
    private String type;//"2"视频 其他为绘本
    /**
     * is_buy and is_listen are separate flags: one drives the paid badge, and the other decides
     * whether the item can be opened.
     */
    private String is_buy;//"0"显示付费标记
    private String is_listen;//"0"未购买,不能打开
    private String video_path;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getImage_path() {
        return image_path;
    }

    public void setImage_path(String image_path) {
        this.image_path = image_path;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getIs_buy() {
        return is_buy;
    }

    public void setIs_buy(String is_buy) {
        this.is_buy = is_buy;
    }

    public String getIs_listen() {
        return is_listen;
    }

    public void setIs_listen(String is_listen) {
        this.is_listen = is_listen;
    }

    public String getVideo_path() {
        return video_path;
    }

    public void setVideo_path(String video_path) {
        this.video_path = video_path;
    }
}
