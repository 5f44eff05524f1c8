/*
 * Holds one reservation record: when it is, which campus, and the child's and parent's names, all
 * as Strings with plain accessors. children_name can be an empty string rather than null, so
 * display code should test for emptiness, not only for null.
 */
package com.galdavik.lib.bean;

/**
 * description:预约记录(McReservationList)
 */
public class ReservaBean {

    private String time;//预约时间
    private String campus_name;//预约校区
    private String children_name;//孩子姓名,没填写时为空串
    private String parent_name;//家长姓名

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getCampus_name() {
        return campus_name;
    }

    public void setCampus_name(String campus_name) {
        this.campus_name = campus_name;
    }

    public String getChildren_name() {
        return children_name;
    }

    public void setChildren_name(String children_name) {
        this.children_name = children_name;
    }

    public String getParent_name() {
        return parent_name;
    }

    public void setParent_name(String parent_name) {
        this.parent_name = parent_name;
    }
}
