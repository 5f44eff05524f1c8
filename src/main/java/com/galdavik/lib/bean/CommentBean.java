/*
 * Holds one comment on a work, with the writer in the user_one fields and the person replied to in
 * the user_two fields, all as strings.
 */
package com.galdavik.lib.bean;

/**
 * description:作品评论(worksDetail 的 comment),user_one 回复 user_two
 */
public class CommentBean {

    private String id;
    private String user_one_id;
    private String user_one_name;
    private String user_one_photourl;
    /**
     * user_two_id goes with user_two_name. Check the name with isEmpty after a null check, since
     * null is not the same as the empty string that marks the direct-comment case.
     */
    private String user_two_id;
    private String user_two_name;//被回复人,空串表示直接评论作品
    /**
     * The content is plain text as received, and no escaping or trimming happens in this class.
     */
    private String content;
    /**
     * The time is kept as the string received and is not parsed or formatted here.
     */
    private String time;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUser_one_id() {
        return user_one_id;
    }

    public void setUser_one_id(String user_one_id) {
        this.user_one_id = user_one_id;
    }

    public String getUser_one_name() {
        return user_one_name;
    }

    public void setUser_one_name(String user_one_name) {
        this.user_one_name = user_one_name;
    }

    public String getUser_one_photourl() {
        return user_one_photourl;
    }

    public void setUser_one_photourl(String user_one_photourl) {
        this.user_one_photourl = user_one_photourl;
    }

    public String getUser_two_id() {
        return user_two_id;
    }

    public void setUser_two_id(String user_two_id) {
        this.user_two_id = user_two_id;
    }

    public String getUser_two_name() {
        return user_two_name;
    }

    public void setUser_two_name(String user_two_name) {
        this.user_two_name = user_two_name;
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
}
