/*
 * Shows one system notice, fetched by id, and lets the user appeal it when it is a warning.
 * initView reads "id" and "type" from the hosting activity's intent, binds the views and calls
 * initData. initData posts a "noticeDetail" request behind a progress dialog and, on a 200 result,
 * stores the parsed SystemNoticeContentBean and fills the views through initValue. The appeal
 * button opens AppealDialog, and a non-empty reason is sent as a "userComplain" request carrying
 * the loaded notice's id. Each request builds its own Volley queue and stops it in both the
 * response and error callbacks.
 */
package com.galdavik.mychild_tw.fragment.me;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.gson.reflect.TypeToken;
import com.galdavik.lib.base.BaseMvpFragment;
import com.galdavik.lib.bean.SystemNoticeContentBean;
import com.galdavik.lib.request.HttpClient;
import com.galdavik.lib.util.ToastUtils;
import com.galdavik.lib.volley.MyRequest;
import com.galdavik.mychild_tw.R;
import com.galdavik.mychild_tw.activity.IndexActive;
import com.galdavik.mychild_tw.activity.LoginActive;
import com.galdavik.mychild_tw.dialog.AppealDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通知警告  ContentFragment
 */
public class MySystemNoticeContentFragment extends BaseMvpFragment implements View.OnClickListener {

    private static final String TAG = "MySystemNoticeContentFr";
    private TextView tv_time, tv_head, tv_content;
    /**
     * Read from the intent extra "id" and sent as user_notice_id in the detail request.
     */
    private String mId;
    private String mType;
    /**
     * Holds an empty bean until a detail response replaces it; initValue and appeal read it
     * afterwards.
     */
    private SystemNoticeContentBean systemNoticeContentBean = new SystemNoticeContentBean();
    private Button btn_appeal;


