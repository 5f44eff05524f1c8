package com.galdavik.lib.manage;

import com.galdavik.lib.bean.StoryBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Single shared holder of stories. It starts empty, and the setter stores the caller's list
 * by reference.
 */
public class StoryManager {
    private static StoryManager instance;
    private List<StoryBean> storyBeans = new ArrayList<>();


    private StoryManager() {

    }

    public static synchronized StoryManager getInstance() {
        if (instance == null) {
            instance = new StoryManager();
        }
        return instance;
    }

    public List<StoryBean> getStoryBeans() {
        return storyBeans;
    }

    public void setStoryBeans(List<StoryBean> storyBeans) {
        this.storyBeans = storyBeans;
    }
}
