/*
 * Holds one leave record: which student, which class was missed, who handled it and when, the
 * make-up class time and the handling status.
 */
package com.galdavik.lib.bean;

/**
 * description:请假记录(MCleaveList)
 */
public class LeaveRecordBean {

    private String student_name;
    private String class_time;
    /**
     * Only "1" means a parent handled the leave, and null, empty and every other code count as a
     * teacher.
     */
    private String type;//处理人 "1"家长 其他为老师
    private String time;//处理时间
    /**
     * Read this together with leave_handle_status, since only status "2" calls for a make-up
     * class.
     */
    private String leave_class_time;//补课时间
    /**
     * The three codes are strings, so compare them with equals, as in "0".equals(status).
     */
    private String leave_handle_status;//"0"待处理 "1"不需补课 "2"需补课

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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getLeave_class_time() {
        return leave_class_time;
    }

    public void setLeave_class_time(String leave_class_time) {
        this.leave_class_time = leave_class_time;
    }

    public String getLeave_handle_status() {
        return leave_handle_status;
    }

    public void setLeave_handle_status(String leave_handle_status) {
        this.leave_handle_status = leave_handle_status;
    }
}
