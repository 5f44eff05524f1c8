/*
 * Keeps one activity detail bean in a lazily created process-wide holder so screens can share it
 * without passing it along.
 */
package com.galdavik.lib.manage;

import com.galdavik.lib.bean.ActiveDetailBean;

public class ActiveDetailManager {
    private static ActiveDetailManager instance;
    private ActiveDetailBean activeDetailBean;//活动详情页内容

    private ActiveDetailManager() {
    }

    public static ActiveDetailManager getInstance() {
        if (instance == null) {
            instance = new ActiveDetailManager();
        }
        return instance;
    }

    /**
     * Replacing the holder, or passing null, discards the stored bean; the next getInstance call
     * then builds an empty one.
     */
    public static void setInstance(ActiveDetailManager instance) {
        ActiveDetailManager.instance = instance;
    }

    public ActiveDetailBean getActiveDetailBean() {
        return activeDetailBean;
    }

    public void setActiveDetailBean(ActiveDetailBean activeDetailBean) {
        this.activeDetailBean = activeDetailBean;
    }
}
