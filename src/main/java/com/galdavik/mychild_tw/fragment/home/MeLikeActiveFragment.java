/*
 * Lists the user's liked activities in a RecyclerView with pull-to-refresh and load-more, filtered
 * by values that arrive with event 21. initView registers the pay and login refresh triggers,
 * attaches the adapter and requests page 0. initData builds each request, and its callbacks merge
 * the results into mList through the StoryManager singleton. A generation counter, requestGen,
 * discards answers that belong to an earlier refresh, and rollBackPage returns the page counter to
 * the last loaded page when a load-more request fails. The Volley queue is made on first use and
 * stopped in onDestroy.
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
    /**
     * Items shown by the adapter; a page-0 response replaces this reference, so initAdapter must
     * pass it to the adapter again.
     */
    private List<StoryBean> mList = new ArrayList<>();
    private LinearLayout line_empty_view;
    private TextView mTvNoData;
    private HotAdapter adapter;
    private SmartRefreshLayout swipeRefreshLayout;
    /**
     * Index of the last page requested; load-more raises it before sending, and rollBackPage
     * lowers it again on failure.
     */
    private int page = 0;
    /**
     * Advanced by every page-0 request, while load-more requests reuse the current value, so a
     * newer refresh marks all older requests as stale.
     */
    private int requestGen;
    private RequestQueue mQueue;

    private String token, userId;

    private String keyword;
    private String groupId;

    private String startTime;
    private String endTime;
    private String tagId;

    public static MeLikeActiveFragment newInstance() {
        Bundle args = new Bundle();
        MeLikeActiveFragment fragment = new MeLikeActiveFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void getBundleExtras(Bundle extras) {

    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fg_melike_active;
    }

    @Override
    protected void initView(View view) {

        mRv = view.findViewById(R.id.recyclerView);
        line_empty_view = view.findViewById(R.id.line_empty_view);
        mTvNoData = view.findViewById(R.id.tv_no_data_tip);
        mTvNoData.setText(getString(R.string.no_like_active));

        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshLoadmoreListener(this);

        // Both callbacks go through autoRefresh to onRefresh, which reloads the list from page 0.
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
        initAdapter();
        initData(page);
    }

    @Override
    protected void initLogic() {

    }

    @Override
    protected void immersionInit() {

    }

    @Override
    public void initPresenter() {

    }


    private void initData(int page) {
        JSONObject jsonObject = new JSONObject();
        try {
            // Builds the same request shape as the latest list, but with action activityLikeList
            // and no type field; empty filters fall back to "" for keyword, "-1" for label and
            // group, and "0" for both times.
            jsonObject.put("action", "activityLikeList");
            jsonObject.put("keyword", TextUtils.isEmpty(keyword) ? "" : keyword);
            //分类id
            jsonObject.put("label_id", TextUtils.isEmpty(tagId) ? "-1" : tagId);
            jsonObject.put("group_id", TextUtils.isEmpty(groupId) ? "-1" : groupId);
            jsonObject.put("starttime", TextUtils.isEmpty(startTime) ? "0" : startTime);
            jsonObject.put("endtime", TextUtils.isEmpty(endTime) ? "0" : endTime);
            jsonObject.put("page", page);
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(_mActivity, R.string.unknown_error, Toast.LENGTH_SHORT).show();
            return;
        }
        if (!progressDialog.isShowing())
            progressDialog.show();
        if (mQueue == null)
            mQueue = Volley.newRequestQueue(_mActivity);
        // Worked case: a refresh takes gen 1 and a load-more for page 1 also takes gen 1; another
        // refresh then takes gen 2, so when the page-1 answer arrives, 1 differs from 2 and it is
        // dropped.
        final int gen = page == 0 ? ++requestGen : requestGen;
        String url = HttpClient.HTTPREQUEST + HttpClient.getUrlWithV2(jsonObject);
        Log.e(TAG, "url=" + url);
        MyRequest myRequest = new MyRequest(url, response -> {
            // The dialog is hidden before the stale check, so even a discarded response closes it.
            if (progressDialog.isShowing())
                progressDialog.hide();
            Log.e(TAG, "response:" + response);
            if (gen != requestGen)
                return;
            int resultCode = jsonHandlerUtils.getResultCode(response);
            if (resultCode == 200) {
                StoryManager.getInstance().setStoryBeans(gson.fromJson(jsonHandlerUtils.toJsonArrayResult(response).toString(), new TypeToken<List<StoryBean>>() {
                }.getType()));

                if (page == 0) {
                    //刷新数据
                    mList.clear();
                    mList = StoryManager.getInstance().getStoryBeans();
                } else {
                    //加载数据
                    mList.addAll(StoryManager.getInstance().getStoryBeans());
                }

                initAdapter();
            } else {
                // A server error code is handled like a network failure for paging, so a failed
                // load-more can be retried for the same page.
                rollBackPage(page, gen);
                Toast.makeText(_mActivity, jsonHandlerUtils.toDescription(response), Toast.LENGTH_SHORT).show();
            }
        }, error -> {
            if (progressDialog.isShowing())
                progressDialog.hide();
            rollBackPage(page, gen);
            ToastUtils.show(R.string.unknown_error);
        }
        );

        mQueue.add(myRequest);
    }


    /**
     * On the first call this sets up the vertical layout and the adapter; afterwards it hands the
     * current mList to the adapter and redraws. The empty view is shown exactly when mList has no
     * items.
     */
    private void initAdapter() {
        if (adapter == null) {
            emptyView(!(mList.size() > 0));
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(_mActivity);
            linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
            mRv.setLayoutManager(linearLayoutManager);
            adapter = new HotAdapter(_mActivity, mList);
            mRv.setAdapter(adapter);
        } else {
            emptyView(!(mList.size() > 0));
            adapter.setNewData(mList);
            adapter.notifyDataSetChanged();

        }
    }

    private void emptyView(boolean isShow) {
        line_empty_view.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    /**
     * Undoes a failed load-more only when the failure still matters: failedPage must be above 0,
     * no refresh may have started since (gen is still current), and no later load-more may have
     * moved page on. Example: page is 2 and the request for page 2 fails, so page becomes 1 and
     * the next load-more asks for page 2 again; if a refresh has already set page to 0, nothing
     * changes.
     */
    private void rollBackPage(int failedPage, int gen) {
        if (failedPage > 0 && gen == requestGen && page == failedPage) {
            page = failedPage - 1;
        }
    }

    @Override
    public void onDestroy() {
        if (mQueue != null) {
            mQueue.stop();
            mQueue = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean openEventBus() {
        return true;
    }

    @Override
    public void onLoadmore(RefreshLayout refreshLayout) {
        // The page is incremented before the request and rolled back if it fails. The load-more indicator
        // stops immediately, not when data arrives.
        ++page;
        initData(page);
        refreshLayout.finishLoadmore();

    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // Resetting to 0 makes initData start a new generation, which invalidates any load-more
        // still in flight.
        page = 0;
        initData(page);
        refreshLayout.finishRefresh();
    }

    @Override
    public void onEventMainThread(BaseEventBusBean event) {
        super.onEventMainThread(event);
        // Events with code 21 replace all five filters from the Bundle, using empty strings for
        // absent keys, and restart from page 0, which also starts a new generation.
        if (event.getEventCode() == 21) {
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


}
