/*
 * Broadcast receiver that registers the app ID from Constants with the WeChat SDK whenever any
 * broadcast arrives, ignoring the intent's contents.
 */
package com.galdavik.mychild_tw.wxapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galdavik.mychild_tw.application.Constants;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

//  向微信 注册app
public class AppRegister extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        // 将该app注册到微信
        IWXAPI api = WXAPIFactory.createWXAPI(context, null);
        // The API is created without an app ID, so the registration happens only here.
        api.registerApp(Constants.APP_ID);
    }
}
