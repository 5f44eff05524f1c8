package com.galdavik.lib.manage;

import com.galdavik.lib.bean.CityBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Single shared holder of cities for course reservation. It starts empty, and the setter stores the caller's list
 * by reference.
 */
public class CityManager {
    private static CityManager instance;
    private List<CityBean> cityBeanList = new ArrayList<>();


    private CityManager() {

    }

    public static synchronized CityManager getInstance() {
        if (instance == null) {
            instance = new CityManager();
        }
        return instance;
    }

    public List<CityBean> getCityBeanList() {
        return cityBeanList;
    }

    public void setCityBeanList(List<CityBean> cityBeanList) {
        this.cityBeanList = cityBeanList;
    }
}
