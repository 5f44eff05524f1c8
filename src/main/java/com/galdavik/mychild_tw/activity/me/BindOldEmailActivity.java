/*
 * Signs an existing email account in and then binds it to the third-party identity (channel and
 * open id) saved in Prefs. Pressing bind validates the two fields and then chains three requests:
 * logIn, then userInfo, then bindEmail. Each step starts only after the previous one returns
 * result code 200. Results are shared through the UserManage singleton, Prefs and the local user
 * table. If the bind request is rejected or fails, logout wipes that state and opens LoginActive;
 * on success IndexActive is opened, and this screen finishes either way.
 */
package com.galdavik.mychild_tw.activity.me;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import android.support.v7.app.AppCompatActivity;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gyf.barlibrary.ImmersionBar;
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
import com.galdavik.lib.util.ToastUtils;
import com.galdavik.lib.volley.MyRequest;
import com.galdavik.mychild_tw.R;
import com.galdavik.mychild.activity.ForgetPwdActive;
import com.galdavik.mychild.activity.IndexActive;
import com.galdavik.mychild.activity.LoginActive;
import com.galdavik.mychild.db.entity.User;
import com.galdavik.mychild.db.operation.UserOperation;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for users who already have an email account; SelectEmailTypeActivity starts it without
 * extras, so the account field starts empty unless a caller passes "account".
 */
