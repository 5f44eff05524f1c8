/*
 * Holds one area for course booking: an id and its display name areaname, both as strings.
 */
package com.galdavik.lib.bean;

/**
 * description:课程预约的地区
 */
public class AreaBean {

    private String id;
    private String areaname;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAreaname() {
        return areaname;
    }

    public void setAreaname(String areaname) {
        this.areaname = areaname;
    }
}
