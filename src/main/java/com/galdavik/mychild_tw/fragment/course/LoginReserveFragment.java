/*
 * Turns the shared login layout into the account step before booking a trial class: the account
 * field is prefilled from the host activity's "mobile" extra, the register row is hidden and the
 * button reads "下一步". A valid tap starts a chain of three requests on one Volley queue. Each
 * request is started from the previous one's success callback: userLogin stores the user list in
 * UserManage and the raw reply in Prefs, then userInfo saves the profile and a local User row,
 * then MCcourseCheck picks the next screen. The progress dialog shown in onClick is dismissed or
 * hidden by these callbacks.
 */
package com.galdavik.mychild_tw.fragment.course;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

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
import com.galdavik.mychild_tw.R;
import com.galdavik.mychild_tw.activity.CourseActivity;
import com.galdavik.mychild_tw.activity.ForgetPwdActive;
import com.galdavik.mychild_tw.activity.RegisteredActive;
import com.galdavik.mychild_tw.activity.course.CourseReservationActivity;
import com.galdavik.mychild_tw.activity.course.ReservationRecordActivity;
import com.galdavik.mychild_tw.db.entity.User;
import com.galdavik.mychild_tw.db.operation.UserOperation;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录fragment
 */

public class LoginReserveFragment extends BaseMvpFragment implements View.OnClickListener {
    private static final String TAG = "LoginReserveFragment";
    private EditText edit_account;
    private EditText edit_pwd;
    private Button btn_login;
    private String mMobile;
    private String mPassword;
    private RelativeLayout mRlRegister;
    private RelativeLayout mRlForgotPwd;
    /**
     * Mobile number passed in by the host activity's intent, used only to prefill the account
     * field; a missing extra is null and leaves the field empty.
     */
    private String registerMobile;
    /**
     * Static, so every instance of this fragment reuses the same queue; it is built from the
     * application context, so the static field does not keep an activity alive.
     */
    private static RequestQueue sRequestQueue;

    /**
     * Creates the queue on the first call and returns the same object on every later call.
     */
    private RequestQueue getRequestQueue() {
        if (sRequestQueue == null) {
            sRequestQueue = Volley.newRequestQueue(_mActivity.getApplicationContext());
        }
        return sRequestQueue;
    }

    /**
     * The arguments bundle is empty, and getBundleExtras reads nothing from it.
     */
    public static LoginReserveFragment newInstance() {
        Bundle args = new Bundle();
        LoginReserveFragment fragment = new LoginReserveFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.ac_login;
    }

    @Override
    protected void getBundleExtras(Bundle extras) {

    }

    @Override
    protected void initView(View view) {
        registerMobile = _mActivity.getIntent().getStringExtra("mobile");
        edit_account = view.findViewById(R.id.edit_account);
        edit_pwd = view.findViewById(R.id.edit_pwd);
        mRlRegister = view.findViewById(R.id.rl_register);
        mRlForgotPwd = view.findViewById(R.id.rl_forgot_pwd);
        btn_login = view.findViewById(R.id.btn_login);
        mRlRegister.setOnClickListener(this);
        mRlForgotPwd.setOnClickListener(this);
        btn_login.setOnClickListener(this);
        immersionInit();
        edit_account.setText(registerMobile);
        // A view set to GONE cannot be clicked, so the rl_register case in onClick is not reached
        // while this row stays hidden.
        btn_login.setText("下一步");
        mRlRegister.setVisibility(View.GONE);
    }

    @Override
    protected void immersionInit() {

    }

    @Override
    public boolean showToolBar() {
        return true;
    }

    @Override
    protected void initLogic() {
        showBackButton(R.mipmap.icon_black_back);
        setTitle("预约试上");
    }

    @Override
    public void initPresenter() {

    }

