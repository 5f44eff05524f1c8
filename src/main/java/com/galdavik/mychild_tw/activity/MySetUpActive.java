/*
 * Settings screen: shows the user's name, avatar, version and cache size, and links or unlinks one
 * third-party account, with WeChat as channel "2", Facebook "3" and Google "4". It also handles
 * email binding, cache cleaning, logout and links to other pages. Each provider's SDK yields an id
 * that validation checks with the server; a 404 result leads to thirdBind, which links it. Link
 * state is kept in Prefs, mirrored in thirdLoginChannel and in the status labels, which the row
 * listeners read back to choose between binding and unbinding. WeChat codes arrive through the
 * static wxCode LiveData, and Facebook and Google results through onActivityResult.
 */
package com.galdavik.mychild_tw.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.MutableLiveData;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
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
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gyf.immersionbar.ImmersionBar;
import com.galdavik.lib.dialog.GifLoadingDialog;
import com.galdavik.lib.dialog.ProgressDialog;
import com.galdavik.lib.manage.UserManage;
import com.galdavik.lib.myinterface.InterfaceManage;
import com.galdavik.lib.request.HttpClient;
import com.galdavik.lib.request.JsonHandlerUtils;
import com.galdavik.lib.sp.Prefs;
import com.galdavik.lib.sp.key_string.UserKey;
import com.galdavik.lib.util.ActivityGoUtils;
import com.galdavik.lib.util.CacheCleanUtils;
import com.galdavik.lib.util.TestWXUtils;
import com.galdavik.lib.util.ToastUtils;
import com.galdavik.lib.volley.MyRequest;
import com.galdavik.mychild.wxapi.WXEntryActivity;
import com.galdavik.mychild_tw.R;
import com.galdavik.mychild_tw.activity.me.SelectEmailTypeActivity;
import com.galdavik.mychild_tw.application.AppUtils;
import com.galdavik.mychild_tw.application.Constants;
import com.galdavik.mychild_tw.db.operation.UserOperation;
import com.galdavik.mychild_tw.dialog.Effectstype;
import com.galdavik.mychild_tw.dialog.NiftyDialogBuilder;
import com.galdavik.mychild_tw.dialog.UnBindAccountDialog;
import com.galdavik.mychild_tw.wxapi.WXUtils;
import com.galdavik.mychild_tw.wxapi.WechatBean;
import com.galdavik.mychild_tw.wxapi.WechatTokenResult;
import com.galdavik.mychild_tw.wxapi.WechatUserInfoResult;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 我的设置
 */
public class MySetUpActive extends AppCompatActivity implements View.OnClickListener {
    public static final String TAG = "MySetUpFragment";

    private Button btn_out_login;
    private RelativeLayout relative_feedback;
    private RelativeLayout relative_change_pwd;
    private RelativeLayout relative_edit;
    private RelativeLayout relative_service_agreement;
    private ImageView iv_head;
    private TextView tv_name;
    private TextView tv_version;
    private RelativeLayout rl_clean_cache;
    private TextView tvCacheSize;
    private LinearLayout llBack;
    private Effectstype effect;
    private NiftyDialogBuilder dialogBuilder;
    protected JsonHandlerUtils jsonHandlerUtils;
    protected Gson gson;
    protected ProgressDialog progressDialog;//加载自定义Dialog
    protected GifLoadingDialog gifLoadingDialog;//加载gif动画

    private RelativeLayout mRlBindEmail;
    private RelativeLayout mRlBindWechat;
    private RelativeLayout mRlBindFacebook;
    private RelativeLayout mRlBindGoogle;
    private TextView mTvEmailStatus;
    private TextView mTvWechatStatus;
    private TextView mTvFacebookStatus;
    private TextView mTvGoogleStatus;
    private ImageView ivWechatHead;
    private ImageView ivGmailHead;
    private ImageView ivFacebookHead;

