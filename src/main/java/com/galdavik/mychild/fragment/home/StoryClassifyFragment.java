/*
 * Shows a two-column grid of stories under a strip of label tags, loading both from the server
 * when a network is available and from preferences when it is not. initView wires the refresh
 * layout and tag clicks, and registers callbacks with InterfaceManage so payment, login, logout
 * and home-refresh events all call swipeRefreshLayout.autoRefresh, which ends in onRefresh.
 * initData fetches one page of stories into mList: page 0 replaces the list and caches it under
 * STORY_LIST_LISTEN, and later pages append. initFlowData fetches labels, caches the raw response
 * under LABEL_LIST_STORY and rebuilds the tag adapter, and onResume repeats it and then checks the
 * user token. All requests share one lazily created Volley queue that onDestroy stops.
 */
package com.galdavik.mychild.fragment.home;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.gson.reflect.TypeToken;
import com.galdavik.lib.base.BaseMvpFragment;
import com.galdavik.lib.bean.LabelBean;
import com.galdavik.lib.bean.StoryBean;
import com.galdavik.lib.manage.LabelManager;
import com.galdavik.lib.manage.StoryManager;
import com.galdavik.lib.manage.UserManage;
import com.galdavik.lib.myinterface.HomeRefreshInterface;
import com.galdavik.lib.myinterface.InterfaceManage;
import com.galdavik.lib.myinterface.PaySuccessCallback;
import com.galdavik.lib.request.HttpClient;
import com.galdavik.lib.sp.Prefs;
import com.galdavik.lib.sp.key_string.UserKey;
import com.galdavik.lib.util.ActivityGoUtils;
import com.galdavik.lib.util.NetworkUtils;
import com.galdavik.lib.util.ToastUtils;
import com.galdavik.lib.view.flow.FlowLayout;
import com.galdavik.lib.view.flow.TagAdapter;
import com.galdavik.lib.view.flow.TagFlowLayout;
import com.galdavik.lib.volley.MyRequest;
import com.galdavik.mychild.R;
import com.galdavik.mychild.activity.home.ActiveSearchActivity;
import com.galdavik.mychild.activity.home.MyLifeSearchActivity;
import com.galdavik.mychild.adapter.HomeAdapter;
import com.galdavik.mychild.db.operation.UserOperation;
import com.galdavik.mychild.floatwindow.FloatWindowManager;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class StoryClassifyFragment extends BaseMvpFragment implements  OnRefreshLoadmoreListener, View.OnClickListener {

    public static final String TAG = "StoryClassifyFragment";

    /**
     * Preference key for the StoryManager built from the first page of stories; the offline paths
     * in initView and onRefresh read it back.
     */
    private static final String STORY_LIST_LISTEN = "story_list_listen";

    /**
     * Preference key for the raw label-list response string, not the parsed list, so the offline
     * paths run it through toJsonArrayResult again.
     */
    private static final String LABEL_LIST_STORY = "label_list_story";

    private RecyclerView mRv;

    private SmartRefreshLayout swipeRefreshLayout;

    /**
     * Created on first use by getRequestQueue and stopped and cleared in onDestroy, so every
     * request this fragment makes goes through the same queue.
     */
    private RequestQueue mRequestQueue;
    /**
     * Both callback fields hold the exact instances registered in initView, so onDestroyView can
     * remove those same objects from InterfaceManage.
     */
    private PaySuccessCallback paySuccessCallback;
    private HomeRefreshInterface homeRefreshInterface;

    private HomeAdapter adapter;

    private LinearLayout line_empty_view;

    private TextView mTvNoData;

    private String token, userId;

    /**
     * Stories shown in the grid. The field is reassigned both from StoryManager and from the
     * cache, so initAdapter hands the adapter the current reference through setNewData.
     */
    private List<StoryBean> mList = new ArrayList<>();

    private List<LabelBean> labelBeanList = new ArrayList<>();

    private RelativeLayout mRlSearchItem;

    private LinearLayout mLlFlowContainer;

    private TagFlowLayout mFlowLayout;

    /**
     * Labels behind the tag strip. FloatLayoutAdapter is built on this list, so it is changed in
     * place with clear and addAll and never reassigned.
     */
    private List<LabelBean> mFlowList = new ArrayList<>();

    private FloatLayoutAdapter searchAdapter;

    private Button btn_search;

    private EditText ed_search;

    private ImageView mIvSwitch;

    public static StoryClassifyFragment newInstance() {
        Bundle args = new Bundle();
        StoryClassifyFragment fragment = new StoryClassifyFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Zero-based index of the last story page requested. onRefresh resets it to 0, onLoadmore
     * increments it before requesting, and a failed or non-200 response rolls it back.
     */
    int page = 0;

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_story_classify;
    }

    @Override
    protected void getBundleExtras(Bundle extras) {

    }

    @Override
    public void onDestroyView() {
        // Unregistered before the views are torn down, so later payment or home-refresh events no
        // longer call autoRefresh on this fragment's layout.
        InterfaceManage.getInstance().removePaySuccessCallbackList(paySuccessCallback);
        InterfaceManage.getInstance().removeHomeRefreshInterfaceList(homeRefreshInterface);
        super.onDestroyView();
    }

    @Override
    protected void initView(View mRootView) {
        mRv = (RecyclerView) mRootView.findViewById(R.id.recyclerView);
        line_empty_view = (LinearLayout) mRootView.findViewById(R.id.line_empty_view);
        mTvNoData = (TextView) mRootView.findViewById(R.id.tv_no_data_tip);
        mTvNoData.setText("当前暂无记录哦~~~");
        swipeRefreshLayout = (SmartRefreshLayout) mRootView.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshLoadmoreListener(this);

        mRlSearchItem = (RelativeLayout) mRootView.findViewById(R.id.rl_search);
        mRlSearchItem.setOnClickListener(this);
        mLlFlowContainer = (LinearLayout) mRootView.findViewById(R.id.ll_flow_container);
        mIvSwitch = (ImageView) mRootView.findViewById(R.id.iv_switch);
        mIvSwitch.setOnClickListener(this);
        mFlowLayout = (TagFlowLayout) mRootView.findViewById(R.id.id_flowlayout);
        mFlowLayout.setMaxSelectCount(1);//最多只能选择的标签数
        // position indexes mFlowList, the same list the tag adapter renders, and the clicked
        // label's id is passed to ActiveSearchActivity under the key tagId.
        mFlowLayout.setOnTagClickListener((view, position, parent) -> {
            Bundle bundle = new Bundle();
            bundle.putString("tagId", mFlowList.get(position).getId());
            ActivityGoUtils.getInstance().readyGo(_mActivity, ActiveSearchActivity.class, bundle);
            return true;
        });

        /**
         * 支付成功之后回调此方法
         */
        InterfaceManage.getInstance().setPaySuccessCallbackList(paySuccessCallback = () -> {
            // autoRefresh plays the refresh animation and reaches onRefresh, which reloads the
            // labels and page 0. The login, logout and home-refresh callbacks below end on the
            // same path.
            swipeRefreshLayout.autoRefresh();
            Log.e(TAG, "autoRefresh");
        });

        /**
         * 登录成功之后的回调
         */
        InterfaceManage.getInstance().setLogInCallback(() -> {
            swipeRefreshLayout.autoRefresh();
        });

        /**
         * 退出登录之后的回调
         */
        InterfaceManage.getInstance().setOutLogInCallback(() -> {
            swipeRefreshLayout.autoRefresh();
        });

        /**
         * 刷新家界面数据
         */
        InterfaceManage.getInstance().setHomeRefreshInterfaceList(homeRefreshInterface = new HomeRefreshInterface() {
            @Override
            public void homeRefresh() {
                swipeRefreshLayout.autoRefresh();
            }
        });

        // Online, initAdapter runs before the story request returns, so the grid and its empty
        // view exist while the first page loads.
        if (NetworkUtils.isNetworkAvailable(getContext())){    //有GPRS或者wifi的情况下
            initFlowData();
            initAdapter();
            initData(page);
        } else {
            // Offline, both lists come from the last successful responses cached in preferences.
            // The tag strip is rebuilt only when the parsed cache holds at least one label.
            String labelListStr = Prefs.getString(LABEL_LIST_STORY, "");
            List<LabelBean> labelBeanList = gson.fromJson(jsonHandlerUtils.toJsonArrayResult(labelListStr).toString(),
                    new TypeToken<List<LabelBean>>() {}.getType());
            if(labelBeanList.size() > 0) {
                mFlowList.clear();
                mFlowList.addAll(labelBeanList);
                initFlowAdapter();
            }

            // Written by initData only for page 0. If nothing is cached, initAdapter is not called
            // here and the grid gets no adapter until a later refresh succeeds.
            StoryManager storyManager = Prefs.getObject(STORY_LIST_LISTEN, StoryManager.class);
            if (storyManager != null) {
                mList = storyManager.getStoryBeans();
                initAdapter();
            }
        }
    }

    @Override
    protected void initLogic() {
        setTitle(R.string.search);
        showBackButton(R.mipmap.icon_black_back);

    }

    @Override
    protected void immersionInit() {

    }

    @Override
    public void initPresenter() {

    }

    /**
     * Requests one page of stories with an empty keyword and label_id -1. On a 200 result the
     * stories are parsed into the StoryManager singleton. For page 0 the result object is also
     * parsed into a new StoryManager, given the same stories and saved to preferences, and mList
     * is replaced. Later pages append to mList. If load-more raises page to 3 and the request
     * fails, page returns to 2, so the next load-more asks for page 3 again.
     */
    private void initData(int page) {
        JSONObject jsonAll = new JSONObject();
        try {
            jsonAll.put("action", "storyList");
            jsonAll.put("keyword", "");
            jsonAll.put("label_id", "-1");
            jsonAll.put("page", page);
        }catch (JSONException e){
            e.printStackTrace();
            Toast.makeText(_mActivity,R.string.unknown_error,Toast.LENGTH_SHORT).show();
            return;
        }
        // initView and onRefresh call initFlowData just before this, and it shows the same shared
        // dialog, so the dialog is shown again only if it is not already up.
        if(!progressDialog.isShowing()){
            progressDialog.show();
        }

        RequestQueue requestQueue = getRequestQueue();
        // The JSON parameters are encoded into the query string by HttpClient.getUrlWithV2.
        String url = "http://api.appservice.example/?version=v2&" +
                "param=" + HttpClient.getUrlWithV2(jsonAll);
        Log.e(TAG, "url:" + url);
        MyRequest request = new MyRequest(url,
                response -> {
                    if(progressDialog.isShowing()){
                        progressDialog.hide();
                    }
                    Log.e(TAG, "response:" + response);
                    if(jsonHandlerUtils.getResultCode(response) == 200) {
                        StoryManager.getInstance().setStoryBeans(gson.fromJson(jsonHandlerUtils.toJsonArrayResult(response).toString(),
                                new TypeToken<List<StoryBean>>() {}.getType()));
                        // Inside the callbacks, page is the argument captured when the request was
                        // built, not the field, so each response knows which page it carries.
                        if(page == 0) {
                            StoryManager storyManager = gson.fromJson(jsonHandlerUtils.toJsonObjectResult(response).toString(),
                                    new TypeToken<StoryManager>() {}.getType());
                            storyManager.setStoryBeans(gson.fromJson(jsonHandlerUtils.toJsonArrayResult(response).toString(),
                                    new TypeToken<List<StoryBean>>() {}.getType()));
                            Prefs.putObject(STORY_LIST_LISTEN, storyManager);
                            mList.clear();
                            mList = StoryManager.getInstance().getStoryBeans();
                        } else {
                            // Later pages are added after the earlier ones, so the grid keeps
                            // everything loaded since the last refresh.
                            mList.addAll(StoryManager.getInstance().getStoryBeans());
                        }
                        initAdapter();
                    }else{
                        // The field is rolled back only if no newer request has changed it since.
                        // A late failure for page 2 therefore cannot undo a refresh that already
                        // reset page to 0.
                        if (page > 0 && this.page == page) {
                            this.page = page - 1;
                        }
                        Toast.makeText(_mActivity,jsonHandlerUtils.toDescription(response),Toast.LENGTH_SHORT).show();
                    }
                },
                error -> {
                    if(progressDialog.isShowing()){
                        progressDialog.hide();
                    }
                    if (page > 0 && this.page == page) {
                        this.page = page - 1;
                    }
                    ToastUtils.show(R.string.unknown_error);

                });
        requestQueue.add(request);
    }

    /**
     * The first call builds the two-column GridLayoutManager and the HomeAdapter. Later calls give
     * the adapter the current mList, which may have been reassigned, and redraw it. On both paths
     * the empty view is visible exactly when mList has no items.
     */
    private void initAdapter() {
        if (null == adapter) {
            emptyView(mList.size() > 0 ? false : true);
            int spanCount = 2;
            GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), spanCount);
            mRv.setLayoutManager(gridLayoutManager);
            adapter = new HomeAdapter(_mActivity, mList);
            mRv.setNestedScrollingEnabled(false);//惯性滑动
            mRv.setFocusable(false);
            mRv.setAdapter(adapter);
        } else {
            emptyView(mList.size() > 0 ? false : true);
            adapter.setNewData(mList);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The labels and the token are fetched again on every resume, in addition to the fetch
        // started from initView.
        initFlowData();
        FloatWindowManager.getInstance().setPlayVideo(false);
        FloatWindowManager.getInstance().show();
        checkToken();
    }

    @Override
    public void onDestroy() {
        // Stopping the queue halts Volley's dispatch threads. Setting the field to null lets
        // getRequestQueue build a fresh queue if another request is made later.
        if (mRequestQueue != null) {
            mRequestQueue.stop();
            mRequestQueue = null;
        }
        super.onDestroy();
    }

    private RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            // Built with the application context so the queue does not hold a reference to the
            // activity.
            mRequestQueue = Volley.newRequestQueue(_mActivity.getApplicationContext());
        }
        return mRequestQueue;
    }

    private void emptyView(boolean flag) {
        line_empty_view.setVisibility(flag ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean showToolBar() {
        return false;
    }

    @Override
    public void onLoadmore(RefreshLayout refreshLayout) {
        // Offline, load-more only closes its indicator and leaves page unchanged.
        if (NetworkUtils.isNetworkAvailable(getContext())){    //有GPRS或者wifi的情况下
            page++;
            initData(page);
        }
        // The indicator closes at once, not when the response arrives; progressDialog covers the
        // wait instead.
        refreshLayout.finishLoadmore();
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        if (NetworkUtils.isNetworkAvailable(getContext())){    //有GPRS或者wifi的情况下
            // Resetting to 0 makes initData replace mList instead of appending, and makes the
            // response refresh the cached first page.
            page = 0;
            initFlowData();
            initData(page);
        } else {
            // Same offline fallback as in initView: cached labels first, then the cached first
            // page of stories.
            String labelListStr = Prefs.getString(LABEL_LIST_STORY, "");
            List<LabelBean> labelBeanList = gson.fromJson(jsonHandlerUtils.toJsonArrayResult(labelListStr).toString(),
                    new TypeToken<List<LabelBean>>() {}.getType());
            if(labelBeanList.size() > 0) {
                mFlowList.clear();
                mFlowList.addAll(labelBeanList);
                initFlowAdapter();
            }

            StoryManager storyManager = Prefs.getObject(STORY_LIST_LISTEN, StoryManager.class);
            if (storyManager != null) {
                mList = storyManager.getStoryBeans();
                initAdapter();
            }
        }
        refreshLayout.finishRefresh();
    }

    /**
     * Fetches labels with type 1. On a 200 result they are parsed into the LabelManager singleton,
     * the whole response string is cached under LABEL_LIST_STORY, and the labels are copied into
     * mFlowList in place before the tag strip is refreshed. Any other result shows the server's
     * description as a toast.
     */
    private void initFlowData() {
        JSONObject jsonAll = new JSONObject();
        try {
            jsonAll.put("action", "labelList");
            jsonAll.put("type", "1");
        }catch (JSONException e){
            e.printStackTrace();
            Toast.makeText(_mActivity,R.string.unknown_error,Toast.LENGTH_SHORT).show();
            return;
        }
        progressDialog.show();
        RequestQueue requestQueue = getRequestQueue();
        String url = "http://api.appservice.example/?version=v2&" +
                "param=" + HttpClient.getUrlWithV2(jsonAll);
        Log.e(TAG, "url=" + url);
        MyRequest request = new MyRequest(url,
                response -> {
                    if(progressDialog.isShowing()){
                        progressDialog.hide();
                    }
                    Log.e(TAG, "response:" + response);
                    if(jsonHandlerUtils.getResultCode(response) == 200) {
                        LabelManager.getInstance().setLabelBeans(gson.fromJson(jsonHandlerUtils.toJsonArrayResult(response).toString(),
                                new TypeToken<List<LabelBean>>() {}.getType()));
                        // The raw response is cached rather than the parsed list, which is why
                        // both offline paths parse it again.
                        Prefs.putString(LABEL_LIST_STORY, response.toString());
                        mFlowList.clear();
                        mFlowList.addAll(LabelManager.getInstance().getLabelBeans());
                        initFlowAdapter();
                    }else{
                        Toast.makeText(_mActivity, jsonHandlerUtils.toDescription(response),Toast.LENGTH_SHORT).show();
                    }
                },
                error -> {
                    if(progressDialog.isShowing()){
                        progressDialog.hide();
                    }
                    ToastUtils.show(R.string.unknown_error);

                });
        requestQueue.add(request);
    }

    /**
     * The adapter is built on mFlowList itself, so after the first call a change notification is
     * enough to show the new labels.
     */
    private void initFlowAdapter() {
        if(searchAdapter == null) {
            searchAdapter = new FloatLayoutAdapter(_mActivity, mFlowList);
            mFlowLayout.setAdapter(searchAdapter);
        } else {
            searchAdapter.notifyDataChanged();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_search:
                ActivityGoUtils.getInstance().readyGo(_mActivity, MyLifeSearchActivity.class);
                break;
            case R.id.iv_switch:
                // Only the tag strip is shown or hidden; mLlFlowContainer keeps its visibility.
                if (mFlowLayout.getVisibility() == View.VISIBLE) {
                    mFlowLayout.setVisibility(View.GONE);
                } else {
                    mFlowLayout.setVisibility(View.VISIBLE);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Renders each label as its name in a TextView inflated from item_tag_flowlayout. The view is
     * inflated without a parent so that TagFlowLayout can attach it itself.
     */
    class FloatLayoutAdapter extends TagAdapter<LabelBean> {

        private Context context;

        public FloatLayoutAdapter(Context cxt,List<LabelBean> datas){
            super(datas);
            context = cxt;
        }

        @Override
        public View getView(FlowLayout parent, int position, LabelBean s) {
            TextView tv = (TextView) LayoutInflater.from(context).inflate(R.layout.item_tag_flowlayout, null, false);
            tv.setText(s.getName());

            return tv;
        }
    }

    /**
     * 检测用户的token
     */
    private void checkToken() {
        // user_id is added only when the stored user id is non-zero, while the token is always
        // sent.
        JSONObject json = new JSONObject();
        try {
            json.put("action", "checkToken");
            if (UserManage.instance().getUserBean().getId() != 0)
                json.put("user_id", UserManage.instance().getUserBean().getId());
            json.put("token", UserManage.instance().getUserBean().getToken());
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(_mActivity, R.string.unknown_error, Toast.LENGTH_SHORT).show();
        }
        // 1.创建一个请求队列
        RequestQueue requestQueue =  getRequestQueue();
        // 2.创建一个请求
        String url = "http://api.appservice.example/?version=v2&param=" + HttpClient.getUrlWithV2(json);
        Log.e(TAG, "url=checkToken");
        MyRequest stringRequest = new MyRequest(url,
                response -> {
                    Log.e(TAG, "response=" + response);
                    // A 200 result needs no action. Only a 904 result clears the local login
                    // state; any other code is ignored.
                    if(jsonHandlerUtils.getResultCode(response) == 200) {


                    } else if(jsonHandlerUtils.getResultCode(response) == 904) {
                        //token错误 退出登录状态
                        UserManage.instance().outLogin();

                        InterfaceManage.getInstance().getOutLogInCallback();

                        // Blanks the saved alias and registers the push alias as "0" with sequence
                        // 1.
                        Prefs.putString("alias", "");
                        JPushInterface.setAlias(_mActivity.getApplicationContext(), 1, "0");

                        //清除UserManage里面的数据
                        Prefs.putString(UserKey.USER_MANAGER_KEY, "");
                        //清除数据库的数据
                        UserOperation.deleteUserList();
                    }
                },
                error -> {
                    // A network error only shows a toast and leaves the login state unchanged.
                    Toast.makeText(_mActivity, R.string.unknown_error, Toast.LENGTH_SHORT).show();
                });
        requestQueue.add(stringRequest);
    }
}
