/*
 * Holds one branch campus from MCcampusList: its id, name, phone, address and the user id tied to
 * the branch. All of them are strings with plain accessors.
 */
package com.galdavik.lib.bean;

/**
 * description:分校(MCcampusList)
 */
public class BranchSchoolBean {

    private String id;
    private String name;
    private String phone;
    private String address;
    /**
     * Separate from id: id names the branch, and this field names the user account linked to it.
     */
    private String mylife_user_id;//分校对应的用户 id

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getMylife_user_id() {
        return mylife_user_id;
    }

    public void setMylife_user_id(String mylife_user_id) {
        this.mylife_user_id = mylife_user_id;
    }
}
