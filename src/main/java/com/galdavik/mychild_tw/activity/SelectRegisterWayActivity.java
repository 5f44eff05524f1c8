/*
 * Lets a user start sign-up by email, Facebook or Google; the three option rows go ahead only when
 * the agreement box is ticked, and otherwise shake the privacy row. A Facebook or Google sign-in
 * yields an id and a token that thirdLoginCheck sends to the server. A 200 there leads to
 * thirdLogin, and its 200 stores the user list and preferences; userInfo then fetches the profile,
 * writes it to the local database through addUser and opens the index screen. A 404 at either step
 * stores the open id and channel and shows the email-binding dialog. onActivityResult sends Google
 * results by request code and all other results to the Facebook callback manager.
 */
package com.galdavik.mychild_tw.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.Toast;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatCheckBox;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gyf.barlibrary.ImmersionBar;
import com.galdavik.lib.bean.UserBean;
import com.galdavik.lib.bean.UserInfoBean;
import com.galdavik.lib.dialog.ProgressDialog;
import com.galdavik.lib.manage.UserManage;
import com.galdavik.lib.myinterface.InterfaceManage;
import com.galdavik.lib.request.HttpClient;
import com.galdavik.lib.request.JsonHandlerUtils;
import com.galdavik.lib.sp.Prefs;
import com.galdavik.lib.sp.key_string.UserKey;
import com.galdavik.lib.util.ActivityGoUtils;
import com.galdavik.lib.util.AnimationUtils;
import com.galdavik.lib.util.ToastUtils;
import com.galdavik.lib.volley.MyRequest;
import com.galdavik.mychild.activity.IndexActive;
import com.galdavik.mychild.activity.RegisteredActive;
import com.galdavik.mychild.activity.WebActive;
import com.galdavik.mychild_tw.R;
import com.galdavik.mychild_tw.activity.me.SelectEmailTypeActivity;
import com.galdavik.mychild.db.entity.User;
import com.galdavik.mychild.db.operation.UserOperation;
import com.galdavik.mychild_tw.dialog.BindEmailDialog;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

//选择注册方式
public class SelectRegisterWayActivity extends AppCompatActivity {

    /**
     * Shown across the chained requests and dismissed only when a chain ends in success, failure
     * or an error code.
     */
    protected ProgressDialog progressDialog;
    private static final String TAG = "SelectRegisterWayActivi";
    private AppCompatCheckBox rbIsAccept;
    LinearLayout mLlPrivacy;
    LinearLayout mLlFacebook;
    LinearLayout mLlGoogle;
    BindEmailDialog bindEmailDialog;
    protected JsonHandlerUtils jsonHandlerUtils;
    protected Gson gson;
    /**
     * Static and created lazily, so every instance of this activity shares one Volley queue.
     */
    private static RequestQueue sRequestQueue;
    GoogleSignInClient mGoogleSignInClient;
    /**
     * Request code that lets onActivityResult pick out the Google sign-in result from Facebook's.
     */
    int RC_SIGN_IN = 1002;

