/*
 * Holds one shared IWXAPI handle for WeChat login. regToWx creates that handle and registers it
 * with the app ID from Constants, and wxLogin then sends an authorization request through the same
 * handle.
 */
package com.galdavik.mychild.wxapi;

import android.content.Context;

import com.galdavik.mychild.application.Constants;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信登录：regToWx 先把应用注册到微信，wxLogin 再拉起微信授权，结果由 WXEntryActivity 接收
 */
public class WXUtils {

    /**
     * Static and assigned only in regToWx, so every later wxLogin call uses the handle from the
     * most recent registration.
     */
    private static IWXAPI api;

    private WXUtils() {
    }

    /**
     * 将该 app 注册到微信
     */
    public static void regToWx(Context context) {
        // The application context is passed so that the static handle does not keep an activity
        // alive.
        api = WXAPIFactory.createWXAPI(context.getApplicationContext(), Constants.APP_ID, true);
        api.registerApp(Constants.APP_ID);
    }

    /**
     * 请求微信授权（获取用户信息），须先调用 regToWx
     */
    public static void wxLogin() {
        SendAuth.Req req = new SendAuth.Req();
        // The snsapi_userinfo scope asks for user-info access, and the state value comes back with
        // the response so it can be matched there.
        req.scope = "snsapi_userinfo";
        req.state = "wechat_login";
        api.sendReq(req);
    }
}
