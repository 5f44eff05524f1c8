/*
 * Lazily created singleton that keeps one shared list of BranchSchoolBean for the whole process.
 */
package com.galdavik.lib.manage;

import com.galdavik.lib.bean.BranchSchoolBean;

import java.util.ArrayList;
import java.util.List;

public class BranchSchoolManager {

    private static BranchSchoolManager instance;
    private List<BranchSchoolBean> branchSchoolBeanList = new ArrayList<>();


    private BranchSchoolManager() {

    }

    /**
     * Synchronized, so two threads making the first call at the same moment still get the same
     * instance.
     */
    public static synchronized BranchSchoolManager getInstance() {
        if (instance == null) {
            instance = new BranchSchoolManager();
        }
        return instance;
    }

    public List<BranchSchoolBean> getBranchSchoolBeanList() {
        return branchSchoolBeanList;
    }

    /**
     * Keeps the caller's list object itself, so later changes to that list show through the
     * getter.
     */
    public void setBranchSchoolBeanList(List<BranchSchoolBean> branchSchoolBeanList) {
        this.branchSchoolBeanList = branchSchoolBeanList;
    }
}
