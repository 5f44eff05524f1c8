/*
 * Full content of one system notice: id, type, time and text. As in the list row, type is a String
 * where "1" means a notice and any other value means a warning that can be appealed, so the check
 * is equals("1") and null falls on the warning side.
 */
package com.galdavik.lib.bean;

/**
 * description:系统通知详情(noticeDetail)
 */
public class SystemNoticeContentBean {

    private String id;
    private String type;//1 通知 其它为警告,警告可以申诉
    private String time;
    private String content;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
