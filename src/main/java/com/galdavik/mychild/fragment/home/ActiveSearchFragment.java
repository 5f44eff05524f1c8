/*
 * Shows a two-column grid of stories from a keyword search, optionally narrowed by a tag id taken
 * from the host activity's intent. initView wires the views and sends the first request. initData
 * builds a JSON query and sends it through a lazily created Volley queue; on success it replaces
 * or extends mList, and initAdapter pushes that list into the adapter. The first load, refresh and
 * the search button all request page 0, while load-more advances the page field. The mSeq counter
 * ties each reply to the latest page-0 request, so replies from a superseded search are dropped.
 */
package com.galdavik.mychild.fragment.home;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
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
import com.galdavik.mychild.adapter.HomeAdapter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ActiveSearchFragment extends BaseMvpFragment implements OnRefreshLoadmoreListener, View.OnClickListener{
    private static final String TAG = "ActiveSearchFragment";

    private RecyclerView mRv;
    private LinearLayout line_empty_view;
    private TextView mTvNoData,mTvSearch;
    private SmartRefreshLayout swipeRefreshLayout;
    private HomeAdapter adapter;
    private EditText mEtSearch;

    private List<StoryBean> mList = new ArrayList<>();
    /**
     * Zero-based page of the latest request; load-more increments it before sending, and a failed
     * load-more steps it back.
     */
    private int page = 0;
    /**
     * Label filter from the host activity's tagId extra; null or empty is sent as "-1".
     */
    private String tagId;
    private RequestQueue mQu;
    /**
     * Generation counter raised by every page-0 request; each request captures it, and its reply
     * is ignored once a newer page-0 request has raised it again.
     */
    private int mSeq;

    public static ActiveSearchFragment newInstance() {

        Bundle args = new Bundle();

        ActiveSearchFragment fragment = new ActiveSearchFragment();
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
        return R.layout.activity_active_search;
    }

    @Override
    protected void initView(View view) {
        // Read before the first initData call, which sends this value as label_id.
        tagId = _mActivity.getIntent().getStringExtra("tagId");
        mRv = view.findViewById(R.id.recyclerView);
        line_empty_view = view.findViewById(R.id.line_empty_view);
        mTvNoData = (TextView)view.findViewById(R.id.tv_no_data_tip);
        mTvNoData.setText("当前暂无记录哦~~~");
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshLoadmoreListener(this);

        mEtSearch = (EditText)view.findViewById(R.id.edit_search);
        mEtSearch.setHint(getString(R.string.search_story_tips));

        mTvSearch = (TextView)view.findViewById(R.id.tv_search);
        mTvSearch.setOnClickListener(this);

        // The adapter is built before the first request so the grid and the empty view exist while
        // page 0 loads; with the list still empty, the empty view shows.
        initAdapter();
        initData(page);
    }

    /**
     * The page parameter shadows the field; the reply handlers compare the two to tell whether the
     * field still points at this request's page.
     */
    private void initData(int page) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("action","storyList");
            // Blank input is sent as an empty keyword; otherwise the trimmed text is sent, e.g. "
            // bear " becomes "bear".
            jsonObject.put("keyword",TextUtils.isEmpty(mEtSearch.getText().toString().trim()) ? "" : mEtSearch.getText().toString().trim());
            jsonObject.put("label_id",TextUtils.isEmpty(tagId) ? "-1" : tagId);
            jsonObject.put("page",page);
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

        // The request queue is created once and reused for later calls.
        if (mQu == null) mQu = Volley.newRequestQueue(_mActivity);
        // A new page 0 (search or refresh) makes the replies of earlier requests stale.
        final int seq = page == 0 ? ++mSeq : mSeq;
        // The JSON query is encoded by HttpClient.getUrlWithV2 and appended as the param value.
        String url = "http://service.example/?version=v2&param=" +
                HttpClient.getUrlWithV2(jsonObject);
        Log.e(TAG, "url:"+url);
        MyRequest myRequest = new MyRequest(url,
                response -> {
                    // Drops a reply whose request predates the latest page-0 request. For example,
                    // a load-more for page 1 sent under seq 1 is ignored if it lands after a new
                    // search has raised mSeq to 2; the dialog is then left to the newer request.
                    if (seq != mSeq) return;
                    if (progressDialog.isShowing()){
                        progressDialog.hide();
                    }
                    Log.e(TAG, "response:"+response);
                    if (jsonHandlerUtils.getResultCode(response) == 200) {
                        // The result array is parsed into StoryBean objects and stored in the
                        // StoryManager singleton, and the list below is read back from it.
                        List<StoryBean> stories = gson.fromJson(jsonHandlerUtils.toJsonArrayResult(response).toString(),new TypeToken<List<StoryBean>>(){}.getType());

                        StoryManager.getInstance().setStoryBeans(stories);
                        // Page 0 swaps in the freshly read list; later pages append to the current
                        // one, so page 1 extends what page 0 showed.
                        if (page ==0){
                            mList.clear();
                            mList = StoryManager.getInstance().getStoryBeans();
                        }else {
                            mList.addAll(StoryManager.getInstance().getStoryBeans());
                        }

                        // Rebinds mList, which may now be a different list object, and toggles the
                        // empty view.
                        initAdapter();
                    } else {
                        Toast.makeText(_mActivity, jsonHandlerUtils.toDescription(response), Toast.LENGTH_SHORT).show();
                        // A rejected load-more rolls the page back so the next load-more asks for
                        // the same page. The field is left alone if another call has already moved
                        // it.
                        if (page > 0 && this.page == page) this.page = page - 1;
                    }
                },
                error -> {
                    if (progressDialog.isShowing()){
                        progressDialog.hide();
                    }
                    ToastUtils.show(R.string.unknown_error);
                    // A network error hides the dialog even for stale requests, but the page is
                    // rolled back only for a current request whose page the field still holds. For
                    // example, a field of 3 and a page-3 request return the field to 2.
                    if (seq == mSeq && page > 0 && this.page == page) this.page = page - 1;
                });

        mQu.add(myRequest);
    }

    private void initAdapter() {
        if (adapter == null){
            // The empty view is visible exactly when the list has no items.
            emptyView(mList.size() > 0 ? false : true);
            GridLayoutManager manager= new GridLayoutManager(getContext(),2);
            mRv.setLayoutManager(manager);
            adapter = new HomeAdapter(_mActivity,mList);
            mRv.setNestedScrollingEnabled(false);
            mRv.setFocusable(false);
            mRv.setAdapter(adapter);
        }else {
            emptyView(mList.size() > 0 ? false : true);
            // setNewData is given the current mList because page-0 replies replace the list object
            // the adapter was created with.
            adapter.setNewData(mList);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        // Stops the queue's dispatcher threads; the field keeps the stopped queue.
        if (mQu != null) mQu.stop();
        super.onDestroy();
    }

    @Override
    protected void immersionInit() {

    }

    @Override
    public boolean showToolBar() {
        return true;
    }

    @Override
    protected void initLogic() {
        setTitle(R.string.story_classify);
        showBackButton(R.mipmap.icon_black_back);
    }

    private void emptyView(boolean show){
        line_empty_view.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onLoadmore(RefreshLayout refreshLayout) {
        // The field advances before the request so the handlers can compare it with this request's
        // page. finishLoadmore ends the footer animation at once, while the dialog tracks the
        // actual request.
        page ++;
        initData(page);
        refreshLayout.finishLoadmore();
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // Resetting to page 0 also starts a new mSeq generation, so replies still pending for
        // earlier pages are discarded.
        page = 0;
        initData(page);
        refreshLayout.finishRefresh();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_search:
                // A search restarts at page 0 with the box's current text, and the list is
                // replaced when the reply arrives.
                page = 0;
                initData(page);
                break;
        }
    }
}
