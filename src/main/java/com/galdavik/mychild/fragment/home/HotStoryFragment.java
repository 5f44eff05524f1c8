/*
 * Shows a vertical list of stories requested with is_buy "0", keeps only entries whose is_buy is
 * "0", and pages through them with refresh and load-more. initData sends the query through a
 * Volley queue built on the application context. The success handler passes each page through
 * mListfilter, which appends matches to mFilterList, so after any success mList and mFilterList
 * are the same accumulating list. mSeq marks each page-0 request so that its replies supersede
 * those of earlier requests. Each onResume also sets FloatWindowManager's play-video flag to false
 * and shows its window.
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

/**
 * 热门故事
 */

public class HotStoryFragment extends BaseMvpFragment  implements OnRefreshLoadmoreListener {
    private static final String TAG = "HotStoryFragment";

    private RecyclerView mRv;
    private LinearLayout line_empty_view;
    private TextView mTvNoData;
    private SmartRefreshLayout swipeRefreshLayout;
    private HotStoryAdapter adapter;

    private List<StoryBean> mList = new ArrayList<>();
    /**
     * Accumulator for filtered stories. mListfilter appends to it and returns it, so entries
     * persist across load-more pages until a page-0 reply clears it.
     */
    private List<StoryBean> mFilterList = new ArrayList<>();
    private int page = 0;
    private RequestQueue mQu;
    /**
     * Generation counter raised by every page-0 request; replies captured under an older value are
     * ignored.
     */
    private int mSeq;
    private String tagId;
    private String groupId;
    private String keyword;

    public static HotStoryFragment newInstance() {

        Bundle args = new Bundle();

        HotStoryFragment fragment = new HotStoryFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void initPresenter() {

    }

    @Override
    protected void getBundleExtras(Bundle bundle) {

    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fg_hot_story;
    }

    @Override
    protected void initView(View view) {
        mRv = view.findViewById(R.id.recyclerview);
        line_empty_view = view.findViewById(R.id.line_empty_view);
        mTvNoData = (TextView)view.findViewById(R.id.tv_no_data_tip);
        mTvNoData.setText("当前暂无记录哦~~~");
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshLoadmoreListener(this);

        initAdapter();
        initData(page);
    }

    private void initData(int page) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("action","storyList");
            jsonObject.put("keyword",TextUtils.isEmpty(keyword) ? "" : keyword);
            jsonObject.put("label_id",TextUtils.isEmpty(tagId) ? "-1" : tagId);
            jsonObject.put("page",page);
            // The same is_buy value is checked again on the client by mListfilter.
            jsonObject.put("is_buy","0");
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(_mActivity, R.string.unknown_error, Toast.LENGTH_SHORT).show();
            return;
        }

        // One dialog is shared by all requests, so it is only shown when it is not already
        // visible.
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }

        if (mQu == null) {
            // The application context keeps the queue from referencing the host activity.
            mQu = Volley.newRequestQueue(_mActivity.getApplicationContext());
        }
        // A refresh (page 0) makes the replies of earlier requests stale.
        final int seq = page == 0 ? ++mSeq : mSeq;
        String url = "http://service.example/?version=v2&param=" +
                HttpClient.getUrlWithV2(jsonObject);
        Log.e(TAG, "url="+url);
        MyRequest myRequest = new MyRequest(url,
                response -> {
                    // Drops a reply from a request sent before the latest refresh. For example, a
                    // page-1 load-more sent under seq 1 is ignored once a refresh has raised mSeq
                    // to 2.
                    if (seq != mSeq) return;
                    if (progressDialog.isShowing()){
                        progressDialog.hide();
                    }
                    Log.e(TAG, "response:"+response);
                    if (jsonHandlerUtils.getResultCode(response) == 200) {
                        List<StoryBean> stories = gson.fromJson(jsonHandlerUtils.toJsonArrayResult(response).toString(),new TypeToken<List<StoryBean>>(){}.getType());
                        StoryManager.getInstance().setStoryBeans(stories);
                        // Page 0 clears both lists before filtering, so the result holds only
                        // page-0 matches. Later pages add to mFilterList, so 3 matches on page 0
                        // and 2 on page 1 leave 5 items.
                        if (page ==0){
                            mList.clear();
                            mFilterList.clear();
                            mList = mListfilter(StoryManager.getInstance().getStoryBeans());
                        }else {
                            mList = mListfilter(StoryManager.getInstance().getStoryBeans());
                        }
                        initAdapter();
                    } else {
                        Toast.makeText(_mActivity, jsonHandlerUtils.toDescription(response), Toast.LENGTH_SHORT).show();
                    }
                },
                error -> {
                    if (progressDialog.isShowing()){
                        progressDialog.hide();
                    }
                    // Rolls back a failed load-more only for a current request whose page the
                    // field still holds, e.g. a field of 2 for a page-2 request becomes 1.
                    if (seq == mSeq && page > 0 && HotStoryFragment.this.page == page) {
                        HotStoryFragment.this.page = page - 1;
                    }
                    ToastUtils.show(R.string.unknown_error);
                });

        mQu.add(myRequest);
    }

    /**
     * Keeps server order and returns mFilterList itself rather than a new list, so the caller's
     * mList becomes that shared accumulator.
     */
    private List<StoryBean> mListfilter(List<StoryBean>beans){
        for (int i=0;i<beans.size();i++){
            if (beans.get(i).getIs_buy().equals("0")){
                mFilterList.add(beans.get(i));
            }
        }
        return mFilterList;
    }

    private void initAdapter() {
        if (adapter == null){
            emptyView(mList.size() > 0 ? false : true);
            LinearLayoutManager manager= new LinearLayoutManager(_mActivity);
            manager.setOrientation(LinearLayoutManager.VERTICAL);
            mRv.setLayoutManager(manager);
            adapter = new HotStoryAdapter(_mActivity,mList,2);
            mRv.setAdapter(adapter);
        }else {
            emptyView(mList.size() > 0 ? false : true);
            // setNewData is given the current mList because it may be a different object from the
            // list the adapter was created with.
            adapter.setNewData(mList);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void immersionInit() {

    }

    @Override
    protected void initLogic() {

    }

    private void emptyView(boolean show){
        line_empty_view.setVisibility(show ? View.VISIBLE : View.GONE);
    }
    @Override
    public void onLoadmore(RefreshLayout refreshLayout) {
        // The field advances before sending so the error handler can match it. finishLoadmore ends
        // the footer animation without waiting for the reply.
        page ++;
        initData(page);
        refreshLayout.finishLoadmore();
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // Resetting to page 0 starts a new mSeq generation, so pending replies for older pages are
        // discarded.
        page = 0;
        initData(page);
        refreshLayout.finishRefresh();
    }

    @Override
    public void onDestroy() {
        // Stops the queue and clears the field, so any later initData call builds a fresh queue.
        if (mQu != null) {
            mQu.stop();
            mQu = null;
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so each return to this fragment turns the play-video flag off and
        // shows the float window again.
        FloatWindowManager.getInstance().setPlayVideo(false);
        FloatWindowManager.getInstance().show();
    }
}
