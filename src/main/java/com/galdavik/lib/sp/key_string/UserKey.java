package com.galdavik.lib.sp.key_string;

/**
 * Prefs keys for the logged-in user
 */
public class UserKey {
    /**
     * 登录接口返回的用户列表（原始 JSON），退出登录时存为 ""
     */
    public static final String USER_MANAGER_KEY = "user_manager_key";
}
