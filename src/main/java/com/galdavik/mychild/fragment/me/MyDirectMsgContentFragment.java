/*
 * Shows one private-message conversation and lets the user reply. The conversation is chosen from
 * the host activity's intent: type "1" loads it by the other user's id, and any other type loads
 * it by letter id. initSetting starts the first load, and each pull-to-refresh loads the next
 * page. Each page's messages are appended both to mDirectMsgBean and to the inherited adapter data
 * before the adapter is rebuilt. Sending needs the letter stored by a successful load, and on
 * success the sent text is appended locally as a "me" message instead of reloading. Both requests
 * share one lazily created Volley queue, which onDestroy stops.
 */
package com.galdavik.mychild.fragment.me;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.classic.adapter.BaseAdapterHelper;
import com.google.gson.reflect.TypeToken;
import com.galdavik.lib.bean.DirectMsgBean;
import com.galdavik.lib.bean.LetterContentBean;
import com.galdavik.lib.manage.UserManage;
import com.galdavik.lib.request.HttpClient;
import com.galdavik.lib.volley.MyRequest;
import com.galdavik.mychild.R;
import com.galdavik.mychild.activity.IndexActive;
import com.galdavik.mychild.activity.LoginActive;
import com.galdavik.mychild.basefragment.BaseMyDirectMsgContentFragment;

import org.json.JSONException;
import org.json.JSONObject;

public class MyDirectMsgContentFragment extends BaseMyDirectMsgContentFragment implements View.OnClickListener {

    public static final String TAG = "MyDirectMsgContentFg";
    /**
     * Message type values compared with LetterContentBean.getType. As final fields initialised
     * with literals they are constant variables, which is what lets them serve as switch case
     * labels in childOnUpdate.
     */
    public final String TYPE_ME = "1";
    public final String TYPE_YOU = "2";
    private EditText edit_msg;
    private Button btn_send;
    private SwipeRefreshLayout swipeRefreshLayout;
    private String mId = "";
    private String mUserId = "";
    private String mName = "";
    private String mType = "";
    private String mHeadPic = "";
    /**
     * Collects every loaded message and the letter from the last successful load; sendMsg reads
     * the letter id from it.
     */
    private DirectMsgBean mDirectMsgBean = new DirectMsgBean();
    private RequestQueue mRequestQueue;