    /**
     * Copy of EMAIL_BIND, read only in onCreate; 1 means an email account is bound, and the
     * WeChat, Facebook and Google row listeners require it before they offer to remove a
     * third-party link.
     */
    private int emailBindStatus;
    /**
     * Copy of THIRD_LOGIN_CHANNEL: "2", "3" or "4" for a linked provider, "-1" (the default) or
     * "0" when none is linked; only those last two values let a new bind start. thirdBind and
     * unBind update it together with the stored pref.
     */
    private String thirdLoginChannel;
    private LoginButton loginButton;
    /**
     * Read permission requested by the Facebook LoginButton.
     */
    private static final String EMAIL = "email";
    /**
     * Static, and recreated by initFaceBook on each onCreate; onActivityResult forwards every
     * non-Google result to it, so it must exist before any activity result arrives.
     */
    public static CallbackManager callbackManager;
    /**
     * Static channel for WeChat authorization codes; the observer in initWechatLogin acts only on
     * a non-null bean with a non-empty code. Because LiveData replays its latest value to a new
     * observer, onDestroy resets it to null so a later instance does not exchange the same code
     * again.
     */
    public static MutableLiveData<WechatBean> wxCode = new MutableLiveData<>();
    /**
     * Built in initGoogleLogin; signIn uses it to create the sign-in intent.
     */
    GoogleSignInClient mGoogleSignInClient;
    /**
     * Shared Volley queue, created lazily by getRequestQueue from the application context so it
     * can outlive this activity; every request in this class goes through it.
     */
    private static RequestQueue sRequestQueue;
    /**
     * Request code that lets onActivityResult tell Google sign-in results apart from Facebook
     * ones.
     */
    int RC_SIGN_IN = 1002;
    /**
     * Holds the latest unbind dialog so its own click listener can dismiss it.
     */
    UnBindAccountDialog unBindAccountDialog;
    RelativeLayout rlCancelAccount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Uses the theme color for the status bar when dark status-bar icons are supported,
        // otherwise white, and fits the content below the bar.
        ImmersionBar.with(this)
                .statusBarColor(ImmersionBar.isSupportStatusBarDarkFont() ? R.color.theme : R.color.white)
                .fitsSystemWindows(true)
                .statusBarDarkFont(true)
                .init();
        setContentView(R.layout.ac_my_setup);
        jsonHandlerUtils = new JsonHandlerUtils();
        gson = new Gson();
        progressDialog = new ProgressDialog(this);
        gifLoadingDialog = new GifLoadingDialog(this);

        // Both prefs are read before initView, which sets the status labels from these fields.
        thirdLoginChannel = Prefs.getString(UserKey.THIRD_LOGIN_CHANNEL, "-1");
        emailBindStatus = Prefs.getInt(UserKey.EMAIL_BIND, -1);
        // Found before initLogin, because initFaceBook registers the Facebook callback on this
        // button.
        loginButton = findViewById(R.id.login_button);
        WXUtils.regToWx(this);

