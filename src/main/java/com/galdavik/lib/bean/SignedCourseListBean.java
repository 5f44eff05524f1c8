/*
 * Holds one attended lesson: the student, time, course, teacher and address, plus status fields
 * for sign-in, homework and the teacher's and parent's feedback. All fields are Strings, and the
 * status fields use the text "0" to mean absent or none, so checks compare against "0" with equals
 * rather than testing for null or emptiness.
 */
package com.galdavik.lib.bean;

/**
 * description:已上课程(MCsignCourseList)
 */
public class SignedCourseListBean {

    private String id;
    private String student_name;
    private String class_time;
    private String course_name;
    private String teacher;
    private String address;
    private String type;
    /**
     * Only these three codes are defined, so a switch over is_sign needs a default branch for any
     * other value, including null.
     */
    private String is_sign;//0 缺席 1 请假 2 已签到
    /**
     * Only "0" has a defined meaning; null is a separate case, because it is neither "0" nor real
     * content.
     */
    private String is_homework;//0 表示没有作业
    private String teacher_comment;//0 表示老师没有课堂反馈
    private String parents_comment;//0 表示家长没有反馈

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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getIs_sign() {
        return is_sign;
    }

    public void setIs_sign(String is_sign) {
        this.is_sign = is_sign;
    }

    public String getIs_homework() {
        return is_homework;
    }

    public void setIs_homework(String is_homework) {
        this.is_homework = is_homework;
    }

    public String getTeacher_comment() {
        return teacher_comment;
    }

    public void setTeacher_comment(String teacher_comment) {
        this.teacher_comment = teacher_comment;
    }

    public String getParents_comment() {
        return parents_comment;
    }

    public void setParents_comment(String parents_comment) {
        this.parents_comment = parents_comment;
    }
}
