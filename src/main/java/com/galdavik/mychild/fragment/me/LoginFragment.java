/*
 * Signs the user in with an account and password, then picks the active account and loads its
 * profile before closing the activity. After check() passes, onClick shows a progress dialog and
 * calls logIn. logIn posts userLogin and branches on whether the account is an email. With several
 * matching accounts it opens a chooser screen; with one, it sets the current UserBean and chains
 * to userInfo. userInfo stores the profile in UserManage and the local database, registers a push
 * alias, and finishes the activity. Both requests share one lazily created Volley queue, which
 * onDestroy stops.
 */
package com.galdavik.mychild.fragment.me;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.jiguang.api.JCoreInterface;
import cn.jpush.android.api.JPushInterface;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.baidu.mobstat.MtjConfig;
import com.baidu.mobstat.StatService;
import com.google.gson.reflect.TypeToken;
import com.galdavik.lib.base.BaseMvpFragment;
import com.galdavik.lib.bean.UserBean;
import com.galdavik.lib.bean.UserInfoBean;
import com.galdavik.lib.manage.UserManage;
import com.galdavik.lib.myinterface.InterfaceManage;
import com.galdavik.lib.request.HttpClient;
import com.galdavik.lib.sp.ListDataSave;
import com.galdavik.lib.sp.Prefs;
import com.galdavik.lib.sp.key_string.UserKey;
import com.galdavik.lib.util.ActivityGoUtils;
import com.galdavik.lib.util.ToastUtils;
import com.galdavik.lib.util.VerifyUtils;
import com.galdavik.lib.volley.MyRequest;
import com.galdavik.mychild.R;
import com.galdavik.mychild.activity.CheckIdCardActive;
import com.galdavik.mychild.activity.CheckSchoolActive;
import com.galdavik.mychild.activity.PhoneActive;
import com.galdavik.mychild.activity.RegisteredActive;
import com.galdavik.mychild.db.entity.User;
import com.galdavik.mychild.db.operation.UserOperation;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginFragment extends BaseMvpFragment implements View.OnClickListener {

    private static final String TAG = "LoginFragment";
    //防止暴力点击，设置1秒的间隔
    private static final int FAST_CLICK_DELAY_TIME = 1000;

    private Button btn_forgot_pwd, btn_registered, btn_login;
    private EditText edit_account, edit_pwd;
    private String mMobile, mPassword;
    /**
     * Starts at 0, so the first userInfo request always passes the 1000 ms gate; it only changes
     * when a request is actually queued.
     */
    private long lastClickTime = 0L;
    private List<UserBean> listBean;
    ListDataSave dataSave;
    /**
     * Created on first use by getRequestQueue and shared by logIn and userInfo.
     */
    private RequestQueue mRequestQueue;

    public static LoginFragment newInstance() {
        Bundle args = new Bundle();
        LoginFragment fragment = new LoginFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void getBundleExtras(Bundle bundle) {
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.ac_login;
    }

    @Override
    protected void initView(View view) {

        edit_account = view.findViewById(R.id.edit_account);
        edit_pwd = view.findViewById(R.id.edit_pwd);
        btn_registered = view.findViewById(R.id.btn_registered);
        btn_forgot_pwd = view.findViewById(R.id.btn_forgot_pwd);
        btn_login = view.findViewById(R.id.btn_login);
        btn_forgot_pwd.setOnClickListener(this);
        btn_registered.setOnClickListener(this);
        btn_login.setOnClickListener(this);
        immersionInit();
        dataSave = new ListDataSave(_mActivity, "login_fragment");
        listBean = new ArrayList<>();
    }

    @Override
    protected void initLogic() {
        showBackButton(R.mipmap.icon_black_back);
        setTitle(R.string.login);
    }

    @Override
    protected void immersionInit() {

    }

    @Override
    public void initPresenter() {

    }

    @Override
    public boolean showToolBar() {
        return true;
    }

    private RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(_mActivity);
        }
        return mRequestQueue;
    }

    @Override
    public void onDestroy() {
        // Stopping and nulling the queue means any later getRequestQueue call builds a fresh one
        // instead of reusing a stopped queue.
        if (mRequestQueue != null) {
            mRequestQueue.stop();
            mRequestQueue = null;
        }
        super.onDestroy();
    }


    /**
     * 登录
     */
    private void logIn() {

        // Builds the userLogin payload from the trimmed fields that onClick stored and check()
        // validated.
        JSONObject objectJson = new JSONObject();
        try {
            objectJson.put("action", "userLogin");
            objectJson.put("mobile", mMobile);
            objectJson.put("password", mPassword);
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(_mActivity, R.string.unknown_error, Toast.LENGTH_SHORT)
                    .show();
            progressDialog.dismiss();
            return;
        }
        Response.Listener<String> responseListener = s -> {
            if (jsonHandlerUtils.getResultCode(s) == 200) {
                // The account's format picks the response shape: a non-email account returns a
                // UserBean list, an email account returns a UserInfoBean list.
                if (!VerifyUtils.checkEmail(mMobile)) {//手机登录
                    UserManage.instance().userBeanList = gson.fromJson(jsonHandlerUtils.toJsonArrayResult(s).toString(), new TypeToken<List<UserBean>>() {
                    }.getType());
                    UserManage.instance().setUserBeanList(UserManage.instance().userBeanList);
                    // The raw login response string is saved in prefs under USER_MANAGER_KEY.
                    Prefs.putString(UserKey.USER_MANAGER_KEY, s);
                    // With more than one account the user picks one on CheckIdCardActive. With
                    // exactly one, it becomes the current user and userInfo runs. The early return
                    // keeps the dialog open for that second request; an empty list falls through
                    // to dismiss.
                    if (UserManage.instance().userBeanList.size() > 1) {
                        ActivityGoUtils.getInstance().readyGoThenKill(_mActivity, CheckIdCardActive.class);
                    } else if (UserManage.instance().userBeanList.size() > 0) {
                        UserManage.instance().setUserBean(UserManage.instance().userBeanList.get(0));//截取第一个
                        userInfo();
                        return;
                    }
                } else {
                    List<UserInfoBean> listdata = gson.fromJson(jsonHandlerUtils.toJsonArrayResult(s).toString(), new TypeToken<List<UserInfoBean>>() {
                    }.getType());
                    UserManage.instance().setUserInfoBeanList(listdata);
                    if (UserManage.instance().getUserInfoBeanList().size() > 1) {
                        // With several schools the user picks one on CheckSchoolActive; otherwise
                        // entry 0 is turned into a UserBean from its id (parsed to Integer), role
                        // and token.
                        ActivityGoUtils.getInstance().readyGoThenKill(_mActivity, CheckSchoolActive.class);
                    } else {
                        UserInfoBean it = UserManage.instance().getUserInfoBeanList().get(0);
                        UserBean ubean = new UserBean();
                        ubean.setUserBean(Integer.valueOf(it.getId()), it.getRole(), it.getToken());
                        UserManage.instance().setUserBean(ubean);
                        userInfo();
                        return;
                    }
                }
            } else {
                ToastUtils.show(jsonHandlerUtils.toDescription(s));
            }
            // Reached on a non-200 code and after opening either chooser screen, so the dialog
            // closes in those cases.
            progressDialog.dismiss();
        };
        // A network or parse failure shows a generic error and closes the dialog the click opened.
        Response.ErrorListener errorListener = volleyError -> {
            Toast.makeText(_mActivity, R.string.unknown_error,
                    Toast.LENGTH_SHORT).show();
            progressDialog.dismiss();
        };
        RequestQueue requestQueue = getRequestQueue();
        String url = "http://api.app.example/?version=v2&param=" + HttpClient.getUrlWithV2(objectJson);
        MyRequest request = new MyRequest(url, responseListener, errorListener);
        requestQueue.add(request);
    }

    /**
     * 个人信息
     */
    private void userInfo() {
        // home_id is the id of the UserBean chosen in logIn, so setUserBean must run before this
        // method.
        JSONObject objectJson = new JSONObject();
        try {
            objectJson.put("action", "userInfo");
            objectJson.put("home_id", UserManage.instance().getUserBean().getId());
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(_mActivity, R.string.unknown_error, Toast.LENGTH_SHORT).show();
            progressDialog.dismiss();
            return;
        }
        Response.Listener<String> responseListener = new Response.Listener<String>() {
            @Override
            public void onResponse(final String s) {
                Log.e(TAG, "response=" + s);
                if (jsonHandlerUtils.getResultCode(s) == 200) {
                    UserInfoBean bean = gson.fromJson(jsonHandlerUtils.toJsonObjectResult(s).toString(), new TypeToken<UserInfoBean>() {
                    }.getType());
                    UserManage.instance().setUserInfoBean(bean);
                    // The token comes from the UserBean set in logIn, because the profile response
                    // is stored separately.
                    addUser(UserManage.instance().getUserBean().getToken(), bean);
                    InterfaceManage.getInstance().getLogInCallBack();
                    //极光 begin
                    if (UserManage.instance().getUserInfoBean() != null) {
                        String am = UserManage.instance().getUserInfoBean().getAccount();
                        if (getContext() != null && getContext().getApplicationContext() != null) {
                            JPushInterface.setAlias(getContext().getApplicationContext(), 1, am);
                            //百度统计关联极光的注册id
                            String Id = JCoreInterface.getRegistrationID(getContext().getApplicationContext());
                            // Links the push registration id to the stats service so both use the
                            // same device id.
                            StatService.setPushId(getContext().getApplicationContext(), MtjConfig.PushPlatform.JIGUANG, Id);
                            Log.e(TAG, "alias:" + am);
                            Prefs.putString("alias", am);
                        }
                    }
                    //极光 end
                    _mActivity.finish();
                } else {
                    Toast.makeText(_mActivity, jsonHandlerUtils.toDescription(s),
                            Toast.LENGTH_SHORT).show();
                }
                progressDialog.dismiss();
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(final VolleyError volleyError) {
                Toast.makeText(_mActivity, R.string.unknown_error,
                        Toast.LENGTH_SHORT).show();
                progressDialog.dismiss();
            }
        };

        RequestQueue requestQueue = getRequestQueue();
        String url = "http://api.app.example/?version=v2&param=" + HttpClient.getUrlWithV2(objectJson);
        Log.e(TAG, "url=" + url);
        MyRequest request = new MyRequest(url, responseListener, errorListener);
        // Drops the request if the last queued one was under 1000 ms ago. For example, a request
        // queued at 5000 ms lets one at 5600 ms through only if 5600 minus 5000 is at least 1000,
        // so it is dropped.
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastClickTime >= FAST_CLICK_DELAY_TIME) {
            lastClickTime = currentTime;
            requestQueue.add(request);
        }
    }

    /**
     * 验证登录数据
     * @return 验证的前提条件
     */
    private boolean check() {
        // The account only has to be non-empty after trimming; the password must pass
        // VerifyUtils.checkPwd. Each failure shows its own toast and returns false.
        if (mMobile.length() < 1) {
            Toast.makeText(_mActivity, R.string.account_not_null, Toast.LENGTH_SHORT)
                    .show();
            return false;
        }
        if (!VerifyUtils.checkPwd(mPassword)) {
            Toast.makeText(_mActivity, R.string.pwd_invalid_length, Toast.LENGTH_SHORT)
                    .show();
            return false;
        }
        return true;
    }

    private void addUser(String token, UserInfoBean uinfo) {
        // The stored user list is cleared first, so the database keeps only the account that just
        // signed in.
        UserOperation.deleteUserList();
        User user = new User();
        user.setUser_id(uinfo.getId());
        user.setToken(token);
        user.setRole(uinfo.getRole());
        user.setAccount(uinfo.getAccount());
        user.setName(uinfo.getName());
        user.setPhotourl(uinfo.getPhotourl());
        user.setBackground_path(uinfo.getBackground_path());
        user.setPersonal_sign(uinfo.getPersonal_sign());
        user.setMyFollow(uinfo.getMyFollow());
        user.setMyfans(uinfo.getMyfans());
        user.setIs_follow(uinfo.getIs_follow());
        user.setStatus(uinfo.getStatus());
        UserOperation.addOrUpdateUser(user);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_registered://手机注册
                Bundle bundleRegister = new Bundle();
                // page_type "1" tells RegisteredActive which mode to open in; the login screen
                // stays open behind it.
                bundleRegister.putString("page_type", "1");
                ActivityGoUtils.getInstance().readyGo(_mActivity, RegisteredActive.class, bundleRegister);
                break;
            case R.id.btn_forgot_pwd://忘记密码
                // Unlike registration, forgot-password also finishes the login activity.
                ActivityGoUtils.getInstance().readyGo(_mActivity, PhoneActive.class);
                _mActivity.finish();
                break;
            case R.id.btn_login://登陆
                // Both values are trimmed before check() and logIn use them.
                mMobile = edit_account.getText().toString().trim();
                mPassword = edit_pwd.getText().toString().trim();
                if (!check()) {
                    return;
                }
                progressDialog.setTitle("登录中...");
                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }
                logIn();
                break;
        }
    }
}