public class BindOldEmailActivity extends AppCompatActivity {
    private static final String TAG = "BindOldEmailActivity";
    private LinearLayout mLlForgotPwd;
    private EditText mEtAccount,mEtPwd;
    private Button mBtnBind;
    protected ProgressDialog progressDialog;
    private GifLoadingDialog gifLoadingDialog;
    protected JsonHandlerUtils jsonHandlerUtils;
    protected Gson gson;
    /**
     * Read once in onCreate and sent as open_id and type in the accountBind request; logout clears
     * both keys in Prefs.
     */
    private String channel,openId;
    private LinearLayout llBack;
    /**
     * Static, so one Volley queue is shared by every instance of this screen; getRequestQueue
     * creates it lazily from the application context.
     */
    private static RequestQueue sRequestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_old_email);
        ImmersionBar.with(this)
                .statusBarColor(ImmersionBar.isSupportStatusBarDarkFont()?R.color.theme:R.color.white)
                .fitsSystemWindows(true)
                .statusBarDarkFont(true)
                .init();
        jsonHandlerUtils = new JsonHandlerUtils();
        gson = new Gson();
        progressDialog = new ProgressDialog(this);
        gifLoadingDialog = new GifLoadingDialog(this);

        // Both default to an empty string when nothing was saved, and the bind request is still
        // sent with those values.
        channel = Prefs.getString(UserKey.CHANNEL,"");
        openId = Prefs.getString(UserKey.OPEN_ID,"");

        initView();
        initClick();

        // Optional extra that pre-fills the account field; a null or empty value leaves the field
        // as it is.
        String account = getIntent().getStringExtra("account");
        if (!TextUtils.isEmpty(account)){
            mEtAccount.setText(account);
        }
    }

    private void initView() {
        mEtAccount = (EditText)findViewById(R.id.et_account);
        mEtPwd = (EditText) findViewById(R.id.et_pwd);
        mLlForgotPwd = (LinearLayout) findViewById(R.id.ll_forgot_pwd);
        mBtnBind = (Button) findViewById(R.id.btn_bind);
        llBack = findViewById(R.id.left_img_iv);
    }

    private void initClick() {
        // Opens ForgetPwdActive with type 1 in the bundle, and this screen stays open underneath
        // it.
        mLlForgotPwd.setOnClickListener(v -> {
            Bundle bundle = new Bundle();
            bundle.putInt("type",1);
            ActivityGoUtils.getInstance().readyGo(this, ForgetPwdActive.class,bundle);
        });
        mBtnBind.setOnClickListener(v -> {
            if (check()) {
                logIn();
            }
        });
        llBack.setOnClickListener(view -> finish());
    }

    /**
     * Checks the fields in order, account then password, after trimming. It stops at the first
     * empty one and shows only that field's toast, so "  " counts as empty.
     */
    private boolean check() {
        if (TextUtils.isEmpty(mEtAccount.getText().toString().trim())){
            ToastUtils.show(R.string.tips_reg_email);
            return false;
        }
        if (TextUtils.isEmpty(mEtPwd.getText().toString().trim())){
            ToastUtils.show(R.string.tips_pwd);
            return false;
        }
        return true;
    }

    /**
     * First step of the chain. The server returns a list of user beans, and the first one becomes
     * the current user for userInfo.
     */
    private void logIn() {
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("action", "userLogin");
            // The trimmed email is sent under the "mobile" key, with a fixed app_id of 1.
            jsonObject.put("mobile",mEtAccount.getText().toString().trim());
            jsonObject.put("password",mEtPwd.getText().toString().trim());
            jsonObject.put("app_id", 1);
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.unknown_error, Toast.LENGTH_SHORT).show();
            return;
        }

        RequestQueue requestQueue = getRequestQueue();
        // The request URL is HttpClient.HTTPREQUEST followed by whatever getUrlWithV2 builds from
        // the JSON parameters.
        String url = HttpClient.HTTPREQUEST+HttpClient.getUrlWithV2(jsonObject);
        MyRequest request = new MyRequest(url, response -> {
            if (jsonHandlerUtils.getResultCode(response)==200){
                UserManage.instance().userBeanList = gson.fromJson(jsonHandlerUtils.toJsonArrayResult(response).toString(),new TypeToken<List<UserBean>>(){}.getType());
                UserManage.instance().setUserBeanList(UserManage.instance().userBeanList);
                // The raw response is saved whole under USER_MANAGER_KEY, and logout resets it to
                // an empty string.
                Prefs.putString(UserKey.USER_MANAGER_KEY,response);
                // Only a non-empty list moves on. The early return keeps progressDialog open,
                // because userInfo reuses it and dismisses it itself.
                if (UserManage.instance().userBeanList.size()>0){
                    UserManage.instance().setUserBean(UserManage.instance().userBeanList.get(0));
                    userInfo();
                    return;
                }
            }else {
                ToastUtils.show(jsonHandlerUtils.toDescription(response));
            }
            // Reached on a non-200 code, with the server's description shown, or on a 200 with an
            // empty list, where nothing else is shown.
            if (progressDialog!=null){
                progressDialog.dismiss();
            }
        }, error -> {
            if (progressDialog!=null){
                progressDialog.dismiss();
            }
            Toast.makeText(this, R.string.unknown_error, Toast.LENGTH_SHORT).show();
        });
        requestQueue.add(request);

    }

    /**
     * Last step, run only from a successful userInfo. It shows gifLoadingDialog instead of
     * progressDialog, which userInfo dismisses right after calling this.
     */
    private void bindEmail() {
        if (!gifLoadingDialog.isShowing()) {
            gifLoadingDialog.show();
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("action", "accountBind");
            jsonObject.put("open_id",openId);
            jsonObject.put("type",channel);
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.unknown_error, Toast.LENGTH_SHORT).show();
            return;
        }

        RequestQueue requestQueue = getRequestQueue();
        String url = HttpClient.HTTPREQUEST+HttpClient.getUrlWithV2(jsonObject);
        Log.e(TAG, "url=" + url);
        StringRequest request = new StringRequest(url, response -> {
            if (jsonHandlerUtils.getResultCode(response)==200){
                // Sets EMAIL_BIND to 1 again; userInfo already set it before the bind was
                // attempted.
                Prefs.putInt(UserKey.EMAIL_BIND,1);
                Toast.makeText(this, "绑定成功", Toast.LENGTH_SHORT).show();
                ActivityGoUtils.getInstance().readyGo(this, IndexActive.class);
            }else {
                Toast.makeText(this,jsonHandlerUtils.toDescription(response), Toast.LENGTH_SHORT).show();
                //退出当前登录
                logout();
                // A rejected bind does not leave the user half signed in. logout has already
                // cleared the login saved by logIn and userInfo, so the user starts over at
                // LoginActive.
                ActivityGoUtils.getInstance().readyGo(this, LoginActive.class);
            }
            // Runs in both branches, so this screen is closed whatever the server answers.
            finish();
            if (gifLoadingDialog!=null){
                gifLoadingDialog.dismiss();
            }
        }, error -> {
            Toast.makeText(this, R.string.unknown_error, Toast.LENGTH_SHORT).show();
            if (gifLoadingDialog!=null){
                gifLoadingDialog.dismiss();
            }
            //退出当前登录
            logout();
            ActivityGoUtils.getInstance().readyGo(this, LoginActive.class);
            finish();

        });
        requestQueue.add(request);
    }

    /**
     * Second step. Fetches the profile of the user chosen in logIn and stores it in memory, Prefs
     * and the local table before bindEmail runs.
     */
    private void userInfo(){
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
        // Written before the request is sent, so these values stay even if the profile request
        // fails.
        Prefs.putString(UserKey.THIRD_LOGIN_CHANNEL, channel);
        Prefs.putInt(UserKey.EMAIL_BIND,1);

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("action","userInfo");
            // home_id is the id of the first user bean returned by logIn.
            jsonObject.put("home_id", UserManage.instance().getUserBean().getId());
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.unknown_error, Toast.LENGTH_SHORT).show();
            progressDialog.dismiss();
            return;
        }

        RequestQueue queue = getRequestQueue();
        String url = HttpClient.HTTPREQUEST+HttpClient.getUrlWithV2(jsonObject);
        Log.e(TAG, "url=" + url);
        MyRequest request = new MyRequest(url, response -> {
            Log.e(TAG, "response=" + response);
            if (jsonHandlerUtils.getResultCode(response)==200){
                UserInfoBean userInfoBean = gson.fromJson(jsonHandlerUtils.toJsonObjectResult(response).toString(),new TypeToken<UserInfoBean>(){}.getType());
                UserManage.instance().setUserInfoBean(userInfoBean);
                // The token comes from the login bean, because the profile bean stored with it is
                // fetched separately.
                addUser(UserManage.instance().getUserBean().getToken(), userInfoBean);

                //回调
                InterfaceManage.getInstance().getLogInCallBack();

                // The account is stored as "alias", and logout clears it back to an empty string.
                if (UserManage.instance().getUserInfoBean() != null) {
                    String account = UserManage.instance().getUserInfoBean().getAccount();
                    if (getApplicationContext() != null) {
                        Log.e(TAG, "alias:" + account);
                        Prefs.putString("alias", account);
                    }
                }

                // Called only after the profile has been stored, so a failed bind can undo it
                // through logout.
                bindEmail();
            }else {
                Toast.makeText(this, jsonHandlerUtils.toDescription(response), Toast.LENGTH_SHORT).show();
            }
            // Dismisses progressDialog even on success; by then bindEmail has shown
            // gifLoadingDialog in its place.
            if (progressDialog!=null){
                progressDialog.dismiss();
            }
        }, error -> {
            Toast.makeText(this, R.string.unknown_error, Toast.LENGTH_SHORT).show();
            if (progressDialog!=null){
                progressDialog.dismiss();
            }
        });
        queue.add(request);
    }

    /**
     * Clears the stored user list first and then writes one User built from the profile, paired
     * with the login token.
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
     * Creates the shared queue on first use; later calls from any instance return the same queue.
     */
    private RequestQueue getRequestQueue() {
        if (sRequestQueue == null) {
            sRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return sRequestQueue;
    }

    /**
     * Undoes the login locally: sends loginOut, clears UserManage, fires the logout callback,
     * resets the listed Prefs keys and deletes stored users.
     */
    private void logout() {
        outLogin();
        UserManage.instance().outLogin();

        InterfaceManage.getInstance().getOutLogInCallback();
        Prefs.putString("alias", "");
        Prefs.putString(UserKey.USER_MANAGER_KEY,"");
        Prefs.putString(UserKey.OPEN_ID,"");
        Prefs.putString(UserKey.CHANNEL,"");
        // Reset to -1, while the successful paths set 1.
        Prefs.putInt(UserKey.EMAIL_BIND,-1);
        Prefs.putString(UserKey.THIRD_LOGIN_CHANNEL,"");
        Prefs.putString(UserKey.THIRD_PARTY_NICKNAME,"");
        Prefs.putString(UserKey.THIRD_PARTY_HEAD,"");
        UserOperation.deleteUserList();
    }

    /**
     * Sends loginOut without waiting. No listeners are passed, so this screen ignores the
     * response. If building the JSON fails, nothing is sent, but logout still clears local state.
     */
    private void outLogin() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("action", "loginOut");
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.unknown_error, Toast.LENGTH_SHORT).show();
            return;
        }

        RequestQueue requestQueue = getRequestQueue();
        String url = HttpClient.HTTPREQUEST+HttpClient.getUrlWithV2(jsonObject);
        Log.e(TAG, "url=" + url);
        MyRequest request = new MyRequest(url, null, null);
        requestQueue.add(request);
    }
}
