/*
 * Holds the branch school currently selected for courses in one process-wide object that
 * getInstance creates on first use. Every caller therefore reads and writes the same fields.
 */
package com.galdavik.lib.bean;

/**
 * description:课程里当前选中的分校。getInstance() 取共用的一个对象,选好后存到 Prefs "selectBranchSchool"
 */
public class CourseSelectBranchSchoolBean {

    private static CourseSelectBranchSchoolBean instance;

    private String id;
    private String name;
    private String phone;
    private String address;
    private String mylife_user_id;//分校对应的用户 id

    /**
     * The private constructor leaves getInstance as the only way to get an object from outside the
     * class.
     */
    private CourseSelectBranchSchoolBean() {
    }

    /**
     * Creates the shared object on the first call and returns that same object on every later
     * call. Its fields start null until setters fill them.
     */
    public static CourseSelectBranchSchoolBean getInstance() {
        if (instance == null) {
            instance = new CourseSelectBranchSchoolBean();
        }
        return instance;
    }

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
