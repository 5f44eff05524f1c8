/*
 * Collects a feedback text, checks its length and sends it to the server as a "feedback" action
 * over Volley. A click on the submit button trims the input and rejects it if it is empty or
 * longer than 200 characters. feedBack then builds the JSON parameters, encodes them into the
 * request URL through HttpClient and sends them on a fresh queue. On result code 200 a thank-you
 * toast shows and the activity closes; other codes show the server's description.
 */
package com.galdavik.mychild.fragment.me;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.gyf.barlibrary.ImmersionBar;
import com.galdavik.lib.base.BaseMvpFragment;
import com.galdavik.lib.request.HttpClient;
import com.galdavik.lib.util.ToastUtils;
import com.galdavik.lib.volley.MyRequest;
import com.galdavik.mychild.R;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedBackFragment extends BaseMvpFragment implements View.OnClickListener {
    public static final String TAG = "FeedBackFragment";
    private Button btn_submit;
    private EditText edit_feedback;

    public static FeedBackFragment newInstance() {
        Bundle args = new Bundle();
        FeedBackFragment fragment = new FeedBackFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.ac_my_feedback;
    }

    @Override
    public void initPresenter() {

    }

    @Override
    protected void immersionInit() {
        // The status bar is white with dark icons and fits the system windows. onDestroy releases
        // this ImmersionBar after super.onDestroy.
        ImmersionBar.with(this).fitsSystemWindows(true).statusBarColor(R.color.white).
                statusBarDarkFont(true).init();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ImmersionBar.with(this).destroy();
    }

    @Override
    protected void initView(View view) {
        btn_submit = view.findViewById(R.id.btn_submit);
        edit_feedback = view.findViewById(R.id.edit_feedback);
        btn_submit.setOnClickListener(this);
    }

    @Override
    protected void initLogic() {
        setTitle(R.string.feedback);
        showBackButton(R.mipmap.icon_black_back);
    }


    @Override
    protected void getBundleExtras(Bundle bundle) {

    }

    @Override
    public boolean showToolBar() {
        return true;
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        switch (viewId) {
            case R.id.btn_submit:

                String feedback = edit_feedback.getText().toString().trim();
                // Length is checked after trimming. Example: "   " counts as empty, a
                // 201-character text is rejected, and a 200-character text passes.
                if (feedback.length() < 1) {
                    ToastUtils.show("请输入");
                    return;
                }
                if (feedback.length() > 200) {
                    Toast.makeText(_mActivity, R.string.feedback_max, Toast.LENGTH_SHORT).show();
                    return;
                }

                feedBack(feedback);
                break;
        }
    }

    private void feedBack(String feedback) {
        JSONObject object = new JSONObject();
        try {

            object.put("action", "feedback");
            object.put("content", feedback);
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(_mActivity, R.string.unknown_error, Toast.LENGTH_SHORT).show();
            return;
        }

        // A new queue is made on each submit. The finished listener below stops it once its single
        // request completes, whether that request succeeded or failed, so the queue's threads do
        // not stay alive.
        final RequestQueue queue = Volley.newRequestQueue(_mActivity);
        String url = "http://api.app.example/?version=v2&param=" + HttpClient.getUrlWithV2(object);
        Log.e(TAG, "url=" + url);
        // The screen closes with the thanks only once the server has taken the feedback.
        MyRequest jsonObjectRequest = new MyRequest(url, response -> {
            if (jsonHandlerUtils.getResultCode(response) == 200) {
                Toast.makeText(_mActivity, R.string.problem_submit, Toast.LENGTH_SHORT).show();
                _mActivity.finish();
            } else {
                Toast.makeText(_mActivity, jsonHandlerUtils.toDescription(response), Toast.LENGTH_SHORT).show();
            }
        }, error -> ToastUtils.show(R.string.unknown_error));
        queue.addRequestFinishedListener(new RequestQueue.RequestFinishedListener<Object>() {
            @Override
            public void onRequestFinished(Request<Object> request) {
                queue.stop();
            }
        });
        queue.add(jsonObjectRequest);
    }
}
