/*
 * Lazily built singleton that keeps the current list of ConsumptionDetailsBean, shared by
 * reference between whoever sets it and whoever reads it.
 */
package com.galdavik.lib.manage;

import com.galdavik.lib.bean.ConsumptionDetailsBean;

import java.util.ArrayList;
import java.util.List;

public class ConsumptionDetailsManager {

    private static ConsumptionDetailsManager instance;
    private List<ConsumptionDetailsBean> consumptionDetailsBeanList = new ArrayList<>();


    private ConsumptionDetailsManager() {

    }

    public static synchronized ConsumptionDetailsManager getInstance() {
        if (instance == null) {
            instance = new ConsumptionDetailsManager();
        }
        return instance;
    }

    /**
     * Returns the live list, not a copy, so adding to or clearing the result changes what every
     * other caller sees.
     */
    public List<ConsumptionDetailsBean> getConsumptionDetailsBeanList() {
        return consumptionDetailsBeanList;
    }

    public void setConsumptionDetailsBeanList(List<ConsumptionDetailsBean> consumptionDetailsBeanList) {
        this.consumptionDetailsBeanList = consumptionDetailsBeanList;
    }
}
