/*
 * Holds one child's profile from MCstudentInfo: real name, nickname, birthday, sex and photo URL.
 * Every field is a string with a plain getter and setter.
 */
package com.galdavik.lib.bean;

/**
 * description:宝宝详情(MCstudentInfo)
 */
public class BabyDetailBean {

    private String realname;//真实姓名
    private String name;//昵称
    private String birthday;
    /**
     * Kept as one of the strings "0", "1" or "2", so a check compares strings rather than numbers.
     */
    private String sex;//性别,字符串 "0"/"1"/"2"
    private String photourl;

    public String getRealname() {
        return realname;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getPhotourl() {
        return photourl;
    }

    public void setPhotourl(String photourl) {
        this.photourl = photourl;
    }
}
