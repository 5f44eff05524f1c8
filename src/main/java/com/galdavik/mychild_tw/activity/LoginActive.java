/*
 * Runs the app's sign-in screen, with phone-and-password login plus third-party login through
 * Facebook, Google and WeChat, and a language switch that repoints the HTTP hosts. Each
 * third-party path ends in thirdLogin, and the password path ends in logIn. Both parse the
 * returned user list into UserManage and then call userInfo, which fetches the profile, saves it
 * locally and closes the screen. All network calls share one static Volley queue and report
 * progress through progressDialog or gifLoadingDialog. WeChat results arrive through the static
 * wxCode LiveData, and Google and Facebook results arrive through onActivityResult.
 */
package com.galdavik.mychild_tw.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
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
import com.gyf.immersionbar.ImmersionBar;
import com.galdavik.lib.bean.UserBean;
import com.galdavik.lib.bean.UserInfoBean;
import com.galdavik.lib.dialog.GifLoadingDialog;
import com.galdavik.lib.dialog.ProgressDialog;
import com.galdavik.lib.manage.UserManage;
import com.galdavik.lib.myinterface.InterfaceManage;
import com.galdavik.lib.request.HttpClient;
import com.galdavik.lib.request.JsonHandlerUtils;
import com.galdavik.lib.sp.Prefs;
import com.galdavik.lib.sp.key_string.UserKey;
import com.galdavik.lib.util.ActivityGoUtils;
import com.galdavik.lib.util.AppManager;
import com.galdavik.lib.util.LanguageUtils;
import com.galdavik.lib.util.TestWXUtils;
import com.galdavik.lib.util.ToastUtils;
import com.galdavik.lib.util.VerifyUtils;
import com.galdavik.lib.volley.MyRequest;
import com.galdavik.mychild.wxapi.WXEntryActivity;
import com.galdavik.mychild_tw.R;
import com.galdavik.mychild_tw.activity.me.SelectEmailTypeActivity;
import com.galdavik.mychild_tw.application.Constants;
import com.galdavik.mychild_tw.db.entity.User;
import com.galdavik.mychild_tw.db.operation.UserOperation;
import com.galdavik.mychild_tw.dialog.BindEmailDialog;
import com.galdavik.mychild_tw.dialog.BindWechatTipsDialog;
import com.galdavik.mychild_tw.dialog.SelectVersionDialog;
import com.galdavik.mychild_tw.dialog.ThirdLoginFailDialog;
import com.galdavik.mychild_tw.wxapi.WXUtils;
import com.galdavik.mychild_tw.wxapi.WechatBean;
import com.galdavik.mychild_tw.wxapi.WechatTokenResult;
import com.galdavik.mychild_tw.wxapi.WechatUserInfoResult;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActive extends AppCompatActivity implements View.OnClickListener {
    /**
     * 登录界面
     */
    private static final String TAG = "LoginActive";
    /**
     * Input fields whose trimmed text is copied into mMobile and mPassword when the login button
     * is pressed, before check() and logIn() read them.
     */
    private EditText edit_account, edit_pwd;
    private Button btn_login;
    private String mMobile, mPassword;
    private LinearLayout mRlRegister, mRlForgotPwd;
    private LinearLayout llBack;
    private TextView mTvServiceAgreement, mTvPrivacyPolicy, tvExchangeLanguage;
    private ImageView ivFacebookLogin, ivGoogleLogin, ivWechatLogin;

    protected ProgressDialog progressDialog;
    protected JsonHandlerUtils jsonHandlerUtils;
    protected Gson gson;
    protected GifLoadingDialog gifLoadingDialog;
    private LoginButton loginButton;

    /**
     * Static so another component can post the WeChat authorization result here; the observer set
     * up in initWechatLogin turns a non-empty code into a token request.
     */
    public static MutableLiveData<WechatBean> wxCode = new MutableLiveData<>();

    BindWechatTipsDialog dialog;
    SelectVersionDialog selectVersionDialog;

    @Override
    protected void onStart() {
        super.onStart();
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // LiveData hands its last value to any new observer, so clearing it stops a later
        // LoginActive from replaying an old WeChat code; the observer ignores null.
        wxCode.setValue(null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_login);

        // The status-bar colour depends on whether dark status-bar text is supported, and dark
        // text is always requested with fitsSystemWindows so content stays below the bar.
        ImmersionBar.with(this).statusBarColor(ImmersionBar.isSupportStatusBarDarkFont() ? R.color.theme : R.color.white)
                .fitsSystemWindows(true).statusBarDarkFont(true).init();

        // These helpers must exist before any network callback runs, because every response
        // handler uses jsonHandlerUtils and gson and shows or dismisses these dialogs.
        jsonHandlerUtils = new JsonHandlerUtils();

        gson = new Gson();

        progressDialog = new ProgressDialog(this);
        gifLoadingDialog = new GifLoadingDialog(this);

        initView();
        //FaceBook登录相关
        loginButton = (LoginButton) findViewById(R.id.login_button);
        // loginButton is looked up first because initFaceBook registers its callback on it; WeChat
        // registration comes before initWechatLogin, whose click handler starts WeChat
        // authorization.
        WXUtils.regToWx(this);
        initFaceBook();
        initGoogleLogin();
        initWechatLogin();
    }

    private void initView() {
        edit_account = findViewById(R.id.edit_account);
        edit_pwd = findViewById(R.id.edit_pwd);
        mRlRegister = findViewById(R.id.rl_register);
        mRlForgotPwd = findViewById(R.id.rl_forgot_pwd);
        btn_login = findViewById(R.id.btn_login);
        llBack = findViewById(R.id.left_img_iv);
        mTvServiceAgreement = findViewById(R.id.tv_service_agreement);
        mTvPrivacyPolicy = findViewById(R.id.tv_privacy_policy);
        tvExchangeLanguage = findViewById(R.id.tv_exchange_language);

        mRlRegister.setOnClickListener(this);
        mRlForgotPwd.setOnClickListener(this);
        btn_login.setOnClickListener(this);
        llBack.setOnClickListener(this);
        mTvServiceAgreement.setOnClickListener(this);
        mTvPrivacyPolicy.setOnClickListener(this);
        tvExchangeLanguage.setOnClickListener(this);
    }

    private void initWechatLogin() {
        ivWechatLogin = findViewById(R.id.iv_wechat_login);
        ivWechatLogin.setOnClickListener(view -> {
            // WECHAT_IS_FIRST becomes true only after a successful WeChat thirdLogin. Until then a
            // click shows the tips dialog, which offers the same login together with links to the
            // agreement and the policy.
            if (Prefs.getBoolean(UserKey.WECHAT_IS_FIRST, false)) {
                if (TestWXUtils.isWeixinAvilible(this)) {//判断是否已安装微信APP
                    // pageType is set to 1 before authorization starts, presumably so the WeChat
                    // entry activity handles the returned code as a login.
                    WXEntryActivity.pageType = 1;
                    WXUtils.wxLogin();
                } else {
                    ToastUtils.show(getString(R.string.no_wechat_app));
                }
            } else {
                showBindWechatDialog();
            }
        });

        // Bound to this activity's lifecycle, so values posted while the screen is stopped are
        // delivered when it becomes active again. Only a non-empty code starts getWechatToken.
        wxCode.observe(this, new Observer<WechatBean>() {
            @Override
            public void onChanged(@Nullable WechatBean wechatBean) {
                if (null != wechatBean) {
                    String code = wechatBean.getCode();
                    Log.e(TAG, "code=" + code);
                    if (!TextUtils.isEmpty(code)) {
                        getWechatToken(code);
                    }
                }
            }
        });
    }


    //GOOGLE登录相关
    GoogleSignInClient mGoogleSignInClient;
    /**
     * Request code for the Google sign-in intent; onActivityResult passes every other request code
     * to the Facebook callbackManager.
     */
    int RC_SIGN_IN = 1002;

    private void initGoogleLogin() {
        // Asks for the email and for an ID token issued for the server client id; the ID token is
        // later sent to the backend as access_token in thirdLogin type 4.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestIdToken(getString(R.string.server_client_id))
                .build();

        // Build a GoogleSignInClient with the options specified by gso.
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);
        SignInButton signInButton = findViewById(R.id.sign_in_button);
        signInButton.setSize(SignInButton.SIZE_STANDARD);
        signInButton.setOnClickListener(this);

        // Both the standard SignInButton and this custom icon start the same signIn() flow.
        ivGoogleLogin = findViewById(R.id.iv_google_login);
        ivGoogleLogin.setOnClickListener(view -> signIn());
    }

    private static final String EMAIL = "email";
    private static final String USER_POSTS = "user_posts";
    private static final String AUTH_TYPE = "rerequest";
    /**
     * Static so it outlives any single instance, and created in initFaceBook; onActivityResult
     * forwards non-Google results to it, so it must exist before any Facebook login returns.
     */
    public static CallbackManager callbackManager;
    /**
     * Time of the last userInfo request that was actually queued; it starts at 0, so the first
     * call always passes the 1000 ms gate.
     */
    private long lastClickTime = 0;
    private static final int FAST_CLICK_DELAY_TIME = 1000;  //快速点击的时间间隔

    private void initFaceBook() {
        try {
            // Logs a base64 SHA digest of each signing certificate of this package (the Facebook
            // key hash); a failure to find the package or the algorithm is ignored and setup
            // continues.
            PackageInfo info = getPackageManager().getPackageInfo("com.galdavik.mychild_tw", PackageManager.GET_SIGNATURES
            );
            for (Signature signature : info.signatures) {
                MessageDigest messageDigest = MessageDigest.getInstance("SHA");
                messageDigest.update(signature.toByteArray());
                Log.d("KeyHash:", Base64.encodeToString(messageDigest.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
        }

        ivFacebookLogin = findViewById(R.id.iv_facebook_login);
        ivFacebookLogin.setOnClickListener(view -> {

            // A current, unexpired token skips the Facebook dialog and goes straight to the
            // backend as channel "3", with user id, token string and application id as open_id,
            // access_token and thirdAccount.
            AccessToken accessToken = AccessToken.getCurrentAccessToken();
            boolean isLoggedIn = accessToken != null && !accessToken.isExpired();
            Log.e(TAG, "isLogin = " + isLoggedIn);
            Log.e(TAG, "isLogin = " + accessToken);
            if (isLoggedIn) {
                thirdLogin("3", accessToken.getUserId(), accessToken.getToken(), accessToken.getApplicationId());
                updateUI();
            } else {
                // Without a valid token, the login dialog asks for the same read permissions as
                // loginButton; its result comes back through onActivityResult into
                // callbackManager.
                LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("email", "public_profile", "gaming_profile"));
            }
        });

        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        boolean isLoggedIn = accessToken != null && !accessToken.isExpired();
        Log.e(TAG, "isLogin = " + isLoggedIn);
        Log.e(TAG, "isLogin = " + accessToken);
        // The manager is created before registerCallback, because the callback is bound to this
        // instance.
        callbackManager = CallbackManager.Factory.create();
        loginButton.setReadPermissions(EMAIL, "public_profile", "gaming_profile");
        loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // Uses the token from the login result rather than the cached current token; the
                // fields are mapped into thirdLogin the same way as on the icon's shortcut path.
                final AccessToken accessToken = loginResult.getAccessToken();
                Profile profile = Profile.getCurrentProfile();
                Log.e(TAG, "accessToken=" + accessToken);
                Log.e(TAG, "accessToken=" + accessToken.getUserId());
                thirdLogin("3", accessToken.getUserId(), accessToken.getToken(), accessToken.getApplicationId());

                updateUI();
            }

            @Override
            public void onCancel() {
                Log.e(TAG, "facebook用户取消登录");
                ToastUtils.show("facebook用户取消登录");
            }

            @Override
            public void onError(FacebookException exception) {
                Log.e(TAG, "facebook登录失败" + exception.toString() + "," + exception.getMessage());
                ToastUtils.show("facebook登录失败");
            }

        });
    }

    /**
     * Saves the Facebook display name and a 150x150 profile picture URI as the third-party
     * nickname and avatar, but only when both a current token and a current profile exist;
     * otherwise nothing is written.
     */
    private void updateUI() {
        //        通过AccessToken判断用户是否登录，如果登录过
        boolean enableButtons = AccessToken.getCurrentAccessToken() != null;
        Profile profile = Profile.getCurrentProfile();
        if (enableButtons && profile != null) {
            profile.getName();
            profile.getProfilePictureUri(150, 150);
            Prefs.putString(UserKey.THIRD_PARTY_NICKNAME, profile.getName());
            Prefs.putString(UserKey.THIRD_PARTY_HEAD, String.valueOf(profile.getProfilePictureUri(150, 150)));
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_login:
                mMobile = edit_account.getText().toString().trim();
                mPassword = edit_pwd.getText().toString().trim();
                // check() shows its own toast on failure, so returning here leaves the progress
                // dialog hidden.
                if (!check()) {
                    return;
                }
                // The progress dialog shown here stays up through logIn and userInfo, and those
                // methods dismiss it on each of their end paths.
                progressDialog.setTitle("登录中...");
                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }
                logIn();
                break;
            case R.id.rl_register:
                ActivityGoUtils.getInstance().readyGo(LoginActive.this, SelectRegisterWayActivity.class);
                break;
            case R.id.left_img_iv:
                finish();
                break;
            // Opens the reset screen with type 1 and also finishes this screen, unlike register,
            // which leaves the login screen on the back stack.
            case R.id.rl_forgot_pwd:
                Bundle bundle1 = new Bundle();
                bundle1.putInt("type", 1);
                ActivityGoUtils.getInstance().readyGo(LoginActive.this, ForgetPwdActive.class, bundle1);
                finish();
                break;
            case R.id.tv_privacy_policy:
                Bundle bundle2 = new Bundle();
                bundle2.putString("url", HttpClient.H5_POLICY);
                bundle2.putString("name", getString(R.string.privacy_policy));
                ActivityGoUtils.getInstance().readyGo(LoginActive.this, WebActive.class, bundle2);
                break;
            case R.id.tv_service_agreement:
                Bundle bundle3 = new Bundle();
                bundle3.putString("url", HttpClient.H5_PROTOCOL);
                bundle3.putString("name", getString(R.string.user_service_protocol));
                ActivityGoUtils.getInstance().readyGo(LoginActive.this, WebActive.class, bundle3);
                break;
            case R.id.sign_in_button:
                signIn();
                break;
            case R.id.tv_exchange_language:
                showLanguageDialog();
                break;
        }
    }

    private void showLanguageDialog() {


        // Choice 1 sets Chinese and the international hosts, and choice 2 sets the Taiwan locale
        // and hosts. Any other choice keeps the current hosts but still rebuilds the request bases
        // and restarts the app.
        selectVersionDialog = new SelectVersionDialog(this, (dialog1, which) -> {
            if (which == 1) {
                LanguageUtils.setLanguage(LoginActive.this, Locale.CHINESE);
                Prefs.putString("locale", "locale_international");
                HttpClient.HOST = "https://app-intl.example";
                HttpClient.HOST_COURSE = "https://api-cn.example/";
            } else if (which == 2) {
                LanguageUtils.setLanguage(LoginActive.this, Locale.TAIWAN);
                Prefs.putString("locale", "locale_tw");
                HttpClient.HOST = "https://app-tw.example/";
                HttpClient.HOST_COURSE = "https://api-tw.example/";
            }
            // The request bases are derived from HOST and HOST_COURSE, so they must be recomputed
            // after those assignments or later requests would keep the old server.
            HttpClient.HTTPREQUEST = HttpClient.getHost();
            HttpClient.HTTPREQUEST_COURSE = HttpClient.getCourseHost();

            Log.e("Httpclient", "locale--Guide==" + Prefs.getString("locale", ""));
            // Every open activity is closed and the guide page started, so each screen is rebuilt
            // under the new language and hosts.
            AppManager.getAppManager().finishAllActivity();
            ActivityGoUtils.getInstance().readyGo(this, GuidePageActivity.class);
            selectVersionDialog.dismiss();
        });
        selectVersionDialog.show();
    }

    private void signIn() {
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Google results are told apart only by RC_SIGN_IN; every other result goes to the
        // Facebook callbackManager.
        super.onActivityResult(requestCode, resultCode, data);

        // Result returned from launching the Intent from GoogleSignInClient.getSignInIntent(...);
        if (requestCode == RC_SIGN_IN) {
            // The Task returned from this call is always completed, no need to attach
            // a listener.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        } else {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            // Throws ApiException when sign-in failed or was cancelled; that case is only logged,
            // and no dialog or toast is shown.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            Log.e(TAG, "account=" + account);
            Log.e(TAG, "getEmail=" + account.getEmail());
            Log.e(TAG, "getId=" + account.getId());
            Log.e(TAG, "getAccount=" + account.getAccount());
            Log.e(TAG, "getServerAuthCode=" + account.getServerAuthCode());
            Log.e(TAG, "getPhotoUrl=" + account.getPhotoUrl());

            // Nickname and avatar are stored before the backend call, so the bind-email flow after
            // a 404 can read them.
            Prefs.putString(UserKey.THIRD_PARTY_NICKNAME, account.getDisplayName());
            Prefs.putString(UserKey.THIRD_PARTY_HEAD, String.valueOf(account.getPhotoUrl()));
            // Channel "4": the Google account id is sent as open_id, the ID token as access_token
            // and the email as thirdAccount.
            thirdLogin("4", account.getId(), account.getIdToken(), account.getEmail());
        } catch (ApiException e) {
            // The ApiException status code indicates the detailed failure reason.
            // Please refer to the GoogleSignInStatusCodes class reference for more information.
            Log.w(TAG, "signInResult:failed code=" + e.getStatusCode());
        }
    }


    /**
     * Static and built from the application context, so one queue is shared by all instances and
     * all requests of this class and does not hold the activity.
     */
    private static RequestQueue requestQueue;

    private RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return requestQueue;
    }

    /**
     * Channel codes used by the callers: "2" WeChat, "3" Facebook, "4" Google. A 200 reply logs
     * the user in and chains into userInfo, and a 404 opens the bind-email dialog. Any other code
     * shows the server's description.
     */
    private void thirdLogin(String type, String account, String password, String email) {
        // Swaps the plain progress dialog for the GIF loader, which every response and error path
        // below dismisses.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (gifLoadingDialog != null) {
            gifLoadingDialog.show();
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("action", "thirdpartyLogin");
            jsonObject.put("open_id", account);
            jsonObject.put("access_token", password);
            jsonObject.put("type", type);
            jsonObject.put("thirdAccount", email);
            // app_id is sent here as the string "1", while logIn sends the number 1.
            jsonObject.put("app_id", "1");
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.unknown_error, Toast.LENGTH_SHORT).show();
            return;
        }

        RequestQueue queue = getRequestQueue();
        // The JSON parameters are encoded into the URL by getUrlWithV2 and appended to the current
        // request base, so the language chosen in showLanguageDialog decides the server.
        String URL = HttpClient.HTTPREQUEST + HttpClient.getUrlWithV2(jsonObject);
        Log.e(TAG, "url=" + HttpClient.HTTPREQUEST);
        queue.add(new StringRequest(Request.Method.POST, URL, response -> {
            Log.e(TAG, "response:" + response);
            if (jsonHandlerUtils.getResultCode(response) == 200) {
                // The result array is parsed into UserBean objects, and the raw response is kept
                // in Prefs under USER_MANAGER_KEY.
                UserManage.instance().userBeanList = gson.fromJson(jsonHandlerUtils.toJsonArrayResult(response).toString(), new TypeToken<List<UserBean>>() {
                }.getType());
                UserManage.instance().setUserBeanList(UserManage.instance().userBeanList);
                Prefs.putString(UserKey.USER_MANAGER_KEY, response);
                // Only a successful WeChat login sets the flag that lets later WeChat icon clicks
                // skip the tips dialog.
                if (type.equals("2")) {
                    Prefs.putBoolean(UserKey.WECHAT_IS_FIRST, true);
                }
                Prefs.putString(UserKey.OPEN_ID, account);
                Prefs.putString(UserKey.CHANNEL, type);
                Prefs.putInt(UserKey.EMAIL_BIND, 1);

                // userInfo needs a current UserBean, so it runs only when the list has at least
                // one entry, and the first entry becomes the current user.
                if (UserManage.instance().userBeanList.size() > 0) {
                    Prefs.putString(UserKey.THIRD_LOGIN_CHANNEL, UserManage.instance().userBeanList.get(0).getType());
                    UserManage.instance().setUserBean(UserManage.instance().userBeanList.get(0));
                    userInfo();
                }
            } else if (jsonHandlerUtils.getResultCode(response) == 404) {
                showBindDialog(type);
                Prefs.putString(UserKey.OPEN_ID, account);
                Prefs.putString(UserKey.CHANNEL, type);
            } else {
                ToastUtils.show(jsonHandlerUtils.toDescription(response));
            }
            if (gifLoadingDialog != null) {
                gifLoadingDialog.dismiss();
            }
        }, error -> {
            if (gifLoadingDialog != null) {
                gifLoadingDialog.dismiss();
            }
            Toast.makeText(LoginActive.this, R.string.unknown_error, Toast.LENGTH_SHORT).show();
        }));
    }

    private void getWechatToken(String wechatCode) {
        if (progressDialog != null) {
            progressDialog.show();
        }
        RequestQueue queue = getRequestQueue();
        // Exchanges the WeChat authorization code for an access token, open id and union id using
        // the app id and secret from Constants; the log line prints only the path, without the
        // query.
        String URL = "https://api.weixin.qq.com/sns/oauth2/access_token?" +
                "appid=" + Constants.APP_ID + "&secret=" + Constants.APP_SECRET + "&code=" + wechatCode + "&grant_type=authorization_code";
        Log.e(TAG, "url=https://api.weixin.qq.com/sns/oauth2/access_token");
        queue.add(new StringRequest(URL, response -> {
            WechatTokenResult wechatTokenResult = gson.fromJson(jsonHandlerUtils.toJsonObjectResult(response).toString(),
                    new TypeToken<WechatTokenResult>() {
                    }.getType());
            // Both requests are queued from the same token and neither waits for the other, so the
            // nickname and avatar saved by getWechatUserInfo may arrive before or after the
            // backend login completes.
            thirdLogin("2", wechatTokenResult.getOpenid(), wechatTokenResult.getAccess_token(), wechatTokenResult.getUnionid());
            getWechatUserInfo(wechatTokenResult.getOpenid(), wechatTokenResult.getAccess_token());

            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }, error -> {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            Toast.makeText(LoginActive.this, R.string.unknown_error, Toast.LENGTH_SHORT).show();
        }));
    }

    private void getWechatUserInfo(String userId, String accessToken) {
        if (progressDialog != null) {
            progressDialog.show();
        }
        RequestQueue queue = getRequestQueue();
        // Fetches the WeChat profile for the given open id; only the nickname and avatar URL are
        // kept.
        String URL = "https://api.weixin.qq.com/sns/userinfo?" +
                "access_token=" + accessToken + "&openid=" + userId;
        Log.e(TAG, "url=https://api.weixin.qq.com/sns/userinfo?openid=" + userId);
        queue.add(new StringRequest(URL, response -> {
            Log.e(TAG, "response:" + response);
            WechatUserInfoResult wechatUserInfoResult = gson.fromJson(jsonHandlerUtils.toJsonObjectResult(response).toString(), new TypeToken<WechatUserInfoResult>() {
            }.getType());
            //转码
            String nickName = "";
            try {
                // Reads each char of the nickname as one ISO-8859-1 byte and decodes those bytes
                // as UTF-8, which repairs text whose UTF-8 bytes were read one byte per char. For
                // example, "Ã©" becomes bytes C3 A9, which decode to "é". If this throws, nickName
                // stays empty.
                nickName = new String(wechatUserInfoResult.getNickname().getBytes("ISO-8859-1"), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // Saved as the third-party nickname and avatar, the same keys written by the Google
            // and Facebook paths.
            Prefs.putString(UserKey.THIRD_PARTY_NICKNAME, nickName);
            Prefs.putString(UserKey.THIRD_PARTY_HEAD, wechatUserInfoResult.getHeadimgurl());

            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }, error -> {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            Toast.makeText(LoginActive.this, R.string.unknown_error, Toast.LENGTH_SHORT).show();
        }));
    }

    /**
     * Sends mMobile and mPassword, which onClick filled and check() validated, to the userLogin
     * action through MyRequest. On success it follows the same user-list handling as thirdLogin.
     */
    private void logIn() {  //登录
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("action", "userLogin");
            jsonObject.put("mobile", mMobile);
            jsonObject.put("password", mPassword);
            jsonObject.put("app_id", 1);
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.unknown_error, Toast.LENGTH_SHORT).show();
            progressDialog.dismiss();
            return;
        }
        RequestQueue queue = getRequestQueue();
        String URL = HttpClient.HTTPREQUEST + HttpClient.getUrlWithV2(jsonObject);
        Log.e(TAG, "url=" + HttpClient.HTTPREQUEST);

        queue.add(new MyRequest(URL, response -> {

            // On a non-200 reply or a network error the dialog is dismissed here, while on success
            // it stays up until userInfo finishes.
            if (jsonHandlerUtils.getResultCode(response) == 200) {

                Log.e(TAG, "response=" + response);
                UserManage.instance().userBeanList = gson.fromJson(jsonHandlerUtils.toJsonArrayResult(response).toString(), new TypeToken<List<UserBean>>() {
                }.getType());
                UserManage.instance().setUserBeanList(UserManage.instance().userBeanList);
                Prefs.putString(UserKey.USER_MANAGER_KEY, response);
                Prefs.putInt(UserKey.EMAIL_BIND, 1);

                // userInfo runs only with at least one returned user; the first entry becomes the
                // current UserBean whose id userInfo sends.
                if (UserManage.instance().userBeanList.size() > 0) {
                    Prefs.putString(UserKey.THIRD_LOGIN_CHANNEL, UserManage.instance().userBeanList.get(0).getType());
                    UserManage.instance().setUserBean(UserManage.instance().userBeanList.get(0));
                    userInfo();
                }

            } else {
                ToastUtils.show(jsonHandlerUtils.toDescription(response));
                progressDialog.dismiss();
            }
        }, error -> {
            Toast.makeText(LoginActive.this, R.string.unknown_error, Toast.LENGTH_SHORT).show();
            progressDialog.dismiss();
        }));
    }

    /**
     * Precondition: UserManage already holds the current UserBean, whose id is sent as home_id and
     * whose token is saved with the profile. On success this is the step that closes the login
     * screen.
     */
    private void userInfo() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("action", "userInfo");
            jsonObject.put("home_id", UserManage.instance().getUserBean().getId());

        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.unknown_error, Toast.LENGTH_SHORT).show();
            progressDialog.dismiss();
            return;
        }
        RequestQueue queue = getRequestQueue();
        String url = HttpClient.HTTPREQUEST + HttpClient.getUrlWithV2(jsonObject);
        Log.e(TAG, "url=" + url);
        MyRequest request = new MyRequest(url, response -> {
            Log.e(TAG, "response=" + response);
            if (jsonHandlerUtils.getResultCode(response) == 200) {
                UserInfoBean userInfoBean = gson.fromJson(jsonHandlerUtils.toJsonObjectResult(response).toString(),
                        new TypeToken<UserInfoBean>() {
                        }.getType());
                UserManage.instance().setUserInfoBean(userInfoBean);
                // The stored row uses the token from the login UserBean and the profile fields
                // from this reply.
                addUser(UserManage.instance().getUserBean().getToken(), userInfoBean);
                // Triggers the registered login callback before the activity finishes.
                InterfaceManage.getInstance().getLogInCallBack();
                if (UserManage.instance().getUserInfoBean() != null) {
                    String username = UserManage.instance().getUserInfoBean().getAccount();
                    if (this.getApplicationContext() != null) {
                        Log.e(TAG, "alias:" + username);
                        Prefs.putString("alias", username);
                    }
                }
                // Only a 200 reply closes the screen; on any other code the user stays on the
                // login page with a toast.
                finish();
            } else {
                Toast.makeText(this, jsonHandlerUtils.toDescription(response), Toast.LENGTH_SHORT).show();
            }
            progressDialog.dismiss();
        }, error -> {
            Toast.makeText(LoginActive.this, R.string.unknown_error, Toast.LENGTH_SHORT).show();
            progressDialog.dismiss();
        });
        // A call less than 1000 ms after the last queued request is dropped without queuing. For
        // example, with lastClickTime at 5000 and the clock at 5600, temp is 600, so nothing is
        // sent and no callback runs.
        long temp = System.currentTimeMillis() - lastClickTime;
        if (temp >= FAST_CLICK_DELAY_TIME) {
            lastClickTime = System.currentTimeMillis();
            queue.add(request);
        }
    }

    /**
     * Rejects an empty account and any password VerifyUtils.checkPwd refuses, each with its own
     * toast; both strings were trimmed in onClick.
     */
    private boolean check() {
        if (mMobile.length() < 1) {
            Toast.makeText(LoginActive.this, R.string.account_not_null, Toast.LENGTH_SHORT).show();
            return false;
        }
        //检查密码
        if (!VerifyUtils.checkPwd(mPassword)) {
            Toast.makeText(LoginActive.this, R.string.pwd_invalid_length, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Runs deleteUserList before addOrUpdateUser, then copies id, role, account, name, images,
     * signature, follow counts and status from the server profile into a new User.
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

    BindEmailDialog bindEmailDialog;

    private void showBindDialog(String channel) {

        // A second 404 while the dialog is still showing is ignored rather than stacking another
        // dialog.
        if (bindEmailDialog != null && bindEmailDialog.isShowing()) {
            return;
        }
        // Choice 1 opens email binding with the login channel. Every choice, including any other
        // value, ends by finishing this activity.
        bindEmailDialog = new BindEmailDialog(this, (dialog1, which) -> {
            if (which == 1) {
                bindEmailDialog.dismiss();
                Intent intent = new Intent(this, SelectEmailTypeActivity.class);
                intent.putExtra("channel", channel);
                startActivity(intent);
            } else if (which == 2) {
                bindEmailDialog.dismiss();
            } else if (which == 3) {

                bindEmailDialog.dismiss();
            }
            finish();
        });
        bindEmailDialog.show();
    }

    ThirdLoginFailDialog thirdLoginFailDialog;

    /**
     * Choice 1 opens registration and choice 2 only dismisses; both paths, and any other value,
     * finish this activity.
     */
    private void showRegisterDialog(String loginName, String tips) {

        thirdLoginFailDialog = new ThirdLoginFailDialog(this, loginName, tips, (dialog1, which) -> {
            if (which == 1) {
                ActivityGoUtils.getInstance().readyGo(this, SelectRegisterWayActivity.class);
                thirdLoginFailDialog.dismiss();
            } else if (which == 2) {
                thirdLoginFailDialog.dismiss();
            }
            finish();
        });
        thirdLoginFailDialog.show();
    }

    private void showBindWechatDialog() {

        dialog = new BindWechatTipsDialog(this, (dialog, which) -> {
            // Choice 1 starts the same WeChat authorization as the icon and closes the dialog;
            // choices 2 and 3 open the agreement or the policy and leave the dialog open.
            if (which == 1) {
                if (TestWXUtils.isWeixinAvilible(this)) {//判断是否已安装微信APP
                    WXEntryActivity.pageType = 1;
                    WXUtils.wxLogin();
                } else {
                    ToastUtils.show(getString(R.string.no_wechat_app));
                }
                dialog.dismiss();
            } else if (which == 2) {
                Bundle bundle2 = new Bundle();
                bundle2.putString("url", HttpClient.H5_PROTOCOL);
                bundle2.putString("name", getString(R.string.user_service_protocol));
                ActivityGoUtils.getInstance().readyGo(LoginActive.this, WebActive.class, bundle2);
            } else if (which == 3) {
                Bundle bundle2 = new Bundle();
                bundle2.putString("url", HttpClient.H5_POLICY);
                bundle2.putString("name", getString(R.string.privacy_policy));
                ActivityGoUtils.getInstance().readyGo(LoginActive.this, WebActive.class, bundle2);
            }
        });
        dialog.show();
    }

    /**
     * 点击EditText之外的区域，隐藏软键盘
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN is checked, and the event is always passed to super afterwards, so the
        // touch is still handled normally.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideKeyboard(v, ev)) {

                hideKeyboard(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 判断是否需要隐藏软键盘
     *
     * @param v     当前视图
     * @param event 触摸事件
     * @return 是否需要
     */
    private boolean isShouldHideKeyboard(View v, MotionEvent event) {
        // Only a focused EditText qualifies; a null view or any other focused view returns false.
        if (v != null && (v instanceof EditText)) {
            // Bounds come from the view's position in the window plus its size. For a field at
            // left 100, top 200, width 300 and height 50, the box is 100 to 400 by 200 to 250. A
            // touch at (150, 220) is inside and returns false, while (50, 220) is outside and
            // returns true.
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0];
            int top = l[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            // The comparisons are strict, so a touch exactly on an edge counts as outside and
            // hides the keyboard.
            return !(event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom);
        }
        return false;
    }

    /**
     * 隐藏软键盘
     */
    private void hideKeyboard(IBinder token) {
        // A null token, as for a view not attached to a window, skips the call.
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
