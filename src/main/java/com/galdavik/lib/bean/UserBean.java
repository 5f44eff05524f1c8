/*
 * One identity of a logged-in account: a numeric id, a role code and a token, plus the third-party
 * login channel, openid and account name. id 0 with an empty role and token is the logged-out
 * state, so an empty token, not null, marks no session.
 */
package com.galdavik.lib.bean;

/**
 * description:登录用户(userLogin / userCheck 返回数组的一项),一个手机号的每个身份一项
 */
public class UserBean {

    //未登录时 id 为 0,role 和 token 为空串
    private int id;
    private String role = "";//身份 1 家长 2 老师 3 分校,见 UserManage
    private String token = "";
    private String channel;//第三方登录渠道
    private String openid;//第三方登录 openid
    private String account;//账号
    /**
     * There is a getter but no setter, so nothing in this class writes this field.
     */
    private String type;//登录方式(thirdpartyLogin 返回)，记为第三方登录渠道

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getType() {
        return type;
    }

    /**
     * 切换身份时一次设置 id、role、token。
     */
    public void setUserBean(int id, String role, String token) {
        // The three values are set together so that id, role and token always come from the same
        // identity; setting them one at a time could leave the previous role's token in place.
        this.id = id;
        this.role = role;
        this.token = token;
    }
}