    /**
     * Expects mMobile and mPassword to be filled by onClick and accepted by check(), with the
     * progress dialog already showing. A JSON failure, a non-200 result code and a network error
     * each end with a toast and a dismissed dialog. Code 200 continues the chain through userInfo.
     */
    private void logIn() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("action", "userLogin");
            obj.put("mobile", mMobile);
            obj.put("password", mPassword);
            obj.put("app_id", 1);
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(_mActivity, R.string.unknown_error, Toast.LENGTH_SHORT).show();
            progressDialog.dismiss();
            return;
        }

        // A single Volley queue is shared by all requests.
        RequestQueue requestQueue = getRequestQueue();

        // HttpClient.getUrlWithV2 turns the JSON parameters into the request part, which is
        // appended to the HTTPREQUEST base.
        String url = HttpClient.HTTPREQUEST + HttpClient.getUrlWithV2(obj);
        // the full url carries the password, so only the base is logged
        Log.e(TAG, "url=" + HttpClient.HTTPREQUEST);

        MyRequest myRequest = new MyRequest(url, response -> {
            if (jsonHandlerUtils.getResultCode(response) == 200) {
                // the response carries the login token, so it is not logged
                Log.e(TAG, "response: login ok");
                // The result array is serialized back to text and parsed with a TypeToken, so Gson
                // keeps the generic List<UserBean> element type that erasure would otherwise lose.
                List<UserBean> userBeans = gson.fromJson(jsonHandlerUtils.toJsonArrayResult(response).toString(), new TypeToken<List<UserBean>>() {
                }.getType());
                UserManage.instance().userBeanList = userBeans;
                UserManage.instance().checkIdCard("1");
                //存放用户登录返回的基本信息
                Prefs.putString(UserKey.USER_MANAGER_KEY, response);
                // Must come after the list is stored above, because userInfo reads its home_id
                // from UserManage's current user bean.
                userInfo();
            } else {
                ToastUtils.show(jsonHandlerUtils.toDescription(response));
            }
            progressDialog.dismiss();

        }, error -> {
            Toast.makeText(_mActivity, R.string.unknown_error, Toast.LENGTH_SHORT).show();
            progressDialog.dismiss();
        });
        requestQueue.add(myRequest);
    }

    /**
     * Second step of the chain. It asks for the profile of the user just logged in, stores it in
     * UserManage, writes the local User row and fires the login callback. It then starts
     * courseCheck and closes the host activity. Any other result code shows the server's
     * description, and a network error shows the generic error.
     */
    private void userInfo() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("action", "userInfo");
            obj.put("home_id", UserManage.instance().getUserBean().getId());
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(_mActivity, R.string.unknown_error, Toast.LENGTH_SHORT).show();
            progressDialog.dismiss();
            return;
        }

        RequestQueue requestQueue = getRequestQueue();

        String url = HttpClient.HTTPREQUEST + HttpClient.getUrlWithV2(obj);
        Log.e(TAG, "url=" + url);

        MyRequest myRequest = new MyRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (jsonHandlerUtils.getResultCode(response) == 200) {
                    Log.e(TAG, "response:"+response);

                    UserInfoBean userInfoBean = gson.fromJson(jsonHandlerUtils.toJsonObjectResult(response).toString(), new TypeToken<UserInfoBean>() {
                    }.getType());
                    UserManage.instance().setUserInfoBean(userInfoBean);
                    // The token comes from the login reply's UserBean and the profile fields come
                    // from this reply, and both go into one stored row.
                    addUser(UserManage.instance().getUserBean().getToken(), userInfoBean);

                    //登录成功后回调刷新数据
                    InterfaceManage.getInstance().getLogInCallBack();
                    // courseCheck reads the account from the UserInfoBean, so setUserInfoBean
                    // above has to run first.
                    courseCheck();
                    ToastUtils.show("当前是家长身份");
                    if (UserManage.instance().getUserInfoBean() != null) {
                        Log.e(TAG, "alias:" + UserManage.instance().getUserInfoBean().getAccount());
                    }
                    // The host activity is closed right after courseCheck is queued, and the next
                    // screen is opened later from that request's callback using the same
                    // _mActivity.
                    _mActivity.finish();

                } else {
                    Toast.makeText(_mActivity, jsonHandlerUtils.toDescription(response), Toast.LENGTH_SHORT).show();
                }

                progressDialog.dismiss();

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(_mActivity, R.string.unknown_error, Toast.LENGTH_SHORT).show();
                progressDialog.dismiss();
            }
        });

        requestQueue.add(myRequest);
    }

    /**
     * Both fields are already trimmed by onClick, so an account of only spaces becomes "" and
     * fails with account_not_null. The first failed rule shows its toast and returns false, so
     * only one message appears per tap.
     */
    private boolean check() {

        if (mMobile.length() < 1) {
            Toast.makeText(_mActivity, R.string.account_not_null, Toast.LENGTH_SHORT).show();
            return false;
        }

        if (!VerifyUtils.checkPwd(mPassword)) {
            Toast.makeText(_mActivity, R.string.pwd_invalid_length, Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    /**
     * Stored user rows are cleared through deleteUserList before the new row is written. The
     * parameter s is the login token, and every other field is copied from the profile.
     */
    private void addUser(String s, UserInfoBean userInfoBean) {
        UserOperation.deleteUserList();
        User user = new User();
        user.setUser_id(userInfoBean.getId());
        user.setToken(s);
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
        UserOperation.addOrUpdateUser(user);//登陆成功添加到的数据库的user表.
    }

    /**
     * Login reads both fields at tap time, so edits made up to the tap are used.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                mMobile = edit_account.getText().toString().trim();
                mPassword = edit_pwd.getText().toString().trim();
                if (check()) {
                    progressDialog.setTitle("登录中...");
                    // Guarded so a dialog that is already showing is not shown a second time.
                    if (!progressDialog.isShowing()) {
                        progressDialog.show();
                    }
                    logIn();
                } else {
                    return;
                }
                break;
            case R.id.rl_forgot_pwd:
                ActivityGoUtils.getInstance().readyGo(_mActivity, ForgetPwdActive.class);
                // The host activity closes once the forgot-password screen has been started.
                _mActivity.finish();
                break;
            case R.id.rl_register:
                Bundle bundle = new Bundle();
                // The flag "1" is passed unchanged to the registration screen.
                bundle.putString("page_type","1");
                ActivityGoUtils.getInstance().readyGo(_mActivity, RegisteredActive.class,bundle);
                break;
        }
    }

    /**
     * Last step of the chain. Unlike the other two requests, its URL is the HTTPREQUEST_COURSE
     * base followed by the raw JSON text of the parameters, not the output of getUrlWithV2. A JSON
     * failure here returns silently without any toast.
     */
    private void courseCheck(){
        JSONObject object = new JSONObject();
        try {
            object.put("action","MCcourseCheck");
            object.put("mobile", UserManage.instance().getUserInfoBean().getAccount());
            //如果是0 则为预约试上课，否则为课程列表
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        RequestQueue requestQueue = getRequestQueue();

        String url = HttpClient.HTTPREQUEST_COURSE + object.toString();
        Log.e(TAG, "url:" + url);

        // Shown again for this request and hidden at the start of its success listener.
        progressDialog.show();

        MyRequest myRequest = new MyRequest(url, response -> {
            if (progressDialog.isShowing()) {
                progressDialog.hide();
            }
            if (jsonHandlerUtils.getResultCode(response) == 200) {
                Log.e(TAG, "response:" + response);
                CourseCheckBean checkBean = gson.fromJson(jsonHandlerUtils.toJsonObjectResult(response).toString(), new TypeToken<CourseCheckBean>() {
                }.getType());
                // Routing uses string equality on both counts. For example, course_num "0" with
                // reservation_num "0" opens CourseReservationActivity, course_num "0" with
                // reservation_num "2" opens ReservationRecordActivity, and course_num "3" opens
                // CourseActivity. A null checkBean opens nothing.
                if (checkBean != null){
                    if (checkBean.getCourse_num().equals("0")){
                        if (checkBean.getReservation_num().equals("0")){
                            ActivityGoUtils.getInstance().readyGo(_mActivity, CourseReservationActivity.class);
                        }else {
                            ActivityGoUtils.getInstance().readyGo(_mActivity, ReservationRecordActivity.class);
                        }
                    }else {
                        ActivityGoUtils.getInstance().readyGo(_mActivity, CourseActivity.class);
                    }
                }
            } else {
                ToastUtils.show(jsonHandlerUtils.toDescription(response));
            }

        }, error -> {
            Toast.makeText(_mActivity, R.string.unknown_error, Toast.LENGTH_SHORT).show();
        });
        requestQueue.add(myRequest);
    }
}
