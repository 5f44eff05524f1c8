/*
 * Holds one campus offered for course booking: its id, its display name campusname and
 * oldschoolid. All three are strings with plain getters and setters.
 */
package com.galdavik.lib.bean;

/**
 * description:课程预约的校区
 */
public class CampusBean {

    private String id;
    private String campusname;
    /**
     * Kept as its own string next to id.
     */
    private String oldschoolid;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCampusname() {
        return campusname;
    }

    public void setCampusname(String campusname) {
        this.campusname = campusname;
    }

    public String getOldschoolid() {
        return oldschoolid;
    }

    public void setOldschoolid(String oldschoolid) {
        this.oldschoolid = oldschoolid;
    }
}
