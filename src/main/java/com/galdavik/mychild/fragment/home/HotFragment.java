/*
 * Shows a vertical list of items fetched with the activityList action, filtered by keyword, label,
 * group and a start/end time pair that arrive through event-bus events. initView wires the views
 * and loads page 0. initData packs the filter fields into a JSON query and sends it through a
 * lazily created Volley queue; its success handler replaces or extends mList, and initAdapter then
 * rebinds that list. Refresh and a filter event reset paging to page 0, load-more advances the
 * page field, and a network error rolls that field back.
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

public class HotFragment extends BaseMvpFragment  implements OnRefreshLoadmoreListener{
    private static final String TAG = "HotFragment";

    private RecyclerView mRvHot;
    private LinearLayout line_empty_view;
    private TextView mTvNoData;
    private SmartRefreshLayout swipeRefreshLayout;
    private HotAdapter adapter;

    private List<StoryBean> mList = new ArrayList<>();
    /**
     * Zero-based page of the latest request; load-more raises it before sending.
     */
    private int page = 0;
    private RequestQueue mQu;
    /**
     * The filter fields start as null and are only set by the filter event. initData sends null or
     * empty as "0" for the two times and as "-1" for label and group.
     */
    private String startTime;
    private String endTime;
    private String tagId;
    private String groupId;
    private String keyword;

    public static HotFragment newInstance() {

        Bundle args = new Bundle();

        HotFragment fragment = new HotFragment();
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
        return R.layout.fg_hot;
    }

    @Override
    protected void initView(View view) {
        mRvHot = view.findViewById(R.id.rv_hot);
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
            jsonObject.put("action","activityList");
            // A null or empty keyword is sent as an empty string.
            jsonObject.put("keyword",TextUtils.isEmpty(keyword) ? "" : keyword);
            jsonObject.put("label_id",TextUtils.isEmpty(tagId) ? "-1" : tagId);
            jsonObject.put("group_id",TextUtils.isEmpty(groupId) ? "-1" : groupId);
            jsonObject.put("starttime",TextUtils.isEmpty(startTime) ? "0" : startTime);
            jsonObject.put("endtime",TextUtils.isEmpty(endTime) ? "0" : endTime);
            jsonObject.put("page",page);
            jsonObject.put("type","2");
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

        // Built on first use, and built again after onDestroy has cleared the field.
        if (mQu == null) {
            mQu = Volley.newRequestQueue(_mActivity);
        }
        String url = "http://service.example/?version=v2&param=" +
                HttpClient.getUrlWithV2(jsonObject);
        Log.e(TAG, "url="+url);
        MyRequest myRequest = new MyRequest(url,
                response -> {
                    // Replies carry no generation check, so each one is applied in the order it
                    // arrives, whichever filter it was sent under.
                    if (progressDialog.isShowing()){
                        progressDialog.hide();
                    }
                    Log.e(TAG, "response:"+response);
                    if (jsonHandlerUtils.getResultCode(response) == 200) {
                        List<StoryBean> stories = gson.fromJson(jsonHandlerUtils.toJsonArrayResult(response).toString(),new TypeToken<List<StoryBean>>(){}.getType());
                        StoryManager.getInstance().setStoryBeans(stories);
                        // Page 0 swaps in the list read back from StoryManager; later pages append
                        // to it, so page 1 extends page 0.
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
                        // Only the error path steps the page back; a reply with another result
                        // code keeps the advanced page.
                        Toast.makeText(_mActivity, jsonHandlerUtils.toDescription(response), Toast.LENGTH_SHORT).show();
                    }
                },
                error -> {
                    if (progressDialog.isShowing()){
                        progressDialog.hide();
                    }
                    // Rolls back a failed load-more only while the field still equals this
                    // request's page. For example, a field of 2 for a page-2 request goes to 1; if
                    // a refresh has already reset the field to 0, it stays 0.
                    if (page > 0 && HotFragment.this.page == page) {
                        HotFragment.this.page--;
                    }
                    ToastUtils.show(R.string.unknown_error);
                });

        mQu.add(myRequest);
    }

    private void initAdapter() {
        if (adapter == null){
            // The empty view is visible exactly when the list has no items.
            emptyView(mList.size() > 0 ? false : true);
            LinearLayoutManager manager= new LinearLayoutManager(_mActivity);
            manager.setOrientation(LinearLayoutManager.VERTICAL);
            mRvHot.setLayoutManager(manager);
            adapter = new HotAdapter(_mActivity,mList);
            mRvHot.setAdapter(adapter);
        }else {
            emptyView(mList.size() > 0 ? false : true);
            // setNewData is given the current mList because page-0 replies replace the list object
            // the adapter was created with.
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
        // the footer animation at once, while the dialog tracks the request.
        page ++;
        initData(page);
        refreshLayout.finishLoadmore();
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // Refresh restarts at page 0 with the current filters.
        page = 0;
        initData(page);
        refreshLayout.finishRefresh();
    }

    @Override
    public boolean openEventBus() {
        return true;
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
    public void onEventMainThread(BaseEventBusBean event) {
        super.onEventMainThread(event);
        switch (event.getEventCode()){
            // search conditions changed
            case 20:
                Bundle bundle = (Bundle) event.getData();
                // Missing keys default to empty strings, which initData turns into its defaults.
                // An event with no time range therefore sends starttime "0" and endtime "0".
                startTime = bundle.getString("startTime","");
                endTime = bundle.getString("endTime","");
                tagId = bundle.getString("tagId","");
                groupId = bundle.getString("groupId","");
                keyword = bundle.getString("keyword","");
                // New filters restart paging at page 0, and the list is replaced when the reply
                // lands.
                page = 0;
                initData(page);
                break;
            default:
                break;
        }

    }
}
