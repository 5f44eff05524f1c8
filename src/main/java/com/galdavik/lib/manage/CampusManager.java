/*
 * Singleton that stores one list of CampusBean, shared by every caller of getInstance.
 */
package com.galdavik.lib.manage;

import com.galdavik.lib.bean.CampusBean;

import java.util.ArrayList;
import java.util.List;

public class CampusManager {

    private static CampusManager instance;
    private List<CampusBean> campusBeanList = new ArrayList<>();


    private CampusManager() {

    }

    public static synchronized CampusManager getInstance() {
        if (instance == null) {
            instance = new CampusManager();
        }
        return instance;
    }

    public List<CampusBean> getCampusBeanList() {
        return campusBeanList;
    }

    /**
     * Replaces the stored reference without copying it, so passing null makes getCampusBeanList
     * return null from then on.
     */
    public void setCampusBeanList(List<CampusBean> campusBeanList) {
        this.campusBeanList = campusBeanList;
    }
}
