/*
 * Lazily created, synchronized singleton that holds the list of SignedCourseListBean so that
 * several screens read the same data.
 */
package com.galdavik.lib.manage;

import com.galdavik.lib.bean.SignedCourseListBean;

import java.util.ArrayList;
import java.util.List;

public class SignedCourseListManager {
    private static SignedCourseListManager instance;
    private List<SignedCourseListBean> signedCourseListBeanList = new ArrayList<>();


    private SignedCourseListManager() {

    }

    public static synchronized SignedCourseListManager getInstance() {
        if (instance == null) {
            instance = new SignedCourseListManager();
        }
        return instance;
    }

    /**
     * Returns the stored list itself, so changes made through it reach every other holder of the
     * reference.
     */
    public List<SignedCourseListBean> getSignedCourseListBeanList() {
        return signedCourseListBeanList;
    }

    public void setSignedCourseListBeanList(List<SignedCourseListBean> signedCourseListBeanList) {
        this.signedCourseListBeanList = signedCourseListBeanList;
    }
}
