/*
 * Singleton that shares one list of UnSignedCourseListBean across the app, the counterpart to the
 * signed-course manager.
 */
package com.galdavik.lib.manage;

import com.galdavik.lib.bean.UnSignedCourseListBean;

import java.util.ArrayList;
import java.util.List;

public class UnsignedCourseListManager {

    private static UnsignedCourseListManager instance;
    private List<UnSignedCourseListBean> unSignedCourseBeanList = new ArrayList<>();


    private UnsignedCourseListManager() {

    }

    public static synchronized UnsignedCourseListManager getInstance() {
        if (instance == null) {
            instance = new UnsignedCourseListManager();
        }
        return instance;
    }

    public List<UnSignedCourseListBean> getUnSignedCourseBeanList() {
        return unSignedCourseBeanList;
    }

    /**
     * Keeps the given reference rather than copying it, so a null argument makes the getter return
     * null.
     */
    public void setUnSignedCourseBeanList(List<UnSignedCourseListBean> unSignedCourseBeanList) {
        this.unSignedCourseBeanList = unSignedCourseBeanList;
    }
}
