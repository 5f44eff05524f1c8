/*
 * Holds one compile-time string constant shared across the app without an instance.
 */
package com.galdavik.mychild.application;

public class Constants {

    /** 微信登录相关参数*/
    public static final String APP_ID = "YOUR_WECHAT_APP_ID";

}
