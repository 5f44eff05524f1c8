/*
 * Describes one picture book's detail: its name, intro text, carousel image paths, and its audio
 * and video entries as TemporaryMusicBean and VideoBean lists. The three lists start out empty
 * rather than null, so reading code can loop over them even when they were never set, and the
 * setters replace the whole list reference.
 */
package com.galdavik.lib.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * description:绘本详情(bookDetail)
 */
public class PictureBookDescBean {

    private String name;
    private String content;//绘本简介
    private List<String> images_path = new ArrayList<String>();//轮播图片
    private List<TemporaryMusicBean> music = new ArrayList<TemporaryMusicBean>();//绘本音频
    private List<VideoBean> video = new ArrayList<VideoBean>();//绘本视频

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public List<String> getImages_path() {
        return images_path;
    }

    /**
     * Stores the given list itself, not a copy, and passing null makes the getter return null.
     */
    public void setImages_path(List<String> images_path) {
        this.images_path = images_path;
    }

    public List<TemporaryMusicBean> getMusic() {
        return music;
    }

    public void setMusic(List<TemporaryMusicBean> music) {
        this.music = music;
    }

    public List<VideoBean> getVideo() {
        return video;
    }

    public void setVideo(List<VideoBean> video) {
        this.video = video;
    }
}
