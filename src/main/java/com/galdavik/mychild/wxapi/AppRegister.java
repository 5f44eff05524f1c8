/*
 * Registers the app with WeChat's open SDK each time this receiver gets a broadcast, building a
 * new IWXAPI from the receiving context.
 */
package com.galdavik.mychild.wxapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class AppRegister extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// 将该app注册到微信
	    IWXAPI wxApi = WXAPIFactory.createWXAPI(context, null);
		// The API was created with a null app id, so the id is given here at registration.
		wxApi.registerApp("YOUR_WECHAT_APP_ID");
	}

}
