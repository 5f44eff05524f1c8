/*
 * Static checks for login and registration input: regex matches for phone and email, and an
 * inclusive length range for passwords. Each method throws on a null argument rather than
 * returning false.
 */
package com.galdavik.lib.util;

import java.util.regex.Pattern;

/**
 * 输入校验
 */
public class VerifyUtils {
    /**
     * 11 位手机号，1 开头，第二位 3-9
     */
    private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
    private static final int PWD_MIN_LENGTH = 6;
    private static final int PWD_MAX_LENGTH = 16;

    /**
     * 是否是手机号
     */
    public static boolean checkPhone(String phone) {
        return PHONE.matcher(phone).matches();
    }

    /**
     * 密码长度是否在 6 到 16 位之间
     */
    public static boolean checkPwd(String pwd) {
        return pwd.length() >= PWD_MIN_LENGTH && pwd.length() <= PWD_MAX_LENGTH;
    }

    /**
     * 是否是邮箱地址（账号不是邮箱时按手机号处理）
     */
    public static boolean checkEmail(String email) {
        return EMAIL.matcher(email).matches();
    }
}
