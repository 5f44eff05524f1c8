/*
 * Singleton holding one shared list of ReservaBean, created on the first getInstance call.
 */
package com.galdavik.lib.manage;

import com.galdavik.lib.bean.ReservaBean;

import java.util.ArrayList;
import java.util.List;

public class ReservaManager {
    private static ReservaManager instance;
    /**
     * Starts as an empty list; setReservaBeanList later replaces it with the caller's own list
     * object.
     */
    private List<ReservaBean> reservaBeanList = new ArrayList<>();


    private ReservaManager() {

    }

    public static synchronized ReservaManager getInstance() {
        if (instance == null) {
            instance = new ReservaManager();
        }
        return instance;
    }

    public List<ReservaBean> getReservaBeanList() {
        return reservaBeanList;
    }

    public void setReservaBeanList(List<ReservaBean> reservaBeanList) {
        this.reservaBeanList = reservaBeanList;
    }
}
