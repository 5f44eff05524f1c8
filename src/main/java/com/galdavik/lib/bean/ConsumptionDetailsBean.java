/*
 * Holds one class-hour consumption record: the student, when the class took place and how many
 * hours it used, all as strings.
 */
package com.galdavik.lib.bean;

/**
 * description:课时消耗明细(MCcontractCourselist)
 */
public class ConsumptionDetailsBean {

    private String student_name;
    /**
     * substring(0, 10) gives the date part and substring(10) the rest. Both throw
     * StringIndexOutOfBoundsException on a string shorter than 10 characters.
     */
    private String class_time;//上课时间,前 10 位是日期,其后是时间
    private String class_hour;//消耗课时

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

    public String getClass_hour() {
        return class_hour;
    }

    public void setClass_hour(String class_hour) {
        this.class_hour = class_hour;
    }
}
