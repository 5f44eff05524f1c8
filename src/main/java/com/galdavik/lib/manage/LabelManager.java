/*
 * Singleton that keeps one list of LabelBean for shared use; the list starts empty and the setter
 * swaps in the caller's list.
 */
package com.galdavik.lib.manage;

import com.galdavik.lib.bean.LabelBean;

import java.util.ArrayList;
import java.util.List;

public class LabelManager {


    private static LabelManager instance;
    private List<LabelBean> labelBeans = new ArrayList<>();



    private LabelManager() {

    }

    public static LabelManager getInstance() {
        if (instance == null) {
            instance = new LabelManager();
        }
        return instance;
    }

    public List<LabelBean> getLabelBeans() {
        return labelBeans;
    }

    /**
     * Stores the given list itself, not a copy.
     */
    public void setLabelBeans(List<LabelBean> labelBeans) {
        this.labelBeans = labelBeans;
    }
}
