/*
 * Holds a story's detail page: its name, age-group labels, large cover, like flag, body text and
 * audio list. The two lists start out empty, so reading code can loop over them without a null
 * check, and the setters replace the reference outright. is_like is the text "1" or "0", so
 * toggling a like means writing the new text with setIs_like.
 */
package com.galdavik.lib.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * description:故事详情(storyDetail)
 */
public class StoryDetailBean {

    private String name;
    private List<String> group_label_name = new ArrayList<String>();//年龄段标签
    private String big_cover_path;//大封面
    private String is_like;//1 已喜欢 0 未喜欢
    private String content;//故事内容
    private List<TemporaryMusicBean> music_list = new ArrayList<TemporaryMusicBean>();//故事里的音频

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<String> getGroup_label_name() {
        return group_label_name;
    }

    /**
     * Keeps the caller's list reference; passing null removes the empty-list default.
     */
    public void setGroup_label_name(List<String> group_label_name) {
        this.group_label_name = group_label_name;
    }

    public String getBig_cover_path() {
        return big_cover_path;
    }

    public void setBig_cover_path(String big_cover_path) {
        this.big_cover_path = big_cover_path;
    }

    public String getIs_like() {
        return is_like;
    }

    public void setIs_like(String is_like) {
        this.is_like = is_like;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public List<TemporaryMusicBean> getMusic_list() {
        return music_list;
    }

    public void setMusic_list(List<TemporaryMusicBean> music_list) {
        this.music_list = music_list;
    }
}
