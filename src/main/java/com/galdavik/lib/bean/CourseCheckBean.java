/*
 * Holds two strings, course_num and reservation_num, with plain getters and setters; both are null
 * until set.
 */
package com.galdavik.lib.bean;

public class CourseCheckBean {

    private String course_num;
    private String reservation_num;

    public String getCourse_num() {
        return course_num;
    }

    public void setCourse_num(String course_num) {
        this.course_num = course_num;
    }

    public String getReservation_num() {
        return reservation_num;
    }

    public void setReservation_num(String reservation_num) {
        this.reservation_num = reservation_num;
    }
}
