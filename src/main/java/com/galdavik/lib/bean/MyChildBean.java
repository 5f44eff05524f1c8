/*
 * Holds one work (text, images or video) with its like, collect and comment state and counts. It
 * is also the base class that later classes extend with author fields. The type code can be set
 * directly or derived from the content by setType(). The counts are ints, while the flags are
 * strings.
 */
package com.galdavik.lib.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * description:我的孩子作品(worksHome),也是其它作品列表的基类
 */
public class MyChildBean {

    private String id;
    private String type;//1 文字 2 图片 3 视频,显示前先 setType()
    private String content;
    private String time;
    /**
     * images_path and iamges_thumb are separate lists, and nothing here keeps them the same
     * length. Index one by the other's position only after a bounds check.
     */
    private List<String> images_path = new ArrayList<String>();//原图
    private List<String> iamges_thumb = new ArrayList<String>();//缩略图(接口字段就是这样拼写)
    private String video_path;
    private String is_like;//1 已喜欢 0 未喜欢
    private String is_collect;//1 已收藏 0 未收藏
    /**
     * The counts are ints and default to 0, unlike the flags above, which are strings and default
     * to null.
     */
    private int comment_number;
    private int like_number;
    private int collect_number;
    private String is_publish;//1 已发布
    private String is_private;//1 私密

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public List<String> getImages_path() {
        return images_path;
    }

    public void setImages_path(List<String> images_path) {
        this.images_path = images_path;
    }

    public List<String> getIamges_thumb() {
        return iamges_thumb;
    }

    public void setIamges_thumb(List<String> iamges_thumb) {
        this.iamges_thumb = iamges_thumb;
    }

    public String getVideo_path() {
        return video_path;
    }

    public void setVideo_path(String video_path) {
        this.video_path = video_path;
    }

    public String getIs_like() {
        return is_like;
    }

    public void setIs_like(String is_like) {
        this.is_like = is_like;
    }

    public String getIs_collect() {
        return is_collect;
    }

    public void setIs_collect(String is_collect) {
        this.is_collect = is_collect;
    }

    public int getComment_number() {
        return comment_number;
    }

    public void setComment_number(int comment_number) {
        this.comment_number = comment_number;
    }

    public int getLike_number() {
        return like_number;
    }

    public void setLike_number(int like_number) {
        this.like_number = like_number;
    }

    public int getCollect_number() {
        return collect_number;
    }

    public void setCollect_number(int collect_number) {
        this.collect_number = collect_number;
    }

    public String getIs_publish() {
        return is_publish;
    }

    public void setIs_publish(String is_publish) {
        this.is_publish = is_publish;
    }

    public String getIs_private() {
        return is_private;
    }

    public void setIs_private(String is_private) {
        this.is_private = is_private;
    }

    /**
     * 按内容定作品类型:有视频为 3,有图片为 2,否则为 1(纯文字)。
     */
    public void setType() {
        // Video wins over images: a work with a video_path and three images gets "3". An empty
        // string counts as no video, so video_path "" with two images gives "2".
        if (video_path != null && !video_path.isEmpty()) {
            type = "3";
        } else if (images_path != null && !images_path.isEmpty()) {
            // A null or empty images_path falls through to "1". The null check matters because
            // setImages_path accepts null.
            type = "2";
        } else {
            // Any value already in type is overwritten here, so call this only after the content
            // fields are final.
            type = "1";
        }
    }
}
