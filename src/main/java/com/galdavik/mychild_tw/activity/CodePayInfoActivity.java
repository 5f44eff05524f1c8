/*
 * Lets the user redeem an activation code for a package in two server round trips. Typing exactly
 * eight characters triggers activationCodeCheck, which asks the server about the code, shows the
 * package name and duration, and stores the parsed CodeBuyPkgInfo and the isCodeCanUse flag; any
 * other length hides that panel and clears the flag. The submit button calls codeBuy only while
 * the flag is set, and codeBuy sends the code with the checked package id. A successful purchase
 * shows a toast, opens a dialog and posts a refresh event, and the dialog's choice finishes the
 * activity.
 */
package com.galdavik.mychild_tw.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import android.support.v7.app.AppCompatActivity;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galdavik.lib.bean.CodeBuyPkgInfo;
import com.galdavik.lib.myinterface.InterfaceManage;
import com.galdavik.lib.request.HttpClient;
import com.galdavik.lib.request.JsonHandlerUtils;
import com.galdavik.lib.util.ToastUtils;
import com.galdavik.lib.volley.MyRequest;
import com.galdavik.mychild.activity.IndexActive;
import com.galdavik.mychild_tw.R;
import com.galdavik.mychild.application.EventBusUtil;
import com.galdavik.mychild_tw.dialog.ActivateSuccessDialog;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Type;

public class CodePayInfoActivity extends AppCompatActivity {

    private static final String TAG = "CodePayInfoActivity";
    protected Gson gson;
    EditText mEtCode;
    TextView tvSubmit;
    LinearLayout mLlContent;
    TextView tvPackageName;
    TextView tvDays;
    JsonHandlerUtils jsonHandlerUtils = new JsonHandlerUtils();