    public static MySystemNoticeContentFragment newInstance() {

        Bundle args = new Bundle();
        MySystemNoticeContentFragment fragment = new MySystemNoticeContentFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public boolean showToolBar() {
        return true;
    }


    @Override
    public void initPresenter() {


    }


    @Override
    protected void getBundleExtras(Bundle extras) {

    }


    @Override
    protected int getLayoutRes() {
        return R.layout.ac_system_notice_content;
    }


    @Override
    protected void initView(View view) {
        // Must run before initData, which sends mId, and before initLogic, which reads mType.
        initBundel();
        tv_time = view.findViewById(R.id.tv_time);
        tv_head = view.findViewById(R.id.tv_head);
        tv_content = view.findViewById(R.id.tv_content);
        btn_appeal = view.findViewById(R.id.btn_appeal);
        btn_appeal.setOnClickListener(this);
        initData();
    }


    private void initBundel() {
        mId = _mActivity.getIntent().getStringExtra("id");
        mType = _mActivity.getIntent().getStringExtra("type");
    }


    @Override
    protected void initLogic() {
        // A missing "type" extra leaves mType null and equals would throw; "1" gives the
        // private-message title and anything else the warning title.
        setTitle(mType.equals("1") ? "系统私信" : "系统警告");
        showBackButton(R.mipmap.icon_black_back);
    }


    @Override
    protected void immersionInit() {

    }


    /**
     * Keys off the loaded bean's own type rather than mType: "1" renders a "通知" (notice) header
     * with black text and hides the appeal button, while any other value renders a "警告" (warning)
     * header with white text and shows the button.
     */
    private void initValue() {
        tv_time.setText(systemNoticeContentBean.getTime());
        tv_head.setText(systemNoticeContentBean.getType().equals("1") ? "通知" : "警告");
        tv_head.setBackgroundResource(systemNoticeContentBean.getType().equals("1") ? R.drawable.shape_notice_head_item : R.drawable.shape_warning_item);
        tv_head.setTextColor(ContextCompat.getColor(_mActivity, systemNoticeContentBean.getType().equals("1") ? R.color.black : R.color.white));
        tv_content.setText(systemNoticeContentBean.getContent());
        btn_appeal.setVisibility(systemNoticeContentBean.getType().equals("1") ? View.GONE : View.VISIBLE);
    }


    //请求数据
    private void initData() {
        // Avoids calling show on a dialog that is already visible.
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("action", "noticeDetail");
            jsonObject.put("user_notice_id", mId);
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(_mActivity, R.string.unknown_error, Toast.LENGTH_SHORT).show();
            progressDialog.dismiss();
            return;
        }
        // A new queue per request, stopped in both callbacks so its dispatcher threads end once
        // this single request completes.
        RequestQueue requestQueue = Volley.newRequestQueue(_mActivity);
        // 新建一个请求对象
        String action = HttpClient.HTTPREQUEST + HttpClient.getUrlWithV2(jsonObject);
        Log.e(TAG, "url=" + action);
        MyRequest postRequest = new MyRequest(action, response -> {
            if (jsonHandlerUtils.getResultCode(response) == 200) {
                // The result is a single JSON object, parsed into the bean before the views are
                // filled.
                systemNoticeContentBean = gson.fromJson(jsonHandlerUtils.toJsonObjectResult(response).toString(), new TypeToken<SystemNoticeContentBean>() {
                }.getType());
                initValue();

            } else {
                tipsUtils.statusErr(jsonHandlerUtils.getResultCode(response), IndexActive.class, LoginActive.class);
                Toast.makeText(_mActivity, jsonHandlerUtils.toDescription(response), Toast.LENGTH_SHORT).show();
            }
            progressDialog.dismiss();
            requestQueue.stop();
        }, error -> {
            Toast.makeText(_mActivity, R.string.unknown_error, Toast.LENGTH_SHORT).show();
            progressDialog.dismiss();
            requestQueue.stop();
        });
        // 添加到RequestQueue
        requestQueue.add(postRequest);
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_appeal) {
            AppealDialog appealDialog = new AppealDialog(_mActivity);
            appealDialog.show();
            // Code 1 is the dialog's confirm action and other codes are ignored here; an empty
            // reason keeps the dialog open with a prompt asking for one.
            appealDialog.setOnItemClickListener(clsoe -> {
                if (clsoe == 1) {
                    if (appealDialog.getAppealContent().equals("")) {
                        ToastUtils.show("请输入申诉原因");
                    } else {
                        appeal(appealDialog.getAppealContent());
                        appealDialog.dismiss();
                    }

                }
            });
        }

    }


    private void appeal(String content) {
        // Shown unconditionally, and dismissed in every exit path below, including the JSON
        // failure.
        progressDialog.show();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("action", "userComplain");
            // Uses the id from the loaded bean rather than mId, so it depends on the detail
            // request having succeeded.
            jsonObject.put("user_notice_id", systemNoticeContentBean.getId());
            jsonObject.put("content", content);
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(_mActivity, R.string.unknown_error, Toast.LENGTH_SHORT).show();
            progressDialog.dismiss();
            return;
        }
        RequestQueue requestQueue = Volley.newRequestQueue(_mActivity);
        // 新建一个请求对象
        String action = HttpClient.HTTPREQUEST + HttpClient.getUrlWithV2(jsonObject);
        Log.e(TAG, "url=" + action);
        MyRequest postRequest = new MyRequest(action, response -> {
            if (jsonHandlerUtils.getResultCode(response) == 200) {
                // Confirms the appeal was submitted and asks the user to wait.
                ToastUtils.show("已申诉，请等待...");

            } else {
                tipsUtils.statusErr(jsonHandlerUtils.getResultCode(response), IndexActive.class, LoginActive.class);
                // Only code 904 shows the server's description; other error codes are handled
                // solely by statusErr.
                if (jsonHandlerUtils.getResultCode(response) == 904) {
                    Toast.makeText(_mActivity, jsonHandlerUtils.toDescription(response), Toast.LENGTH_SHORT).show();
                }
            }
            progressDialog.dismiss();
            requestQueue.stop();
        }, error -> {
            Toast.makeText(_mActivity, R.string.unknown_error, Toast.LENGTH_SHORT).show();
            progressDialog.dismiss();
            requestQueue.stop();
        });
        // 添加到RequestQueue
        requestQueue.add(postRequest);

    }
}
