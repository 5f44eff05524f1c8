/*
 * Holds one message in a conversation: who sent it, its text, its time, a user id and a locally
 * set display time.
 */
package com.galdavik.lib.bean;

/**
 * description:一条私信内容
 */
public class LetterContentBean {

    /**
     * Any value other than "1", including null, counts as a message from the other side.
     */
    private String type;//"1" 自己发的
    private String content;
    private String time;
    private String user_id;
    /**
     * Because this starts as the empty string rather than null, a list can test isEmpty without a
     * null check.
     */
    private String diffTime = "";//列表上显示的时间,空串不显示(本地用,不在返回数据里)

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getDiffTime() {
        return diffTime;
    }

    public void setDiffTime(String diffTime) {
        this.diffTime = diffTime;
    }
}
