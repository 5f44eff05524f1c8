/*
 * Lists stories marked not bought (is_buy "0") both by the server request and by a local filter,
 * in a vertical list with pull-to-refresh and load-more. initData sends a storyList request for
 * the given page. On success the parsed page is stored in StoryManager and filtered through
 * mListfilter into mFilterList, and mList is pointed at that list before the adapter is refreshed.
 * Because mFilterList is cleared only on page 0, later pages build up on it, which is how
 * load-more appends.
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
import com.galdavik.lib.manage.StoryManager;
import com.galdavik.lib.request.HttpClient;
import com.galdavik.lib.util.ToastUtils;
import com.galdavik.lib.volley.MyRequest;
import com.galdavik.mychild_tw.R;
import com.galdavik.mychild_tw.adapter.HotStoryAdapter;
import com.galdavik.mychild_tw.floatwindow.FloatWindowManager;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 热门故事
 */

public class HotStoryFragment extends BaseMvpFragment implements OnRefreshLoadmoreListener {

    private static final String TAG = "HotStoryFragment";
    private SmartRefreshLayout swipeRefreshLayout;
    private HotStoryAdapter adapter;
    private List<StoryBean> mList = new ArrayList<>();
    /**
     * Collects the filtered stories of every page loaded since the last page-0 load; mList refers
     * to this list after each successful load.
     */
    private List<StoryBean> mFilterList = new ArrayList<>();
    private int page = 0;
    private RecyclerView mRv;
    private LinearLayout line_empty_view;
    private TextView mTvNoData;
    private String tagId; //标签分类id
    private String groupId;
    private String keyword;
    private RequestQueue mRequestQueue;

    public static HotStoryFragment newInstance() {
        Bundle args = new Bundle();
        HotStoryFragment fragment = new HotStoryFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void getBundleExtras(Bundle extras) {

    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fg_hot_story;
    }

    @Override
    protected void initView(View rootView) {
        mRv = rootView.findViewById(R.id.recyclerview);
        line_empty_view = rootView.findViewById(R.id.line_empty_view);
        mTvNoData = rootView.findViewById(R.id.tv_no_data_tip);
        mTvNoData.setText(getString(R.string.no_record));
        swipeRefreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshLoadmoreListener(this);
        initAdapter();
        initData(page);
    }

    private void initData(int pageNum) {
        JSONObject requestData = new JSONObject();
        try {
            requestData.put("action", "storyList");
            // A null or empty keyword or tagId falls back to "" and "-1".
            requestData.put("keyword", TextUtils.isEmpty(keyword) ? "" : keyword);
            requestData.put("label_id", TextUtils.isEmpty(tagId) ? "-1" : tagId);
            requestData.put("page", pageNum);
            // Asks the server for unbought stories only; mListfilter checks the same flag again on
            // the reply.
            requestData.put("is_buy","0");
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(_mActivity, R.string.unknown_error, Toast.LENGTH_SHORT).show();
            return;
        }

        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(_mActivity);
        }
        String url = HttpClient.HTTPREQUEST + HttpClient.getUrlWithV2(requestData);
        Log.e(TAG, "url=" + url);
        mRequestQueue.add(new MyRequest(url, response -> {
            if (progressDialog.isShowing()) {
                progressDialog.hide();
            }
            Log.e(TAG, "response:" + response);
            int result = jsonHandlerUtils.getResultCode(response);
            if (result == 200) {
                JSONArray jsonArray = jsonHandlerUtils.toJsonArrayResult(response);
                List<StoryBean> storyBeanList = gson.fromJson(jsonArray.toString(), new TypeToken<List<StoryBean>>() {
                }.getType());
                StoryManager.getInstance().setStoryBeans(storyBeanList);
                // Example: page 0 returns three stories flagged "0", "1", "0", so mFilterList
                // holds two. Page 1 then returns two stories flagged "0", mFilterList grows to
                // four, and mList now shows all four.
                if (pageNum == 0) {
                    mList.clear();
                    mFilterList.clear();
                    mList = mListfilter(StoryManager.getInstance().getStoryBeans());
                } else {
                    mList = mListfilter(StoryManager.getInstance().getStoryBeans());
                }
                initAdapter();
            } else {
                Toast.makeText(_mActivity, jsonHandlerUtils.toDescription(response), Toast.LENGTH_SHORT).show();
            }
        }, error -> {
            if (progressDialog.isShowing()) {
                progressDialog.hide();
            }
            ToastUtils.show(R.string.unknown_error);
        }));
    }

    /**
     * Appends each story whose getIs_buy() equals "0" to mFilterList and returns that same list,
     * not a new one. getIs_buy() must be non-null because equals is called on it.
     */
    private List<StoryBean> mListfilter(List<StoryBean> list){
        for(int i=0;i<list.size();i++){
            if(list.get(i).getIs_buy().equals("0")){
                mFilterList.add(list.get(i));
            }
        }
        return mFilterList;
    }

    /**
     * The first call builds the vertical list and the adapter. Later calls pass the current mList
     * to setNewData and redraw, and the empty view follows mList's size each time.
     */
    private void initAdapter() {
        if (adapter == null) {
            emptyView(mList.size() > 0 ? false : true);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(_mActivity);
            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            mRv.setLayoutManager(linearLayoutManager);
            adapter = new HotStoryAdapter(_mActivity, mList, 2);
            mRv.setAdapter(adapter);
        } else {
            emptyView(mList.size() > 0 ? false : true);
            adapter.setNewData(mList);
            adapter.notifyDataSetChanged();
        }
    }

    private void emptyView(boolean isEmpty) {
        line_empty_view.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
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

    @Override
    public void onLoadmore(RefreshLayout refreshlayout) {
        // finishLoadmore runs at once while the progress dialog from initData covers the wait.
        // page keeps its advanced value even if this request fails.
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
    public void onResume() {
        super.onResume();
        // Each resume turns video play off on the FloatWindowManager singleton and then shows its
        // floating window.
        FloatWindowManager.getInstance().setPlayVideo(false);
        FloatWindowManager.getInstance().show();
    }

    @Override
    public void onDestroy() {
        // Stops the queue and drops the reference, so a later initData would have to create a new
        // queue.
        if (mRequestQueue != null) {
            mRequestQueue.stop();
            mRequestQueue = null;
        }
        super.onDestroy();
    }

}
