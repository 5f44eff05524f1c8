package com.galdavik.lib.sp.key_string;

/**
 * Prefs keys for the logged-in user
 */
public class UserKey {
    /**
     * 登录接口返回的用户列表（原始 JSON），退出登录时存为 ""
     */
    public static final String USER_MANAGER_KEY = "user_manager_key";
    /**
     * 第三方登录的 open id
     */
    public static final String OPEN_ID = "open_id";
    /**
     * 第三方登录渠道：2 微信，3 Facebook，4 Google
     */
    public static final String CHANNEL = "channel";
    /**
     * 是否已绑定邮箱：1 已绑定，-1 未绑定（未设置时也按 -1）
     */
    public static final String EMAIL_BIND = "email_bind";
    /**
     * 当前账号的第三方登录方式（登录返回的 type）
     */
    public static final String THIRD_LOGIN_CHANNEL = "third_login_channel";
    /**
     * 第三方账号的昵称
     */
    public static final String THIRD_PARTY_NICKNAME = "third_party_nickname";
    /**
     * 第三方账号的头像
     */
    public static final String THIRD_PARTY_HEAD = "third_party_head";
}
