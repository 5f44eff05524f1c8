/*
 * Process-wide holder of a list of BabyListBean, reached through a lazily created singleton so
 * that separate screens share one list.
 */
package com.galdavik.lib.manage;

import com.galdavik.lib.bean.BabyListBean;

import java.util.ArrayList;
import java.util.List;

public class BabyListManager {

    private static BabyListManager instance;
    /**
     * Starts empty, so reading before any set returns an empty list rather than null.
     */
    private List<BabyListBean> babyListBeanList = new ArrayList<>();


    private BabyListManager() {

    }

    public static synchronized BabyListManager getInstance() {
        if (instance == null) {
            instance = new BabyListManager();
        }
        return instance;
    }

    public List<BabyListBean> getBabyListBeanList() {
        return babyListBeanList;
    }

    public void setBabyListBeanList(List<BabyListBean> babyListBeanList) {
        this.babyListBeanList = babyListBeanList;
    }
}
