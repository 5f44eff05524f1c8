/*
 * Runs the trial-class booking login: checks the phone number and password, logs in, loads the
 * parent's profile, then opens the course screen that fits the account. A tap on the login button
 * runs the three requests in order: logIn, then userInfo from its success callback, then
 * courseCheck from userInfo's success callback. Each later request reads what the one before it
 * stored in UserManage, so the order can't change. All three go through one lazily created Volley
 * queue and share the progress dialog that the button handler opens.
 */
package com.galdavik.mychild.fragment.course;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.gson.reflect.TypeToken;
import com.galdavik.lib.base.BaseMvpFragment;
import com.galdavik.lib.bean.CourseCheckBean;
import com.galdavik.lib.bean.UserBean;
import com.galdavik.lib.bean.UserInfoBean;
import com.galdavik.lib.manage.UserManage;
import com.galdavik.lib.myinterface.InterfaceManage;
import com.galdavik.lib.request.HttpClient;
import com.galdavik.lib.sp.Prefs;
import com.galdavik.lib.sp.key_string.UserKey;
import com.galdavik.lib.util.ActivityGoUtils;
import com.galdavik.lib.util.ToastUtils;
import com.galdavik.lib.util.VerifyUtils;
import com.galdavik.lib.volley.MyRequest;
import com.galdavik.mychild.R;
import com.galdavik.mychild.activity.CourseActivity;
import com.galdavik.mychild.activity.PhoneActive;
import com.galdavik.mychild.activity.RegisteredActive;
import com.galdavik.mychild.activity.course.CourseReservationActivity;
import com.galdavik.mychild.activity.course.ReservationRecordActivity;
import com.galdavik.mychild.db.entity.User;
import com.galdavik.mychild.db.operation.UserOperation;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginReserveFragment extends BaseMvpFragment implements View.OnClickListener {
    private Button btn_forgot_pwd;
    private Button btn_registered;
    private Button            btn_login;
    private EditText          edit_account;//输入的账号
    private EditText          edit_pwd;//输入的密码
    private String            mMobile;//输入的手机号
    private String            mPassword;//输入的密码
    private String            registerMobile;
    private static final String TAG = "LoginReserveFragment";
    /**
     * Created on first use by getRequestQueue and reused for the login, profile and course-check
     * requests.
     */
    private RequestQueue mRequestQueue;

    private RequestQueue getRequestQueue(Context context) {
        if (mRequestQueue == null) {
            // Built from the application context so the queue keeps no reference to this
            // fragment's activity.
            mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return mRequestQueue;
    }

    public LoginReserveFragment() {
        // Required empty public constructor
    }

    public static LoginReserveFragment newInstance() {
        Bundle args = new Bundle();
        LoginReserveFragment fragment = new LoginReserveFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void initPresenter() {

    }

    @Override
    public boolean showToolBar() {
        return true;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.ac_login;
    }

    @Override
    protected void initView(View v) {

        // Phone number passed in by the opening activity; it is pre-filled into the account box
        // below.
        registerMobile = _mActivity.getIntent().getStringExtra("mobile");

        edit_account = (EditText) v.findViewById(R.id.edit_account);
        edit_pwd = (EditText) v.findViewById(R.id.edit_pwd);
        btn_registered = (Button) v.findViewById(R.id.btn_registered);
        btn_forgot_pwd = (Button) v.findViewById(R.id.btn_forgot_pwd);
        btn_login = (Button) v.findViewById(R.id.btn_login);
        btn_forgot_pwd.setOnClickListener(this);
        btn_registered.setOnClickListener(this);
        btn_login.setOnClickListener(this);
        immersionInit();

        edit_account.setText(registerMobile);

        // The layout is shared with the normal login screen, so the login button is relabelled and
        // the register button is hidden here.
        btn_login.setText("下一步");
        btn_registered.setVisibility(View.GONE);
    }

    @Override
    protected void initLogic() {

        showBackButton(R.mipmap.icon_black_back);
        setTitle("预约试上");
    }


    //登录请求网络数据
    private void logIn() {
        // The body is built as JSON and encoded into the URL's param query value by
        // HttpClient.getUrlWithV2.
        JSONObject json = new JSONObject();
        try {
            json.put("action", "userLogin");
            json.put("mobile", mMobile);
            json.put("password", mPassword);
        } catch (JSONException e) {
            e.printStackTrace();
            // A failure here ends the flow, so the dialog opened by onClick is dismissed before
            // returning.
            Toast.makeText(_mActivity, R.string.unknown_error, Toast.LENGTH_SHORT)
                    .show();
            progressDialog.dismiss();
            return;
        }
        RequestQueue requestQueue = getRequestQueue(_mActivity);
        String url = "http://app-server.example/?version=v2&param="
                + HttpClient.getUrlWithV2(json);
        //请求参数含密码，不写入日志
        Log.e(TAG, "url=" + "http://app-server.example/?version=v2&param=...");
        MyRequest request = new MyRequest(url, response -> {

            // Only result code 200 counts as success; any other code shows the server's
            // description text.
            if (jsonHandlerUtils.getResultCode(response) == 200) {
                //返回内容含令牌，不写入日志
                Log.e(TAG, "response: ok");
                // Fills UserManage's user list, which userInfo reads next through getUserBean for
                // the home_id and the token.
                UserManage.instance().userBeanList = gson.fromJson(
                        jsonHandlerUtils.toJsonArrayResult(response).toString(), new TypeToken<List<UserBean>>() {
                        }.getType()
                );
                UserManage.instance().checkIdCard("1");
                // Keeps the raw login response in preferences under the user manager key.
                Prefs.putString(UserKey.USER_MANAGER_KEY, response);
                userInfo();
                // Returns before the dismiss below so the progress dialog stays up while userInfo
                // runs; userInfo dismisses it when it finishes.
                return;
            } else {
                ToastUtils.show(jsonHandlerUtils.toDescription(response));
            }
            progressDialog.dismiss();

        }, error -> {
            Toast.makeText(_mActivity, R.string.unknown_error, Toast.LENGTH_SHORT)
                    .show();
            progressDialog.dismiss();
        });
        requestQueue.add(request);
    }

    //获取家长端个人信息  只是家长端
    private void userInfo() {
        JSONObject json = new JSONObject();
        try {
            json.put("action", "userInfo");
            // home_id is the id of the user bean stored by logIn's success callback, so this must
            // only run after that callback.
            json.put("home_id", UserManage.instance().getUserBean().getId());
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(_mActivity, R.string.unknown_error, Toast.LENGTH_SHORT)
                    .show();
            progressDialog.dismiss();
            return;
        }
        RequestQueue requestQueue = getRequestQueue(_mActivity);
        String url = "http://app-server.example/?version=v2&param="
                + HttpClient.getUrlWithV2(json);
        Log.e(TAG, "url=" + url);
        MyRequest request = new MyRequest(url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        if (jsonHandlerUtils.getResultCode(response) == 200) {
                            Log.e(TAG, "response:" + response);

                            UserInfoBean userInfoBean = gson.fromJson(
                                    jsonHandlerUtils.toJsonObjectResult(response).toString(), new TypeToken<UserInfoBean>() {
                                    }.getType());

                            UserManage.instance().setUserInfoBean(userInfoBean);

                            // The token comes from the login response and the other fields come
                            // from this profile response.
                            addUser(UserManage.instance().getUserBean().getToken(), userInfoBean);

                            //登录回调
                            InterfaceManage.getInstance().getLogInCallBack();

                            // Runs before the push alias is set and before the activity is
                            // finished; its result arrives later and opens the next screen.
                            courseCheck();

                            ToastUtils.show("当前是家长身份");
                            // The profile account is set as the push alias with sequence 1 and is
                            // also kept in preferences under "alias".
                            if (UserManage.instance().getUserInfoBean() != null) {
                                String account = UserManage.instance().getUserInfoBean().getAccount();
                                JPushInterface.setAlias(getContext().getApplicationContext(), 1, account);
                                Prefs.putString("alias", account);
                                Log.e(TAG, "alias:" + account);
                            }

                            //登录成功
                            _mActivity.finish();

                        } else {
                            Toast.makeText(_mActivity, jsonHandlerUtils.toDescription(response), Toast.LENGTH_SHORT)
                                    .show();
                        }
                        // Reached on both success and failure, so the dialog left open by logIn is
                        // dismissed here.
                        progressDialog.dismiss();

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(_mActivity, R.string.unknown_error, Toast.LENGTH_SHORT)
                        .show();
                progressDialog.dismiss();

            }
        });
        requestQueue.add(request);
    }

    //检查课程与预约情况，跳转对应页面
    private void courseCheck() {
        JSONObject json = new JSONObject();
        try {
            json.put("action", "MCcourseCheck");
            // The account from the profile stored just before this call is used as the mobile
            // field.
            json.put("mobile", UserManage.instance().getUserInfoBean().getAccount());
        } catch (JSONException e) {
            e.printStackTrace();
            // On a JSON error this returns silently, with no toast and no dialog change.
            return;
        }

        RequestQueue requestQueue = getRequestQueue(_mActivity);

        // Unlike the other two requests, the JSON text is added to the URL as is, without
        // HttpClient.getUrlWithV2.
        String url = "http://api-server.example/?param="
                + json.toString();

        Log.e(TAG, "url:" + url);
        progressDialog.show();
        MyRequest request = new MyRequest(url, response -> {
            if (progressDialog.isShowing()) {
                progressDialog.hide();
            }

            if (jsonHandlerUtils.getResultCode(response) == 200) {
                Log.e(TAG, "response:" + response);

                CourseCheckBean courseCheckBean = gson.fromJson(
                        jsonHandlerUtils.toJsonObjectResult(response).toString(),
                        new TypeToken<CourseCheckBean>() {
                        }.getType());

                // Routing example: course_num "0" with reservation_num "0" opens
                // CourseReservationActivity. Course_num "0" with reservation_num "2" opens
                // ReservationRecordActivity. Any other course_num opens CourseActivity. A null
                // bean opens nothing.
                if (courseCheckBean != null) {
                    if (courseCheckBean.getCourse_num().equals("0")) {
                        if (courseCheckBean.getReservation_num().equals("0")) {
                            ActivityGoUtils.getInstance().readyGo(_mActivity, CourseReservationActivity.class);
                        } else {
                            ActivityGoUtils.getInstance().readyGo(_mActivity, ReservationRecordActivity.class);
                        }
                    } else {
                        ActivityGoUtils.getInstance().readyGo(_mActivity, CourseActivity.class);

                    }
                }
            } else {
                ToastUtils.show(jsonHandlerUtils.toDescription(response));
            }
        }, error -> {
            if (progressDialog.isShowing()) {
                progressDialog.hide();
            }
            Toast.makeText(_mActivity, R.string.unknown_error, Toast.LENGTH_SHORT)
                    .show();
        });
        requestQueue.add(request);
    }

    /**
     * Needs mMobile and mPassword set from the input boxes first, as onClick does. The account
     * only has to be non-empty after trimming; the password must pass VerifyUtils.checkPwd, and a
     * failure shows the length message.
     */
    private boolean check() {
        if (mMobile.length() < 1) {
            Toast.makeText(_mActivity, R.string.account_not_null, Toast.LENGTH_SHORT).show();
            return false;
        }
        if (!VerifyUtils.checkPwd(mPassword)) {
            Toast.makeText(_mActivity, R.string.pwd_invalid_length,
                    Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    /**
     * 添加用户 UserTable
     *
     * @param token    用户令牌
     * @param userInfo 用户信息
     */
    private void addUser(String token, UserInfoBean userInfo) {
        //先删除之前的
        UserOperation.deleteUserList();
        // Copies the profile fields into a database User row, written with addOrUpdateUser after
        // the earlier list is cleared.
        User user = new User();
        user.setUser_id(userInfo.getId());
        user.setToken(token);
        user.setRole(userInfo.getRole());
        user.setAccount(userInfo.getAccount());
        user.setName(userInfo.getName());

        user.setPhotourl(userInfo.getPhotourl());
        user.setBackground_path(userInfo.getBackground_path());
        user.setPersonal_sign(userInfo.getPersonal_sign());

        user.setMyFollow(userInfo.getMyFollow());
        user.setMyfans(userInfo.getMyfans());
        user.setIs_follow(userInfo.getIs_follow());

        user.setStatus(userInfo.getStatus());
        UserOperation.addOrUpdateUser(user);
    }

    @Override
    protected void getBundleExtras(Bundle extras) {

    }

    @Override
    protected void immersionInit() {

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_registered://注册
                Bundle bundle = new Bundle();
                // Opens the register screen with page_type "1"; this button is hidden in initView.
                bundle.putString("page_type", "1");
                ActivityGoUtils.getInstance().readyGo(_mActivity, RegisteredActive.class,bundle);
                break;
            case R.id.btn_forgot_pwd://忘记密码
                ActivityGoUtils.getInstance().readyGo(_mActivity, PhoneActive.class);
                // Finishes this screen after opening the password recovery screen, so Back does
                // not return here.
                _mActivity.finish();
                break;
            case R.id.btn_login://登录
                // Both inputs are trimmed, so leading or trailing spaces never reach check() or
                // the login request.
                mMobile = edit_account.getText().toString().trim();
                mPassword = edit_pwd.getText().toString().trim();
                if (!check()) {
                    return;
                }
                // The dialog is shown only if it is hidden, so a repeat tap does not show it
                // twice; each tap still sends a new login request.
                progressDialog.setTitle("登录中...");
                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }
                logIn();
                break;
        }
    }
}
