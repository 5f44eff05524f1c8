/*
 * Shared string key constants: three name locale choices (international, traditional, simplified)
 * and one further key, and only their distinct values matter.
 */
package com.galdavik.lib.constants;

public class KeyUtils {
    //国际化
    public static final String KEY_LOCALE_IN = "locale_international";
    //繁体
    public static final String KEY_LOCALE_TW = "locale_tw";
    //简体
    public static final String KEY_LOCALE = "locale";


    public static final String KEY_REFRESH_VIP_VALID="refresh_vip_valid";

}
