/*
 * One row in the system notice list: id, type code, time, content text and read flag, all Strings.
 * Both type and is_see are tested as text, so a notice marked as read in the list should get "1"
 * through setIs_see, and a type check needs equals("1").
 */
package com.galdavik.lib.bean;

/**
 * description:系统通知列表(noticeList)
 */
public class SysTemNoticeBean {

    private String id;
    private String type;//1 系统私信 其它为系统警告
    private String time;
    private String content;
    private String is_see;//1 已读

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

    public String getIs_see() {
        return is_see;
    }

    public void setIs_see(String is_see) {
        this.is_see = is_see;
    }
}
