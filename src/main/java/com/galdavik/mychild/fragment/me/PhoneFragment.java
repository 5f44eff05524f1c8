/*
 * Runs the first step of a forgotten-password flow: the user enters a mobile number, which is
 * trimmed and validated, then a progress dialog is shown and a "userCheck" request is sent through
 * a Volley queue. On result code 200, the returned user list is stored in UserManage, and the next
 * screen depends on how many entries came back. Any other code, or a network error, shows a toast
 * instead. onClick must set mMobile before check and validation read it; the queue is created on
 * first use and stopped in onDestroy.
 */
package com.galdavik.mychild.fragment.me;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.reflect.TypeToken;
import com.galdavik.lib.base.BaseMvpFragment;
import com.galdavik.lib.bean.UserBean;
import com.galdavik.lib.dialog.ProgressDialog;
import com.galdavik.lib.manage.UserManage;
import com.galdavik.lib.request.HttpClient;
import com.galdavik.lib.util.ActivityGoUtils;
import com.galdavik.lib.util.VerifyUtils;
import com.galdavik.mychild.R;
import com.galdavik.mychild.activity.CheckIdCardActive;
import com.galdavik.mychild.activity.ForgetPwdActive;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneFragment extends BaseMvpFragment  implements View.OnClickListener  {
    private static final String TAG = "PhoneFragment";
    /**
     * The argument bundle is empty, and getBundleExtras reads nothing from it.
     */
    public static PhoneFragment newInstance() {
        Bundle args = new Bundle();
        PhoneFragment fragment = new PhoneFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.ac_phone;
    }

    @Override
    protected void initView(View view) {
        edit_phone = view.findViewById(R.id.edit_phone);
        btn_next = view.findViewById(R.id.btn_next);
        btn_next.setOnClickListener(this);
        immersionInit();
        // The dialog is built here so it already exists when a click reaches validation.
        progressDialog=new ProgressDialog(_mActivity);
    }

    @Override
    protected void initLogic() {
        showBackButton(R.mipmap.icon_black_back);
        setTitle(R.string.forgot_pwd_title);
    }

    @Override
    protected void getBundleExtras(Bundle extras) {

    }

    @Override
    protected void immersionInit() {

    }

    @Override
    public boolean showToolBar() {
        return true;
    }

    @Override
    public void initPresenter() {

    }

    private Button btn_next;
    private EditText edit_phone;
    private ProgressDialog progressDialog;
    /**
     * Stays null until the first request; onDestroy stops it and sets it back to null.
     */
    private RequestQueue mQueue;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check covers a fragment destroyed before any request was sent.
        if (mQueue != null) {
            mQueue.stop();
            mQueue = null;
        }
    }

    /**
     * Expects mMobile to be set and the dialog to be showing; the JSON body is passed through
     * HttpClient.getUrlWithV2 and placed in the param query value.
     */
    private void validation(){
        JSONObject object = new JSONObject();
        try {
            object.put("action", "userCheck");
            object.put("mobile", mMobile);
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(_mActivity, R.string.unknown_error, Toast.LENGTH_SHORT).show();
            // No request follows on this path, so no callback will dismiss the dialog; it has to
            // be closed here.
            progressDialog.dismiss();
            return;
        }

        // The request queue is created once and reused for later calls.
        if (mQueue == null) {
            mQueue = Volley.newRequestQueue(_mActivity);
        }
        String url = "https://app.example/?version=v2&param=" + HttpClient.getUrlWithV2(object);
        Log.e(TAG, "url=" + url);
        StringRequest stringRequest = new StringRequest(url ,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The code is parsed from the response text, so a successful HTTP reply
                        // can still take the error branch below.
                        int code = jsonHandlerUtils.getResultCode(response);
                        if (code == 200) {
                            // Replaces any list a previous call left in UserManage.
                            UserManage.instance().userBeanList = gson.fromJson(jsonHandlerUtils.toJsonArrayResult(response).toString(), new TypeToken<List<UserBean>>() {
                            }.getType());
                            // A single account goes straight to password reset; several need the ID card check
                            if (UserManage.instance().userBeanList.size() == 1) {
                                // Copies the role of the only returned account onto the current
                                // user bean.
                                UserManage.instance().getUserBean().setRole(UserManage.instance().userBeanList.get(0).getRole());
                                Bundle bundle = new Bundle();
                                bundle.putString("tel", mMobile);
                                ActivityGoUtils.getInstance().readyGo(_mActivity, ForgetPwdActive.class, bundle);
                            } else {
                                Bundle bundle = new Bundle();
                                bundle.putString("type", "2");
                                ActivityGoUtils.getInstance().readyGo(_mActivity, CheckIdCardActive.class, bundle);
                            }
                            // Runs in both success branches after the next screen is started.
                            _mActivity.finish();
                        } else {
                            Toast.makeText(_mActivity, jsonHandlerUtils.toDescription(response), Toast.LENGTH_SHORT).show();
                        }
                        // Reached for both 200 and other codes, so the dialog never stays open
                        // after a reply.
                        progressDialog.dismiss();
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // Network failures get only the generic message, since no server
                        // description is available.
                        Toast.makeText(_mActivity, R.string.unknown_error, Toast.LENGTH_SHORT).show();
                        progressDialog.dismiss();
                    }
                }
        );
        mQueue.add(stringRequest);
    }
    private boolean  check() {
        // Input is already trimmed, so "   " becomes "" and fails here with the empty-account
        // message.
        if (mMobile.length() < 1) {
            Toast.makeText(_mActivity, R.string.account_not_null, Toast.LENGTH_SHORT).show();
            return  false;
        }

        if (!VerifyUtils.checkPhone(mMobile)) {
            Toast.makeText(_mActivity, R.string.pwd_invalid, Toast.LENGTH_SHORT).show();
            return  false;
        }
       return  true;
    }
    /**
     * Written only by onClick, just before check and validation read it.
     */
    private String mMobile;

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_next) {
            mMobile = edit_phone.getText().toString().trim();
            boolean isChcek=check();
            if(!isChcek) return;
            progressDialog.setTitle("请稍候...");
            // Repeated taps do not call show on a dialog that is already showing.
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
            validation();
        }
    }
}