    //facebook参数
    public static CallbackManager callbackManager;
    /**
     * Read permission set on the Facebook login button; the custom Facebook row asks only for
     * public_profile.
     */
    private static final String EMAIL = "email";
    private LoginButton loginButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_register_way);
        //沉浸式状态栏
        ImmersionBar.with(this).statusBarColor(ImmersionBar.isSupportStatusBarDarkFont() ? R.color.theme : R.color.white).fitsSystemWindows(true).statusBarDarkFont(true).init();
        jsonHandlerUtils = new JsonHandlerUtils();
        gson = new Gson();
        progressDialog = new ProgressDialog(this);
        // initView must run first, because it assigns mLlFacebook, mLlGoogle, rbIsAccept and
        // mLlPrivacy, which the two following methods dereference or use in their click handlers.
        initView();
        initFaceBook();
        initGoogleLogin();

    }

    private void initView() {
        //邮箱注册
        findViewById(R.id.ll_email_way).setOnClickListener(view -> {
            // rbIsAccept is assigned further down in this method, but the click can only arrive
            // after initView has returned, so it is set by then.
            if (rbIsAccept.isChecked()) {
                Bundle bundle = new Bundle();
                // Opens the registration screen with page_type "1"; finish() then removes this
                // screen from the back stack.
                bundle.putString("page_type", "1");
                ActivityGoUtils.getInstance().readyGo(this, RegisteredActive.class, bundle);
                finish();
            } else {
                AnimationUtils.Shakeview(mLlPrivacy);
            }
        });
        //facebook注册
        mLlFacebook = findViewById(R.id.ll_facebook_way);
        //google注册
        mLlGoogle = findViewById(R.id.ll_google_way);
        //用户协议，隐私条款
        rbIsAccept = findViewById(R.id.rb_is_accept_service_agreement);
        // The row that shakes whenever an option is tapped without the agreement box ticked.
        mLlPrivacy = findViewById(R.id.ll_privacy);
        //回退上一页
        findViewById(R.id.left_img_iv).setOnClickListener(view -> {
            finish();
        });
        //用户协议
        findViewById(R.id.tv_service_agreement).setOnClickListener(view -> {
            Bundle bundle = new Bundle();
            // The agreement and privacy links both open WebActive with a URL from HttpClient and a
            // page title.
            bundle.putString("url", HttpClient.H5_PROTOCOL);
            bundle.putString("name", "用户服务协议");
            ActivityGoUtils.getInstance().readyGo(this, WebActive.class, bundle);
        });
        //隐私政策
        findViewById(R.id.tv_privacy_policy).setOnClickListener(view -> {
            Bundle bundle = new Bundle();
            bundle.putString("url", HttpClient.H5_POLICY);
            bundle.putString("name", "隐私政策");
            ActivityGoUtils.getInstance().readyGo(this, WebActive.class, bundle);
        });
    }

    /**
     * Connects the custom Facebook row to LoginManager. The outcome comes back through the
     * callback registered on the login button, which uses the shared callbackManager.
     */
    private void initFaceBook() {
        loginButton = (LoginButton) findViewById(R.id.login_button);
        mLlFacebook.setOnClickListener(view -> {
            if (rbIsAccept.isChecked()) {
                // The login screen's result returns through onActivityResult, which passes it to
                // callbackManager.
                LoginManager.getInstance().logInWithReadPermissions(SelectRegisterWayActivity.this, Arrays.asList("public_profile"));
            } else {
                AnimationUtils.Shakeview(mLlPrivacy);
            }
        });
        // The current token state is read here only for logging.
        final AccessToken accessToken = AccessToken.getCurrentAccessToken();
        boolean isLogin = accessToken != null && !accessToken.isExpired();
        Log.e(TAG, "isLogin = " + isLogin);
        Log.e(TAG, "isLogin = " + accessToken);
        // Created before registration and kept in a static field; onActivityResult feeds it and
        // onDestroy unregisters from it.
        callbackManager = CallbackManager.Factory.create();
        loginButton.setReadPermissions(EMAIL);
        loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                AccessToken accessToken = loginResult.getAccessToken();
                Log.e(TAG, "accessToken=" + accessToken);
                Log.e(TAG, "accessToken=" + accessToken.getUserId());
                // Type "3" marks Facebook. The Facebook user id becomes the open id, and the
                // application id fills thirdLoginCheck's email parameter.
                thirdLoginCheck("3", accessToken.getUserId(), accessToken.getToken(), accessToken.getApplicationId());
            }

            @Override
            public void onCancel() {
                Log.e(TAG, "facebook用户取消登录");
                // Cancelling only shows a toast; the user stays on this screen.
                ToastUtils.show("facebook用户取消登录");
            }

            @Override
            public void onError(FacebookException error) {
                Log.e(TAG, "facebook登录失败" + error.toString() + "," + error.getMessage());
                ToastUtils.show("facebook登录失败");
            }
        });
    }

    //google登陆
    private void initGoogleLogin() {
        // Asks for the email and an ID token meant for the server client id held in resources, so
        // account.getIdToken() can be sent to the backend.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestIdToken(getString(R.string.server_client_id))
                .build();
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);

        SignInButton signInButton = (SignInButton) findViewById(R.id.sign_in_button);
        signInButton.setSize(SignInButton.SIZE_STANDARD); // 标准尺寸
        // The standard Google button starts sign-in directly, with no agreement check, unlike the
        // custom Google row below.
        signInButton.setOnClickListener(view -> {
            signIn();
        });
        mLlGoogle.setOnClickListener(view -> {
            if (rbIsAccept.isChecked()) {
                signIn();
            } else {
                AnimationUtils.Shakeview(mLlPrivacy);
            }
        });
    }

    /**
     * Uses the application context, so the shared static queue holds no reference to any one
     * activity.
     */
    private RequestQueue getRequestQueue() {
        if (sRequestQueue == null) {
            sRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return sRequestQueue;
    }

    private void signIn() {
        // The result comes back through onActivityResult under RC_SIGN_IN.
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the Facebook callback when the screen is destroyed.
        loginButton.unregisterCallback(callbackManager);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code, including the Facebook login's, goes to callbackManager.
        if (requestCode == RC_SIGN_IN) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        } else {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }

    }

    /**
     * getResult throws ApiException when sign-in failed or was cancelled; that case is only logged
     * with its status code, with no toast or dialog.
     */
    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            Log.e(TAG, "account=" + account);
            Log.e(TAG, "getEmail=" + account.getEmail());
            Log.e(TAG, "getId=" + account.getId());
            Log.e(TAG, "getAccount=" + account.getAccount());
            //服务器验证
            thirdLoginCheck("4", account.getId(), account.getIdToken(), account.getEmail());
        } catch (ApiException e) {
            Log.w(TAG, "signInResult:failed code=" + e.getStatusCode());
        }
    }

    //第三方登录验证
    private void thirdLoginCheck(String type, String openId, String accessToken, String email) {
        if (progressDialog != null) {
            progressDialog.show();
        }
        JSONObject jo = new JSONObject();
        try {
            jo.put("action", "thirdCheck");
            jo.put("open_id", openId);
            jo.put("type", type);
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(SelectRegisterWayActivity.this, R.string.unknown_error,
                    Toast.LENGTH_SHORT).show();

            // Returns before any request is built when the JSON cannot be assembled.
            return;
        }

        RequestQueue mRequestQueue = getRequestQueue();
        // The request is a GET whose query comes from HttpClient.getUrlWithV2 encoding jo onto the
        // base address.
        String url = HttpClient.HTTPREQUEST + HttpClient.getUrlWithV2(jo);
        Log.e(TAG, "url=" + url);
        StringRequest stringRequest = new StringRequest(url, response -> {
            Log.e(TAG, "response:" + response);
            // On 200 the dialog stays up, and the early return skips the dismiss below so the
            // progress carries over into thirdLogin.
            if (jsonHandlerUtils.getResultCode(response) == 200) {
                ToastUtils.show("注册成功");
                if (progressDialog != null) {
                    progressDialog.show();
                }
                thirdLogin(type, openId, accessToken, email);
                return;
            } else if (jsonHandlerUtils.getResultCode(response) == 404) {
                Prefs.putString(UserKey.OPEN_ID, openId);
                Prefs.putString(UserKey.CHANNEL, type);
                showBindDialog(type);
            } else {
                ToastUtils.show(jsonHandlerUtils.toDescription(response));
            }
            // Reached for 404 and for any other code; those cases end the chain here.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }, error -> {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            Toast.makeText(SelectRegisterWayActivity.this, R.string.unknown_error,
                    Toast.LENGTH_SHORT).show();
        });
        // Volley delivers both listeners on the main thread, so they can touch views and dialogs
        // directly.
        mRequestQueue.add(stringRequest);
    }

    //第三方登陆
    private void thirdLogin(String type, String openId, String accessToken, String email) {
        if (progressDialog != null) {
            progressDialog.show();
        }
        JSONObject jo = new JSONObject();
        try {
            jo.put("action", "thirdpartyLogin");
            jo.put("open_id", openId);
            jo.put("access_token", accessToken);
            jo.put("type", type);
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(SelectRegisterWayActivity.this, R.string.unknown_error,
                    Toast.LENGTH_SHORT).show();

            return;
        }

        RequestQueue mRequestQueue = getRequestQueue();
        String url = HttpClient.HTTPREQUEST + HttpClient.getUrlWithV2(jo);
        StringRequest stringRequest = new StringRequest(url, response -> {
            Log.e(TAG, "response:" + response);
            if (jsonHandlerUtils.getResultCode(response) == 200) {
                // The result array becomes a list of UserBean, stored on UserManage both directly
                // and through the setter.
                UserManage.instance().userBeanList = (List<UserBean>) gson.fromJson(jsonHandlerUtils.toJsonArrayResult(response).toString(), new TypeToken<List<UserBean>>() {
                }.getType());
                UserManage.instance().setUserBeanList(UserManage.instance().userBeanList);
                //保存登录接口数据
                Prefs.putString(UserKey.USER_MANAGER_KEY, response);
                Prefs.putString(UserKey.OPEN_ID, openId);
                Prefs.putString(UserKey.CHANNEL, type);
                Prefs.putInt(UserKey.EMAIL_BIND, 1);
                // Only a non-empty list continues. The first entry becomes the current user, and
                // its type is saved as the third-party channel. An empty list falls through to the
                // dismiss with no navigation.
                if (UserManage.instance().userBeanList.size() > 0) {
                    //第三方登陆类型保存
                    Prefs.putString(UserKey.THIRD_LOGIN_CHANNEL, UserManage.instance().userBeanList.get(0).getType());
                    UserManage.instance().setUserBean(UserManage.instance().userBeanList.get(0));
                    userInfo();
                    // Returning keeps the progress dialog visible for userInfo.
                    return;
                }
            } else if (jsonHandlerUtils.getResultCode(response) == 404) {
                Prefs.putString(UserKey.OPEN_ID, openId);
                Prefs.putString(UserKey.CHANNEL, type);
                showBindDialog(type);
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
            Toast.makeText(SelectRegisterWayActivity.this, R.string.unknown_error,
                    Toast.LENGTH_SHORT).show();
        });
        mRequestQueue.add(stringRequest);
    }

    /**
     * Fetches the profile of the current user that thirdLogin set, and finishes the login flow on
     * success. progressDialog is used here without a null check, unlike in the earlier methods.
     */
    private void userInfo() {
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
        JSONObject jo = new JSONObject();
        try {
            jo.put("action", "userInfo");
            // home_id is the id of the UserBean that thirdLogin chose, so this must run after
            // setUserBean.
            jo.put("home_id", UserManage.instance().getUserBean().getId());
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(SelectRegisterWayActivity.this, R.string.unknown_error,
                    Toast.LENGTH_SHORT).show();
            progressDialog.dismiss();
            return;
        }

        RequestQueue mRequestQueue = getRequestQueue();
        String url = HttpClient.HTTPREQUEST + HttpClient.getUrlWithV2(jo);
        Log.e(TAG, "url=" + url);
        // Uses the project's MyRequest type instead of StringRequest, but passes the same URL,
        // success listener and error listener.
        MyRequest myRequest = new MyRequest(url, response -> {
            Log.e(TAG, "response=" + response);
            if (jsonHandlerUtils.getResultCode(response) == 200) {
                // Parses the result object into UserInfoBean and makes it the current profile
                // before it is persisted.
                UserInfoBean userInfoBean = gson.fromJson(jsonHandlerUtils.toJsonObjectResult(response).toString(), new TypeToken<UserInfoBean>() {
                }.getType());
                UserManage.instance().setUserInfoBean(userInfoBean);
                // The token comes from the login response's UserBean, and the other fields come
                // from the profile.
                addUser(UserManage.instance().getUserBean().getToken(), userInfoBean);
                InterfaceManage.getInstance().getLogInCallBack();
                if (UserManage.instance().getUserInfoBean() != null) {
                    // The profile's account name is saved in Prefs under "alias".
                    String alias = UserManage.instance().getUserInfoBean().getAccount();
                    if (getApplicationContext() != null) {
                        Log.e(TAG, "alias:" + alias);
                        Prefs.putString("alias", alias);
                    }
                }
                // Success opens the index screen and closes this one.
                ActivityGoUtils.getInstance().readyGo(SelectRegisterWayActivity.this, IndexActive.class);
                finish();
            } else {
                Toast.makeText(SelectRegisterWayActivity.this, jsonHandlerUtils.toDescription(response),
                        Toast.LENGTH_SHORT).show();
            }
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }, error -> {
            Toast.makeText(SelectRegisterWayActivity.this, R.string.unknown_error,
                    Toast.LENGTH_SHORT).show();
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        });
        mRequestQueue.add(myRequest);
    }

    /**
     * Clears the stored users through UserOperation, then saves one User built from the login
     * token and the profile fields.
     */
    private void addUser(String token, UserInfoBean userBean) {

        UserOperation.deleteUserList();
        User user = new User();
        user.setUser_id(userBean.getId());
        user.setToken(token);
        user.setRole(userBean.getRole());
        user.setAccount(userBean.getAccount());
        user.setName(userBean.getName());
        user.setPhotourl(userBean.getPhotourl());
        user.setBackground_path(userBean.getBackground_path());
        user.setPersonal_sign(userBean.getPersonal_sign());
        user.setMyFollow(userBean.getMyFollow());
        user.setMyfans(userBean.getMyfans());
        user.setIs_follow(userBean.getIs_follow());
        user.setStatus(userBean.getStatus());
        UserOperation.addOrUpdateUser(user);
    }

    /**
     * Shows at most one bind dialog at a time; a repeat 404 while it is open is ignored.
     */
    private void showBindDialog(String channel) {
        if (bindEmailDialog != null && bindEmailDialog.isShowing()) {
            return;
        }
        bindEmailDialog = new BindEmailDialog(SelectRegisterWayActivity.this, (dialogInterface, i) -> {
            // Choice 1 opens SelectEmailTypeActivity with the channel; choices 2 and 3 only
            // dismiss the dialog.
            if (i == 1) {
                bindEmailDialog.dismiss();
                Intent intent = new Intent(SelectRegisterWayActivity.this, SelectEmailTypeActivity.class);
                intent.putExtra("channel", channel);
                startActivity(intent);
            } else if (i == 2) {
                bindEmailDialog.dismiss();
            } else if (i == 3) {
                bindEmailDialog.dismiss();
            }
            // Runs for every choice, including any value besides 1 to 3, so this screen always
            // closes once the dialog reports a click.
            finish();
        });
        bindEmailDialog.show();
    }


}
