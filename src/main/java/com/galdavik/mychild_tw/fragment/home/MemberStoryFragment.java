/*
 * Lists purchased stories in a paged, pull-to-refresh RecyclerView. initView builds the adapter
 * and requests page 0. After that, onRefresh resets the page and onLoadmore advances it, and both
 * go through initData. initData requests the storyList action with is_buy "1", keeps only bought
 * stories from the returned page and rebinds the adapter. Kept stories accumulate in mFilterList,
 * which only a page-0 response clears, so later pages append to earlier ones. The Volley queue is
 * created by the first request and stopped in onDestroy.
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
import com.android.volley.VolleyError;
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

import org.json.JSONException;
import org.json.JSONObject;

public class MemberStoryFragment extends BaseMvpFragment implements OnRefreshLoadmoreListener {
    private static final String TAG = "MemberStoryFragment";
    private HotStoryAdapter adapter;
    private RecyclerView mRv;
    private TextView mTvNoData;
    private String keyword;
    private String tagId;
    private LinearLayout line_empty_view;
    private String groupId;
    /**
     * mFilterList collects filtered stories across pages, and after the first response mList
     * refers to that same list.
     */
    private List<StoryBean> mList = new ArrayList<>(),mFilterList = new ArrayList<>();
    private SmartRefreshLayout swipeRefreshLayout;

    public static MemberStoryFragment newInstance() {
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
    protected void initView(View rootView1) {
        mRv = rootView1.findViewById(R.id.recyclerView);
        line_empty_view = rootView1.findViewById(R.id.line_empty_view);

        mTvNoData = rootView1.findViewById(R.id.tv_no_data_tip);
        mTvNoData.setText(getString(R.string.no_record));

        swipeRefreshLayout = rootView1.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshLoadmoreListener(this);
        // The adapter is created over an empty list so the empty view and RecyclerView exist
        // before the first response.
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

    /**
     * Holds the last page requested. onLoadmore increments it first, and the failure paths step it
     * back.
     */
    private int page = 0;
    private RequestQueue requestQueue;

    @Override
    public void onLoadmore(RefreshLayout refreshLayout) {
        initData(++page);
        // The indicator is finished immediately; progressDialog shows while the request runs.
        refreshLayout.finishLoadmore();
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        page = 0;
        initData(page);
        refreshLayout.finishRefresh();
    }

    /**
     * 请求接口数据
     */
    private void initData(final int page) {

        // The server is asked for bought stories with is_buy "1", and mListfilter also filters the
        // result on the client. keyword and tagId are never set here, so they send "" and "-1".
        JSONObject object = new JSONObject();
        try {
            object.put("action", "storyList");
            object.put("keyword", TextUtils.isEmpty(keyword) ? "" : keyword);
            object.put("label_id", TextUtils.isEmpty(tagId) ? "-1" : tagId);
            object.put("page", page);
            object.put("is_buy", "1");
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(_mActivity, R.string.unknown_error, Toast.LENGTH_SHORT).show();
            return;
        }
        // progressDialog is not declared in this class, so it comes from BaseMvpFragment and must
        // be ready before the first initData call.
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(_mActivity);
        }
        String url = HttpClient.HTTPREQUEST + HttpClient.getUrlWithV2(object);
        Log.e(TAG, "url=" + url);
        MyRequest stringRequest = new MyRequest(url, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (progressDialog.isShowing()) {
                    progressDialog.hide();
                }
                Log.e(TAG, "response:" + response);
                int result = jsonHandlerUtils.getResultCode(response);
                if (result == 200) {
                    StoryManager.getInstance().setStoryBeans(gson.fromJson(jsonHandlerUtils.toJsonArrayResult(response).toString(), new TypeToken<List<StoryBean>>() {
                    }.getType()));
                    // Page 0 empties both lists so the first page starts fresh; later pages append
                    // through mListfilter. Example: page 0 returns 10 stories with 6 bought, so
                    // mList holds 6. If page 1 then returns 10 with 4 bought, mList holds 10.
                    if (page == 0) {
                        mList.clear();
                        mFilterList.clear();
                        mList = mListfilter(StoryManager.getInstance().getStoryBeans());

                    } else {
                        mList = mListfilter(StoryManager.getInstance().getStoryBeans());

                    }
                    initAdapter();


                } else {
                    // Steps back a failed load-more only if page still equals the failed page. A
                    // refresh that reset page to 0 in the meantime is left untouched.
                    if (page > 0 && MemberStoryFragment.this.page == page) {
                        MemberStoryFragment.this.page--;
                    }
                    Toast.makeText(_mActivity, jsonHandlerUtils.toDescription(response), Toast.LENGTH_SHORT).show();
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (page > 0 && MemberStoryFragment.this.page == page) {
                    MemberStoryFragment.this.page--;
                }

                if (progressDialog.isShowing()) {
                    progressDialog.hide();
                }
                ToastUtils.show(R.string.unknown_error);
            }
        }
        );
        requestQueue.add(stringRequest);
    }
    /**
     * Keeps each story whose is_buy value is anything but "0" and appends it to mFilterList. It
     * returns that shared list, not a new one, so repeated calls grow it.
     */
    private List<StoryBean> mListfilter(List<StoryBean>list){

        for (int i=0;i<list.size();i++){
            //只保留已购买的故事
            if (!list.get(i).getIs_buy().equals("0")){
                mFilterList.add(list.get(i));
            }
        }
        return mFilterList;
    }
    /**
     * The first call creates the adapter in mode 2 with a vertical layout; later calls rebind
     * mList and redraw. The empty view is shown when mList is empty.
     */
    private void initAdapter() {
        if (adapter == null) {
            emptyView(mList.size() <= 0 ? true : false);
            LinearLayoutManager manager = new LinearLayoutManager(_mActivity);
            manager.setOrientation(LinearLayoutManager.VERTICAL);
            mRv.setLayoutManager(manager);
            adapter = new HotStoryAdapter(_mActivity, mList, 2);
            mRv.setAdapter(adapter);
        } else {
            emptyView(mList.size() <= 0 ? true : false);
            adapter.setNewData(mList);
            adapter.notifyDataSetChanged();
        }
    }

    private void emptyView(boolean visible) {
        line_empty_view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        FloatWindowManager.getInstance().setPlayVideo(false);
        FloatWindowManager.getInstance().show();
    }

    @Override
    public void onDestroy() {
        // The queue is stopped and cleared so no further requests are dispatched after the
        // fragment is gone.
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
        super.onDestroy();
    }

}
