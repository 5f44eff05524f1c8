/*
 * Singleton that holds a single ClassTimeInquiryBean, so one part of the app can set it and
 * another can read it.
 */
package com.galdavik.lib.manage;

import com.galdavik.lib.bean.ClassTimeInquiryBean;

public class ClassTimeInQueryManager {
    private static ClassTimeInQueryManager instance;
    /**
     * Null until setClassTimeInquiryBean is first called, so readers must handle null.
     */
    private ClassTimeInquiryBean classTimeInquiryBean;



    private ClassTimeInQueryManager() {

    }

    public static synchronized ClassTimeInQueryManager getInstance() {
        if (instance == null) {
            instance = new ClassTimeInQueryManager();
        }
        return instance;
    }

    public ClassTimeInquiryBean getClassTimeInquiryBean() {
        return classTimeInquiryBean;
    }

    public void setClassTimeInquiryBean(ClassTimeInquiryBean classTimeInquiryBean) {
        this.classTimeInquiryBean = classTimeInquiryBean;
    }
}
