/*
 * Shows a paged grid of hot items loaded from the server, driven by a pull-to-refresh layout. A
 * refresh clears the adapter, resets the page to 0 and requests the first page. A load-more
 * requests the page held in the page field. Each non-empty response is appended and advances the
 * page; an empty one marks that no more data exists until the next refresh.
 */
package com.galdavik.mychild.fragment.fm;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.GridView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.gson.reflect.TypeToken;
import com.galdavik.lib.bean.HotBean;
import com.galdavik.lib.entity.BaseEventBusBean;
import com.galdavik.lib.request.HttpClient;
import com.galdavik.lib.util.ToastUtils;
import com.galdavik.lib.volley.MyRequest;
import com.galdavik.mychild.R;
import com.galdavik.mychild.adapter.HybridAdapter;
import com.galdavik.mychild.base.BaseFragment;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HotListFragment extends BaseFragment implements View.OnClickListener, OnRefreshLoadmoreListener {

    public static final String TAG = "HotListFragment";

    private SmartRefreshLayout swipeRefreshLayout;
    private GridView list_hot;
    private HybridAdapter mHybridAdapter;
    private RequestQueue mQueue;

    /**
     * Zero-based page of the next request. For example, after refresh loads page 0 and one
     * load-more loads page 1, it holds 2. An empty page leaves it unchanged.
     */
    private int page = 0;

    public static HotListFragment newInstance() {

        Bundle args = new Bundle();

        HotListFragment fragment = new HotListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onPause() {
        setLeancloudPageName("热门");
        super.onPause();
    }

    @Override
    public void onResume() {
        setLeancloudPageName("热门");
        super.onResume();
    }

    @Override
    protected void EventBean(BaseEventBusBean baseEventBusBean) {

    }

    @Override
    public boolean openEventBus() {
        return true;
    }

    @Override
    public boolean showToolBar() {
        return true;
    }

    @Override
    public int getToolBarResId() {
        return R.layout.layout_common_toolbar;
    }

    @Override
    public void initPresenter() {

    }

    @Override
    protected void getBundleExtras(Bundle extras) {
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.ac_hot_list;
    }

    @Override
    protected void initView(View view) {
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        list_hot = view.findViewById(R.id.list_hot);
        // The listener is registered before autoRefresh so the triggered refresh reaches
        // onRefresh.
        listenerEvent();

        swipeRefreshLayout.autoRefresh();
        initHybridAdapter();
    }

    private void listenerEvent() {
        swipeRefreshLayout.setOnRefreshLoadmoreListener(this);
    }

    private void initHybridAdapter(){
        // The adapter is created once and reused; later calls only notify it.
        if (mHybridAdapter == null){
            mHybridAdapter = new HybridAdapter(_mActivity);
            list_hot.setAdapter(mHybridAdapter);
        }else {
            mHybridAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void initLogic() {
        setTitle(R.string.hot);
    }

    @Override
    public void initToolBar() {
        super.initToolBar();
        showBackButton(R.mipmap.icon_black_back);
    }

    @Override
    protected void immersionInit() {
        super.immersionInit();
    }

    /**
     * Serves both refresh and load-more, which is why each failure path finishes both, stopping
     * whichever indicator is active.
     */
    public void initData() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("action", "hot");
            jsonObject.put("page", page);
        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtils.show(R.string.unknown_error);
            swipeRefreshLayout.finishRefresh();
            swipeRefreshLayout.finishLoadmore(false);
            return;
        }
        if (mQueue == null) {
            mQueue = Volley.newRequestQueue(_mActivity);
        }
        String url = "http://mychild.example/?version=v2&param=" + HttpClient.getUrlWithV2(jsonObject);
        Log.e(TAG, "url=" + url);
        final MyRequest myRequest = new MyRequest(url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (jsonHandlerUtils.getResultCode(response) == 200) {
                            Type typeList = new TypeToken<List<HotBean>>() {
                            }.getType();
                            List<HotBean> hotBeanList = gson.fromJson(jsonHandlerUtils.toJsonArrayResult(response).toString(), typeList);

                            // An empty page disables further load-more until onRefresh calls
                            // resetNoMoreData.
                            if (hotBeanList.size() < 1){
                                initHybridAdapter();
                                swipeRefreshLayout.finishLoadmoreWithNoMoreData();
                                swipeRefreshLayout.finishRefresh();
                            }else {
                                mHybridAdapter.addAllHotBeanList(hotBeanList);
                                initHybridAdapter();
                                // Advanced only after a non-empty page is appended, so a failed or
                                // empty request retries the same page.
                                page += 1;
                                swipeRefreshLayout.finishRefresh(true);
                                swipeRefreshLayout.finishLoadmore(true);
                            }
                        }else {
                            ToastUtils.show(jsonHandlerUtils.toDescription(response));
                            swipeRefreshLayout.finishRefresh(false);
                            swipeRefreshLayout.finishLoadmore(false);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        ToastUtils.show(R.string.unknown_error);
                        swipeRefreshLayout.finishRefresh(false);
                        swipeRefreshLayout.finishLoadmore(false);
                    }
                }
        );
        mQueue.add(myRequest);
    }

    @Override
    public void onClick(View v) {


    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // The no-more-data flag is reset and the list cleared before page is set to 0, so the
        // first page starts from an empty grid and load-more works again.
        swipeRefreshLayout.resetNoMoreData();
        mHybridAdapter.getHotBeanList().clear();
        mHybridAdapter.notifyDataSetChanged();
        page = 0;
        initData();
    }

    @Override
    public void onLoadmore(RefreshLayout refreshLayout) {
        initData();
    }

    @Override
    public void onDestroy() {
        // Setting the queue to null lets initData build a fresh queue if it is called again.
        if (mQueue != null) {
            mQueue.stop();
            mQueue = null;
        }
        super.onDestroy();
    }
}
