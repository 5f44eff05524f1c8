/*
 * Signs the user in through Facebook, Google or WeChat and, for the first two, exchanges the
 * provider's identity with the server. Facebook results reach the callback registered on
 * loginButton through the static callbackManager, which onActivityResult feeds with every result
 * not carrying RC_SIGN_IN. Google results come back under RC_SIGN_IN and go to handleSignInResult.
 * Both paths end in thirdLogin, which sends the provider type, open id and token, and on success
 * stores the returned users in UserManage and Prefs and finishes the activity. WeChat login is
 * only started here, through WXUtils.
 */
package com.galdavik.mychild_tw.activity;

import android.accounts.Account;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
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
import com.galdavik.lib.bean.UserBean;
import com.galdavik.lib.manage.UserManage;
import com.galdavik.lib.request.HttpClient;
import com.galdavik.lib.request.JsonHandlerUtils;
import com.galdavik.lib.sp.Prefs;
import com.galdavik.lib.sp.key_string.UserKey;
import com.galdavik.lib.util.TestWXUtils;
import com.galdavik.lib.util.ToastUtils;
import com.galdavik.mychild_tw.R;
import com.galdavik.mychild.wxapi.WXUtils;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookLoginActivity extends Activity implements View.OnClickListener {

    private static final String TAG = "FacebookLoginActivity";
    private static final String EMAIL = "email";
    LoginButton loginButton;
    /**
     * Static, so it is shared across instances; it is created in initFaceBook and must exist
     * before onActivityResult forwards Facebook results to it.
     */
    public static CallbackManager callbackManager;
    ImageView ivFacebookLogin;
    ImageView ivGoogleLogin;
    ImageView ivWechatLogin;
    GoogleSignInClient mGoogleSignInClient;
    protected JsonHandlerUtils jsonHandlerUtils;
    /**
     * Request code that routes a result in onActivityResult to Google handling instead of
     * Facebook.
     */
    int RC_SIGN_IN = 1002;
    /**
     * Created lazily on the first thirdLogin call, reused afterwards, and stopped in onDestroy.
     */
    private RequestQueue requestQueue;

    @Override
    protected void onStart() {
        super.onStart();
        // Check for an existing Google Sign In account
        GoogleSignIn.getLastSignedInAccount(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the Facebook callback that initFaceBook registered.
        loginButton.unregisterCallback(callbackManager);
        if (requestQueue != null) {
            requestQueue.stop();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_login);
        jsonHandlerUtils = new JsonHandlerUtils();
        // loginButton must be found before initFaceBook, which sets its permissions and registers
        // the Facebook callback on it.
        loginButton = (LoginButton) findViewById(R.id.login_button);
        WXUtils.regToWx(this);
        initFaceBook();
        initGoogleLogin();
        initWechatLogin();
    }

    private void initWechatLogin() {
        ivWechatLogin = (ImageView) findViewById(R.id.iv_wechat_login);
        ivWechatLogin.setOnClickListener(v -> {
            // WeChat login starts only when the WeChat app is detected; otherwise a no_wechat_app
            // toast is shown.
            if (TestWXUtils.isWeixinAvilible(FacebookLoginActivity.this)) {
                WXUtils.wxLogin();
            }else {
                ToastUtils.show(getString(R.string.no_wechat_app));
            }
        });
    }

    private void initGoogleLogin() {

        // Configure sign-in to request the user's ID, email address, and basic
// profile. ID and basic profile are included in DEFAULT_SIGN_IN.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);
        SignInButton signInButton = (SignInButton) findViewById(R.id.sign_in_button);
        signInButton.setSize(SignInButton.SIZE_STANDARD);
        signInButton.setOnClickListener(this);

        ivGoogleLogin = (ImageView) findViewById(R.id.iv_google_login);
        ivGoogleLogin.setOnClickListener(v -> {
            //谷歌登录
            signIn();
        });
    }

    private void initFaceBook() {
        ivFacebookLogin = (ImageView) findViewById(R.id.iv_facebook_login);
        ivFacebookLogin.setOnClickListener(v -> {
            // The custom Facebook image asks only for public_profile, while loginButton is set to
            // request email.
            LoginManager.getInstance().logInWithReadPermissions(FacebookLoginActivity.this, Arrays.asList("public_profile"));
        });

        AccessToken currentAccessToken = AccessToken.getCurrentAccessToken();
        // isLogin requires a token that exists and has not expired; it is only logged and does not
        // skip the login screen.
        boolean isLogin = currentAccessToken != null && !currentAccessToken.isExpired();
        Log.e(TAG, "isLogin = " + isLogin);
        Log.e(TAG, "isLogin = " + currentAccessToken);
        callbackManager = CallbackManager.Factory.create();
        // Callback registration
        loginButton.setReadPermissions(EMAIL);
        loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                AccessToken accessToken = loginResult.getAccessToken();
                Log.e(TAG, "accessToken=" + accessToken);
                Log.e(TAG, "accessToken=" + accessToken.getUserId());
                ToastUtils.show("facebook登录成功");
                // Facebook sends type "3", with the Facebook user id as open_id and the token
                // string as access_token.
                thirdLogin("3", accessToken.getUserId(), accessToken.getToken());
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
     * Builds the login payload from the provider type, open id and token, and returns early with a
     * toast if the JSON cannot be built.
     */
    private void thirdLogin(String type, String open_id, String accessToken) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("action", "thirdpartyLogin");
            jsonObject.put("open_id", open_id);
            jsonObject.put("access_token", accessToken);
            jsonObject.put("type", type);
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.unknown_error, Toast.LENGTH_SHORT).show();
            return;
        }
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        String url = HttpClient.HTTPREQUEST + HttpClient.getUrlWithV2(jsonObject);
        Log.e(TAG, "url=" + url);
        StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e(TAG, "response:" + response);
                int resultCode = jsonHandlerUtils.getResultCode(response);
                // Any result code other than 200 shows the server's description and keeps the
                // activity open.
                if (resultCode != 200) {
                    String description = jsonHandlerUtils.toDescription(response);
                    Toast.makeText(FacebookLoginActivity.this, description, Toast.LENGTH_SHORT).show();
                } else {
                    // On 200 the result array becomes the user list in UserManage, and the raw
                    // response, open id, channel type and an email-bind flag of 1 are saved to
                    // Prefs.
                    UserManage.instance().userBeanList = new Gson().fromJson(jsonHandlerUtils.toJsonArrayResult(response).toString(), new TypeToken<List<UserBean>>() {
                    }.getType());
                    UserManage.instance().setUserBeanList(UserManage.instance().userBeanList);
                    Prefs.putString(UserKey.USER_MANAGER_KEY, response);
                    Prefs.putString(UserKey.OPEN_ID, open_id);
                    Prefs.putString(UserKey.CHANNEL, type);
                    Prefs.putInt(UserKey.EMAIL_BIND, 1);
                    // If the list is non-empty, its first entry becomes the current user and its
                    // type is saved as THIRD_LOGIN_CHANNEL; an empty list still leads to finish.
                    if (UserManage.instance().userBeanList.size() > 0) {
                        Prefs.putString(UserKey.THIRD_LOGIN_CHANNEL, UserManage.instance().userBeanList.get(0).getType());
                        UserManage.instance().setUserBean(UserManage.instance().userBeanList.get(0));
                    }
                    finish();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A Volley failure only shows a generic error toast, and nothing is saved.
                Toast.makeText(FacebookLoginActivity.this, R.string.unknown_error, Toast.LENGTH_SHORT).show();
            }
        });
        requestQueue.add(stringRequest);
    }

    @Override
    public void onClick(View v) {
        // Only the Google SignInButton is routed here; the image buttons use their own lambdas.
        switch (v.getId()) {
            case R.id.sign_in_button:
                signIn();
                break;
        }
    }

    private void signIn() {
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        // The result arrives in onActivityResult under RC_SIGN_IN.
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_SIGN_IN) {
            // The Task returned from this call is always completed, no need to attach
            // a listener.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        } else {
            // Every other request code is passed to the Facebook CallbackManager so that the
            // registered FacebookCallback receives the login outcome.
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }


    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            // getResult throws ApiException when sign-in failed, which skips straight to the catch
            // and sends nothing to the server.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            String name = account.getEmail();
            String getId = account.getId();
            String getIdToken = account.getIdToken();
            Account account1 = account.getAccount();
            String getServerAuthCode = account.getServerAuthCode();
            // Signed in successfully
            Log.e(TAG, "account=" + account);
            Log.e(TAG, "getEmail=" + name);
            Log.e(TAG, "getId=" + getId);
            // Only log whether the credentials are present, never their values
            Log.e(TAG, "getIdToken=" + (getIdToken != null));
            Log.e(TAG, "getAccount=" + account1);
            Log.e(TAG, "getServerAuthCode=" + (getServerAuthCode != null));

            // Google sign-in sends type "4" with the account id as open_id and "-1" in place of an
            // access token.
            thirdLogin("4", getId, "-1");
        } catch (ApiException e) {
            // The ApiException status code indicates the detailed failure reason.
            // Please refer to the GoogleSignInStatusCodes class reference for more information.
            Log.w(TAG, "signInResult:failed code=" + e.getStatusCode());
        }
    }
}
