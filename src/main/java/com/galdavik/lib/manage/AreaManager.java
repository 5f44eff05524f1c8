package com.galdavik.lib.manage;

import com.galdavik.lib.bean.AreaBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Single shared holder of areas for course reservation. It starts empty, and the setter stores the caller's list
 * by reference.
 */
public class AreaManager {
    private static AreaManager instance;
    private List<AreaBean> areaBeanList = new ArrayList<>();


    private AreaManager() {

    }

    public static synchronized AreaManager getInstance() {
        if (instance == null) {
            instance = new AreaManager();
        }
        return instance;
    }

    public List<AreaBean> getAreaBeanList() {
        return areaBeanList;
    }

    public void setAreaBeanList(List<AreaBean> areaBeanList) {
        this.areaBeanList = areaBeanList;
    }
}
