/*
 * Lazily created singleton that shares one list of LeaveRecordBean across the app.
 */
package com.galdavik.lib.manage;

import com.galdavik.lib.bean.LeaveRecordBean;

import java.util.ArrayList;
import java.util.List;

public class LeaveRecordManager {

    private static LeaveRecordManager instance;
    /**
     * Empty at start, so callers can iterate over it before any list has been set.
     */
    private List<LeaveRecordBean> leaveRecordBeanList = new ArrayList<>();


    private LeaveRecordManager() {

    }

    public static synchronized LeaveRecordManager getInstance() {
        if (instance == null) {
            instance = new LeaveRecordManager();
        }
        return instance;
    }

    public List<LeaveRecordBean> getLeaveRecordBeanList() {
        return leaveRecordBeanList;
    }

    /**
     * Swaps in the caller's list by reference, with no copy and no null check.
     */
    public void setLeaveRecordBeanList(List<LeaveRecordBean> leaveRecordBeanList) {
        this.leaveRecordBeanList = leaveRecordBeanList;
    }
}
