/*
 * Shows a paged, filterable list of activities in a pull-to-refresh RecyclerView, loaded from the
 * server with Volley. Refresh, the filter event and the pay-success, login and logout callbacks
 * all restart at page 0, while load-more raises the page field and asks for the next page.
 * initData builds the request for any page. Its reply either replaces the list (page 0) or extends
 * it, and initAdapter then pushes the list into the adapter and toggles the empty view. The page
 * field and the counter mSeq are shared by every path: each page-0 request starts a new generation
 * so older replies are dropped, and a failed page moves the page field back.
 */
package com.galdavik.mychild.fragment.home;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.gson.reflect.TypeToken;
import com.galdavik.lib.base.BaseMvpFragment;
import com.galdavik.lib.bean.StoryBean;
import com.galdavik.lib.entity.BaseEventBusBean;
import com.galdavik.lib.manage.StoryManager;
import com.galdavik.lib.myinterface.InterfaceManage;
import com.galdavik.lib.myinterface.PaySuccessCallback;
import com.galdavik.lib.request.HttpClient;
import com.galdavik.lib.util.ToastUtils;
import com.galdavik.lib.volley.MyRequest;
import com.galdavik.mychild.R;
import com.galdavik.mychild.adapter.HotAdapter;
import com.galdavik.mychild.floatwindow.FloatWindowManager;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LatestFragment extends BaseMvpFragment implements OnRefreshLoadmoreListener {
    //最新
    private static final String TAG = "LatestFragment";
    private RecyclerView mRvLatest;
    private SmartRefreshLayout swipeRefreshLayout;
    private PaySuccessCallback paySuccessCallback;
    private String tagId;
    private LinearLayout line_empty_view;
    private TextView mTvNoData;
    private String title;
    private HotAdapter adapter;
    private List<String> mList = new ArrayList<>();
    /**
     * Page most recently requested: onLoadmore raises it before sending, refresh and the filter
     * event set it to 0, and rollBackPage lowers it again when that page fails.
     */
    private int page = 0;
    /**
     * Backing list handed to the adapter. A page-0 reply points this field at a different list
     * object, so initAdapter must pass the list to the adapter again each time.
     */
    private List<StoryBean> storyBeanList = new ArrayList<>();
    private String startTime;
    private String endTime;
    private String groupId;
    private String keyword;
    private RequestQueue mQueue;
    /**
     * Counter bumped for every page-0 request; each reply compares the value captured when it was
     * sent with this one to tell whether a newer refresh or filter has gone out since.
     */
    private int mSeq;

    /**
     * The arguments Bundle stays empty; filters come later from the intent or the event bus.
     */
    public static LatestFragment newInstance() {
        Bundle args = new Bundle();
        LatestFragment fragment = new LatestFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public boolean showToolBar() {
        return true;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fg_latest;
    }

    @Override
    public void onDestroyView() {
        // Unregisters the pay-success callback added in initView, so a payment no longer refreshes
        // a layout that belongs to a destroyed view.
        InterfaceManage.getInstance().removePaySuccessCallbackList(paySuccessCallback);
        super.onDestroyView();
    }

    @Override
    protected void initView(View v) {
        // The label id comes from the host activity's intent, so the first request is already
        // filtered by that label. A missing extra leaves tagId null, and the request then sends
        // "-1".
        tagId = _mActivity.getIntent().getStringExtra("labelId");
        mRvLatest = v.findViewById(R.id.rv_latest);
        line_empty_view = v.findViewById(R.id.line_empty_view);
        mTvNoData = v.findViewById(R.id.tv_no_data_tip);
        mTvNoData.setText("暂无活动哦~~~");
        swipeRefreshLayout = v.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshLoadmoreListener(this);
        // The adapter is built over the still-empty list, so the empty view shows until the first
        // reply fills it.
        initAdapter();
        initData(page);

        // A successful payment, a login or a logout each calls autoRefresh on the refresh layout,
        // which reloads from page 0 with the current filters.
        InterfaceManage.getInstance().setPaySuccessCallbackList(paySuccessCallback = () -> {
            swipeRefreshLayout.autoRefresh();
            Log.e(TAG, "autoRefresh");
        });
        InterfaceManage.getInstance().setLogInCallback(() -> swipeRefreshLayout.autoRefresh());
        InterfaceManage.getInstance().setOutLogInCallback(() -> swipeRefreshLayout.autoRefresh());
    }

    /**
     * Sends one request for the given page with the current filters. Unset filters go out as
     * defaults: "" keyword, "-1" label and group, "0" start and end time. The reply is handled
     * later on the callbacks below, by which time the fields they read may have changed.
     */
    private void initData(int page) {
        JSONObject jo = new JSONObject();
        try {
            jo.put("action", "activityList");
            jo.put("keyword", TextUtils.isEmpty(keyword) ? "" : keyword);
            jo.put("label_id", TextUtils.isEmpty(tagId) ? "-1" : tagId);
            jo.put("group_id", TextUtils.isEmpty(groupId) ? "-1" : groupId);
            jo.put("starttime", TextUtils.isEmpty(startTime) ? "0" : startTime);
            jo.put("endtime", TextUtils.isEmpty(endTime) ? "0" : endTime);
            jo.put("type", "1");
            jo.put("page", page);
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(_mActivity, R.string.unknown_error, Toast.LENGTH_SHORT).show();
            return;
        }

        // One dialog covers overlapping requests. It is hidden by the first reply that passes the
        // stale check, or by any error.
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
        // One Volley request queue is built on first use and shared by later calls.
        if (mQueue == null) {
            mQueue = Volley.newRequestQueue(_mActivity);
        }
        // A refresh or a new filter (page 0) makes the replies of earlier requests stale.
        final int seq = page == 0 ? ++mSeq : mSeq;
        // The JSON is encoded by HttpClient.getUrlWithV2 and sent as the param query value next to
        // version=v2.
        String url = "http://app-server.example/?version=v2" + "&param=" + HttpClient.getUrlWithV2(jo);
        Log.e(TAG, "url=" + url);
        MyRequest myRequest = new MyRequest(url,
                response -> {
                    // Stale reply. Example: mSeq is 1 and a load-more for page 2 goes out with seq
                    // 1; a refresh then sends page 0 with seq 2. When the page-2 reply arrives, 1
                    // != 2, so the list, the page field and the dialog are left alone.
                    if (seq != mSeq) return;
                    if (progressDialog.isShowing()) {
                        progressDialog.hide();
                    }
                    Log.e(TAG, "response:" + response);

                    // Only result code 200 counts as success. Any other code rolls the page back
                    // and shows the server's description.
                    if (jsonHandlerUtils.getResultCode(response) == 200) {
                        List<StoryBean> storyBeans = gson.fromJson(jsonHandlerUtils.toJsonArrayResult(response).toString(), new TypeToken<List<StoryBean>>() {
                        }.getType());
                        // The parsed list passes through the StoryManager singleton and is read
                        // back from it.
                        StoryManager.getInstance().setStoryBeans(storyBeans);
                        // Page 0 replaces the list: clear() empties the object the adapter still
                        // holds, and then the field is pointed at the new one. Later pages append
                        // to the current list.
                        if (page == 0) {
                            storyBeanList.clear();
                            storyBeanList = StoryManager.getInstance().getStoryBeans();
                        } else {
                            storyBeanList.addAll(StoryManager.getInstance().getStoryBeans());
                        }
                        initAdapter();

                    } else {
                        rollBackPage(page);
                        Toast.makeText(_mActivity, jsonHandlerUtils.toDescription(response), Toast.LENGTH_SHORT).show();
                    }
                },
                error -> {
                    // The dialog is hidden even for a stale request, but only a request of the
                    // current generation may move the page back. The toast is shown in every case.
                    if (progressDialog.isShowing()) {
                        progressDialog.hide();
                    }
                    if (seq == mSeq) rollBackPage(page);
                    ToastUtils.show(R.string.unknown_error);
                });

        mQueue.add(myRequest);

    }

    /**
     * Moves the page back only for a load-more page (above 0) whose number still matches the
     * field. Example: with the field at 3, a failure of page 3 sets it to 2. If a refresh has
     * since set the field to 0, the same failure changes nothing.
     */
    private void rollBackPage(int failedPage) {
        if (failedPage > 0 && page == failedPage) {
            page = failedPage - 1;
        }
    }

    /**
     * The first call builds the vertical layout manager and the adapter; each later call hands the
     * adapter the current list and redraws. Both paths show the empty view when the list has no
     * items.
     */
    private void initAdapter() {
        if (adapter == null) {
            emptyView(storyBeanList.size() <= 0);
            LinearLayoutManager mManager = new LinearLayoutManager(_mActivity);
            mManager.setOrientation(LinearLayoutManager.VERTICAL);
            mRvLatest.setLayoutManager(mManager);
            adapter = new HotAdapter(_mActivity, storyBeanList);
            mRvLatest.setAdapter(adapter);
        } else {
            emptyView(storyBeanList.size() <= 0);
            adapter.setNewData(storyBeanList);
            adapter.notifyDataSetChanged();
        }
    }

    private void emptyView(boolean empty) {
        line_empty_view.setVisibility(empty ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void getBundleExtras(Bundle extras) {
        // read before the toolbar is set up, which shows it as the title
        title = _mActivity.getIntent().getStringExtra("labelName");
    }

    @Override
    public void initPresenter() {

    }

    @Override
    protected void initLogic() {

    }

    @Override
    protected void immersionInit() {

    }

    @Override
    public void initToolBar() {
        super.initToolBar();
        // Without a labelName extra, the base toolbar keeps its default title.
        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        }
        showBackButton();
    }

    @Override
    public boolean openEventBus() {
        return true;
    }

    @Override
    public void onLoadmore(RefreshLayout refreshLayout) {
        // The counter moves on before the response is known, and is moved back if this page
        // fails, so the next load-more asks for it again.
        page += 1;
        initData(page);
        // The footer is closed at once; the list changes later, when the reply arrives.
        refreshLayout.finishLoadmore();
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // Resetting to page 0 also starts a new request generation in initData, so any load-more
        // still in flight is ignored.
        page = 0;
        initData(page);
        refreshLayout.finishRefresh();
    }

    @Override
    public void onEventMainThread(BaseEventBusBean baseEventBusBean) {
        super.onEventMainThread(baseEventBusBean);
        // Event code 20 carries a Bundle of filters. A missing key becomes "", which initData then
        // sends as its default. The label taken from the intent is overwritten here.
        if (baseEventBusBean.getEventCode() == 20) {
            Bundle bundle = (Bundle) baseEventBusBean.getData();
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
        // Stopping the queue halts its dispatchers, and nulling the field means a later initData
        // builds a new queue.
        if (mQueue != null) {
            mQueue.stop();
            mQueue = null;
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // On each resume, the floating window is shown with video play switched off.
        FloatWindowManager.getInstance().setPlayVideo(false);
        FloatWindowManager.getInstance().show();
    }
}
