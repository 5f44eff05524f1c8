/*
 * Collects a feedback text of at most 200 characters and sends it as a GET request whose URL
 * carries a JSON object holding an action and the content. onClick checks the trimmed text and
 * then calls feedBack. feedBack builds the JSON, picks the URL form by login state and adds a
 * MyRequest to a single Volley queue that every instance of this fragment shares. Both login
 * states use the same response listener, so guests and logged-in users get the same success and
 * error handling.
 */
package com.galdavik.mychild_tw.fragment.me;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.Volley;
import com.gyf.immersionbar.ImmersionBar;
import com.galdavik.lib.base.BaseMvpFragment;
import com.galdavik.lib.manage.UserManage;
import com.galdavik.lib.request.HttpClient;
import com.galdavik.lib.util.ToastUtils;
import com.galdavik.lib.volley.MyRequest;
import com.galdavik.mychild_tw.R;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedBackFragment extends BaseMvpFragment implements View.OnClickListener {

    public static final String TAG = "FeedBackFragment";
    private EditText edit_feedback;
    private Button btn_submit;
    /**
     * Static, so the queue outlives any one fragment instance; it is built on first use and this
     * class never stops it.
     */
    private static RequestQueue sQueue;

    /**
     * Synchronized so two callers cannot both see null and build two queues. The application
     * context is passed, so the queue is not handed the activity that first asked for it.
     */
    private synchronized RequestQueue getQueue(){
        if(sQueue==null){
            sQueue=Volley.newRequestQueue(_mActivity.getApplicationContext());
        }
        return sQueue;
    }


    public static FeedBackFragment newInstance(){
        Bundle args = new Bundle();
        FeedBackFragment fragment = new FeedBackFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void immersionInit() {
        ImmersionBar.with(this)
                .fitsSystemWindows(true)
                .statusBarColor(R.color.white)
                .statusBarDarkFont(true)
                .init();
    }

    @Override
    protected void getBundleExtras(Bundle bundle) {

    }

    @Override
    protected int getLayoutRes() {
        return R.layout.ac_my_feedback;
    }

    @Override
    protected void initView(View parentView) {
        btn_submit = (Button)parentView.findViewById(R.id.btn_submit);
        edit_feedback = (EditText)parentView.findViewById(R.id.edit_feedback);

        btn_submit.setOnClickListener(this);
    }

    @Override
    protected void initLogic() {
        setTitle(R.string.problem_feedback);
        showBackButton(R.mipmap.icon_black_back);
    }

    @Override
    public boolean showToolBar() {
        return true;
    }

    @Override
    public void initPresenter() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btn_submit:
                // Trimmed first, so text made only of spaces counts as empty. Length is in UTF-16
                // chars: 200 is accepted and 201 is rejected with feedback_max.
                String content=edit_feedback.getText().toString().trim();
                if(content.length()<1){
                    ToastUtils.show(getString(R.string.input_tips));
                    return;
                }
                if(content.length()>200){
                    Toast.makeText(_mActivity,R.string.feedback_max,Toast.LENGTH_SHORT).show();
                    return;
                }
                // The activity finishes with the thanks only once the server has taken the
                // feedback; any other reply is shown and the text stays.
                feedBack(content);
                break;
        }
    }

    private void feedBack(String content){
        Response.Listener<String> listener = response -> {
            if (jsonHandlerUtils.getResultCode(response) == 200) {
                Toast.makeText(_mActivity, R.string.problem_submit, Toast.LENGTH_SHORT).show();
                _mActivity.finish();
            } else {
                Toast.makeText(_mActivity, jsonHandlerUtils.toDescription(response), Toast.LENGTH_SHORT).show();
            }
        };
        // Guests send the plain JSON, logged-in users go through getUrlWithV2
        if(!UserManage.instance().isLogin()){
            JSONObject jsonObject=new JSONObject();
            // Each branch builds its own JSON; a JSONException toasts unknown_error and returns
            // before anything is queued.
            try {
                // Guests send the action name "feed_back", while the logged-in branch sends
                // "feedback".
                jsonObject.put("action","feed_back");
                jsonObject.put("content",content);
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(_mActivity,R.string.unknown_error,Toast.LENGTH_SHORT).show();
                return;
            }
            RequestQueue mQueue = getQueue();
            // The JSON text is percent-encoded and appended to HTTPREQUEST, with no getUrlWithV2 step.
            String url= HttpClient.HTTPREQUEST+Uri.encode(jsonObject.toString());
            Log.e(TAG,"url="+url);
            // A network error only toasts unknown_error; the activity stays open and the typed
            // text is kept.
            mQueue.add(new MyRequest(url, listener, error -> ToastUtils.show(R.string.unknown_error)));
        }else{
            JSONObject jsonObject=new JSONObject();
            try {
                jsonObject.put("action","feedback");
                jsonObject.put("content",content);
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(_mActivity,R.string.unknown_error,Toast.LENGTH_SHORT).show();
                return;
            }
            RequestQueue mQueue = getQueue();
            // The whole JSON object goes to getUrlWithV2, which yields the part of the URL that
            // follows HTTPREQUEST.
            String url= HttpClient.HTTPREQUEST+HttpClient.getUrlWithV2(jsonObject);
            Log.e(TAG,"url="+url);
            mQueue.add(new MyRequest(url, listener, error -> ToastUtils.show(R.string.unknown_error)));
        }
    }
}
