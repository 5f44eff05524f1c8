/*
 * Shows one system notice or warning in detail and lets the user appeal a warning. The notice id
 * and type come from the hosting activity's intent. initView reads them before calling initData,
 * which fetches the notice through a Volley queue, stores the parsed bean and has initValue fill
 * the views from it. A type value of "1" selects the plain notice styling and hides the appeal
 * button, and any other value gets warning styling with a visible button. Tapping the button opens
 * AppealDialog, and appeal posts the confirmed text with the id of the loaded bean.
 */
package com.galdavik.mychild.fragment.me;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.gson.reflect.TypeToken;
import com.galdavik.lib.base.BaseMvpFragment;
import com.galdavik.lib.bean.SystemNoticeContentBean;
import com.galdavik.lib.request.HttpClient;
import com.galdavik.lib.util.ToastUtils;
import com.galdavik.lib.volley.MyRequest;
import com.galdavik.mychild.R;
import com.galdavik.mychild.activity.IndexActive;
import com.galdavik.mychild.activity.LoginActive;
import com.galdavik.mychild.dialog.AppealDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class MySystemNoticeContentFragment extends BaseMvpFragment implements View.OnClickListener {

    private static final String TAG = "MySystemNoticeContentFr";

    private TextView tv_time;
    private TextView tv_head;
    private TextView tv_content;
    private Button btn_appeal;

    private String mId;
    private String mType;

    private RequestQueue mRequestQueue;

    /**
     * Starts as an empty bean and is replaced by the parsed server result in initData; appeal
     * reads its id.
     */
    private SystemNoticeContentBean systemNoticeContentBean = new SystemNoticeContentBean();

    /**
     * The arguments bundle is left empty, because the id and type are read from the activity
     * intent in initBundel instead.
     */
    public static MySystemNoticeContentFragment newInstance() {
        Bundle args = new Bundle();
        MySystemNoticeContentFragment fragment = new MySystemNoticeContentFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.ac_system_notice_content;
    }

    @Override
    protected void getBundleExtras(Bundle extras) {
    }

    @Override
    protected void initView(View view) {
        // Must run before initData below, which sends mId as user_notice_id.
        initBundel();
        tv_time = view.findViewById(R.id.tv_time);
        tv_head = view.findViewById(R.id.tv_head);
        tv_content = view.findViewById(R.id.tv_content);
        btn_appeal = view.findViewById(R.id.btn_appeal);
        btn_appeal.setOnClickListener(this);
        initData();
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
    public void onDestroy() {
        // Stops pending requests and drops the queue, so getRequestQueue would build a new one if
        // it were asked again.
        if (mRequestQueue != null) {
            mRequestQueue.stop();
            mRequestQueue = null;
        }
        super.onDestroy();
    }

    /**
     * Builds the Volley queue from the hosting activity on the first call and returns the same
     * instance afterwards.
     */
    private RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(_mActivity);
        }
        return mRequestQueue;
    }

    private void initBundel() {
        mId = _mActivity.getIntent().getStringExtra("id");
        mType = _mActivity.getIntent().getStringExtra("type");
    }

    @Override
    protected void initLogic() {
        // Type "1" gives the private-message title, and any other value gives the warning title.
        setTitle(mType.equals("1") ? "系统私信" : "系统警告");
        showBackButton(R.mipmap.icon_black_back);
    }

    /**
     * Applies the loaded bean to the views. Type "1" gets the notice label, its background and
     * black text, with the appeal button gone. Any other type gets the warning label and
     * background, white text and a visible appeal button.
     */
    private void initValue() {
        tv_time.setText(systemNoticeContentBean.getTime());
        tv_head.setText(systemNoticeContentBean.getType().equals("1") ? "通知" : "警告");
        tv_head.setBackgroundResource(systemNoticeContentBean.getType().equals("1") ? R.drawable.shape_notice_head_item : R.drawable.shape_warning_item);
        tv_head.setTextColor(ContextCompat.getColor(_mActivity, systemNoticeContentBean.getType().equals("1") ? R.color.black : R.color.white));
        tv_content.setText(systemNoticeContentBean.getContent());
        btn_appeal.setVisibility(systemNoticeContentBean.getType().equals("1") ? View.GONE : View.VISIBLE);
    }

    private void initData() {
        // The guard avoids calling show on a dialog that is already visible.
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
        // All calls share one request queue, which is stopped when the fragment is destroyed.
        RequestQueue requestQueue = getRequestQueue();
        // HttpClient.getUrlWithV2 encodes the JSON action and id into the param query value.
        String url = "http://api.example/?version=v2&param=" + HttpClient.getUrlWithV2(jsonObject);
        Log.e(TAG, "url=" + url);
        requestQueue.add(new MyRequest(url,
                response -> {
                    // Only result code 200 counts as success; the result object is then parsed
                    // into the bean and drawn.
                    if (jsonHandlerUtils.getResultCode(response) == 200) {
                        //解析获取到的json
                        systemNoticeContentBean = gson.fromJson(jsonHandlerUtils.toJsonObjectResult(response).toString(),
                                new TypeToken<SystemNoticeContentBean>() {
                                }.getType());
                        initValue();
                    } else {
                        // Any other code goes to tipsUtils.statusErr along with the index and
                        // login screens, and then the server description is shown.
                        tipsUtils.statusErr(jsonHandlerUtils.getResultCode(response), IndexActive.class, LoginActive.class);
                        Toast.makeText(_mActivity, jsonHandlerUtils.toDescription(response), Toast.LENGTH_SHORT).show();
                    }
                    // Dismissed on both branches so the dialog does not stay up after a response;
                    // the error listener below does the same.
                    progressDialog.dismiss();
                },
                error -> {
                    Toast.makeText(_mActivity, R.string.unknown_error, Toast.LENGTH_SHORT).show();
                    progressDialog.dismiss();
                }));
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_appeal:
                AppealDialog appealDialog = new AppealDialog(_mActivity);
                appealDialog.show();

                // Only status 1 is acted on. An empty reason shows a prompt and keeps the dialog
                // open, while a non-empty one is sent and the dialog is closed.
                appealDialog.setOnItemClickListener(statue -> {
                    if (statue == 1) {
                        String content = appealDialog.getAppealContent();
                        if (content.equals("")) {
                            ToastUtils.show("请输入申诉原因");
                        } else {
                            appeal(appealDialog.getAppealContent());
                            appealDialog.dismiss();
                        }

                    }
                });
                break;
        }
    }

    private void appeal(String s) {
        progressDialog.show();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("action", "userComplain");
            // Uses the id from the loaded bean, not mId from the intent.
            jsonObject.put("user_notice_id", systemNoticeContentBean.getId());
            jsonObject.put("content", s);
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(_mActivity, R.string.unknown_error, Toast.LENGTH_SHORT).show();
            progressDialog.dismiss();
            return;
        }
        RequestQueue requestQueue = getRequestQueue();
        String url = "http://api.example/?version=v2&param=" + HttpClient.getUrlWithV2(jsonObject);
        Log.e(TAG, "url=" + url);
        requestQueue.add(new MyRequest(url,
                response -> {
                    if (jsonHandlerUtils.getResultCode(response) == 200) {
                        ToastUtils.show("已申诉，请等待...");
                    } else {
                        tipsUtils.statusErr(jsonHandlerUtils.getResultCode(response), IndexActive.class, LoginActive.class);
                        // On failure, the server description is shown only for code 904; other
                        // codes get only the statusErr handling.
                        if (jsonHandlerUtils.getResultCode(response) == 904) {
                            Toast.makeText(_mActivity, jsonHandlerUtils.toDescription(response), Toast.LENGTH_SHORT).show();
                        }
                    }
                    progressDialog.dismiss();
                },
                error -> {
                    Toast.makeText(_mActivity, R.string.unknown_error, Toast.LENGTH_SHORT).show();
                    progressDialog.dismiss();
                }));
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
}
