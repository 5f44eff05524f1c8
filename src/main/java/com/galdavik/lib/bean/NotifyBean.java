/*
 * Holds one course notification: a title, multi-line content, a type code and the parent's
 * feedback, plus the school id and student-course id that link it to a course record. Every field
 * is a String with a plain getter and setter, and nothing is checked or converted, so callers must
 * handle null and compare the type as text.
 */
package com.galdavik.lib.bean;

/**
 * description:课程通知(MCnewsList)
 */
public class NotifyBean {

    private String title;
    private String content;//多行内容,按换行拆分显示
    /**
     * The type is a String, so codes must be compared with equals, not ==.
     */
    private String type;//2、8 显示家长反馈,7 显示请假状态
    private String parents_comment;//家长反馈
    private String school_id;
    private String student_course_id;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getParents_comment() {
        return parents_comment;
    }

    public void setParents_comment(String parents_comment) {
        this.parents_comment = parents_comment;
    }

    public String getSchool_id() {
        return school_id;
    }

    public void setSchool_id(String school_id) {
        this.school_id = school_id;
    }

    public String getStudent_course_id() {
        return student_course_id;
    }

    public void setStudent_course_id(String student_course_id) {
        this.student_course_id = student_course_id;
    }
}
