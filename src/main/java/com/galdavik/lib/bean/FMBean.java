/*
 * Groups the FM home data into two lists: today's recommended audio items and the hot resources.
 * Both lists start null until set.
 */
package com.galdavik.lib.bean;

import java.util.List;

/**
 * description:FM 首页(home):今日推荐和热门
 */
public class FMBean {

    private List<TemporaryMusicBean> today;
    private List<HotBean> hot;

    public List<TemporaryMusicBean> getToday() {
        return today;
    }

    public void setToday(List<TemporaryMusicBean> today) {
        this.today = today;
    }

    public List<HotBean> getHot() {
        return hot;
    }

    public void setHot(List<HotBean> hot) {
        this.hot = hot;
    }
}