        // initView must run first: the row listeners added in initLogin read the status TextViews
        // it finds.
        initView();
        initLogin();
    }

    /**
     * Finds views, sends the plain rows to onClick and sets the bind labels from emailBindStatus
     * and thirdLoginChannel; the WeChat, Facebook and Google rows get their own listeners later in
     * initLogin.
     */
    private void initView() {
        btn_out_login = findViewById(R.id.btn_out_login);
        relative_feedback = findViewById(R.id.relative_feedback);
        relative_change_pwd = findViewById(R.id.relative_change_pwd);
        relative_edit = findViewById(R.id.relative_edit);
        iv_head = findViewById(R.id.iv_head);
        tv_name = findViewById(R.id.tv_name);
        rl_clean_cache = findViewById(R.id.rl_clean_cache);
        tvCacheSize = findViewById(R.id.tv_cache_size);
        tv_version = findViewById(R.id.tv_version);
        // Version label is the localized prefix followed by the version name from AppUtils.
        tv_version.setText(getString(R.string.current_version) + AppUtils.getVerName(this));
        relative_service_agreement = findViewById(R.id.relative_service_agreement);
        mRlBindEmail = findViewById(R.id.rl_bind_email);
        mRlBindWechat = findViewById(R.id.rl_bind_wechat);
        mRlBindFacebook = findViewById(R.id.rl_bind_facebook);
        mRlBindGoogle = findViewById(R.id.rl_bind_gmail);
        mTvEmailStatus = findViewById(R.id.tv_email_bind_status);
        mTvWechatStatus = findViewById(R.id.tv_wechat_bind_status);
        mTvFacebookStatus = findViewById(R.id.tv_facebook_bind_status);
        mTvGoogleStatus = findViewById(R.id.tv_gmail_bind_status);
        ivWechatHead = findViewById(R.id.iv_wechat_head);
        ivGmailHead = findViewById(R.id.iv_gmail_head);
        ivFacebookHead = findViewById(R.id.iv_facebook_head);
        rlCancelAccount = findViewById(R.id.rl_cancel_account);
        rlCancelAccount.setOnClickListener(this);

        if (emailBindStatus == 1) {
            mTvEmailStatus.setText(getString(R.string.is_binding));
        } else {
            mTvEmailStatus.setText(getString(R.string.un_binding));
        }

        // The single stored third-party avatar is shown under whichever provider is linked.
        Uri url = Uri.parse(Prefs.getString(UserKey.THIRD_PARTY_HEAD, ""));

        // Only one channel can be linked, so at most one branch marks a row bound; with no link,
        // all three rows read unbound and hide their avatars.
        if (thirdLoginChannel.equals("2")) {
            mTvWechatStatus.setText(getString(R.string.is_binding));
            ivWechatHead.setVisibility(View.VISIBLE);
            Glide.with(this).load(url).apply(new RequestOptions().placeholder(R.drawable.icon_head_default)).into(ivWechatHead);
        } else if (thirdLoginChannel.equals("3")) {
            mTvFacebookStatus.setText(getString(R.string.is_binding));
            ivFacebookHead.setVisibility(View.VISIBLE);
            Glide.with(this).load(url).apply(new RequestOptions().placeholder(R.drawable.icon_head_default)).into(ivFacebookHead);
        } else if (thirdLoginChannel.equals("4")) {
            mTvGoogleStatus.setText(getString(R.string.is_binding));
            ivGmailHead.setVisibility(View.VISIBLE);
            Glide.with(this).load(url).apply(new RequestOptions().placeholder(R.drawable.icon_head_default)).into(ivGmailHead);
        } else {
            mTvWechatStatus.setText(getString(R.string.un_binding));
            mTvFacebookStatus.setText(getString(R.string.un_binding));
            mTvGoogleStatus.setText(getString(R.string.un_binding));
            ivWechatHead.setVisibility(View.GONE);
            ivFacebookHead.setVisibility(View.GONE);
            ivGmailHead.setVisibility(View.GONE);
        }

        llBack = findViewById(R.id.left_img_iv);
        llBack.setOnClickListener(this);
        mRlBindEmail.setOnClickListener(this);
        relative_service_agreement.setOnClickListener(this);
        btn_out_login.setOnClickListener(this);
        relative_feedback.setOnClickListener(this);
        relative_change_pwd.setOnClickListener(this);
        relative_edit.setOnClickListener(this);
        rl_clean_cache.setOnClickListener(this);

        // Runs after tv_name and iv_head are found above.
        initValue();
        // getTotalCacheSize may throw; the label then keeps its layout text.
        try {
            tvCacheSize.setText(CacheCleanUtils.getTotalCacheSize(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each init adds a row listener. initFaceBook also creates callbackManager, and
     * initWechatLogin observes wxCode with this activity as lifecycle owner, so that observer is
     * removed when the activity is destroyed.
     */
    private void initLogin() {
        WXUtils.regToWx(this);
        initFaceBook();
        initGoogleLogin();
        initWechatLogin();
    }

    /**
     * Header name and avatar come from the UserManage profile when an email account is bound, or
     * when CHANNEL is not "2", "3" or "4"; otherwise they come from the stored third-party
     * nickname and avatar. Example: EMAIL_BIND -1 and CHANNEL "3" shows THIRD_PARTY_NICKNAME and
     * loads THIRD_PARTY_HEAD parsed as a Uri.
     */
    private void initValue() {
        if (Prefs.getInt(UserKey.EMAIL_BIND, -1) == 1) {
            tv_name.setText(UserManage.instance().getUserInfoBean().getName());
            try {
                // Loading is skipped once the activity is finishing, and any exception from Glide
                // is only logged so setup continues.
                if (!isFinishing()) {
                    Glide.with(this).load(UserManage.instance().getUserInfoBean().getPhotourl()).apply(new RequestOptions().placeholder(R.drawable.icon_head_default)).into(iv_head);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            if (Prefs.getString(UserKey.CHANNEL, "").equals("2") || Prefs.getString(UserKey.CHANNEL, "").equals("3") || Prefs.getString(UserKey.CHANNEL, "").equals("4")) {
                tv_name.setText(Prefs.getString(UserKey.THIRD_PARTY_NICKNAME, ""));
                try {
                    if (!isFinishing()) {
                        // WeChat avatars go to Glide as a plain string and the others as a parsed
                        // Uri; both end in the same header image.
                        if (Prefs.getString(UserKey.CHANNEL, "").equals("2")) {
                            String url = Prefs.getString(UserKey.THIRD_PARTY_HEAD, "");
                            Glide.with(this).load(url).apply(new RequestOptions().placeholder(R.drawable.icon_head_default)).into(iv_head);
                        } else {
                            Uri url = Uri.parse(Prefs.getString(UserKey.THIRD_PARTY_HEAD, ""));
                            Glide.with(this).load(url).apply(new RequestOptions().placeholder(R.drawable.icon_head_default)).into(iv_head);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                tv_name.setText(UserManage.instance().getUserInfoBean().getName());
                try {
                    if (!isFinishing()) {
                        Glide.with(this).load(UserManage.instance().getUserInfoBean().getPhotourl()).apply(new RequestOptions().placeholder(R.drawable.icon_head_default)).into(iv_head);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The row's label text decides the action. When it reads bound, unbinding is offered only if
     * an email is bound. When it reads unbound, login starts only if no other provider is linked
     * and the WeChat app is installed.
     */
    private void initWechatLogin() {
        mRlBindWechat.setOnClickListener(view -> {
            if (mTvWechatStatus.getText().toString().equals(getString(R.string.is_binding))) {
                if (emailBindStatus == 1) {
                    showBindDialog(2);
                } else {
                    ToastUtils.show(getString(R.string.cannot_unbind_account));
                }
            } else {
                if (thirdLoginChannel.equals("-1") || thirdLoginChannel.equals("0")) {
                    if (TestWXUtils.isWeixinAvilible(this)) {
                        // Marks the pending WeChat login with page type 2 before it starts.
                        WXEntryActivity.pageType = 2;
                        WXUtils.wxLogin();
                    } else {
                        ToastUtils.show(getString(R.string.no_wechat_app));
                    }
                } else {
                    ToastUtils.show("请先解绑其他三方！");
                }
            }
        });

        // Each non-empty code is exchanged for a token in getWechatToken, which then binds the
        // account and fetches the profile.
        wxCode.observe(this, wechatBean -> {
            if (wechatBean != null) {
                String code = wechatBean.getCode();
                if (!TextUtils.isEmpty(code)) {
                    getWechatToken(code);
                }
            }
        });
    }

    /**
     * Builds the Google client and the row listener. requestIdToken with the server client id
     * makes the returned account carry an ID token, which handleSignInResult passes to validation.
     */
    private void initGoogleLogin() {
        // Configure sign-in to request the user's ID, email address, and basic
        // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestIdToken(getString(R.string.server_client_id))
                .build();
        // Build a GoogleSignInClient with the options specified by gso.
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);

        mRlBindGoogle.setOnClickListener(view -> {
            if (mTvGoogleStatus.getText().toString().equals(getString(R.string.is_binding))) {
                if (emailBindStatus == 1) {
                    showBindDialog(4);
                } else {
                    ToastUtils.show(getString(R.string.cannot_unbind_account));
                }
            } else {
                if (thirdLoginChannel.equals("-1") || thirdLoginChannel.equals("0")) {
                    // The result comes back to onActivityResult under RC_SIGN_IN.
                    signIn();
                } else {
                    ToastUtils.show("请先解绑其他三方！");
                }
            }
        });
    }

    /**
     * Facebook row listener plus the LoginButton callback. Both success paths call validation with
     * channel "3", the user id and the token, then call updateUI to store the name and picture.
     */
    private void initFaceBook() {
        mRlBindFacebook.setOnClickListener(view -> {
            if (mTvFacebookStatus.getText().toString().equals(getString(R.string.is_binding))) {
                if (emailBindStatus == 1) {
                    showBindDialog(3);
                } else {
                    ToastUtils.show(getString(R.string.cannot_unbind_account));
                }
            } else {
                if (thirdLoginChannel.equals("-1") || thirdLoginChannel.equals("0")) {

                    // A valid cached token skips the login dialog and goes straight to validation.
                    AccessToken accessToken = AccessToken.getCurrentAccessToken();
                    boolean isLogin = accessToken != null && !accessToken.isExpired();
                    Log.e(TAG, "isLogin = " + isLogin);
                    Log.e(TAG, "isLogin = " + accessToken);

                    if (isLogin) {
                        // The application id fills the email parameter, which validation does not
                        // send.
                        validation("3", accessToken.getUserId(), accessToken.getToken(), accessToken.getApplicationId());
                        // updateUI runs synchronously, before the queued validation response
                        // arrives, so when a Profile is available the nickname and picture are
                        // already in Prefs by the time thirdBind's success handler reads
                        // THIRD_PARTY_HEAD.
                        updateUI();
                    } else {
                        // The login result comes back through onActivityResult to callbackManager.
                        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile"));
                    }

                } else {
                    ToastUtils.show("请先解绑其他三方！");
                }
            }
        });

        // Logged only; nothing below uses these values.
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        boolean isLogin = accessToken != null && !accessToken.isExpired();
        Log.e(TAG, "isLogin = " + isLogin);
        Log.e(TAG, "isLogin = " + accessToken);

        // A new manager on each onCreate replaces the static one that onActivityResult forwards
        // to.
        callbackManager = CallbackManager.Factory.create();
        loginButton.setReadPermissions(EMAIL);
        loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                AccessToken accessToken = loginResult.getAccessToken();
                Log.e(TAG, "accessToken=" + accessToken);
                Log.e(TAG, "accessToken=" + accessToken.getUserId());
                validation("3", accessToken.getUserId(), accessToken.getToken(), accessToken.getApplicationId());
                updateUI();
            }

            @Override
            public void onCancel() {
                Log.e(TAG, "facebook用户取消登录");
            }

            @Override
            public void onError(FacebookException e) {
                Log.e(TAG, "facebook登录失败" + e.toString() + "," + e.getMessage());
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the LoginButton callback, which refers back to this activity.
        loginButton.unregisterCallback(callbackManager);
        // Clears the replayed value so the next instance does not exchange the same code.
        wxCode.setValue(null);
    }

    /**
     * Lazily creates the shared queue on first use; it is called only from the main thread in this
     * class.
     */
    private RequestQueue getRequestQueue() {
        if (sRequestQueue == null) {
            sRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return sRequestQueue;
    }


    private void signIn() {
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    /**
     * Google results under RC_SIGN_IN are parsed here; every other request code goes to Facebook's
     * callbackManager.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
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

    /**
     * getResult throws ApiException when sign-in failed or was cancelled; only the status code is
     * then logged and no bind starts. On success, the display name and photo are stored before
     * validation, so thirdBind can show the photo once linking succeeds.
     */
    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            Log.e(TAG, "account=" + account);
            Log.e(TAG, "getEmail=" + account.getEmail());
            Log.e(TAG, "getId=" + account.getId());
            Log.e(TAG, "getAccount=" + account.getAccount());
            Log.e(TAG, "getServerAuthCode=" + account.getServerAuthCode());
            Prefs.putString(UserKey.THIRD_PARTY_NICKNAME, account.getDisplayName());
            Prefs.putString(UserKey.THIRD_PARTY_HEAD, String.valueOf(account.getPhotoUrl()));
            validation("4", account.getId(), account.getIdToken(), account.getEmail());
        } catch (ApiException e) {
            // The ApiException status code indicates the detailed failure reason.
            // Please refer to the GoogleSignInStatusCodes class reference for more information.
            Log.w(TAG, "signInResult:failed code=" + e.getStatusCode());
        }
    }

    /**
     * Second step of linking: sends accountBind with open_id and type, and accessToken is not
     * sent. On result 200 it stores type as THIRD_LOGIN_CHANNEL, updates the field, marks the
     * matching row bound and loads THIRD_PARTY_HEAD into its avatar. Other results show the
     * server's description. Both listeners dismiss the gif loader.
     */
    private void thirdBind(String type, final String openId, final String accessToken) {
        // Swaps the plain progress dialog, which validation may still be showing, for the gif
        // loader used by this request.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (gifLoadingDialog != null) {
            gifLoadingDialog.show();
        }

        JSONObject params = new JSONObject();
        try {
            params.put("action", "accountBind");
            params.put("open_id", openId);
            params.put("type", type);
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(this, (R.string.unknown_error), Toast.LENGTH_SHORT).show();
            return;
        }
        RequestQueue requestQueue = getRequestQueue();
        // URL is the base address plus the query that getUrlWithV2 builds from params.
        final String url = HttpClient.HTTPREQUEST + HttpClient.getUrlWithV2(params);
        Log.e(TAG, "url=" + url);
        StringRequest stringRequest = new StringRequest(url, response -> {
            Log.e(TAG, "response:" + response);
            if (jsonHandlerUtils.getResultCode(response) == 200) {
                Prefs.putString(UserKey.THIRD_LOGIN_CHANNEL, type);
                thirdLoginChannel = type;
                ToastUtils.show("绑定成功");
                Uri url1 = Uri.parse(Prefs.getString(UserKey.THIRD_PARTY_HEAD, ""));

                // A type other than "2", "3" or "4" still stores the channel but changes no row.
                if (type.equals("2")) {
                    mTvWechatStatus.setText(getString(R.string.is_binding));
                    ivWechatHead.setVisibility(View.VISIBLE);
                    Glide.with(this).load(url1).apply(new RequestOptions().placeholder(R.drawable.icon_head_default)).into(ivWechatHead);
                } else if (type.equals("3")) {
                    mTvFacebookStatus.setText(getString(R.string.is_binding));
                    ivFacebookHead.setVisibility(View.VISIBLE);
                    Glide.with(this).load(url1).apply(new RequestOptions().placeholder(R.drawable.icon_head_default)).into(ivFacebookHead);
                } else if (type.equals("4")) {
                    mTvGoogleStatus.setText(getString(R.string.is_binding));
                    ivGmailHead.setVisibility(View.VISIBLE);
                    Glide.with(this).load(url1).apply(new RequestOptions().placeholder(R.drawable.icon_head_default)).into(ivGmailHead);
                }
            } else {
                ToastUtils.show(jsonHandlerUtils.toDescription(response));
            }
            if (gifLoadingDialog != null) {
                gifLoadingDialog.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (gifLoadingDialog != null) {
                    gifLoadingDialog.dismiss();
                }
                Toast.makeText(MySetUpActive.this, (R.string.unknown_error), Toast.LENGTH_SHORT).show();
            }
        });
        requestQueue.add(stringRequest);
    }

    /**
     * Sends only the unbind action, without a channel; type 2, 3 or 4 only picks which row to
     * reset locally. On result 200 the channel becomes "-1", which lets the bind listeners start a
     * new login.
     */
    private void unBind(int type) {
        if (progressDialog != null) {
            progressDialog.show();
        }

        JSONObject params = new JSONObject();
        try {
            params.put("action", "unbind");
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(this, (R.string.unknown_error), Toast.LENGTH_SHORT).show();
            return;
        }
        RequestQueue requestQueue = getRequestQueue();
        final String url = HttpClient.HTTPREQUEST + HttpClient.getUrlWithV2(params);
        Log.e(TAG, "url=" + url);
        StringRequest stringRequest = new StringRequest(url, response -> {
            Log.e(TAG, "response:" + response);
            if (jsonHandlerUtils.getResultCode(response) == 200) {
                Prefs.putString(UserKey.THIRD_LOGIN_CHANNEL, "-1");
                thirdLoginChannel = "-1";

                if (type == 2) {
                    mTvWechatStatus.setText(getString(R.string.un_binding));
                    ivWechatHead.setVisibility(View.GONE);
                } else if (type == 3) {
                    mTvFacebookStatus.setText(getString(R.string.un_binding));
                    ivFacebookHead.setVisibility(View.GONE);
                } else if (type == 4) {
                    mTvGoogleStatus.setText(getString(R.string.un_binding));
                    ivGmailHead.setVisibility(View.GONE);
                }
            } else {
                ToastUtils.show(jsonHandlerUtils.toDescription(response));
            }
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                Toast.makeText(MySetUpActive.this, (R.string.unknown_error), Toast.LENGTH_SHORT).show();
            }
        });
        requestQueue.add(stringRequest);
    }

    /**
     * Exchanges the WeChat authorization code for an openid and access token, then queues
     * thirdBind and getWechatUserInfo together. Because they run side by side, thirdBind may
     * finish before the WeChat nickname and avatar are stored; getWechatUserInfo reloads the
     * avatar when the channel is already "2" to cover that order.
     */
    private void getWechatToken(String code) {
        if (progressDialog != null) {
            progressDialog.show();
        }
        RequestQueue requestQueue = getRequestQueue();
        final String url = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=" + Constants.APP_ID +
                "&secret=" + Constants.APP_SECRET +
                "&code=" + code +
                "&grant_type=authorization_code";
        // The url carries the app secret and the response the access token, so neither is logged
        Log.e(TAG, "url=https://api.weixin.qq.com/sns/oauth2/access_token");
        StringRequest stringRequest = new StringRequest(url, response -> {
            Log.e(TAG, "response received");
            // The response is unwrapped by toJsonObjectResult, and Gson maps the result onto
            // WechatTokenResult.
            WechatTokenResult wechatTokenResult = gson.fromJson(jsonHandlerUtils.toJsonObjectResult(response).toString(), new TypeToken<WechatTokenResult>() {
            }.getType());
            thirdBind("2", wechatTokenResult.getOpenid(), wechatTokenResult.getAccess_token());
            getWechatUserInfo(wechatTokenResult.getOpenid(), wechatTokenResult.getAccess_token());
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                Toast.makeText(MySetUpActive.this, (R.string.unknown_error), Toast.LENGTH_SHORT).show();
            }
        });
        requestQueue.add(stringRequest);
    }

    /**
     * Fetches the WeChat profile and stores the nickname and avatar URL in Prefs, where initView,
     * initValue and thirdBind read them.
     */
    private void getWechatUserInfo(final String openId, final String accessToken) {
        if (progressDialog != null) {
            progressDialog.show();
        }
        RequestQueue requestQueue = getRequestQueue();
        final String url = "https://api.weixin.qq.com/sns/userinfo?access_token=" + accessToken + "&openid=" + openId;
        // Logs the openid but leaves the access token out of the printed URL.
        Log.e(TAG, "url=https://api.weixin.qq.com/sns/userinfo?openid=" + openId);
        StringRequest stringRequest = new StringRequest(url, response -> {
            Log.e(TAG, "response:" + response);
            WechatUserInfoResult wechatUserInfoResult = gson.fromJson(jsonHandlerUtils.toJsonObjectResult(response).toString(), new TypeToken<WechatUserInfoResult>() {
            }.getType());
            String nickname = "";
            try {
                // Re-decodes a nickname whose UTF-8 bytes were read as ISO-8859-1 characters: "é"
                // arriving as "Ã©" gives bytes C3 A9, which decode back to "é". If an encoding
                // name is rejected, the empty nickname is stored instead.
                nickname = new String(wechatUserInfoResult.getNickname().getBytes("ISO-8859-1"), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            Prefs.putString(UserKey.THIRD_PARTY_NICKNAME, nickname);
            Prefs.putString(UserKey.THIRD_PARTY_HEAD, wechatUserInfoResult.getHeadimgurl());
            // Refreshes the row only when binding has already succeeded; otherwise thirdBind loads
            // the stored URL when it does.
            if ("2".equals(thirdLoginChannel)) {
                Glide.with(this).load(wechatUserInfoResult.getHeadimgurl()).apply(new RequestOptions().placeholder(R.drawable.icon_head_default)).into(ivWechatHead);
            }

            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }, error -> {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            Toast.makeText(MySetUpActive.this, (R.string.unknown_error), Toast.LENGTH_SHORT).show();
        });
        requestQueue.add(stringRequest);
    }

    /**
     * Copies the current Facebook profile's name and a 150 by 150 picture URI into Prefs. This
     * happens only when both a token and a Profile exist; otherwise the prefs are left as they
     * were.
     */
    private void updateUI() {
        boolean enableButtons = AccessToken.getCurrentAccessToken() != null;
        Profile profile = Profile.getCurrentProfile();
        if (enableButtons && profile != null) {
            String profileName = profile.getName();
            Uri profileUri = profile.getProfilePictureUri(150, 150);
            Prefs.putString(UserKey.THIRD_PARTY_NICKNAME, profile.getName());
            Prefs.putString(UserKey.THIRD_PARTY_HEAD, String.valueOf(profile.getProfilePictureUri(150, 150)));
        }
    }

    /**
     * Handles the plain rows wired in initView; the third-party rows have their own listeners.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_img_iv:
                MySetUpActive.this.finish();
                break;
            // 服务协议
            case R.id.relative_service_agreement:
                Bundle readBundle = new Bundle();
                readBundle.putString("url", HttpClient.H5_PROTOCOL);
                readBundle.putString("name", "用户服务协议");
                ActivityGoUtils.getInstance().readyGo(this, WebActive.class, readBundle);
                break;
            // Queues a server logout first, then clears the local session: UserManage, the
            // external logout hook, the stored keys and the user table, and finally closes the
            // screen.
            case R.id.btn_out_login:
                // The logout URL is built here, before the keys below are cleared.
                outLogin();
                UserManage.instance().outLogin();
                //调用外部提供的退出事件
                InterfaceManage.getInstance().getOutLogInCallback();
                Prefs.putString("alias", "");
                Prefs.putString(UserKey.USER_MANAGER_KEY, "");
                Prefs.putString(UserKey.OPEN_ID, "");
                Prefs.putString(UserKey.CHANNEL, "");
                Prefs.putInt(UserKey.EMAIL_BIND, -1);
                // Stored as an empty string rather than "-1".
                Prefs.putString(UserKey.THIRD_LOGIN_CHANNEL, "");
                Prefs.putString(UserKey.THIRD_PARTY_NICKNAME, "");
                Prefs.putString(UserKey.THIRD_PARTY_HEAD, "");
                UserOperation.deleteUserList();
                MySetUpActive.this.finish();
                break;

            case R.id.relative_feedback://意见反馈
                ActivityGoUtils.getInstance().readyGo(this, FeedBackActive.class);
                break;
            case R.id.relative_edit://编辑资料
                // Profile editing opens only when an email account is bound.
                if (Prefs.getInt(UserKey.EMAIL_BIND, -1) == 1) {
                    ActivityGoUtils.getInstance().readyGo(this, MyChangeInfoActive.class);
                }
                break;
            case R.id.relative_change_pwd://修改密码
                Bundle bundle = new Bundle();
                bundle.putInt("type", 2);//修改
                ActivityGoUtils.getInstance().readyGo(this, ForgetPwdActive.class, bundle);
                break;
            case R.id.rl_clean_cache:
                // Effect and builder are set just before dialog(), which reads both.
                effect = Effectstype.SlideBottom;
                dialogBuilder = NiftyDialogBuilder.getInstance(this);
                dialog();
                break;
            case R.id.rl_bind_email:
                // Opens email binding only while the label reads unbound, passing the current
                // channel as "channel".
                if (!mTvEmailStatus.getText().toString().equals(getString(R.string.is_binding))) {
                    Intent intent = new Intent(this, SelectEmailTypeActivity.class);
                    intent.putExtra("channel", thirdLoginChannel);
                    startActivity(intent);
                }
                break;
            case R.id.rl_cancel_account:
                startActivity(new Intent(this, CancelAccountActivity.class));
                // Settings closes after launching account cancellation.
                this.finish();
                break;
            default:
                break;
        }
    }

    /**
     * Confirmation dialog for cache cleaning. Button 1 only closes it. Button 2 clears the cache
     * and re-reads its size, keeping the old label if the read throws.
     */
    private void dialog() {
        dialogBuilder
                .withTitle(getResources().getString(R.string.tips))
                .withMessage(getResources().getString(R.string.clean_cache_ensure))
                .withMessageColor(R.color.c_666666)
                .isCancelableOnTouchOutside(true)
                .withDuration(700)
                .withEffect(effect)
                .withButton1Text(getResources().getString(R.string.cancel))
                .withButton2Text(getResources().getString(R.string.ensure))
                .setButton1Click(view -> {
                    dialogBuilder.dismiss();
                })
                .setButton2Click(view -> {
                    dialogBuilder.dismiss();
                    /**清除缓存**/
                    CacheCleanUtils.clearAllCache(MySetUpActive.this);
                    //重新查询一次缓存
                    try {
                        tvCacheSize.setText(CacheCleanUtils.getTotalCacheSize(MySetUpActive.this));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                })
                .show();
    }

    //退出登录
    private void outLogin() {
        // Nothing waits for the reply: MyRequest gets null for both extra arguments, and the local
        // logout in onClick goes on at once.
        JSONObject params = new JSONObject();
        try {
            params.put("action", "loginOut");
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(this, (R.string.unknown_error), Toast.LENGTH_SHORT).show();
            return;
        }
        RequestQueue requestQueue = getRequestQueue();
        final String url = HttpClient.HTTPREQUEST + HttpClient.getUrlWithV2(params);
        Log.e(TAG, "url=" + url);
        MyRequest stringRequest = new MyRequest(url, null, null);
        requestQueue.add(stringRequest);
    }

    /**
     * First step of linking: asks thirdCheck whether openId is already tied to an account. Result
     * 200 means it is, so only a toast follows. Result 404 means it is free, so OPEN_ID and
     * CHANNEL are stored and thirdBind runs. Any other code shows the server's description. The
     * email argument is not used, and accessToken is only passed on.
     */
    private void validation(String type, final String openId, final String accessToken, String email) {
        if (progressDialog != null) {
            progressDialog.show();
        }

        JSONObject params = new JSONObject();
        try {
            params.put("action", "thirdCheck");
            params.put("open_id", openId);
            params.put("type", type);
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(this, (R.string.unknown_error), Toast.LENGTH_SHORT).show();
            return;
        }
        RequestQueue requestQueue = getRequestQueue();
        final String url = HttpClient.HTTPREQUEST + HttpClient.getUrlWithV2(params);
        Log.e(TAG, "url=" + url);
        StringRequest stringRequest = new StringRequest(url, response -> {
            Log.e(TAG, "response:" + response);
            if (jsonHandlerUtils.getResultCode(response) == 200) {
                ToastUtils.show("该第三方账户已绑定本地帐号，不能再绑定");
            } else if (jsonHandlerUtils.getResultCode(response) == 404) {
                Prefs.putString(UserKey.OPEN_ID, openId);
                Prefs.putString(UserKey.CHANNEL, type);
                thirdBind(type, openId, accessToken);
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
            Toast.makeText(this, (R.string.unknown_error), Toast.LENGTH_SHORT).show();
        });
        requestQueue.add(stringRequest);
    }

    /**
     * @param isBind 2.wx, 3.facebook, 4.gmail
     */
    private void showBindDialog(int isBind) {
        // which 1 confirms and runs unBind with the same provider code; 2 and 3 only dismiss; any
        // other value leaves the dialog open.
        unBindAccountDialog = new UnBindAccountDialog(this, isBind, (dialog, which) -> {
            if (which == 1) {
                unBindAccountDialog.dismiss();
                unBind(isBind);
            } else if (which == 2) {
                unBindAccountDialog.dismiss();
            } else if (which == 3) {
                unBindAccountDialog.dismiss();
            }
        });
        unBindAccountDialog.show();
    }
}