    /**
     * Holds the package returned by the last successful code check; codeBuy reads its id, so it
     * must be set before isCodeCanUse becomes true.
     */
    CodeBuyPkgInfo mCodeBuyPkgInfo;
    /**
     * Set only by a successful check response, and cleared by any edit to a length other than
     * eight, by the start of a new check and by a rejected response.
     */
    boolean isCodeCanUse = false;
    ActivateSuccessDialog bindEmailDialog;
    ImageView ivBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_code_pay_info);
        setWindowStatusBarColor(this, R.color.theme);
        gson = new Gson();

        tvSubmit = (TextView) findViewById(R.id.tv_submit);
        tvPackageName = (TextView) findViewById(R.id.tv_package_name);
        tvDays = (TextView) findViewById(R.id.tv_days);
        mEtCode = (EditText) findViewById(R.id.et_active_code);
        ivBack = (ImageView) findViewById(R.id.iv_toolbar_left);
        mLlContent = (LinearLayout) findViewById(R.id.ll_content);
        ivBack.setOnClickListener(v -> finish());
        mEtCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.e(TAG, "count=" + count);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Checks only at exactly eight characters of raw text, so each edit that reaches
                // eight, such as typing the eighth character or deleting the ninth, sends a new
                // request.
                if (s.length() == 8) {
                    Log.e(TAG, "afterTextChanged");
                    activationCodeCheck();
                }else {
                    // Any other length hides the package details and blocks submit until a new
                    // check succeeds.
                    mLlContent.setVisibility(View.GONE);
                    isCodeCanUse = false;
                }
            }
        });
        tvSubmit.setOnClickListener(v -> {
            // Validates in order: empty after trimming, then fewer than eight trimmed characters,
            // then whether the last check accepted the code; each failure shows its own toast and
            // sends nothing.
            if (!TextUtils.isEmpty(mEtCode.getText().toString().trim())) {
                if (mEtCode.getText().toString().trim().length() >= 8) {
                    if (isCodeCanUse) {
                        codeBuy();
                    }else {
                        ToastUtils.show("请输入正确的激活码");
                    }
                } else {
                    ToastUtils.show("请输入8位激活码!");
                }
            } else {
                ToastUtils.show("请输入激活码!");
            }
        });
    }

    /**
     * 设置状态栏颜色
     */
    public static void setWindowStatusBarColor(Activity activity, int colorResId) {
        // Runs only on API 21 and later, where FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set for
        // setStatusBarColor to take effect; on earlier versions the default bar stays, and any
        // exception is printed rather than thrown.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = activity.getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(activity.getResources().getColor(colorResId));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void activationCodeCheck() {
        // Cleared first so that submit stays blocked while this request is outstanding.
        isCodeCanUse = false;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("action", "activationCodeCheck");
            jsonObject.put("code", mEtCode.getText().toString().trim());
            jsonObject.put("app_id", 1);
        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtils.show(R.string.unknown_error);
            return;
        }
        // A fresh Volley queue is made on each check, and the JSON payload is carried in the URL
        // built by HttpClient.
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        String url = HttpClient.HTTPREQUEST + HttpClient.getUrlWithV2(jsonObject);
        Log.e(TAG, "url=" + url);
        MyRequest stringRequest = new MyRequest(url, response -> {
            int resultCode = jsonHandlerUtils.getResultCode(response);
            // A result code of 200 counts as an accepted code; the result object is parsed into
            // CodeBuyPkgInfo and shown.
            if (resultCode == 200) {
                JSONObject responseJsonObject = jsonHandlerUtils.toJsonObjectResult(response);
                Type type = new TypeToken<CodeBuyPkgInfo>() {
                }.getType();
                mCodeBuyPkgInfo = gson.fromJson(responseJsonObject.toString(), type);
                mLlContent.setVisibility(View.VISIBLE);
                tvPackageName.setText("套包名：" + mCodeBuyPkgInfo.getName());
                if (!TextUtils.isEmpty(mCodeBuyPkgInfo.getValid_time())) {
                    // valid_time is treated as seconds and turned into whole days by truncation,
                    // so 2592000 gives 30 and 90000 gives 1; the days line is left unchanged when
                    // valid_time is empty.
                    double valid_time = Double.parseDouble(mCodeBuyPkgInfo.getValid_time());
                    int days = (int) (valid_time / 60.0 / 60.0 / 24.0);
                    tvDays.setText("天数：" + days + "天");
                }
                isCodeCanUse = true;
            } else {
                // A rejected code hides the details, blocks submit and shows the server's
                // description.
                mLlContent.setVisibility(View.GONE);
                isCodeCanUse = false;
                String description = jsonHandlerUtils.toDescription(response);
                ToastUtils.show(description);
            }
        }, error -> {
            // A Volley error leaves isCodeCanUse false, as it was set at the start of the check.
            ToastUtils.show(R.string.unknown_error);
        });
        requestQueue.add(stringRequest);
    }


    private void codeBuy() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("action", "activationCodePay");
            jsonObject.put("code", mEtCode.getText().toString().trim());
            // Relies on the package from the last successful check; the submit guard makes sure it
            // is set before this runs.
            jsonObject.put("pay_role_id", mCodeBuyPkgInfo.getId());
            jsonObject.put("app_id", 1);
        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtils.show(R.string.unknown_error);
            return;
        }
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        String url = HttpClient.HTTPREQUEST + HttpClient.getUrlWithV2(jsonObject);
        Log.e(TAG, "url=" + url);
        MyRequest stringRequest = new MyRequest(url, response -> {
            Log.e(TAG, "response=" + response);
            int resultCode = jsonHandlerUtils.getResultCode(response);
            if (resultCode == 200) {
                ToastUtils.show("购买成功!");
                InterfaceManage.getInstance().getPaySuccessCallbackList();
                // On success the order is: toast, then the activation dialog, then an app-wide
                // refresh_vip_valid event with the value 1.
                paySuccessCallback();
                EventBusUtil.post("refresh_vip_valid",1);
            } else {
                // On a non-200 result the server's description is shown, and the activity stays
                // open for another try.
                String description = jsonHandlerUtils.toDescription(response);
                ToastUtils.show(description);
            }
        }, error -> {
            ToastUtils.show(R.string.unknown_error);
        });
        requestQueue.add(stringRequest);
    }

    public void paySuccessCallback() {
        showActivateDialog();
    }

    private void showActivateDialog() {
        // Position 1 opens IndexActive before dismissing, position 2 only dismisses, and any
        // position then finishes this activity.
        bindEmailDialog = new ActivateSuccessDialog(this, (dialog, position) -> {
            if (position == 1) {
                startActivity(new Intent(this, IndexActive.class));
                bindEmailDialog.dismiss();

            } else if (position == 2) {
                bindEmailDialog.dismiss();
            }
            finish();
        });
        bindEmailDialog.show();
    }

}
