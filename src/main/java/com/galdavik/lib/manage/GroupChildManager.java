/*
 * Holds the full video list in a lazily created singleton so screens share it.
 */
package com.galdavik.lib.manage;

import com.galdavik.lib.bean.GroupChildBean;

import java.util.ArrayList;
import java.util.List;

public class GroupChildManager {
    private static GroupChildManager instance;
    private List<GroupChildBean> groupChildBeans = new ArrayList<GroupChildBean>();//视频列表全部集合

    private GroupChildManager() {
    }

    public static GroupChildManager getInstance() {
        if (instance == null) {
            instance = new GroupChildManager();
        }
        return instance;
    }

    public List<GroupChildBean> getGroupChildBeans() {
        return groupChildBeans;
    }

    /**
     * Stores the given list itself, so later changes by the caller show through
     * getGroupChildBeans; passing null makes the getter return null.
     */
    public void setGroupChildBeans(List<GroupChildBean> groupChildBeans) {
        this.groupChildBeans = groupChildBeans;
    }
}