    public static MyDirectMsgContentFragment newInstance() {
        Bundle args = new Bundle();
        MyDirectMsgContentFragment fragment = new MyDirectMsgContentFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Values come from the activity's intent, not from the fragment arguments, which newInstance
     * leaves empty. initData calls equals on mType, so the type extra is expected to be present.
     */
    private void initBundle() {
        mUserId = _mActivity.getIntent().getStringExtra("user_id");
        mId = _mActivity.getIntent().getStringExtra("id");
        mName = _mActivity.getIntent().getStringExtra("name");
        mType = _mActivity.getIntent().getStringExtra("type");
        mHeadPic = _mActivity.getIntent().getStringExtra("head_pic");
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.ac_my_direct_msg_content;
    }

    @Override
    protected void initCurrView(View view) {
        initBundle();
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        edit_msg = view.findViewById(R.id.edit_msg);
        btn_send = view.findViewById(R.id.btn_send);
        // The page is not reset here, so each swipe requests the next page and appends it.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                initData();
            }
        });
        btn_send.setOnClickListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (mRequestQueue != null) {
            mRequestQueue.stop();
            mRequestQueue = null;
        }
        super.onDestroy();
    }

    @Override
    protected void initListener() {
        super.initListener();
    }

    @Override
    protected void initSetting() {
        // Shows the spinner by hand, since calling initData directly does not go through the
        // refresh listener.
        swipeRefreshLayout.setRefreshing(true);
        initData();
    }

    public void initData() {
        JSONObject json = new JSONObject();
        try {
            // Type "1" identifies the conversation by the other user (home_id); any other type
            // identifies it by the letter id.
            if (mType.equals("1")) {
                json.put("home_id", mUserId);
                json.put("action", "userLetter");
            } else {
                json.put("letter_id", mId);
                json.put("action", "letterContent");
            }
            json.put("page", getPage());
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(_mActivity, R.string.unknown_error, Toast.LENGTH_SHORT).show();
            swipeRefreshLayout.setRefreshing(false);
            return;
        }

        // The page is advanced before the request is sent and rolled back in both failure paths,
        // so a failed load asks for the same page again. Starting from page 0, the request sends 0
        // and the counter already reads 1 when the response arrives.
        setPage(getPage() + 1);

        RequestQueue mQueue = getRequestQueue();
        String url = "http://api.example/?version=v2&param=" + HttpClient.getUrlWithV2(json);
        Log.e(TAG, "url=" + url);
        MyRequest request = new MyRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                if (jsonHandlerUtils.getResultCode(s) == 200) {
                    DirectMsgBean bean = gson.fromJson(jsonHandlerUtils.toJsonObjectResult(s).toString(), new TypeToken<DirectMsgBean>() {
                    }.getType());

                    // New messages go both into mDirectMsgBean and, through addBean, into the
                    // adapter's data. The letter is replaced on every success, so sendMsg can use
                    // it afterwards.
                    mDirectMsgBean.getLetter_content().addAll(bean.getLetter_content());
                    addBean(bean.getLetter_content());
                    mDirectMsgBean.setLetter(bean.getLetter());
                    initAdapter();
                    swipeRefreshLayout.setRefreshing(false);
                    // A counter of 1 means this was the first page, so the view scrolls to the
                    // top; later pages scroll to the last item.
                    if (getPage() == 1) {
                        recyclerview.scrollToPosition(0);
                    } else {
                        recyclerview.scrollToPosition(mMultipleLayoutAdapter.getItemCount() - 1);
                    }
                } else {
                    setPage(getPage() - 1);
                    swipeRefreshLayout.setRefreshing(false);
                    tipsUtils.statusErr(jsonHandlerUtils.getResultCode(s), IndexActive.class, LoginActive.class);
                    Toast.makeText(_mActivity, jsonHandlerUtils.toDescription(s), Toast.LENGTH_SHORT).show();
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                setPage(getPage() - 1);
                swipeRefreshLayout.setRefreshing(false);
                Toast.makeText(_mActivity, R.string.unknown_error, Toast.LENGTH_SHORT).show();
            }
        });
        mQueue.add(request);
    }

    @Override
    protected void initLogic() {
        setTitle("我的私信");
        showBackButton(R.mipmap.icon_black_back);
    }

    @Override
    public void initPresenter() {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean showToolBar() {
        return true;
    }

    @Override
    protected void immersionInit() {
    }

    /**
     * 等同于多条目类型中的getItemViewType(int position)。
     */
    @Override
    protected int childGetLayoutResId(LetterContentBean bean) {
        // A null bean, or any type other than TYPE_ME, gets the other party's layout.
        if (bean != null && bean.getType().equals(TYPE_ME)) {
            return R.layout.item_direct_msg_content_me;
        }
        return R.layout.item_direct_msg_content_you;
    }

    @Override
    protected int initChildLayoutId() {
        return R.layout.item_direct_msg_content_me;
    }


    @Override
    protected void getBundleExtras(Bundle extras) {
    }


    @Override
    protected void childOnUpdate(BaseAdapterHelper helper, LetterContentBean bean, int position) {
        final String type = bean.getType();
        ImageView iv_head = helper.getView().findViewById(R.id.iv_head);
        // TYPE_ME rows show the signed-in user's avatar from UserManage and TYPE_YOU rows show the
        // head_pic extra. Any other type leaves the recycled avatar untouched.
        switch (type) {
            case TYPE_ME://me
                if (!_mActivity.isFinishing()) {
                    Glide.with(_mActivity)
                            .load(UserManage.instance().getUserInfoBean().getPhotourl())
                            .apply(new RequestOptions().placeholder(R.drawable.icon_head_default))
                            .into(iv_head);
                }
                break;
            case TYPE_YOU://you
                if (!_mActivity.isFinishing()) {
                    Glide.with(_mActivity)
                            .load(mHeadPic)
                            .apply(new RequestOptions().placeholder(R.drawable.icon_head_default))
                            .into(iv_head);
                }
                break;
        }
        TextView tv_content = helper.getView().findViewById(R.id.tv_content);
        TextView tv_time = helper.getView().findViewById(R.id.tv_time);

        tv_content.setText(bean.getContent());
        // An empty diffTime hides the time label instead of leaving a blank line.
        tv_time.setVisibility(bean.getDiffTime().equals("") ? View.GONE : View.VISIBLE);
        tv_time.setText(bean.getDiffTime());
    }

    /**
     * Needs a prior successful initData, because the letter id comes from mDirectMsgBean. msg is
     * final so the response listener can copy it into the local bean.
     */
    public void sendMsg(final String msg) {
        JSONObject json = new JSONObject();
        try {
            json.put("action", "contentAdd");
            json.put("letter_id", mDirectMsgBean.getLetter().getId());
            json.put("content", msg);
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(_mActivity, R.string.unknown_error, Toast.LENGTH_SHORT).show();
            return;
        }

        RequestQueue mQueue = getRequestQueue();
        String url = "http://api.example/?version=v2&param=" + HttpClient.getUrlWithV2(json);
        Log.e(TAG, "url=" + url);
        MyRequest request = new MyRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                if (jsonHandlerUtils.getResultCode(s) == 200) {
                    // On success the keyboard is hidden, the input is cleared and the message is
                    // added locally with the current time and TYPE_ME, so it shows without
                    // reloading the conversation. On failure the typed text stays in the box.
                    closeSoftInput();
                    edit_msg.setText("");
                    LetterContentBean bean = new LetterContentBean();
                    bean.setContent(msg);
                    bean.setTime(mTimeUtil.currDateTime());
                    bean.setUser_id("" + UserManage.instance().getUserBean().getId());
                    bean.setType(TYPE_ME);
                    addBean(bean);
                    initAdapter();
                } else {
                    tipsUtils.statusErr(jsonHandlerUtils.getResultCode(s), IndexActive.class, LoginActive.class);
                    Toast.makeText(_mActivity, jsonHandlerUtils.toDescription(s), Toast.LENGTH_SHORT).show();
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(_mActivity, R.string.unknown_error, Toast.LENGTH_SHORT).show();
            }
        });
        mQueue.add(request);
    }

    /**
     * Lazily creates the single queue shared by initData and sendMsg; after onDestroy has nulled
     * it, a later call would create a new queue.
     */
    private RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(_mActivity);
        }
        return mRequestQueue;
    }

    private void closeSoftInput() {
        InputMethodManager imm = (InputMethodManager) _mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(edit_msg.getWindowToken(), 0);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_send:
                // Trimmed text that ends up empty, e.g. input of only spaces, is ignored and no
                // request is sent.
                String str = edit_msg.getText().toString().trim();
                if (str.equals("")) {
                    return;
                }
                sendMsg(str);
                break;
            default:
                break;
        }
    }
}
