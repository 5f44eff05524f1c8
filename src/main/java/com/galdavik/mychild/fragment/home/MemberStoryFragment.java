/*
 * Shows a paged, pull-to-refresh list of stories, keeping only those whose is_buy is not "0".
 * initView wires the refresh layout and requests page 0. onRefresh and onLoadmore move the page
 * field and call initData, which sends a storyList query through a Volley queue. Each successful
 * reply is stored in StoryManager, filtered by mListfilter into mFilterList, and initAdapter hands
 * the resulting mList to the adapter. A sequence counter lets a refresh drop earlier replies, and
 * a failed page request rolls the page counter back so the same page is asked for again.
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
import com.galdavik.lib.manage.StoryManager;
import com.galdavik.lib.request.HttpClient;
import com.galdavik.lib.util.ToastUtils;
import com.galdavik.lib.volley.MyRequest;
import com.galdavik.mychild.R;
import com.galdavik.mychild.adapter.HotStoryAdapter;
import com.galdavik.mychild.floatwindow.FloatWindowManager;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MemberStoryFragment extends BaseMvpFragment implements OnRefreshLoadmoreListener {
    private static final String TAG = "MemberStoryFragment";

    private RecyclerView mRv;
    private LinearLayout line_empty_view;
    private TextView mTvNoData;
    private SmartRefreshLayout swipeRefreshLayout;
    private HotStoryAdapter adapter;
    /**
     * List the adapter shows. After the first successful reply it is the same object as
     * mFilterList, so clearing one clears the other.
     */
    private List<StoryBean> mList = new ArrayList<>();
    /**
     * Collects filtered stories across replies. Only a page-0 reply clears it.
     */
    private List<StoryBean> mFilterList = new ArrayList<>();

    //--------------------------------------------------搜索热门参数初始化-------------------------------------------------------------------
    private String tagId;
    private String keyword;
    private String groupId;
    //分页页数
    private int page = 0;
    private RequestQueue requestQueue;
    /**
     * Request generation. Each page-0 request bumps it, and a success reply carrying an older
     * value is dropped.
     */
    private int mSeq;

    public static MemberStoryFragment newInstance(){
        Bundle args = new Bundle();

        MemberStoryFragment fragment = new MemberStoryFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fg_member_story;
    }

    @Override
    protected void getBundleExtras(Bundle extras) {

    }

    @Override
    protected void immersionInit() {

    }

    @Override
    protected void initView(View view) {
        mRv = view.findViewById(R.id.recyclerView);
        line_empty_view = view.findViewById(R.id.line_empty_view);
        mTvNoData = view.findViewById(R.id.tv_no_data_tip);
        mTvNoData.setText("当前暂无记录哦~~~");
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshLoadmoreListener(this);
        initAdapter();
        // The first page is loaded as soon as the views exist, before any pull gesture.
        initData(page);
    }

    /**
     * The page parameter shadows the field. The callbacks below therefore see the page this
     * request was made for, while MemberStoryFragment.this.page is the live counter.
     */
    private void initData(int page) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("action", "storyList");
            jsonObject.put("keyword", TextUtils.isEmpty(keyword) ? "" : keyword);
            // An empty keyword falls back to "" and an empty tag to "-1". is_buy "1" is sent with
            // every request.
            jsonObject.put("label_id", TextUtils.isEmpty(tagId) ? "-1" : tagId);
            jsonObject.put("page", page);
            jsonObject.put("is_buy", "1");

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
        // A refresh (page 0) makes the replies of earlier requests stale.
        final int seq = page == 0 ? ++mSeq : mSeq;

        String url = "http://app-api.example/?version=v2&param=" + HttpClient.getUrlWithV2(jsonObject);
        Log.e(TAG, "url=" + url);
        MyRequest jsonObjectRequest = new MyRequest(url,
                response -> {
                    // Example: a load-more for page 3 is in flight when the user refreshes, so
                    // mSeq goes from 1 to 2. The page-3 reply still carries seq 1 and returns here
                    // without touching the list.
                    if (seq != mSeq) return;
                    if (progressDialog.isShowing()) {
                        progressDialog.hide();
                    }
                    Log.e(TAG, "response:" + response);
                    int resultCode = jsonHandlerUtils.getResultCode(response);
                    if (resultCode == 200) {
                        List<StoryBean> mapList = gson.fromJson(jsonHandlerUtils.toJsonArrayResult(response).toString(), new TypeToken<List<StoryBean>>() {}.getType());
                        // The parsed page is stored in StoryManager and read back from there for
                        // filtering.
                        StoryManager.getInstance().setStoryBeans(mapList);

                        // On page 0 the old items are cleared before the filter appends. On later
                        // pages the filter appends to what is already shown.
                        if (page==0){
                            mList.clear();
                            mFilterList.clear();
                            mList = mListfilter(StoryManager.getInstance().getStoryBeans());
                        }else {
                            mList = mListfilter(StoryManager.getInstance().getStoryBeans());
                        }
                        // initAdapter passes the current mList, which may be a different object
                        // from the one the adapter was built with.
                        initAdapter();

                    } else {
                        // Only the page this request raised is rolled back, and only if no newer
                        // load-more has moved the counter since. With page at 2, a failure sets it
                        // to 1, so the next load-more asks for 2 again.
                        if (page > 0 && MemberStoryFragment.this.page == page) {
                            MemberStoryFragment.this.page = page - 1;
                        }
                        String description = jsonHandlerUtils.toDescription(response);
                        Toast.makeText(_mActivity, description, Toast.LENGTH_SHORT).show();
                    }
                },
                error -> {
                    if (progressDialog.isShowing()) {
                        progressDialog.hide();
                    }
                    // The error path hides the dialog even for a stale request. It rolls back
                    // under the same rules as a failed result code, plus the sequence check.
                    if (seq == mSeq && page > 0 && MemberStoryFragment.this.page == page) {
                        MemberStoryFragment.this.page = page - 1;
                    }
                    ToastUtils.show(R.string.unknown_error);
                });
        requestQueue.add(jsonObjectRequest);
    }

    //过滤免费部分与付费部分
    private List<StoryBean> mListfilter(List<StoryBean> mList){
        for (int i=0;i<mList.size();i++){
            if (!mList.get(i).getIs_buy().equals("0")){
                mFilterList.add(mList.get(i));
            }
        }
        return mFilterList;
    }

    private void initAdapter() {
        if (adapter == null) {
            // The empty view follows the list size both when the adapter is first built and on
            // every update.
            emptyView(mList.size() <= 0);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(_mActivity);
            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            mRv.setLayoutManager(linearLayoutManager);
            // The adapter is created once, with the list as it is at that moment.
            adapter = new HotStoryAdapter(_mActivity, mList, 2);
            mRv.setAdapter(adapter);
        } else {

            emptyView(mList.size() <= 0);
            adapter.setNewData(mList);
            adapter.notifyDataSetChanged();
        }
    }

    private void emptyView(boolean isShowEmpty) {
        if (isShowEmpty) {
            line_empty_view.setVisibility(View.VISIBLE);
        } else {
            line_empty_view.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initLogic() {

    }

    @Override
    public void initPresenter() {

    }

    @Override
    public void onLoadmore(RefreshLayout refreshLayout) {
        page++;
        initData(page);
        // The load-more spinner closes right after the request is queued, without waiting for the
        // reply. The progress dialog covers the wait.
        refreshLayout.finishLoadmore();
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // Resetting to 0 makes initData bump the sequence number, so replies still pending are
        // ignored.
        page = 0;
        initData(page);
        refreshLayout.finishRefresh();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each time the fragment returns to the foreground, the floating window is shown with
        // video play turned off.
        FloatWindowManager.getInstance().setPlayVideo(false);
        FloatWindowManager.getInstance().show();
    }

    @Override
    public void onDestroy() {
        // Stopping the queue before super.onDestroy halts pending requests. Nulling it lets a
        // later initData build a fresh queue.
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
        super.onDestroy();
    }
}
