/*
 * Drives a sign-up screen that serves three flows chosen by the page_type intent extra: plain
 * registration, registration before booking a trial course, and registration of a new email
 * account. When the account field loses focus, the account is checked against the server. The
 * register button validates passwords and codes before posting userRegist. After a successful
 * registration the page either closes, or logs in and routes by course state, or logs in and binds
 * a third-party account, each step a Volley request started from the previous one's callback.
 * Fields such as mAccount, mPassword, pageType and mRegisterWay are shared state read by these
 * callbacks, and a Timer with a handler runs the SMS resend countdown.
 */
package com.galdavik.mychild_tw.activity;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gyf.immersionbar.ImmersionBar;
import com.galdavik.lib.base.BaseNewActivity;
import com.galdavik.lib.bean.CourseCheckBean;
import com.galdavik.lib.bean.UserBean;
import com.galdavik.lib.bean.UserInfoBean;
import com.galdavik.lib.dialog.CommonDialog;
import com.galdavik.lib.dialog.GifLoadingDialog;
import com.galdavik.lib.dialog.ProgressDialog;
import com.galdavik.lib.handler.MyHandler;
import com.galdavik.lib.manage.UserManage;
import com.galdavik.lib.myinterface.InterfaceManage;
import com.galdavik.lib.request.HttpClient;
import com.galdavik.lib.request.JsonHandlerUtils;
import com.galdavik.lib.sp.Prefs;
import com.galdavik.lib.sp.key_string.UserKey;
import com.galdavik.lib.util.ActivityGoUtils;
import com.galdavik.lib.util.CodeUtils;
import com.galdavik.lib.util.ToastUtils;
import com.galdavik.lib.util.VerifyUtils;
import com.galdavik.lib.volley.MyRequest;
import com.galdavik.mychild_tw.R;
import com.galdavik.mychild_tw.activity.course.CourseReservationActivity;
import com.galdavik.mychild_tw.activity.course.LoginReserveActivity;
import com.galdavik.mychild_tw.activity.course.ReservationRecordActivity;
import com.galdavik.mychild_tw.activity.me.BindOldEmailActivity;
import com.galdavik.mychild_tw.db.entity.User;
import com.galdavik.mychild_tw.db.operation.UserOperation;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for every tappable view and as the checked-change listener for the
 * phone and email checkboxes, so both callbacks dispatch on view id.
 */
