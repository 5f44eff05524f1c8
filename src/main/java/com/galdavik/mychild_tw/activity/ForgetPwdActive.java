/*
 * Runs the forgotten-password screen, where the user resets a password by phone or by email. Two
 * check boxes set mAccountType to 1 (phone) or 2 (email), and email mode also asks for a picture
 * code generated on the device. The get-code button validates the account, sends a code request
 * and, for phones only, starts a 60-second countdown on the button. A Timer task drives the
 * countdown by posting messages to the handler. The submit button reads every field, validates it
 * in check() and sends the password change; after a 200 result it logs the user out and opens the
 * login screen.
 */
package com.galdavik.mychild_tw.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.gyf.immersionbar.ImmersionBar;
import com.galdavik.lib.base.BaseNewActivity;
import com.galdavik.lib.dialog.GifLoadingDialog;
import com.galdavik.lib.dialog.ProgressDialog;
import com.galdavik.lib.handler.MyHandler;
import com.galdavik.lib.manage.UserManage;
import com.galdavik.lib.myinterface.InterfaceManage;
import com.galdavik.lib.request.HttpClient;
import com.galdavik.lib.request.JsonHandlerUtils;
import com.galdavik.lib.util.ActivityGoUtils;
import com.galdavik.lib.util.CodeUtils;
import com.galdavik.lib.util.ToastUtils;
import com.galdavik.lib.util.VerifyUtils;
import com.galdavik.mychild_tw.R;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPwdActive extends BaseNewActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private final static String TAG = "ForgetPwdActive";

    /*手机邮箱切换*/
    private AppCompatCheckBox mCbTel, mCbEmail;
    /**
     * Account mode: 1 means phone and 2 means email, and phone is the default. It is changed only
     * in onCheckedChanged and picks the request actions, the keys and the validations used.
     */
    private int mAccountType = 1;

    /*账户，验证码，设置密码，确定*/
    private EditText edit_account, edit_msg_code, edit_pwd, edit_pwd_ensure;
    private Button btn_get_code, btn_determine;
    private EditText et_img_code;
    private ImageView iv_code;
    private LinearLayout ll_img_code;
    private TextView tvTitle;
    private LinearLayout llBack;
    // 计时器
    long recLen = 5000;
    /**
     * One Timer serves the whole activity and is cancelled in onDestroy; each countdown schedules
     * a fresh TimerTask on it.
     */
    Timer mTimer = new Timer();  //初始化 Timer() 类
    // 计时任务
    private TimerTask task;
    protected Gson gson;
    private GifLoadingDialog gifLoadingDialog;
    protected ProgressDialog progressDialog;
    protected JsonHandlerUtils jsonHandlerUtils;

    /**
     * Holds the account text from edit_account, a phone number or an email depending on
     * mAccountType. It starts as "" so the length check in checkAccount never sees null.
     */
    private String mMobile = "";
    private String mPassword;
    private String mPasswordEnsure;
    private String mCode;

    /**
     * The Timer thread posts messages with what == 1 here; each one refreshes the button text
     * through countDown instead of touching the view from the timer thread.
     */
    final MyHandler handler = new MyHandler(this) {
        @Override
        public void handleMessage(android.os.Message msg) {
            if (msg.what == 1) {
                countDown();
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_forget_pwd);

        //状态栏适配
        ImmersionBar.with(this)
                .statusBarColor(ImmersionBar.isSupportStatusBarDarkFont() ? R.color.theme : R.color.white) //状态栏颜色
                .fitsSystemWindows(true).statusBarDarkFont(true).init();

        jsonHandlerUtils = new JsonHandlerUtils();
        gson = new Gson();
        progressDialog = new ProgressDialog(this);
        gifLoadingDialog = new GifLoadingDialog((Context) this);

        // initView must run after setContentView, because findViewById only finds views once the
        // layout is set.
        initView();
    }

    /**
     * 视图初始化
     */
    private void initView() {
        //初始化EditText
        edit_account = (EditText) findViewById(R.id.edit_account);
        edit_msg_code = (EditText) findViewById(R.id.edit_msg_code);
        edit_pwd = (EditText) findViewById(R.id.edit_pwd);
        btn_get_code = (Button) findViewById(R.id.btn_get_code);
        btn_determine = (Button) findViewById(R.id.btn_determine);
        edit_pwd_ensure = (EditText) findViewById(R.id.edit_pwd_ensure);
        et_img_code = (EditText) findViewById(R.id.et_img_code);
        iv_code = (ImageView) findViewById(R.id.iv_code);
        mCbTel = (AppCompatCheckBox) findViewById(R.id.cb_register_tel);
        mCbEmail = (AppCompatCheckBox) findViewById(R.id.cb_register_email);

        et_img_code = (EditText) findViewById(R.id.et_img_code);
        ll_img_code = (LinearLayout) findViewById(R.id.ll_img_code);

        tvTitle = (TextView) findViewById(R.id.title_tv);
        llBack = (LinearLayout) findViewById(R.id.left_img_iv);


        //设置监听事件
        iv_code.setOnClickListener(this);
        mCbTel.setOnCheckedChangeListener(this);
        mCbEmail.setOnCheckedChangeListener(this);
        btn_get_code.setOnClickListener(this);
        btn_determine.setOnClickListener(this);
        llBack.setOnClickListener(this);

        // Draws the first picture code so an image is ready when email mode shows that row.
        initCode();
    }

    /**
     * 初始化验证码
     */
    private void initCode() {
        // The singleton draws the image, and checkAccount and check compare the typed text against
        // the same singleton's getCode().
        Bitmap bitmap = CodeUtils.getInstance().createBitmap();
        iv_code.setImageBitmap(bitmap);
        // Clears the typed answer so an old entry is never compared against a new image.
        et_img_code.setText("");
    }

    /**
     * 初始化计时的时间
     */

    private void initCurrTime() {
        // Sixty seconds in milliseconds; countDown divides by 1000 for display.
        recLen = 60000;
    }

    /**
     * 计算时间
     */

    private void timerTask() {
        // A fresh task is built on every request, because Java throws IllegalStateException when a
        // cancelled TimerTask is scheduled again.
        task = new TimerTask() {
            @Override
            public void run() {
                // Each tick takes 1000 ms off and asks the handler to redraw; the tick itself
                // never stops the countdown.
                recLen -= 1000;
                android.os.Message message = new android.os.Message();
                message.what = 1;
                handler.sendMessage(message);

            }
        };
    }


    /**
     * 开始设置
     */
    private void countDown() {
        // Example trace: starting at 60000, after 60 ticks recLen reaches 0, the task is cancelled
        // and the button is restored and made clickable again.
        if (recLen < 1) {
            // Cancelling only the task leaves mTimer usable for the next countdown.
            task.cancel();
            btn_get_code.setText(R.string.verification_code);
            btn_get_code.setClickable(true);
        } else {
            // For example, 45000 shows "45" followed by the seconds string.
            String strData = recLen / 1000 + getResources().getString(R.string.second);
            btn_get_code.setText(strData);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops any pending ticks so no message reaches the handler after the screen is gone.
        mTimer.cancel();
    }

    /**
     * 检测用户是否存在
     */
    private void checkAccountExists() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("action", "userCheck");
            jsonObject.put("mobile", mMobile);
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.unknown_error, Toast.LENGTH_SHORT).show();
            return;
        }
        // Each call builds its own request queue; the request is a GET whose query is built from
        // the JSON fields.
        RequestQueue queue = Volley.newRequestQueue(this);
        String url = HttpClient.HTTPREQUEST + HttpClient.getUrlWithV2(jsonObject);
        Log.e(TAG, "url=" + url);
        queue.add(new StringRequest(url, response -> {
            // Result code 200 shows a success toast; any other code shows the description the
            // server sent back.
            int result = jsonHandlerUtils.getResultCode(response);
            if (result == 200) {
                Toast.makeText(ForgetPwdActive.this, R.string.ok_code, Toast.LENGTH_SHORT).show();
            } else {
                String txt = jsonHandlerUtils.toDescription(response);
                Toast.makeText(ForgetPwdActive.this, txt, Toast.LENGTH_SHORT).show();
            }

        }, error -> {
            Toast.makeText(this, R.string.unknown_error, Toast.LENGTH_SHORT).show();
        }));
    }

    /**
     * 发送验证码
     */
    private void sendsms() {
        JSONObject jsonObject = new JSONObject();
        try {
            // Phone mode uses "sendsms" with role as the string "1", and email mode uses
            // "verifyEmail"; both send the account under the "mobile" key.
            if (mAccountType == 1) {
                jsonObject.put("action", "sendsms");
                jsonObject.put("role", "1");
            } else if (mAccountType == 2) {
                jsonObject.put("action", "verifyEmail");
            }
            jsonObject.put("mobile", mMobile);
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.unknown_error, Toast.LENGTH_SHORT).show();
            return;
        }
        RequestQueue queue = Volley.newRequestQueue(this);
        String url = HttpClient.HTTPREQUEST + HttpClient.getUrlWithV2(jsonObject);
        Log.e(TAG, "url=" + url);
        queue.add(new StringRequest(url, response -> {
            // Stops this call's private queue once the reply or error arrives, because the queue
            // is not used again.
            queue.stop();
            int result = jsonHandlerUtils.getResultCode(response);
            if (result == 200) {
                Toast.makeText(ForgetPwdActive.this, R.string.ok_code, Toast.LENGTH_SHORT).show();
            } else {
                String txt = jsonHandlerUtils.toDescription(response);
                Toast.makeText(ForgetPwdActive.this, txt, Toast.LENGTH_SHORT).show();
            }
        }, error -> {
            queue.stop();
            Toast.makeText(this, R.string.unknown_error, Toast.LENGTH_SHORT).show();
        }));
    }

    /**
     * 更改密码
     */
    private void updatePwd() {
        JSONObject jsonObject = new JSONObject();
        try {
            // Phone mode sends the integer role 1 and the code under "verify", while email mode
            // uses "resetPwd" with the code under "code".
            if (mAccountType == 1) {
                jsonObject.put("action", "updatePwd");
                jsonObject.put("role", 1);
                jsonObject.put("verify", mCode);
            } else {
                jsonObject.put("action", "resetPwd");
                jsonObject.put("code", mCode);
            }
            jsonObject.put("mobile", mMobile);
            jsonObject.put("password", mPassword);
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.unknown_error, Toast.LENGTH_SHORT).show();
            return;
        }
        RequestQueue queue = Volley.newRequestQueue(this);
        String url = HttpClient.HTTPREQUEST + HttpClient.getUrlWithV2(jsonObject);
        // the full url carries the password, so only the host is logged
        Log.e(TAG, "url=" + HttpClient.HTTPREQUEST);
        StringRequest stringRequest = new StringRequest(url, response -> {
            int result = jsonHandlerUtils.getResultCode(response);
            if (result == 200) {
                Toast.makeText(ForgetPwdActive.this, R.string.pwd_update_ok, Toast.LENGTH_SHORT).show();
                // After success the session is cleared and this screen closes before the login
                // screen opens, so the user signs in again with the new password.
                UserManage.instance().outLogin();
                InterfaceManage.getInstance().getOutLogInCallback();

                finish();

                ActivityGoUtils.getInstance().readyGo(this, LoginActive.class);
            } else {
                String txt = jsonHandlerUtils.toDescription(response);
                Toast.makeText(ForgetPwdActive.this, txt, Toast.LENGTH_SHORT).show();
            }
        }, error -> {
            Toast.makeText(this, R.string.unknown_error, Toast.LENGTH_SHORT).show();
        });
        // 90-second timeout with zero retries, so the reset is sent exactly once even when the
        // server is slow.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(90000, 0, 1.0f));
        queue.add(stringRequest);

    }

    /**
     * 邮箱电话号码切换检测
     */
    private boolean checkAccount() {

        // The picture code is checked only in email mode, because its row is visible only then.
        if (mAccountType == 2) {
            //verify email
            if (et_img_code.getText().toString().trim().length() < 1) {
                Toast.makeText(this, getString(R.string.input_the_num_in_picture), Toast.LENGTH_SHORT).show();
                return false;
            }
            // The comparison trims the input and ignores case, so "aB3" matches "Ab3".
            if (!CodeUtils.getInstance().getCode().equalsIgnoreCase(et_img_code.getText().toString().trim())) {
                ToastUtils.show(getString(R.string.picture_code_fail));
                return false;
            }
        }


        // An empty account is rejected before the phone or email format check runs.
        if (mMobile.length() < 1) {
            Toast.makeText(this, R.string.account_not_null, Toast.LENGTH_SHORT).show();
            return false;
        }
        if (mAccountType == 1) {
            if (!VerifyUtils.checkPhone(mMobile)) {
                Toast.makeText(this, R.string.phone_account_invalid, Toast.LENGTH_SHORT).show();
                return false;
            }
        } else if (mAccountType == 2) {
            if (!VerifyUtils.checkEmail(mMobile)) {
                Toast.makeText(this, R.string.email_account_invalid, Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        return true;
    }

    /**
     * 修改密码前的检测
     */
    private boolean check() {
        // The picture code is checked again at submit time, so it must still match when the
        // password is changed.
        if (mAccountType == 2) {
            //verify email
            if (et_img_code.getText().toString().trim().length() < 1) {
                Toast.makeText(this, getString(R.string.input_the_num_in_picture), Toast.LENGTH_SHORT).show();
                return false;
            }
            if (!CodeUtils.getInstance().getCode().equalsIgnoreCase(et_img_code.getText().toString().trim())) {
                ToastUtils.show(getString(R.string.picture_code_fail));
                return false;
            }
        }

        // Both entries must pass VerifyUtils.checkPwd and then match exactly; they were already
        // trimmed in onClick.
        if (!VerifyUtils.checkPwd(mPassword)) {
            Toast.makeText(this, R.string.pwd_invalid_length, Toast.LENGTH_SHORT).show();
            return false;
        }
        if (!VerifyUtils.checkPwd(mPasswordEnsure)) {
            Toast.makeText(this, R.string.pwd_invalid_length, Toast.LENGTH_SHORT).show();
            return false;
        }
        if (!mPassword.equals(mPasswordEnsure)) {
            Toast.makeText(this, R.string.pwd_different, Toast.LENGTH_SHORT).show();
            return false;
        }

        // Only an empty code is rejected here; its content is not checked.
        if (mCode.length() < 1) {
            Toast.makeText(this, R.string.code_invalid, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            /*提交*/
            case R.id.btn_determine:
                // Every field is read again on each submit, so later edits are picked up.
                mPassword = edit_pwd.getText().toString().trim();
                mPasswordEnsure = edit_pwd_ensure.getText().toString().trim();
                mCode = edit_msg_code.getText().toString().trim();
                mMobile = edit_account.getText().toString().trim();
                if (!check()) {
                    return;
                }
                updatePwd();
                break;
            /*获取验证码*/
            case R.id.btn_get_code:
                mMobile = edit_account.getText().toString().trim();
                if (!checkAccount()) {
                    return;
                }
                // Only phone mode counts down; in email mode the button stays clickable.
                if (mAccountType == 1) {
                    btn_get_code.setClickable(false);
                    initCurrTime();
                    timerTask();
                    // Called once before scheduling so the button shows "60" at once, because the
                    // first tick comes after 1 s.
                    countDown();
                    mTimer.schedule(task, 1000, 1000);
                }
                // The code request is sent in both modes once the account passes validation.
                sendsms();
                break;
            case R.id.iv_code:
                // Tapping the image makes a new code and clears the typed answer.
                initCode();
                break;
            case R.id.left_img_iv:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.cb_register_tel:
                if (isChecked) {
                    // Checking one box clears the account, unchecks the other box, cancels any
                    // countdown and resets the button. The other box fires this listener with
                    // isChecked false, which does nothing, so unchecking the active box leaves
                    // mAccountType unchanged.
                    edit_account.setText("");
                    edit_account.setHint(getString(R.string.tips_reg_phone));
                    mAccountType = 1;
                    mCbEmail.setChecked(false);
                    ll_img_code.setVisibility(View.GONE);

                    if (task != null) {
                        task.cancel();
                    }
                    btn_get_code.setText(R.string.verification_code);
                    btn_get_code.setClickable(true);
                }
                break;
            case R.id.cb_register_email:
                if (isChecked) {
                    edit_account.setText("");
                    edit_account.setHint(getString(R.string.tips_reg_email));
                    mAccountType = 2;
                    mCbTel.setChecked(false);
                    ll_img_code.setVisibility(View.VISIBLE);

                    if (task != null) {
                        task.cancel();
                    }
                    btn_get_code.setText(R.string.verification_code);
                    btn_get_code.setClickable(true);

                }
                break;
            default:
                break;
        }
    }


}
