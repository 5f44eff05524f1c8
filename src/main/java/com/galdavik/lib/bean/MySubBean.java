/*
 * Extends MyChildPublicBean with one extra string field, is_see, and its accessors.
 */
package com.galdavik.lib.bean;

/**
 * description:订阅
 */
public class MySubBean extends MyChildPublicBean {
    private String is_see;//用来判断订阅状态

    public String getIs_see() {
        return is_see;
    }

    public void setIs_see(String is_see) {
        this.is_see = is_see;
    }
}
