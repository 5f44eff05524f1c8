/*
 * Resets a password by SMS code. The mobile number is prefilled from the activity intent's "tel"
 * extra. The get-code button validates the number, disables itself, starts a 60-second countdown
 * and sends a "sendsms" request; a Timer drives the countdown, its task posting message 1 to
 * handler each second. The confirm button validates the password and code and sends "updatePwd";
 * on result code 200 the user is logged out, the logout callback fires, this activity closes and
 * the login screen opens. recLen is shared between the timer thread, which lowers it, and the
 * handler, which shows it.
 */
package com.galdavik.mychild.fragment.me;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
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
import com.galdavik.lib.manage.UserManage;
import com.galdavik.lib.myinterface.InterfaceManage;
import com.galdavik.lib.request.HttpClient;
import com.galdavik.lib.util.ActivityGoUtils;
import com.galdavik.lib.util.VerifyUtils;
import com.galdavik.mychild.R;
import com.galdavik.mychild.activity.LoginActive;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPwdFragment extends BaseMvpFragment implements View.OnClickListener {
    private static final String TAG = "ForgetPwdFragment";
    /**
     * Milliseconds left in the countdown. initCurrTime resets it to 60000 before each run, and
     * each timer tick takes 1000 off it.
     */
    long recLen = 5000;
    /**
     * A single Timer serves the fragment's whole life. onDestroy cancels it, so no further ticks
     * are scheduled after that.
     */
    Timer mTimer = new Timer();
    private Button btn_get_code;
    private Button btn_determine;
    private EditText edit_account;
    private EditText edit_msg_code;
    private EditText edit_pwd;
    /**
     * Phone number used by both requests. It starts from the intent and is replaced with the edit
     * text's value on each code request.
     */
    private String mMobile = "";
    private String mCode;
    private String mPassword;
    private TimerTask task;

    public static ForgetPwdFragment newInstance() {
        Bundle args = new Bundle();
        ForgetPwdFragment fragment = new ForgetPwdFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Timer ticks arrive here as message 1 and are handed to countDown; other message codes are
     * ignored.
     */
    final MyHandler handler = new MyHandler(_mActivity) {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                countDown();
            }
        }
    };

    @Override
    protected int getLayoutRes() {
        return R.layout.ac_forget_pwd;
    }

    @Override
    public void initPresenter() {

    }

    @Override
    protected void immersionInit() {

    }

    @Override
    protected void initView(View view) {

        Intent intent = _mActivity.getIntent();
        mMobile = intent.getStringExtra("tel");

        edit_account = view.findViewById(R.id.edit_account);
        edit_account.setText(mMobile);
        edit_msg_code = view.findViewById(R.id.edit_msg_code);
        edit_pwd = view.findViewById(R.id.edit_pwd);
        btn_get_code = view.findViewById(R.id.btn_get_code);
        btn_determine = view.findViewById(R.id.btn_determine);


        btn_get_code.setOnClickListener(this);
        btn_determine.setOnClickListener(this);

        immersionInit();
    }

    private void initCurrTime() {
        recLen = 60000;
    }

    @Override
    protected void initLogic() {
        showBackButton(R.mipmap.icon_black_back);
        setTitle(R.string.forgot_pwd_title);
    }

    @Override
    protected void getBundleExtras(Bundle bundle) {

    }

    @Override
    public boolean showToolBar() {
        return true;
    }

    private void timerTask() {
        // A new task is built for each countdown, because a TimerTask that has been cancelled
        // cannot be scheduled again.
        task = new TimerTask() {
            @Override
            public void run() {
                recLen -= 1000;

                Message message = new Message();
                message.what = 1;
                handler.sendMessage(message);


            }
        };
    }


    /**
     * Shows the whole seconds left or, at zero, ends the countdown. Example: recLen 60000 shows 60
     * plus the seconds suffix. After 60 ticks it is 0, so the task is cancelled, the button shows
     * the verification code text again and becomes clickable.
     */
    private void countDown() {
        if (recLen < 1) {
            task.cancel();
            btn_get_code.setText(R.string.verification_code);
            btn_get_code.setClickable(true);
        } else {
            btn_get_code.setText(recLen / 1000 + getResources().getString(R.string.second));
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mTimer.cancel();
    }

    /*
     * 验证码
     * */

    private void sendsms() {
        JSONObject object = new JSONObject();
        try {
            object.put("action", "sendsms");
            object.put("mobile", mMobile);
            // role falls back to 1 when the stored role is the empty string; otherwise the stored
            // role is sent as it is.
            object.put("role", UserManage.instance().getUserBean().getRole().equals("") ? 1 : UserManage.instance().getUserBean().getRole());


        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(_mActivity, R.string.unknown_error, Toast.LENGTH_SHORT).show();
            return;
        }

        RequestQueue queue = Volley.newRequestQueue(_mActivity);
        String url = "http://api.app.example/?version=v2&param=" + HttpClient.getUrlWithV2(object);
        Log.e(TAG, "url=" + url);
        // Only result code 200 confirms that the code was sent. The countdown keeps running in
        // either case, so the button stays disabled until it ends even if sending failed.
        StringRequest stringRequest = new StringRequest(url, response -> {
            if (jsonHandlerUtils.getResultCode(response) == 200) {
                Toast.makeText(_mActivity, R.string.ok_code, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(_mActivity, jsonHandlerUtils.toDescription(response), Toast.LENGTH_SHORT).show();
            }
        }, error -> {
            Toast.makeText(_mActivity, R.string.unknown_error, Toast.LENGTH_SHORT).show();
        });
        queue.add(stringRequest);
    }


    private void updatePwd() {
        JSONObject object = new JSONObject();
        try {
            object.put("action", "updatePwd");
            object.put("mobile", mMobile);
            object.put("role", UserManage.instance().getUserBean().getRole().equals("") ? 1 : UserManage.instance().getUserBean().getRole());
            object.put("password", mPassword);
            object.put("verify", mCode);
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(_mActivity, R.string.unknown_error, Toast.LENGTH_SHORT).show();
            return;
        }

        RequestQueue queue = Volley.newRequestQueue(_mActivity);
        String url = "http://api.app.example/?version=v2&param=" + HttpClient.getUrlWithV2(object);

        StringRequest stringRequest = new StringRequest(url, response -> {
            if (jsonHandlerUtils.getResultCode(response) == 200) {
                Toast.makeText(_mActivity, R.string.pwd_update_ok, Toast.LENGTH_SHORT).show();
                // After a successful reset the session is logged out and the logout callback
                // fires. The activity then closes and the login screen opens, so the user signs in
                // again with the new password.
                UserManage.instance().outLogin();
                InterfaceManage.getInstance().getOutLogInCallback();
                _mActivity.finish();
                ActivityGoUtils.getInstance().readyGo(_mActivity, LoginActive.class);
            } else {
                Toast.makeText(_mActivity, jsonHandlerUtils.toDescription(response), Toast.LENGTH_SHORT).show();
            }
        }, error -> {
            Toast.makeText(_mActivity, R.string.unknown_error, Toast.LENGTH_SHORT).show();
        });
        queue.add(stringRequest);
    }

    private boolean checkPhone() {

        // An empty number is reported first; otherwise VerifyUtils decides whether the format is
        // valid.
        if (mMobile.length() < 1) {
            Toast.makeText(_mActivity, R.string.account_not_null, Toast.LENGTH_SHORT).show();
            return false;
        }
        if (!VerifyUtils.checkPhone(mMobile)) {
            Toast.makeText(_mActivity, R.string.pwd_invalid, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private boolean check() {


        // The password is checked before the code, so only the first failing field is reported.
        if (!VerifyUtils.checkPwd(mPassword)) {
            Toast.makeText(_mActivity, R.string.pwd_invalid_length, Toast.LENGTH_SHORT).show();
            return false;
        }

        if (mCode.length() < 1) {
            Toast.makeText(_mActivity, R.string.code_invalid, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }



    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_get_code:
                mMobile = edit_account.getText().toString().trim();
                if (!checkPhone()) {
                    return;
                }

                // The order of steps: the button is disabled, recLen is reset to 60000 and a new
                // task is made. countDown shows the first text at once, and ticks start after one
                // second at one-second spacing. Last, the SMS request goes out.
                btn_get_code.setClickable(false);
                /*
                 * 请求验证码
                 * */

                initCurrTime();
                timerTask();
                countDown();
                mTimer.schedule(task, 1000, 1000);
                sendsms();


                break;
            case R.id.btn_determine:
                mPassword = edit_pwd.getText().toString().trim();
                mCode = edit_msg_code.getText().toString().trim();
                // If the number is still the empty string, it is read from the edit text.
                // Otherwise the number kept from the last code request or from the intent is used,
                // even if the field was edited since.
                mMobile = mMobile.equals("") ? edit_account.getText().toString().trim() : mMobile;

                if (!check()) {
                    return;
                }

                updatePwd();

                break;
        }
    }



}
