/*
 * Lets the user confirm their current phone number: they type the number, request an SMS code,
 * then submit the code for a server check. Both requests send a JSON action plus the number
 * through HttpClient.getUrlWithV2 as a Volley GET. Requesting a code also starts a 60-second
 * countdown on the code button. A TimerTask lowers recLen on the Timer's thread and posts a
 * message, and the handler redraws the button on the main thread. When the server accepts the
 * code, the number and code go in a Bundle to VerifyNewPhoneNumActivity.
 */
package com.galdavik.mychild.fragment.me;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.galdavik.lib.base.BaseMvpFragment;
import com.galdavik.lib.handler.MyHandler;
import com.galdavik.lib.request.HttpClient;
import com.galdavik.lib.util.ActivityGoUtils;
import com.galdavik.lib.util.ToastUtils;
import com.galdavik.lib.util.VerifyUtils;
import com.galdavik.mychild.R;
import com.galdavik.mychild.activity.me.VerifyNewPhoneNumActivity;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifyOldPhoneNumFragment extends BaseMvpFragment implements View.OnClickListener {

    private static final String TAG = "VerifyOldPhoneNumFragme";

    private EditText edit_account;
    private EditText edit_msg_code;
    private Button btn_get_code,btn_determine;

    /**
     * Milliseconds left in the countdown. The starting value is never shown, because initCurrTime
     * overwrites it before the first countDown.
     */
    long recLen = 5 * 1000;
    /**
     * A single Timer serves the whole fragment and is cancelled in onDestroy. After that, a
     * java.util.Timer rejects further schedule calls with IllegalStateException.
     */
    Timer mTimer = new Timer();
    /**
     * Rebuilt on every code request, because a java.util.TimerTask that has been scheduled or
     * cancelled cannot be scheduled again.
     */
    private TimerTask task;
    /**
     * Starts as "" so the length check in checkPhone never sees null. onClick refills it from the
     * input before each use.
     */
    private String mMobile = "";
    private String mCode;

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_verify_old_phone_num;
    }

    @Override
    protected void getBundleExtras(Bundle extras) {

    }

    @Override
    protected void initView(View view) {
        edit_account = view.findViewById(R.id.edit_account);
        edit_msg_code = view.findViewById(R.id.edit_msg_code);
        btn_get_code = view.findViewById(R.id.btn_get_code);
        btn_determine = view.findViewById(R.id.btn_determine);
        btn_get_code.setOnClickListener(this);
        btn_determine.setOnClickListener(this);
    }

    @Override
    protected void initLogic() {
        showBackButton(R.mipmap.icon_black_back);
        setTitle(R.string.verify_phone);
    }

    @Override
    public void initPresenter() {

    }

    /**
     * An empty number and a number that fails VerifyUtils.checkPhone each show their own toast and
     * return false, which stops the code request.
     */
    private boolean checkPhone() {
        if(mMobile.length() < 1){
            Toast.makeText(_mActivity, R.string.account_not_null, Toast.LENGTH_SHORT).show();
            return false;
        }
        if(!VerifyUtils.checkPhone(mMobile)){
            Toast.makeText(_mActivity, R.string.pwd_invalid, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private void initCurrTime() {
        recLen = 60 * 1000;
    }

    /**
     * run() executes on the Timer's background thread, so it only updates the counter and hands
     * the view update to the handler as message 1.
     */
    private void timerTask(){
        task = new TimerTask() {
            @Override
            public void run() {
                recLen -= 1000;
                Message msg = new Message();
                msg.what = 1;
                handler.sendMessage(msg);
            }
        };
    }

    /**
     * Receives the tick messages from the timer thread and runs countDown, which touches the
     * button on the main thread.
     */
    final MyHandler handler = new MyHandler(_mActivity) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    countDown();

                    break;
            }
        }
    };

    /**
     * Trace: onClick sets 60000 and calls this once, showing "60" plus the seconds suffix. Each
     * tick subtracts 1000 first, so the label reads 59, 58 and so on. On the sixtieth tick recLen
     * is 0, so the task is cancelled and the button label and clickability are restored. Only the
     * task is cancelled, so mTimer can still schedule the next one.
     */
    private void countDown() {
        if (recLen < 1){
            task.cancel();
            btn_get_code.setText(R.string.verification_code);
            btn_get_code.setClickable(true);
        }else{
            btn_get_code.setText(recLen/1000+getResources().getString(R.string.second));
        }
    }

    /**
     * Builds {"action":"sendOldSms","mobile":...} and creates a new RequestQueue for each call. A
     * result code of 200 shows the success toast, any other code shows the server's description,
     * and a network error shows the generic error. The countdown keeps running whatever the
     * outcome.
     */
    private void sendsms() {
        JSONObject msg = new JSONObject();
        try {
            msg.put("action", "sendOldSms");

            msg.put("mobile", mMobile);

        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(_mActivity, R.string.unknown_error, Toast.LENGTH_SHORT).show();
            return;
        }
        RequestQueue mQueue = Volley.newRequestQueue(_mActivity);
        String url = "http://mychild.example/?version=";
        url += "v2&param=" + HttpClient.getUrlWithV2(msg);
        StringRequest stringRequest = new StringRequest(url, response -> {
            Log.e(TAG, "response=" + response.toString());
            if (jsonHandlerUtils.getResultCode(response) == 200) {
                Toast.makeText(_mActivity, R.string.ok_code, Toast.LENGTH_SHORT).show();
            }else {
                Toast.makeText(_mActivity, jsonHandlerUtils.toDescription(response), Toast.LENGTH_SHORT).show();
            }

        }, error -> {
            Toast.makeText(_mActivity, R.string.unknown_error, Toast.LENGTH_SHORT).show();
        });
        mQueue.add(stringRequest);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops pending ticks so the handler does not update views after the fragment is gone.
        mTimer.cancel();
    }

    @Override
    public boolean showToolBar() {
        return true;
    }

    @Override
    protected void immersionInit() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_get_code:
                mMobile = edit_account.getText().toString().trim();
                if(!checkPhone()){
                    return;
                }
                // The order matters here. The button is disabled before anything is scheduled, so
                // a second tap cannot schedule a second task. countDown shows the full count at
                // once, and the first tick fires one second later.
                btn_get_code.setClickable(false);
                initCurrTime();
                timerTask();
                countDown();
                mTimer.schedule(task, 1000,1000);
                sendsms();
                break;
            case R.id.btn_determine:
                // Only emptiness is checked here; the phone-format check in checkPhone is not
                // applied to the confirm step.
                mMobile = edit_account.getText().toString().trim();
                mCode = edit_msg_code.getText().toString().trim();
                if (TextUtils.isEmpty(mMobile)) {
                    ToastUtils.show("账号不能为空");
                    return;
                }
                if (TextUtils.isEmpty(mCode)) {
                    ToastUtils.show("验证码不能为空");
                    return;
                }
                checkSmsCode();
                break;
                default:
                    break;
        }
    }

    /**
     * Sends the action "checkOldSms" with the number and the entered code as "verify". The success
     * callback reads mMobile and mCode when the response arrives, so if they are edited and
     * submitted again before then, the newer values are the ones passed on.
     */
    private void checkSmsCode() {
        JSONObject msg = new JSONObject();
        try {
            msg.put("action", "checkOldSms");

            msg.put("mobile", mMobile);
            msg.put("verify", mCode);

        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(_mActivity, R.string.unknown_error, Toast.LENGTH_SHORT).show();
            return;
        }
        RequestQueue mQueue = Volley.newRequestQueue(_mActivity);
        String url = "http://mychild.example/?version=";
        url += "v2&param=" + HttpClient.getUrlWithV2(msg);
        StringRequest stringRequest = new StringRequest(url, response -> {
            Log.e(TAG, "response=" + response.toString());
            if (jsonHandlerUtils.getResultCode(response) == 200) {
                // The next screen gets type "1" together with the verified number and code.
                Bundle bundle = new Bundle();
                bundle.putString("type", "1");
                bundle.putString("mobile", mMobile);
                bundle.putString("code", mCode);
                ActivityGoUtils.getInstance().readyGoThenKill(_mActivity, VerifyNewPhoneNumActivity.class,bundle);
            }else {
                Toast.makeText(_mActivity, jsonHandlerUtils.toDescription(response), Toast.LENGTH_SHORT).show();
            }

        }, error -> {
            Toast.makeText(_mActivity, R.string.unknown_error, Toast.LENGTH_SHORT).show();
        });
        mQueue.add(stringRequest);
    }

    /**
     * Returns a fragment with empty arguments; getBundleExtras reads nothing from them.
     */
    public static VerifyOldPhoneNumFragment newInstance() {
        Bundle args = new Bundle();

        VerifyOldPhoneNumFragment fragment = new VerifyOldPhoneNumFragment();
        fragment.setArguments(args);
        return fragment;
    }
}