public class RegisteredActive extends BaseNewActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Shared by every request callback to read the server's result code, description and result
     * payload.
     */
    protected JsonHandlerUtils jsonHandlerUtils;
    protected Gson gson;
    /**
     * Shown or dismissed around the login, user info and course check requests; reg() and
     * sendsms() run without it.
     */
    protected ProgressDialog progressDialog;
    private static final String TAG = "RegisteredActive";
    private LinearLayout llBack;
    private TextView tvTitle;
    private EditText edit_account, edit_pwd, eidt_pwd_ensure, edit_msg_code;
    /**
     * Set true only when userCheck reports a role "1" account on a page other than 2 or 3, and
     * cleared on email focus loss or a non-200 check; while true the get-code button refuses to
     * send an SMS.
     */
    private boolean isRegisterd = false;
    private Button btn_reg;
    private TextView mTvTip;
    private AppCompatCheckBox rbIsAccept;
    private TextView mTvServiceAgreement;
    /**
     * Snapshots of trimmed input, refreshed on focus loss and button taps; the login requests that
     * follow reg() reuse mAccount and mPassword from here rather than reading the views.
     */
    private String mAccount;
    private String mPassword;
    private String mCode;
    private String mPasswordEnsure;
    private EditText et_img_code;
    private ImageView iv_code;
    private LinearLayout ll_img_code;
    /**
     * Read once in initView; besides the title, it decides what happens after a successful
     * registration and after userCheck finds an existing account.
     */
    private String pageType;/* 注册页面，  预约课程页面，  输入邮箱页面标识: "1":注册页面    "2":预约课程页面   "3":输入邮箱页面*/
    private AppCompatCheckBox mCbTel;
    private AppCompatCheckBox mCbEmail;
    private LinearLayout mLlRegisterWay;
    /**
     * Only the two checkboxes change it: 1 means phone with an SMS code, 2 means email with the
     * picture code; on focus loss any other value is handled like phone.
     */
    private int mRegisterWay = 1;//默认手机号注册
    private RelativeLayout mRlVerifyCode;
    private Button btn_get_code;
    /**
     * Used only by bindEmail, apart from progressDialog, which logIn dismisses as soon as its own
     * reply is handled.
     */
    private GifLoadingDialog gifLoadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, whose findViewById calls would otherwise find no
        // views.
        setContentView(R.layout.ac_reg);
        // Uses the theme color for the status bar where dark status-bar text is supported and
        // white otherwise, and keeps content clear of the bar.
        ImmersionBar.with(this).statusBarColor(ImmersionBar.isSupportStatusBarDarkFont() ? R.color.theme : R.color.white).fitsSystemWindows(true).statusBarDarkFont(true).init();
        // Helpers and dialogs are created before initView because the focus listener registered
        // there can start requests whose callbacks use them.
        jsonHandlerUtils = new JsonHandlerUtils();
        gson = new Gson();
        progressDialog = new ProgressDialog(this);
        gifLoadingDialog = new GifLoadingDialog((Context) this);
        initView();
    }

    private void initView() {
        // Every later pageType.equals call relies on this extra; the branches below handle "1",
        // "2" and "3", and any other value leaves the layout defaults.
        pageType = getIntent().getStringExtra("page_type");
        tvTitle = findViewById(R.id.title_tv);
        llBack = findViewById(R.id.left_img_iv);
        edit_account = findViewById(R.id.edit_account);
        edit_pwd = findViewById(R.id.edit_pwd);
        btn_reg = findViewById(R.id.btn_reg);
        mTvTip = findViewById(R.id.tv_register_tip);
        rbIsAccept = findViewById(R.id.rb_is_accept_service_agreement);
        mTvServiceAgreement = findViewById(R.id.tv_see_service_agreement);
        eidt_pwd_ensure = findViewById(R.id.edit_pwd_ensure);
        et_img_code = findViewById(R.id.et_img_code);
        iv_code = findViewById(R.id.iv_code);
        mLlRegisterWay = findViewById(R.id.ll_register_way);
        mRlVerifyCode = findViewById(R.id.rl_verify_code);
        mCbTel = findViewById(R.id.cb_register_tel);
        mCbEmail = findViewById(R.id.cb_register_email);
        et_img_code = findViewById(R.id.et_img_code);
        ll_img_code = findViewById(R.id.ll_img_code);
        btn_get_code = findViewById(R.id.btn_get_code);
        edit_msg_code = findViewById(R.id.edit_msg_code);
        mTvServiceAgreement.setOnClickListener(this);
        btn_reg.setOnClickListener(this);
        iv_code.setOnClickListener(this);
        llBack.setOnClickListener(this);
        mCbTel.setOnCheckedChangeListener(this);
        mCbEmail.setOnCheckedChangeListener(this);
        btn_get_code.setOnClickListener(this);
        // Draws the first picture code now so the email path has a code to compare against before
        // the image is ever tapped.
        initCode();

        /*
         *       注册页面，  预约课程页面，  输入邮箱页面*/
        if (pageType.equals("1")) {//1:注册页面
            // Page 1 hides the tip, shows the phone/email selector, and labels the button as
            // finishing registration.
            mTvTip.setVisibility(View.GONE);
            btn_reg.setText(R.string.finish_register);
            tvTitle.setText(R.string.registered);
            mLlRegisterWay.setVisibility(View.VISIBLE);
        } else if (pageType.equals("2")) {
            // Page 2 hides the selector row; with mRegisterWay at its default of 1, the phone
            // rules and SMS code apply.
            mTvTip.setVisibility(View.VISIBLE);
            btn_reg.setText(R.string.next);
            tvTitle.setText(getString(R.string.try_to_make_an_appointment));
            mLlRegisterWay.setVisibility(View.GONE);
        } else if (pageType.equals("3")) {
            // Page 3 uses the same controls as page 1 but is titled as a new-user email bind;
            // after registering it logs in and binds.
            mTvTip.setVisibility(View.GONE);
            btn_reg.setText(getString(R.string.finish_register));
            tvTitle.setText(getString(R.string.new_user_email_bind));
            mLlRegisterWay.setVisibility(View.VISIBLE);
        }

        // On leaving the account field, the text is captured and checked with the server, so an
        // existing account is caught before the rest of the form is filled in. In phone mode a
        // rejected number stops here after checkPhone's toast; the email branch only resets
        // isRegisterd, so an earlier phone result cannot keep blocking the SMS button, and then
        // goes straight to the server check.
        edit_account.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                mAccount = edit_account.getText().toString().trim();
                if (mRegisterWay == 1) {
                    if (!checkPhone()) {
                        return;
                    }
                    validation();
                } else if (mRegisterWay == 2) {
                    isRegisterd = false;
                    validation();

                } else {
                    if (!checkPhone()) {
                        return;
                    }
                    validation();
                }
            }
        });

    }

    /**
     * Sends action userCheck with the account under the key "mobile" for both phone and email
     * accounts. Only result entries whose role is "1" count: on pages 2 and 3 each one opens
     * nextStepDialog, while on other pages it marks the account as registered. A non-200 result
     * clears isRegisterd, which lets the code button send SMS codes for the number again.
     */
    private void validation() {
        JSONObject json_FileUpload = new JSONObject();//---->第一层
        try {
            json_FileUpload.put("action", "userCheck");
            json_FileUpload.put("mobile", mAccount);
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(RegisteredActive.this, R.string.unknown_error, Toast.LENGTH_SHORT).show();
            progressDialog.dismiss();
            return;
        }
        RequestQueue mQueue = Volley.newRequestQueue(this);
        // Each request builds a fresh Volley queue, and its URL is the base address followed by
        // the JSON action encoded by HttpClient.getUrlWithV2.
        String urFileUpload = HttpClient.HTTPREQUEST + HttpClient.getUrlWithV2(json_FileUpload);
        Log.e(TAG, "url=" + urFileUpload);
        // Without a method argument, StringRequest issues a GET, and Volley delivers both
        // callbacks on the main thread, so they may touch views and fields directly.
        StringRequest stringRequest = new StringRequest(urFileUpload, response -> {
            Log.e(TAG, "response:" + response);
            int result = jsonHandlerUtils.getResultCode(response);
            if (result == 200) {
                List<UserBean> userBean = gson.fromJson(jsonHandlerUtils.toJsonArrayResult(response).toString(), new TypeToken<List<UserBean>>() {
                }.getType());
                for (UserBean bean : userBean) {
                    if (bean.getRole().equals("1")) {
                        if (pageType.equals("2") || pageType.equals("3")) {
                            nextStepDialog();
                        } else {
                            ToastUtils.show(R.string.has_been_registered);
                            isRegisterd = true;
                        }

                    }
                }
            } else {
                isRegisterd = false;
            }
            progressDialog.dismiss();

        }, error -> {
            Toast.makeText(RegisteredActive.this, R.string.unknown_error, Toast.LENGTH_SHORT).show();
            progressDialog.dismiss();
        });
        mQueue.add(stringRequest);
    }

    /**
     * Shown when the entered account already exists on page 2 or 3. A confirm value of 1 hands the
     * account to the matching next screen and closes this page: the reservation login with
     * login_type "2" on page 2, or the old-email binding screen on page 3. A value of 2 only
     * closes the dialog and leaves the user here to enter another account; other values do
     * nothing.
     */
    private void nextStepDialog() {
        new CommonDialog(this, R.style.common_dialog, "", new CommonDialog.OnCloseListener() {
            @Override
            public void onClick(Dialog dialog, int confirm) {
                if (confirm == 1) {
                    if (pageType.equals("2")) {
                        Bundle bundle = new Bundle();
                        bundle.putString("login_type", "2");
                        bundle.putString("mobile", mAccount);
                        ActivityGoUtils.getInstance().readyGo(RegisteredActive.this, LoginReserveActivity.class, bundle);
                    } else if (pageType.equals("3")) {
                        Bundle bundle = new Bundle();
                        bundle.putString("account", mAccount);
                        ActivityGoUtils.getInstance().readyGo(RegisteredActive.this, BindOldEmailActivity.class, bundle);
                    }
                    dialog.dismiss();
                    finish();
                } else if (confirm == 2) {
                    dialog.dismiss();
                }
            }
        }).show();
    }

    /**
     * Runs the form rules in a fixed order and stops at the first failure after showing its toast.
     * Example: in email mode with an empty picture code it fails on the first test, and the
     * passwords are never looked at. The caller must first copy the views into mPassword,
     * mPasswordEnsure and mCode, as onClick does.
     */
    private boolean check() {
        if (mRegisterWay == 2) {
            if (et_img_code.getText().toString().trim().length() < 1) {
                Toast.makeText(this, getString(R.string.input_the_num_in_picture), Toast.LENGTH_SHORT).show();
                return false;
            }
            // The comparison ignores case and uses whatever code CodeUtils holds now, so tapping
            // the image to redraw it makes the text already typed fail.
            if ((!CodeUtils.getInstance().getCode().equalsIgnoreCase(et_img_code.getText().toString().trim()))) {
                ToastUtils.show(getString(R.string.picture_code_fail));
                return false;
            }
        }
        // Each entry must pass VerifyUtils.checkPwd on its own before the two are compared, so the
        // pwd_different toast appears only for two individually valid passwords.
        if (!VerifyUtils.checkPwd(mPassword)) {
            Toast.makeText(this, R.string.pwd_invalid_length, Toast.LENGTH_SHORT).show();
            return false;
        }
        if (!VerifyUtils.checkPwd(mPasswordEnsure)) {
            Toast.makeText(this, R.string.tips_num_pwd_ensure, Toast.LENGTH_SHORT).show();
            return false;
        }
        if (!mPassword.equals(mPasswordEnsure)) {
            Toast.makeText(this, R.string.pwd_different, Toast.LENGTH_SHORT).show();
            return false;
        }
        // the SMS code only applies to phone registration
        if (mRegisterWay == 1 && TextUtils.isEmpty(mCode)) {
            Toast.makeText(this, R.string.code_invalid, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Posts action userRegist with the account, password, app_id 1 and the SMS code; email
     * registration sends an empty verify value because no SMS was requested. On result 200 the
     * page type picks the next step: page 1 just closes, page 2 logs in and routes by course
     * state, and page 3 logs in and binds the saved third-party account. Any other result shows
     * the server's description and leaves the form as it is.
     */
    private void reg() {
        JSONObject json_FileUpload = new JSONObject();//---->第一层
        try {
            json_FileUpload.put("action", "userRegist");
            json_FileUpload.put("mobile", mAccount);
            json_FileUpload.put("password", mPassword);
            json_FileUpload.put("app_id", 1);
            if (mRegisterWay == 1) {
                json_FileUpload.put("verify", mCode);
            } else {
                json_FileUpload.put("verify", "");
            }

        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(RegisteredActive.this, R.string.unknown_error, Toast.LENGTH_SHORT).show();
            return;
        }
        RequestQueue mQueue = Volley.newRequestQueue(this);
        String urFileUpload = HttpClient.HTTPREQUEST + HttpClient.getUrlWithV2(json_FileUpload);
        StringRequest stringRequest = new StringRequest(urFileUpload, response -> {
            Log.e(TAG, "response:" + response);
            int result = jsonHandlerUtils.getResultCode(response);
            if (result == 200) {
                if (pageType.equals("1")) {
                    finish();
                } else if (pageType.equals("2")) {
                    loginCourse();
                } else if (pageType.equals("3")) {
                    logIn();
                }

            } else {
                Toast.makeText(RegisteredActive.this, jsonHandlerUtils.toDescription(response), Toast.LENGTH_SHORT).show();
            }

        }, error -> {
            Toast.makeText(RegisteredActive.this, R.string.unknown_error, Toast.LENGTH_SHORT).show();
        });
        mQueue.add(stringRequest);
    }


    private boolean checkEmail() {
        if (mAccount.length() < 1) {
            Toast.makeText(this, R.string.account_not_null, Toast.LENGTH_SHORT).show();
            return false;
        }
        if (!VerifyUtils.checkEmail(mAccount)) {
            Toast.makeText(this, R.string.email_account_invalid, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Called on focus loss in phone mode and before sending an SMS; an empty account and a number
     * rejected by VerifyUtils.checkPhone each get their own toast.
     */
    private boolean checkPhone() {
        if (mAccount.length() < 1) {
            Toast.makeText(this, R.string.account_not_null, Toast.LENGTH_SHORT).show();
            return false;
        }
        if (!VerifyUtils.checkPhone(mAccount)) {
            Toast.makeText(this, R.string.phone_account_invalid, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Dispatches taps by view id: back closes the page, the register button validates and then
     * registers, the agreement link opens the protocol page, the image redraws the code, and the
     * code button starts the SMS countdown.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.left_img_iv:
                finish();
                break;
            case R.id.btn_reg:
                // All four fields are re-read here because check() and reg() work only on these
                // snapshots, not on the views.
                mAccount = edit_account.getText().toString().trim();
                mPassword = edit_pwd.getText().toString().trim();
                mCode = edit_msg_code.getText().toString().trim();
                mPasswordEnsure = eidt_pwd_ensure.getText().toString().trim();
                if (!check()) {
                    return;
                }
                // The agreement box is tested after check(), so field errors are reported first;
                // reg() runs only when both pass.
                if (rbIsAccept.isChecked()) {
                    reg();
                } else {
                    ToastUtils.show(getString(R.string.agree_user_service_protocol));
                }
                break;
            case R.id.tv_see_service_agreement:
                Bundle bundle = new Bundle();
                // WebActive receives the protocol address and the localized title under the keys
                // "url" and "name".
                bundle.putString("url", HttpClient.H5_PROTOCOL);
                bundle.putString("name", getString(R.string.user_service_protocol));
                ActivityGoUtils.getInstance().readyGo(RegisteredActive.this, WebActive.class, bundle);
                break;
            case R.id.iv_code:
                initCode();
                break;
            case R.id.btn_get_code:
                mAccount = edit_account.getText().toString().trim();
                // Only the phone format is checked here, whichever register mode is selected.
                if (!checkPhone()) {
                    return;
                }
                // The button is disabled and the countdown drawn before the SMS request goes out;
                // neither the request's success nor its failure restores it, only countDown does
                // once recLen runs out. A fresh TimerTask is built each time because a cancelled
                // TimerTask cannot be scheduled again, while the shared Timer stays usable.
                // Example: the first tick after one second shows 59, and the sixtieth tick brings
                // recLen to 0 and re-enables the button.
                if (!isRegisterd) {
                    btn_get_code.setClickable(false);
                    initCurrTime();
                    timerTask();
                    countDown();
                    mTimer.schedule(task, 1000, 1000);
                    sendsms();
                } else {
                    ToastUtils.show(R.string.has_been_registered);
                }
                break;

        }
    }

    /**
     * Makes the two checkboxes behave as a radio pair: checking one clears the account field, sets
     * the hint and mode, unchecks the other, and swaps the SMS row for the picture-code row or
     * back. The unchecking call fires this listener again with isChecked false, which both
     * branches ignore.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.cb_register_tel:
                if (isChecked) {
                    edit_account.setText("");
                    edit_account.setHint(getString(R.string.tips_reg_phone));
                    mRegisterWay = 1;
                    mCbEmail.setChecked(false);
                    mRlVerifyCode.setVisibility(View.VISIBLE);
                    ll_img_code.setVisibility(View.GONE);

                }
                break;
            case R.id.cb_register_email:
                if (isChecked) {
                    edit_account.setText("");
                    edit_account.setHint(getString(R.string.tips_reg_email));
                    mRegisterWay = 2;
                    mCbTel.setChecked(false);
                    mRlVerifyCode.setVisibility(View.GONE);
                    ll_img_code.setVisibility(View.VISIBLE);
                }
                break;
        }
    }


    /**
     * Logs in with the new credentials for page 2. On result 200 with a non-email account, it
     * stores the parsed user list and the raw reply, runs UserManage's id-card check with "1", and
     * continues to userInfo. With an email account or a failing result, the chain stops after the
     * progress dialog is dismissed.
     */
    private void loginCourse() {

        JSONObject json_FileUpload = new JSONObject();//---->第一层
        //准备参数
        try {
            json_FileUpload.put("action", "userLogin");
            json_FileUpload.put("mobile", mAccount);
            json_FileUpload.put("password", mPassword);
            json_FileUpload.put("app_id", 1);
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(RegisteredActive.this, R.string.unknown_error, Toast.LENGTH_SHORT).show();
            progressDialog.dismiss();
            return;
        }

        //发起请求
        RequestQueue mQueue = Volley.newRequestQueue(this);
        String urFileUpload = HttpClient.HTTPREQUEST + HttpClient.getUrlWithV2(json_FileUpload);
        MyRequest stringRequest = new MyRequest(urFileUpload,
                response -> {

                    //解析数据
                    int result = jsonHandlerUtils.getResultCode(response);
                    if (result == 200) {
                        Log.e(TAG, "response:" + response);
                        if (!VerifyUtils.checkEmail(mAccount)) {
                            UserManage.instance().userBeanList = gson.fromJson(jsonHandlerUtils.toJsonArrayResult(response).toString(), new TypeToken<List<UserBean>>() {
                            }.getType());
                            UserManage.instance().checkIdCard("1");
                            // The raw login reply is kept in preferences under USER_MANAGER_KEY,
                            // which logout() blanks again.
                            Prefs.putString(UserKey.USER_MANAGER_KEY, response);
                            userInfo();
                        }

                    } else {
                        ToastUtils.show(jsonHandlerUtils.toDescription(response));
                    }
                    progressDialog.dismiss();
                }, error -> {
            Toast.makeText(RegisteredActive.this, R.string.unknown_error, Toast.LENGTH_SHORT).show();
            progressDialog.dismiss();
        });
        mQueue.add(stringRequest);
    }


    /**
     * Fetches the profile for the current user's id, stores it in UserManage, and mirrors it into
     * the local database with the login token. It then fires the login callback, starts
     * courseCheck, and saves the account as "alias" before closing the page. Both the page 2 and
     * page 3 chains end here; on failure the page stays open with the server's description shown.
     */
    private void userInfo() {
        JSONObject json_FileUpload = new JSONObject();
        try {
            json_FileUpload.put("action", "userInfo");
            json_FileUpload.put("home_id", UserManage.instance().getUserBean().getId());
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(RegisteredActive.this, R.string.unknown_error, Toast.LENGTH_SHORT).show();
            progressDialog.dismiss();
            return;
        }
        RequestQueue mQueue = Volley.newRequestQueue(this);
        String urFileUpload = HttpClient.HTTPREQUEST + HttpClient.getUrlWithV2(json_FileUpload);
        Log.e(TAG, "url:" + urFileUpload);

        MyRequest stringRequest = new MyRequest(urFileUpload,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e(TAG, "response:" + response);
                        int result = jsonHandlerUtils.getResultCode(response);
                        if (result == 200) {

                            UserInfoBean userInfoBean = gson.fromJson(jsonHandlerUtils.toJsonObjectResult(response).toString(), new TypeToken<UserInfoBean>() {
                            }.getType());

                            UserManage.instance().setUserInfoBean(userInfoBean);

                            // The token comes from the UserBean chosen at login; the rest of the
                            // record comes from the profile just parsed.
                            addUser(UserManage.instance().getUserBean().getToken(), userInfoBean);

                            InterfaceManage.getInstance().getLogInCallBack();
                            courseCheck();

                            if (UserManage.instance().getUserInfoBean() != null) {
                                String alias = UserManage.instance().getUserInfoBean().getAccount();
                                Prefs.putString("alias", alias);
                                Log.e(TAG, "alias:" + alias);
                            }
                            finish();
                        } else {
                            Toast.makeText(RegisteredActive.this, jsonHandlerUtils.toDescription(response), Toast.LENGTH_SHORT).show();
                        }
                        progressDialog.dismiss();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(RegisteredActive.this, R.string.unknown_error, Toast.LENGTH_SHORT).show();
                progressDialog.dismiss();
            }
        });
        mQueue.add(stringRequest);
    }

    /**
     * Calls UserOperation.deleteUserList first and then writes a single User built from the given
     * token and the profile's fields.
     */
    private void addUser(String token, UserInfoBean userInfoBean) {
        UserOperation.deleteUserList();
        User user = new User();
        user.setUser_id(userInfoBean.getId());
        user.setToken(token);
        user.setRole(userInfoBean.getRole());
        user.setAccount(userInfoBean.getAccount());
        user.setName(userInfoBean.getName());
        user.setPhotourl(userInfoBean.getPhotourl());
        user.setBackground_path(userInfoBean.getBackground_path());
        user.setPersonal_sign(userInfoBean.getPersonal_sign());
        user.setMyFollow(userInfoBean.getMyFollow());
        user.setMyfans(userInfoBean.getMyfans());
        user.setIs_follow(userInfoBean.getIs_follow());
        user.setStatus(userInfoBean.getStatus());
        UserOperation.addOrUpdateUser(user);
    }

    /**
     * Asks the course server about the logged-in account and opens the screen that fits its state.
     * Example: course_num "0" with reservation_num "0" opens course reservation, course_num "0"
     * with reservation_num "2" opens the reservation record, and any other course_num opens
     * CourseActivity. A null bean, a non-200 result or a network error opens nothing.
     */
    private void courseCheck() {
        JSONObject params = new JSONObject();
        try {
            params.put("action", "MCcourseCheck");
            params.put("mobile", UserManage.instance().getUserInfoBean().getAccount());

        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        RequestQueue mQueue = Volley.newRequestQueue(this);
        // Unlike the other requests, this URL appends the raw JSON text to HTTPREQUEST_COURSE
        // instead of going through getUrlWithV2.
        String url = HttpClient.HTTPREQUEST_COURSE + params.toString();
        Log.e(TAG, "url:" + url);
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }

        MyRequest request = new MyRequest(url,
                response -> {
                    if (progressDialog.isShowing()) {
                        progressDialog.hide();
                    }
                    Log.e(TAG, "response:" + response);
                    int resultCode = jsonHandlerUtils.getResultCode(response);
                    if (resultCode == 200) {


                        CourseCheckBean check = gson.fromJson(jsonHandlerUtils.toJsonObjectResult(response).toString(), new TypeToken<CourseCheckBean>() {
                        }.getType());

                        if (check != null) {
                            // The counts are compared as strings, so a count counts as zero only
                            // when it arrives exactly as "0".
                            if (check.getCourse_num().equals("0")) {
                                if (check.getReservation_num().equals("0")) {
                                    ActivityGoUtils.getInstance().readyGo(RegisteredActive.this, CourseReservationActivity.class);
                                } else {
                                    ActivityGoUtils.getInstance().readyGo(RegisteredActive.this, ReservationRecordActivity.class);
                                }
                            } else {
                                ActivityGoUtils.getInstance().readyGo(RegisteredActive.this, CourseActivity.class);
                            }
                        }
                    }

                }, error -> {

        });
        mQueue.add(request);
    }

    /**
     * Draws a new picture code and replaces the image; the code CodeUtils reports afterwards is
     * what check() compares the typed text against in email mode.
     */
    private void initCode() {
        Bitmap bitmap = CodeUtils.getInstance().createBitmap();
        iv_code.setImageBitmap(bitmap);
    }

    /**
     * Logs in with the new credentials for page 3 and keeps the full user list in UserManage. When
     * the list has at least one entry, the first becomes the current user and bindEmail follows;
     * an empty list ends the chain with only the progress dialog dismissed.
     */
    private void logIn() {
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
        JSONObject json_FileUpload = new JSONObject();//---->第一层
        //准备参数
        try {
            json_FileUpload.put("action", "userLogin");
            json_FileUpload.put("mobile", mAccount);
            json_FileUpload.put("password", mPassword);
            json_FileUpload.put("app_id", 1);
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.unknown_error, Toast.LENGTH_SHORT).show();
            return;
        }

        //发起请求
        RequestQueue mQueue = Volley.newRequestQueue(this);
        String urFileUpload = HttpClient.HTTPREQUEST + HttpClient.getUrlWithV2(json_FileUpload);
        MyRequest stringRequest = new MyRequest(urFileUpload,
                response -> {
                    //解析数据
                    int result = jsonHandlerUtils.getResultCode(response);
                    if (result == 200) {
                        Log.e(TAG, "response=" + response);
                        UserManage.instance().userBeanList = gson.fromJson(jsonHandlerUtils.toJsonArrayResult(response).toString(), new TypeToken<List<UserBean>>() {
                        }.getType());
                        UserManage.instance().setUserBeanList(UserManage.instance().userBeanList);
                        //保存用户信息
                        Prefs.putString(UserKey.USER_MANAGER_KEY, response);
                        if (UserManage.instance().userBeanList.size() > 0) {
                            UserManage.instance().setUserBean(UserManage.instance().userBeanList.get(0));
                            bindEmail();

                        }
                    } else {
                        ToastUtils.show(jsonHandlerUtils.toDescription(response));
                    }
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }

                }, error -> {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            Toast.makeText(RegisteredActive.this, R.string.unknown_error, Toast.LENGTH_SHORT).show();

        });
        mQueue.add(stringRequest);
    }

    /**
     * Binds the open id and channel saved in preferences (empty strings when absent) to the
     * just-logged-in account through action accountBind. On result 200 it sets EMAIL_BIND to 1,
     * loads the profile and opens the index screen without finishing here. On any other result or
     * a network error it logs the new session out, opens the login screen and closes this page.
     */
    private void bindEmail() {
        if (!gifLoadingDialog.isShowing()) {
            gifLoadingDialog.show();
        }
        String open_id = Prefs.getString(UserKey.OPEN_ID, "");
        String channel = Prefs.getString(UserKey.CHANNEL, "");
        JSONObject json_FileUpload = new JSONObject();//---->第一层
        //准备参数
        try {
            json_FileUpload.put("action", "accountBind");
            json_FileUpload.put("open_id", open_id);
            json_FileUpload.put("type", channel);
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.unknown_error, Toast.LENGTH_SHORT).show();
            return;
        }

        RequestQueue mQueue = Volley.newRequestQueue(this);
        String urFileUpload = HttpClient.HTTPREQUEST + HttpClient.getUrlWithV2(json_FileUpload);
        Log.e(TAG, "url=" + urFileUpload);
        StringRequest stringRequest = new StringRequest(urFileUpload,
                response -> {

                    //解析数据
                    int result = jsonHandlerUtils.getResultCode(response);
                    if (result == 200) {
                        Prefs.putInt(UserKey.EMAIL_BIND, 1);
                        Toast.makeText(this, getString(R.string.binding_success), Toast.LENGTH_SHORT).show();
                        userInfo();
                        ActivityGoUtils.getInstance().readyGo(this, IndexActive.class);
                        // userInfo() closes this page once its reply is in; its course check still needs it.
                        gifLoadingDialog.dismiss();
                        return;
                    } else {
                        Toast.makeText(this, jsonHandlerUtils.toDescription(response), Toast.LENGTH_SHORT).show();
                        logout();
                        ActivityGoUtils.getInstance().readyGo(this, LoginActive.class);
                    }
                    // Reached only from the failure branch, since the success branch returns
                    // first.
                    finish();
                    if (gifLoadingDialog != null) {
                        gifLoadingDialog.dismiss();
                    }

                }, error -> {
            Toast.makeText(this, R.string.unknown_error, Toast.LENGTH_SHORT).show();
            if (gifLoadingDialog != null) {
                gifLoadingDialog.dismiss();
            }
            logout();
            ActivityGoUtils.getInstance().readyGo(this, LoginActive.class);
            finish();
        });
        mQueue.add(stringRequest);
    }

    /**
     * Milliseconds left on the SMS resend countdown; initCurrTime resets it to 60000 before each
     * run, and each tick takes 1000 off.
     */
    long recLen = 5000;
    /**
     * One Timer thread serves the screen for every countdown and is cancelled in onDestroy.
     */
    Timer mTimer = new Timer();
    /**
     * Rebuilt by timerTask on every code request and cancelled by countDown when time is up.
     */
    private TimerTask task;

    /**
     * Asks the server to text a code to mAccount with role "1"; the outcome is only toasted and
     * has no effect on the countdown already running.
     */
    private void sendsms() {
        JSONObject json_FileUpload = new JSONObject();//---->第一层
        try {
            json_FileUpload.put("action", "sendsms");
            json_FileUpload.put("mobile", mAccount);
            json_FileUpload.put("role", "1");

        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.unknown_error, Toast.LENGTH_SHORT).show();
            return;
        }
        RequestQueue mQueue = Volley.newRequestQueue(this);
        String urFileUpload = HttpClient.HTTPREQUEST + HttpClient.getUrlWithV2(json_FileUpload);
        Log.e(TAG, "url=" + urFileUpload);
        StringRequest stringRequest = new StringRequest(urFileUpload,
                response -> {
                    int result = jsonHandlerUtils.getResultCode(response);
                    if (result == 200) {
                        Toast.makeText(this, R.string.ok_code, Toast.LENGTH_SHORT).show();

                    } else {
                        Toast.makeText(this, jsonHandlerUtils.toDescription(response), Toast.LENGTH_SHORT).show();

                    }
                }, error -> {
            Toast.makeText(this, R.string.unknown_error, Toast.LENGTH_SHORT).show();
        });
        mQueue.add(stringRequest);
    }

    /**
     * Must run before countDown on each request, since a value under 1 makes countDown treat the
     * countdown as finished.
     */
    private void initCurrTime() {
        recLen = 60000;
    }

    //TimerTask继承runable。非ui线程处理
    private void timerTask() {
        // The task runs on the Timer's own thread, so it only updates recLen and posts message 1
        // to handler instead of touching the button.
        task = new TimerTask() {
            @Override
            public void run() {
                //计时减一秒
                recLen -= 1000;
                Message msg = new Message();
                msg.what = 1;
                handler.sendMessage(msg);
            }
        };
    }

    /**
     * Receives the tick messages: a what of 1 redraws the countdown, and other values are ignored.
     */
    final MyHandler handler = new MyHandler(this) {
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
     * Shows the whole seconds left; for example, recLen 45000 gives "45" followed by the seconds
     * string. Once recLen drops below 1, it stops the task and restores the button's label and
     * clickability, while the Timer itself stays available for the next request.
     */
    private void countDown() {
        if (recLen < 1) {
            //设置倒计时结束之后的按钮样式
            task.cancel();
            btn_get_code.setText(R.string.verification_code);
            btn_get_code.setClickable(true);
        } else {
            btn_get_code.setText(recLen / 1000 + getResources().getString(R.string.second));
        }
    }

    /**
     * Cancelling the Timer ends its thread and drops any pending tick, so no message arrives after
     * the screen is gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mTimer.cancel();
    }

    /**
     * Sends loginOut without waiting, then clears the local session at once: the UserManage state,
     * the logout callback, the alias, the saved login reply, the third-party login keys, the bind
     * flag (set to -1) and the stored users.
     */
    private void logout() {
        //登出
        outLogin();
        UserManage.instance().outLogin();
        InterfaceManage.getInstance().getOutLogInCallback();
        Prefs.putString("alias", "");
        Prefs.putString(UserKey.USER_MANAGER_KEY, "");
        Prefs.putString(UserKey.OPEN_ID, "");
        Prefs.putString(UserKey.CHANNEL, "");
        Prefs.putInt(UserKey.EMAIL_BIND, -1);
        Prefs.putString(UserKey.THIRD_LOGIN_CHANNEL, "");
        Prefs.putString(UserKey.THIRD_PARTY_NICKNAME, "");
        Prefs.putString(UserKey.THIRD_PARTY_HEAD, "");
        UserOperation.deleteUserList();
    }

    private void outLogin() {
        JSONObject json_FileUpload = new JSONObject();//---->第一层
        //准备参数
        try {
            json_FileUpload.put("action", "loginOut");

        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(RegisteredActive.this, R.string.unknown_error, Toast.LENGTH_SHORT).show();
            return;
        }

        //发起请求
        RequestQueue mQueue = Volley.newRequestQueue(this);
        String urFileUpload = HttpClient.HTTPREQUEST + HttpClient.getUrlWithV2(json_FileUpload);
        Log.e(TAG, "url=" + urFileUpload);

        // Both listeners are null, so nothing in this screen reacts to the server's reply or to a
        // failure.
        MyRequest stringRequest = new MyRequest(urFileUpload, null, null);
        mQueue.add(stringRequest);
    }
}
