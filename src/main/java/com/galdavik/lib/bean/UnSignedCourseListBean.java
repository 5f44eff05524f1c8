/*
 * One upcoming lesson that has not been signed in yet: the student, time, course, teacher,
 * address, sign-in code and the lesson's key points. It repeats the attended-lesson fields but has
 * no type, homework or feedback fields, and adds course_content. All values are Strings passed
 * through unchanged, and a field left unset stays null.
 */
package com.galdavik.lib.bean;

/**
 * description:待上课程(MCunSignCourseList)
 */
public class UnSignedCourseListBean {

    private String id;
    private String student_name;
    private String class_time;
    private String course_name;
    private String teacher;
    private String address;
    /**
     * Only "0" is documented here; the codes 1 and 2 used by SignedCourseListBean have no meaning
     * in this bean.
     */
    private String is_sign;//0 未签到
    private String course_content;//课程要点

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getStudent_name() {
        return student_name;
    }

    public void setStudent_name(String student_name) {
        this.student_name = student_name;
    }

    public String getClass_time() {
        return class_time;
    }

    public void setClass_time(String class_time) {
        this.class_time = class_time;
    }

    public String getCourse_name() {
        return course_name;
    }

    public void setCourse_name(String course_name) {
        this.course_name = course_name;
    }

    public String getTeacher() {
        return teacher;
    }

    public void setTeacher(String teacher) {
        this.teacher = teacher;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getIs_sign() {
        return is_sign;
    }

    public void setIs_sign(String is_sign) {
        this.is_sign = is_sign;
    }

    public String getCourse_content() {
        return course_content;
    }

    public void setCourse_content(String course_content) {
        this.course_content = course_content;
    }
}
