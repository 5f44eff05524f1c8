/*
 * Holds the current story detail bean in a lazily created process-wide singleton so pages can
 * share it; the bean stays null until setStoryDetailBean is called.
 */
package com.galdavik.lib.manage;

import com.galdavik.lib.bean.StoryDetailBean;

public class StoryDetailManager {
    private static StoryDetailManager instance;
    private StoryDetailBean storyDetailBean;//故事详情页内容

    private StoryDetailManager() {
    }

    public static StoryDetailManager getInstance() {
        if (instance == null) {
            instance = new StoryDetailManager();
        }
        return instance;
    }

    public StoryDetailBean getStoryDetailBean() {
        return storyDetailBean;
    }

    public void setStoryDetailBean(StoryDetailBean storyDetailBean) {
        this.storyDetailBean = storyDetailBean;
    }
}
