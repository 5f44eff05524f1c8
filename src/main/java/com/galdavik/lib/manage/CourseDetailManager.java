/*
 * Singleton that holds the string fields of one course record: the student, course, teacher, class
 * time and place, sign-in and homework flags, comments from both sides, and a leave group. Because
 * getInstance always returns the same object, one part of the app can fill it through the setters
 * while another reads the same values back. No field is checked or converted, and each setter
 * stores exactly what it is given, null included.
 */
package com.galdavik.lib.manage;

public class CourseDetailManager {

    private static CourseDetailManager instance;
    /**
     * Every field starts null and keeps its value until it is set again, so a caller loading a new
     * course must set each field or values from the previous course stay visible.
     */
    private String id;
    private String student_name;
    private String course_id;
    private String book_id;
    private String course_name;
    private String course_content;
    private String teacher;
    private String teacher_mobile;
    private String class_time;
    private String address;
    private String class_hour;
    /**
     * is_sign and is_homework are strings, not booleans, so callers compare text values instead of
     * testing true or false.
     */
    private String is_sign;
    private String is_homework;
    private String teacher_comment;
    private String parents_comment;
    /**
     * The leave_ fields hold a second time, teacher and address beside the class_time, teacher and
     * address above, so readers must pick the right group.
     */
    private String leave_handle_status;
    private String leave_class_time;
    private String leave_teacher;
    private String leave_address;
    private String homework;


    private CourseDetailManager() {

    }

    /**
     * Synchronized lazy creation: the first call builds the object, and every later call, on any
     * thread, gets that same one.
     */
    public static synchronized CourseDetailManager getInstance() {
        if (instance == null) {
            instance = new CourseDetailManager();
        }
        return instance;
    }

    /**
     * homework is declared last but its accessors come first; it is separate from is_homework, and
     * the two are stored independently.
     */
    public String getHomework() {
        return homework;
    }

    public void setHomework(String homework) {
        this.homework = homework;
    }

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

    public String getCourse_id() {
        return course_id;
    }

    public void setCourse_id(String course_id) {
        this.course_id = course_id;
    }

    public String getBook_id() {
        return book_id;
    }

    public void setBook_id(String book_id) {
        this.book_id = book_id;
    }

    public String getCourse_name() {
        return course_name;
    }

    public void setCourse_name(String course_name) {
        this.course_name = course_name;
    }

    public String getCourse_content() {
        return course_content;
    }

    public void setCourse_content(String course_content) {
        this.course_content = course_content;
    }

    public String getTeacher() {
        return teacher;
    }

    public void setTeacher(String teacher) {
        this.teacher = teacher;
    }

    /**
     * teacher_mobile is kept as text, so leading zeros or symbols in the number are preserved.
     */
    public String getTeacher_mobile() {
        return teacher_mobile;
    }

    public void setTeacher_mobile(String teacher_mobile) {
        this.teacher_mobile = teacher_mobile;
    }

    public String getClass_time() {
        return class_time;
    }

    public void setClass_time(String class_time) {
        this.class_time = class_time;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getClass_hour() {
        return class_hour;
    }

    public void setClass_hour(String class_hour) {
        this.class_hour = class_hour;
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

    public String getLeave_handle_status() {
        return leave_handle_status;
    }

    public void setLeave_handle_status(String leave_handle_status) {
        this.leave_handle_status = leave_handle_status;
    }

    public String getLeave_class_time() {
        return leave_class_time;
    }

    public void setLeave_class_time(String leave_class_time) {
        this.leave_class_time = leave_class_time;
    }

    public String getLeave_teacher() {
        return leave_teacher;
    }

    public void setLeave_teacher(String leave_teacher) {
        this.leave_teacher = leave_teacher;
    }

    public String getLeave_address() {
        return leave_address;
    }

    public void setLeave_address(String leave_address) {
        this.leave_address = leave_address;
    }
}
