/*
 * Holds a single value, the authorization code, which is set through setCode.
 */
package com.galdavik.mychild.wxapi;

/**
 * 微信授权登录回调带回的授权码
 */
public class WechatBean {

    private String code;

    public void setCode(String code) {
        this.code = code;
    }
}
