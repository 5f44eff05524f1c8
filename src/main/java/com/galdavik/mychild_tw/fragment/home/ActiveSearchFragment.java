/*
 * Searches stories by the typed keyword and an optional label id from the host activity's intent,
 * and shows the paged results in a two-column grid. initView binds the views, builds the adapter
 * and loads page 0. Pull-to-refresh and the search button reset to page 0, while load-more
 * advances page before calling initData. A page-0 request bumps requestSeq, and each response
 * checks its captured sequence so replies from an earlier search are dropped. If a later page
 * fails, page steps back so the next load-more asks for that page again.
 */
package com.galdavik.mychild_tw.fragment.home;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.gson.reflect.TypeToken;
import com.galdavik.lib.base.BaseMvpFragment;
import com.galdavik.lib.bean.StoryBean;
import com.galdavik.lib.manage.StoryManager;
import com.galdavik.lib.request.HttpClient;
import com.galdavik.lib.util.ToastUtils;
import com.galdavik.lib.volley.MyRequest;
import com.galdavik.mychild_tw.R;
import com.galdavik.mychild_tw.adapter.HomeAdapter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 故事搜索
 */
public class ActiveSearchFragment extends BaseMvpFragment implements OnRefreshLoadmoreListener, View.OnClickListener {

    private static final String TAG = "ActiveSearchFragment";
    private SmartRefreshLayout swipeRefreshLayout;
    private HomeAdapter adapter;
    private List<StoryBean> mList = new ArrayList<>();
    /**
     * Zero-based number of the last requested page; advanced by onLoadmore and reset to 0 by
     * refresh and search.
     */
    private int page = 0;
    private RecyclerView mRv;
    private LinearLayout line_empty_view;
    private TextView mTvNoData, mTvSearch;
    private EditText mEtSearch;
    /**
     * Label filter read from the intent's "tagId" extra; when it is null or empty the request
     * sends "-1".
     */
    private String tagId;
    private RequestQueue requestQueue;
    /**
     * Counts searches. Only page-0 requests increment it, so load-more pages share the current
     * search's number and their replies stay valid.
     */
    private int requestSeq = 0;

    public static ActiveSearchFragment newInstance() {
        Bundle args = new Bundle();
        ActiveSearchFragment fragment = new ActiveSearchFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void getBundleExtras(Bundle extras) {

    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_active_search;
    }

    @Override
    protected void initView(View rootView) {
        tagId = _mActivity.getIntent().getStringExtra("tagId");
        mRv = rootView.findViewById(R.id.recyclerView);
        line_empty_view = rootView.findViewById(R.id.line_empty_view);
        mTvNoData = rootView.findViewById(R.id.tv_no_data_tip);
        mTvNoData.setText(getString(R.string.no_record));
        swipeRefreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshLoadmoreListener(this);
        mEtSearch = rootView.findViewById(R.id.edit_search);
        mEtSearch.setHint(getString(R.string.search_story_tips));
        mTvSearch = rootView.findViewById(R.id.tv_search);
        mTvSearch.setOnClickListener(this);
        // The adapter is built before the first request, so the empty view shows until results
        // arrive.
        initAdapter();
        initData(page);
    }

    /**
     * 搜索
     *
     * @param pageNum
     */
    private void initData(int pageNum) {
        final JSONObject requestData = new JSONObject();
        try {
            requestData.put("action", "storyList");
            // The keyword is trimmed, so input that is only whitespace searches with an empty
            // keyword.
            requestData.put("keyword", !TextUtils.isEmpty(mEtSearch.getText().toString().trim()) ? mEtSearch.getText().toString().trim() : "");
            requestData.put("label_id", !TextUtils.isEmpty(tagId) ? tagId : "-1");
            requestData.put("page", pageNum);
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(_mActivity, R.string.unknown_error, Toast.LENGTH_SHORT).show();
            return;
        }
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(_mActivity);
        }
        // Example: search A sends page 0 with seq 1, then search B sends page 0 with seq 2. When
        // A's reply arrives, its seq 1 no longer matches and the reply is discarded.
        if (pageNum == 0) {
            requestSeq++;
        }
        final int seq = requestSeq;
        String url = HttpClient.HTTPREQUEST + HttpClient.getUrlWithV2(requestData);
        Log.e(TAG, "url:" + url);
        requestQueue.add(new MyRequest(url, response -> {
            // A stale reply returns here, before it touches the dialog or the list.
            if (seq != requestSeq) {
                return;
            }
            if (progressDialog.isShowing()) {
                progressDialog.hide();
            }
            Log.e(TAG, "response:" + response);
            int result = jsonHandlerUtils.getResultCode(response);
            if (result == 200) {
                JSONArray jsonArray = jsonHandlerUtils.toJsonArrayResult(response);
                List<StoryBean> storyBeanList = gson.fromJson(jsonArray.toString(), new TypeToken<List<StoryBean>>() {}.getType());
                StoryManager.getInstance().setStoryBeans(storyBeanList);
                // Page 0 replaces the list with the page just stored in StoryManager; later pages
                // are appended to the current list.
                if (pageNum == 0) {
                    mList.clear();
                    mList = StoryManager.getInstance().getStoryBeans();
                } else {
                    mList.addAll(StoryManager.getInstance().getStoryBeans());
                }
                initAdapter();
            } else {
                // Page is rolled back only if no newer page was requested since. For example, if
                // page 2 fails while page is still 2, page becomes 1 and the next load-more
                // requests 2 again.
                if (pageNum > 0 && page == pageNum) {
                    page = pageNum - 1;
                }
                Toast.makeText(_mActivity, jsonHandlerUtils.toDescription(response), Toast.LENGTH_SHORT).show();
            }
        }, error -> {
            if (progressDialog.isShowing()) {
                progressDialog.hide();
            }
            // Errors always hide the dialog, but page is rolled back only for the current search
            // and only for the latest requested page.
            if (seq == requestSeq && pageNum > 0 && page == pageNum) {
                page = pageNum - 1;
            }
            ToastUtils.show(R.string.unknown_error);
        }));
    }

    /**
     * 适配器
     */
    private void initAdapter() {
        // The first call sets up a two-column grid and attaches the adapter. Later calls pass the
        // current mList, which may now be a different list object, to setNewData and then redraw.
        // Both paths set the empty view from mList's size.
        if (adapter == null) {
            emptyView(mList.size() > 0 ? false : true);
            GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 2);
            mRv.setLayoutManager(gridLayoutManager);
            adapter = new HomeAdapter(_mActivity, mList);
            mRv.setNestedScrollingEnabled(false);
            mRv.setFocusable(false);
            mRv.setAdapter(adapter);
        } else {
            emptyView(mList.size() > 0 ? false : true);
            adapter.setNewData(mList);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 显示空布局
     *
     * @param isEmpty
     */
    private void emptyView(boolean isEmpty) {
        line_empty_view.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void initLogic() {
        setTitle(R.string.story_classify);
        showBackButton(R.mipmap.icon_black_back);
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

    @Override
    public void onDestroy() {
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
        super.onDestroy();
    }


    @Override
    public void onLoadmore(RefreshLayout refreshlayout) {
        // finishLoadmore runs at once without waiting for the reply; the progress dialog shown by
        // initData marks the pending request.
        page++;
        initData(page);
        refreshlayout.finishLoadmore();
    }

    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        page = 0;
        initData(page);
        refreshlayout.finishRefresh();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Searching restarts at page 0, which also starts a new requestSeq count.
            case R.id.tv_search://搜索
                page = 0;
                initData(page);
                break;
        }
    }
}
