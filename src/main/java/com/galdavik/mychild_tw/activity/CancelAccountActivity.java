/*
 * Lets a signed-in user close their account after ticking a risk checkbox and confirming in a
 * dialog. Tapping the submit button opens the dialog only when the box is ticked. The dialog's
 * confirm choice sends a "closeAccount" request through a lazily created Volley queue. On result
 * 200 it logs the user out locally, resets the stored login and third-party preferences, deletes
 * the user table rows and closes the screen.
 */
package com.galdavik.mychild_tw.activity;

import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatCheckBox;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.gyf.barlibrary.ImmersionBar;
import com.galdavik.lib.manage.UserManage;
import com.galdavik.lib.myinterface.InterfaceManage;
import com.galdavik.lib.request.HttpClient;
import com.galdavik.lib.request.JsonHandlerUtils;
import com.galdavik.lib.sp.Prefs;
import com.galdavik.lib.sp.key_string.UserKey;
import com.galdavik.lib.util.ToastUtils;
import com.galdavik.lib.volley.MyRequest;
import com.galdavik.mychild_tw.R;
import com.galdavik.mychild.db.operation.UserOperation;
import com.galdavik.mychild_tw.dialog.CancelAccountDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注销账号
 */
public class CancelAccountActivity extends AppCompatActivity {

    private static final String TAG = "CancelAccountActivity";

    private TextView mTvCancelAccount;//提交注销账号按钮
    private LinearLayout llBack;// 返回键

    /**
     * Gates submission. Its checked state controls the button colour and whether tapping the
     * button opens the dialog.
     */
    private AppCompatCheckBox mCheckbox;
    CancelAccountDialog cancelAccountDialog;
    protected JsonHandlerUtils jsonHandlerUtils;
    /**
     * Created only when the first request is made, which is why onDestroy checks it for null.
     */
    private RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImmersionBar.with(this)
                .statusBarColor(ImmersionBar.isSupportStatusBarDarkFont() ? R.color.theme : R.color.white)
                .fitsSystemWindows(true).statusBarDarkFont(true)
                .init();
        setContentView(R.layout.activity_cancel_account);
        jsonHandlerUtils = new JsonHandlerUtils();
        mTvCancelAccount = findViewById(R.id.tv_cancel_account);
        mCheckbox = findViewById(R.id.rb_is_accept_service_agreement);
        llBack = findViewById(R.id.left_img_iv);
        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // An unticked box only shows a toast, so no request can start without the checkbox ticked.
        mTvCancelAccount.setOnClickListener(v -> {
            if (mCheckbox.isChecked()) {
                showEnsureDialog();
            } else {
                ToastUtils.show("请确认您已了解风险");
            }
        });
        // Only the button colour changes here. The button stays clickable, and the real check is
        // in the click handler.
        mCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // Context.getColor exists from API 23 (M). Older devices fall back to
                    // Resources.getColor.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        mTvCancelAccount.setBackgroundColor(getColor(R.color.theme));
                    } else {
                        mTvCancelAccount.setBackgroundColor(getResources().getColor(R.color.theme));
                    }
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        mTvCancelAccount.setBackgroundColor(getColor(R.color.tab_color_false));
                    } else {
                        mTvCancelAccount.setBackgroundColor(getResources().getColor(R.color.tab_color_false));
                    }
                }
            }
        });
    }

    private void cancelAccount() {
        JSONObject jsonObject;
        jsonObject = new JSONObject();
        // If building the JSON fails, the method toasts and returns before any queue or request is
        // created.
        try {
            jsonObject.put("action", "closeAccount");
            jsonObject.put("app_id", 1);
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.unknown_error, Toast.LENGTH_SHORT).show();
            return;
        }
        // Reuses the queue on later attempts, so repeated confirmations share one queue.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        String url = HttpClient.HTTPREQUEST + HttpClient.getUrlWithV2(jsonObject);
        Log.e(TAG, "url=" + url);
        MyRequest request = new MyRequest(url, response -> {
            Log.e(TAG, "response=" + response);
            // Only code 200 triggers local cleanup. Any other code leaves every stored value in
            // place and shows the server's description.
            if (jsonHandlerUtils.getResultCode(response) == 200) {
                UserManage.instance().outLogin();
                InterfaceManage.getInstance().getOutLogInCallback();
                // 清空alias
                Prefs.putString("alias", "");
                // 清空用户信息
                Prefs.putString(UserKey.USER_MANAGER_KEY, "");
                // Clears the stored open id along with the rest of the user record, so nothing
                // from the account remains in preferences.
                Prefs.putString(UserKey.OPEN_ID, "");
                // 清空渠道号
                Prefs.putString(UserKey.CHANNEL, "");
                //是否绑定邮箱
                Prefs.putInt(UserKey.EMAIL_BIND, -1);
                // 恢复第三方登录的默认值
                Prefs.putString(UserKey.THIRD_LOGIN_CHANNEL, "");
                Prefs.putString(UserKey.THIRD_PARTY_NICKNAME, "");
                Prefs.putString(UserKey.THIRD_PARTY_HEAD, "");
                //清除表中数据
                UserOperation.deleteUserList();
                // The screen closes only after all local state has been reset.
                finish();
            } else {
                ToastUtils.show(jsonHandlerUtils.toDescription(response));
            }
        }, error -> Toast.makeText(this, R.string.unknown_error, Toast.LENGTH_SHORT).show());
        requestQueue.add(request);
    }

    @Override
    protected void onDestroy() {
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }

    /**
     * 弹窗确认
     */
    private void showEnsureDialog() {
        // The dialog reports a button code. Code 1 sends the request and closes the dialog, code 2
        // only closes it, and any other value does nothing.
        cancelAccountDialog = new CancelAccountDialog(this, (dialog, which) -> {
            if (which == 1) {
                cancelAccount();
                // The request is asynchronous, so the dialog closes at once, before any server
                // reply arrives.
                cancelAccountDialog.dismiss();
            } else if (which == 2) {
                cancelAccountDialog.dismiss();
            }
        });
        cancelAccountDialog.show();
    }
}
