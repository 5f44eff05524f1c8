/*
 * Activity that WeChat opens to deliver results: each incoming intent, from onCreate or
 * onNewIntent, is handed to the SDK, which then calls onReq or onResp. A login response's code is
 * wrapped in a WechatBean and posted to the login or settings screen according to the static
 * pageType, which must be set before the login starts. Any other response goes to the PayInterface
 * listeners. The activity finishes after every callback.
 */
package com.galdavik.mychild_tw.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.galdavik.mychild.activity.LoginActive;
import com.galdavik.mychild.activity.MySetUpActive;
import com.galdavik.mychild.application.Constants;
import com.galdavik.mychild.wxapi.PayInterface;
import com.galdavik.mychild.wxapi.WechatBean;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private static final String TAG = "WXPayEntryActivity";
    public static int pageType;

    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        api = WXAPIFactory.createWXAPI(this, Constants.APP_ID);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Storing the new intent keeps getIntent consistent with the intent being handled.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        Log.e(TAG, "type=" + baseReq.getType());
        finish();

    }

    @Override
    public void onResp(BaseResp resp) {

        Log.e(TAG, "code=" + resp);

        if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            String code = ((SendAuth.Resp)resp).code;
            Log.e(TAG, "code received: " + (code != null));
            WechatBean wxCode = new WechatBean();
            wxCode.setCode(code);
            // A pageType of 1 goes to LoginActive and 2 goes to MySetUpActive; any other value
            // posts nothing, so the code is dropped.
            if (pageType == 1) {
                LoginActive.wxCode.postValue(wxCode);
            } else if (pageType == 2) {
                MySetUpActive.wxCode.postValue(wxCode);
            }


        } else {
            // Every non-login response reports its errCode, with type 1, to all registered payment
            // listeners.
            PayInterface.getInstance().getPayResults(resp.errCode, 1);
        }
        finish();
    }
}
