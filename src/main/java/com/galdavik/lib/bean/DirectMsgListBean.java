/*
 * Holds one row of the direct message list: the conversation id, an avatar and a name, the latest
 * message and the unread count.
 */
package com.galdavik.lib.bean;

/**
 * description:私信列表的一项(myLetter)
 */
public class DirectMsgListBean {

    private String id;//私信 id
    private String photourl;
    private String name;
    private String content;//最后一条内容
    /**
     * The unread count is a String. Parse it with Integer.parseInt before comparing it with zero,
     * and expect NumberFormatException on null or non-numeric text.
     */
    private String number;//未读条数

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPhotourl() {
        return photourl;
    }

    public void setPhotourl(String photourl) {
        this.photourl = photourl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }
}
