package com.galdavik.lib.manage;

import com.galdavik.lib.bean.NotifyBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Single shared holder of course notices. It starts empty, and the setter stores the caller's list
 * by reference.
 */
public class NotifyManager {
    private static NotifyManager instance;
    private List<NotifyBean> notifyBeanList = new ArrayList<>();


    private NotifyManager() {

    }

    public static synchronized NotifyManager getInstance() {
        if (instance == null) {
            instance = new NotifyManager();
        }
        return instance;
    }

    public List<NotifyBean> getNotifyBeanList() {
        return notifyBeanList;
    }

    public void setNotifyBeanList(List<NotifyBean> notifyBeanList) {
        this.notifyBeanList = notifyBeanList;
    }
}
