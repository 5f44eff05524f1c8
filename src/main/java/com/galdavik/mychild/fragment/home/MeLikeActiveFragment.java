/*
 * Shows the user's liked activities as a paged pull-to-refresh list loaded with Volley. Refresh,
 * the pay-success and login callbacks and filter event 21 restart at page 0, while load-more
 * raises the page field before sending. initData sends the request. Its reply replaces mList on
 * page 0 or extends it on later pages, and initAdapter redraws the list. The counter mSeq drops
 * replies sent before the latest page-0 request, and a failed load-more moves the page field back
 * so that page is asked for again. No label is read from the intent, so the list starts
 * unfiltered.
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
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MeLikeActiveFragment extends BaseMvpFragment implements OnRefreshLoadmoreListener {
    private static final String TAG = "MeLikeActiveFragment";
    private RecyclerView mRv;
    private SmartRefreshLayout swipeRefreshLayout;
    private PaySuccessCallback paySuccessCallback;
    private String tagId;
    private LinearLayout line_empty_view;
    private TextView mTvNoData;
    private HotAdapter adapter;
    private List<StoryBean> mList = new ArrayList<>();//获取Adapter数据(列表数据)
    /**
     * Page most recently requested: raised by onLoadmore, set to 0 by refresh and the filter
     * event, and lowered when that page fails.
     */
    private int page = 0;
    private String startTime;
    private String endTime;
    private String groupId;
    private String keyword;
    private String token;
    private String userId;
    private RequestQueue mQueue;
    /**
     * Bumped for each page-0 request; a reply whose captured value differs from it is ignored.
     */
    private int mSeq;

    public static MeLikeActiveFragment newInstance() {
        Bundle args = new Bundle();
        MeLikeActiveFragment fragment = new MeLikeActiveFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fg_melike_active;
    }

    @Override
    public void onDestroyView() {
        // Unregisters the pay-success callback added in initView, so it no longer refreshes this
        // destroyed view's layout.
        InterfaceManage.getInstance().removePaySuccessCallbackList(paySuccessCallback);
        super.onDestroyView();
    }

    @Override
    protected void initView(View v) {
        mRv = v.findViewById(R.id.recyclerView);
        line_empty_view = v.findViewById(R.id.line_empty_view);
        mTvNoData = v.findViewById(R.id.tv_no_data_tip);
        mTvNoData.setText("暂无喜欢的活动哦~~~");
        swipeRefreshLayout = v.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshLoadmoreListener(this);
        // A successful payment or a login calls autoRefresh, which reloads from page 0 with the
        // current filters.
        InterfaceManage.getInstance().setPaySuccessCallbackList(paySuccessCallback = () -> {
            swipeRefreshLayout.autoRefresh();
            Log.e(TAG, "autoRefresh");
        });
        InterfaceManage.getInstance().setLogInCallback(() -> swipeRefreshLayout.autoRefresh());
        // The adapter is built over the empty list first, so the empty view shows until data
        // arrives.
        initAdapter();
        initData(page);
    }

    /**
     * Sends one request for the given page. Unset filters go out as "" keyword, "-1" label and
     * group, and "0" start and end time. The callbacks run later and read the fields as they are
     * by then.
     */
    private void initData(int page) {
        JSONObject jo = new JSONObject();
        try {
            jo.put("action", "activityLikeList");
            jo.put("keyword", TextUtils.isEmpty(keyword) ? "" : keyword);
            jo.put("label_id", TextUtils.isEmpty(tagId) ? "-1" : tagId);
            jo.put("group_id", TextUtils.isEmpty(groupId) ? "-1" : groupId);
            jo.put("starttime", TextUtils.isEmpty(startTime) ? "0" : startTime);
            jo.put("endtime", TextUtils.isEmpty(endTime) ? "0" : endTime);
            jo.put("page", page);

        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(_mActivity, R.string.unknown_error, Toast.LENGTH_SHORT).show();
            return;
        }

        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
        if (mQueue == null) {
            // The queue is bound to the application context and is reused by later calls until
            // onDestroy.
            mQueue = Volley.newRequestQueue(_mActivity.getApplicationContext());
        }
        // A new page 0 (refresh, login, pay success, filter) makes the replies of earlier requests stale.
        final int seq = page == 0 ? ++mSeq : mSeq;
        String url = "http://app-server.example/?version=v2" + "&param=" + HttpClient.getUrlWithV2(jo);
        Log.e(TAG, "url=" + url);
        MyRequest myRequest = new MyRequest(url,
                response -> {
                    // Example: a load-more for page 1 goes out with seq 3. A filter event then
                    // sends page 0 with seq 4, so the page-1 reply is dropped untouched.
                    if (seq != mSeq) return;
                    if (progressDialog.isShowing()) {
                        progressDialog.hide();
                    }

                    Log.e(TAG, "response:" + response);

                    // Only result code 200 counts as success.
                    if (jsonHandlerUtils.getResultCode(response) == 200) {
                        List<StoryBean> storyBeans = gson.fromJson(jsonHandlerUtils.toJsonArrayResult(response).toString(), new TypeToken<List<StoryBean>>() {
                        }.getType());
                        StoryManager.getInstance().setStoryBeans(storyBeans);
                        // Page 0 clears the list object the adapter still holds, then points mList
                        // at the new list. Later pages append to the current list.
                        if (page == 0) {
                            mList.clear();
                            mList = StoryManager.getInstance().getStoryBeans();
                        } else {
                            mList.addAll(StoryManager.getInstance().getStoryBeans());
                        }
                        initAdapter();

                    } else {
                        // Inside the lambda, page is the requested page and
                        // MeLikeActiveFragment.this.page is the field. Example: the field is 2 and
                        // page 2 fails, so the field becomes 1 and the next load-more asks for 2
                        // again. Nothing moves back if the field has changed since.
                        if (page > 0 && MeLikeActiveFragment.this.page == page) {
                            MeLikeActiveFragment.this.page = page - 1;
                        }
                        Toast.makeText(_mActivity, jsonHandlerUtils.toDescription(response), Toast.LENGTH_SHORT).show();
                    }
                },
                error -> {
                    // The dialog is hidden for any error, stale or not.
                    if (progressDialog.isShowing()) {
                        progressDialog.hide();
                    }
                    // The same rollback applies, but only for a request of the current generation,
                    // so a late failure from before a refresh leaves page 0 alone.
                    if (seq == mSeq && page > 0 && MeLikeActiveFragment.this.page == page) {
                        MeLikeActiveFragment.this.page = page - 1;
                    }
                    ToastUtils.show(R.string.unknown_error);
                });
        mQueue.add(myRequest);

    }

    /**
     * The first call builds the vertical layout and the adapter; each later call gives the adapter
     * the current list and redraws. Both paths show the empty view for an empty list.
     */
    private void initAdapter() {
        if (adapter == null) {
            emptyView(mList.size() <= 0);
            LinearLayoutManager mManager = new LinearLayoutManager(_mActivity);
            mManager.setOrientation(LinearLayoutManager.VERTICAL);
            mRv.setLayoutManager(mManager);
            adapter = new HotAdapter(_mActivity, mList);
            mRv.setAdapter(adapter);
        } else {
            emptyView(mList.size() <= 0);
            adapter.setNewData(mList);
            adapter.notifyDataSetChanged();
        }
    }

    private void emptyView(boolean empty) {
        line_empty_view.setVisibility(empty ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void getBundleExtras(Bundle extras) {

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
    public boolean openEventBus() {
        return true;
    }

    @Override
    public void onDestroy() {
        if (mQueue != null) {
            // Stopping the queue halts its dispatchers, and nulling it lets a later initData build
            // a new one.
            mQueue.stop();
            mQueue = null;
        }
        super.onDestroy();
    }

    @Override
    public void onLoadmore(RefreshLayout refreshLayout) {
        // Raised before the reply is known; the failure paths in initData move it back.
        page += 1;
        initData(page);
        // The footer closes at once, before the reply arrives.
        refreshLayout.finishLoadmore();
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        page = 0;
        initData(page);
        refreshLayout.finishRefresh();
    }

    @Override
    public void onEventMainThread(BaseEventBusBean baseEventBusBean) {
        super.onEventMainThread(baseEventBusBean);
        // Event code 21 carries a Bundle of filters. A missing key becomes "", which initData
        // sends as its default. The page resets to 0, starting a new generation.
        if (baseEventBusBean.getEventCode() == 21) {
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

}
