/*
 * Shows a paged, filterable list of activities fetched from the server in a RecyclerView with
 * pull-to-refresh and load-more. initView reads the label filter from the host activity's intent,
 * registers refresh triggers on the shared InterfaceManage singleton, attaches the adapter and
 * requests page 0. Every reload goes through initData, whose success callback routes the parsed
 * beans through the StoryManager singleton into storyBeanList and then back into initAdapter. The
 * page field is the only paging state: refresh and filter events reset it to 0, and load-more
 * advances it. The Volley queue is created by the first request and stopped in onDestroy.
 */
package com.galdavik.mychild_tw.fragment.home;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.gson.reflect.TypeToken;
import com.galdavik.lib.base.BaseMvpFragment;
import com.galdavik.lib.bean.StoryBean;
import com.galdavik.lib.entity.BaseEventBusBean;
import com.galdavik.lib.manage.StoryManager;
import com.galdavik.lib.myinterface.InterfaceManage;
import com.galdavik.lib.request.HttpClient;
import com.galdavik.lib.util.ToastUtils;
import com.galdavik.lib.volley.MyRequest;
import com.galdavik.mychild_tw.R;
import com.galdavik.mychild_tw.adapter.HotAdapter;
import com.galdavik.mychild_tw.floatwindow.FloatWindowManager;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LatestFragment extends BaseMvpFragment implements OnRefreshLoadmoreListener {

    private static final String TAG = "LatestFragment";
    private RecyclerView mRvLatest;
    private List<String> mList = new ArrayList<>();
    private LinearLayout line_empty_view;
    private TextView mTvNoData;
    private HotAdapter adapter;
    private SmartRefreshLayout swipeRefreshLayout;
    /**
     * Zero-based page index sent as "page"; a response for page 0 replaces the list, and any
     * higher page appends to it.
     */
    private int page = 0;

    private String tagId;

    private String title;

    /**
     * List the adapter shows; a page-0 response replaces this reference with the StoryManager
     * list, so initAdapter must hand it to the adapter again.
     */
    private List<StoryBean> storyBeanList = new ArrayList<>();

    /**
     * These filters are set only by event 20; while they are empty, initData sends its defaults
     * instead.
     */
    private String keyword;
    private String groupId;
    private String startTime;
    private String endTime;

    /**
     * Created lazily by initData and reused; onDestroy stops it and sets it to null, so a later
     * request would build a new queue.
     */
    private RequestQueue queue;

    public static LatestFragment newInstance() {
        Bundle args = new Bundle();
        LatestFragment fragment = new LatestFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void getBundleExtras(Bundle extras) {

    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fg_latest;
    }

    @Override
    protected void initView(View view) {

            // The label id and name come from the hosting activity's intent, not from the fragment
            // arguments; a filter event may later replace tagId.
            tagId = _mActivity.getIntent().getStringExtra("labelId");
            title = _mActivity.getIntent().getStringExtra("labelName");


            mRvLatest = view.findViewById(R.id.rv_latest);
            line_empty_view = view.findViewById(R.id.line_empty_view);
            mTvNoData = view.findViewById(R.id.tv_no_data_tip);
            mTvNoData.setText(getString(R.string.no_active));
            swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
            swipeRefreshLayout.setOnRefreshLoadmoreListener(this);

            // Each of these callbacks calls autoRefresh, which leads to onRefresh and so to a
            // page-0 reload.
            InterfaceManage.getInstance().setPaySuccessCallbackList(() -> {
                //每次调用setPaySuccessCallback接口时调用一次重新获取数据方法
                //支付成功后，重新刷新下列表页面
                swipeRefreshLayout.autoRefresh();
                Log.e(TAG, "autoRefresh");
            });

            InterfaceManage.getInstance().setLogInCallback(() -> {
                //登录成功后,刷新列表
                swipeRefreshLayout.autoRefresh();
            });
            InterfaceManage.getInstance().setOutLogInCallback(() -> {
                //退出登录后,刷新列表
                swipeRefreshLayout.autoRefresh();
            });

            // The adapter is attached over the still empty list first, so the empty view stays
            // visible until the first response arrives.
            initAdapter();
            initData(page);

    }

    @Override
    protected void initLogic() {

    }

    @Override
    protected void immersionInit() {

    }

    /**
     * The parameter shadows the field, so the response lambda uses the page this request was made
     * for, even if the field changes before the answer comes.
     */
    private void initData(int page) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("action", "activityList");
            // Empty filters get fixed defaults: with no label chosen, tagId is null and label_id
            // is sent as "-1", and with no dates both times are sent as "0".
            jsonObject.put("keyword", TextUtils.isEmpty(keyword) ? "" : keyword);
            //分类id
            jsonObject.put("label_id", TextUtils.isEmpty(tagId) ? "-1" : tagId);
            jsonObject.put("group_id", TextUtils.isEmpty(groupId) ? "-1" : groupId);
            jsonObject.put("starttime", TextUtils.isEmpty(startTime) ? "0" : startTime);
            jsonObject.put("endtime", TextUtils.isEmpty(endTime) ? "0" : endTime);
            jsonObject.put("type", "1");
            jsonObject.put("page", page);
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(_mActivity, R.string.unknown_error, Toast.LENGTH_SHORT).show();
            // Without a complete body no request is sent and the progress dialog is never shown.
            return;
        }
        if (!progressDialog.isShowing())
            progressDialog.show();
        if (queue == null)
            queue = Volley.newRequestQueue(_mActivity);
        // HttpClient.getUrlWithV2 encodes the JSON body into the URL, which is appended to the
        // base address.
        String url = HttpClient.HTTPREQUEST + HttpClient.getUrlWithV2(jsonObject);
        Log.e(TAG, "url=" + url);
        MyRequest myRequest = new MyRequest(url, response -> {
            if (progressDialog.isShowing())
                progressDialog.hide();
            Log.e(TAG, "response:" + response);
            int resultCode = jsonHandlerUtils.getResultCode(response);
            // Only code 200 changes the list; any other code shows the server's description and
            // leaves the displayed items as they were.
            if (resultCode == 200) {
                // The result array is parsed into StoryBean objects and stored in StoryManager,
                // then read back from there for the merge below.
                StoryManager.getInstance().setStoryBeans(gson.fromJson(jsonHandlerUtils.toJsonArrayResult(response).toString(), new TypeToken<List<StoryBean>>() {
                }.getType()));

                if (page == 0) {
                    //刷新数据
                    storyBeanList.clear();
                    storyBeanList = StoryManager.getInstance().getStoryBeans();
                } else {
                    //加载数据
                    storyBeanList.addAll(StoryManager.getInstance().getStoryBeans());
                }

                initAdapter();
            } else {
                Toast.makeText(_mActivity, jsonHandlerUtils.toDescription(response), Toast.LENGTH_SHORT).show();
            }
        }, error -> {
            // A network or parse error only hides the dialog and shows a generic message.
            if (progressDialog.isShowing())
                progressDialog.hide();
            ToastUtils.show(R.string.unknown_error);
        }
        );

        queue.add(myRequest);
    }


    /**
     * On the first call this builds the vertical layout and the adapter; later calls hand the
     * current storyBeanList to the adapter, because a refresh may have replaced it, and then
     * redraw. Either way the empty view is shown exactly when the list has no items.
     */
    private void initAdapter() {
        if (adapter == null) {
            emptyView(!(storyBeanList.size() > 0));
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(_mActivity);
            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            mRvLatest.setLayoutManager(linearLayoutManager);
            adapter = new HotAdapter(_mActivity, storyBeanList);
            mRvLatest.setAdapter(adapter);
        } else {
            emptyView(!(storyBeanList.size() > 0));
            adapter.setNewData(storyBeanList);
            adapter.notifyDataSetChanged();
        }
    }

    private void emptyView(boolean isShow) {
        line_empty_view.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean showToolBar() {
        return true;
    }

    @Override
    public void initPresenter() {

    }


    @Override
    public boolean openEventBus() {
        return true;
    }

    @Override
    public void initToolBar() {
        super.initToolBar();
        // A missing or empty label name leaves the base toolbar title in place.
        if (!TextUtils.isEmpty(title))
            setTitle(title);
        showBackButton();
    }


    @Override
    public void onLoadmore(RefreshLayout refreshLayout) {
        // The counter moves before the request goes out, and the load-more indicator is stopped at
        // once rather than when data arrives.
        ++page;
        initData(page);
        refreshLayout.finishLoadmore();
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        page = 0;
        initData(page);
        // finishRefresh runs as soon as the request is queued, so the progress dialog is what
        // covers the wait.
        refreshLayout.finishRefresh();
    }

    @Override
    public void onEventMainThread(BaseEventBusBean event) {
        super.onEventMainThread(event);
        // Events with code 20 carry a Bundle of filter values; each absent key becomes an empty
        // string, which initData turns back into its default, and the list reloads from page 0.
        if (event.getEventCode() == 20) {
            Bundle bundle = (Bundle) event.getData();
            startTime = bundle.getString("startTime", "");
            endTime = bundle.getString("endTime", "");
            tagId = bundle.getString("tagId", "");
            groupId = bundle.getString("groupId", "");
            keyword = bundle.getString("keyword", "");
            page = 0;
            initData(page);
        }
    }

    @Override
    public void onDestroy() {
        // Stops the queue and drops the reference, so any later initData would create a fresh
        // queue.
        if (queue != null) {
            queue.stop();
            queue = null;
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        //非视频播放状态,显示悬浮窗
        FloatWindowManager.getInstance().setPlayVideo(false);
        FloatWindowManager.getInstance().show();
    }
}
