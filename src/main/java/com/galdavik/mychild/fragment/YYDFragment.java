/*
 * Shows a paged list of items from the server in a RecyclerView inside a SmartRefreshLayout.
 * Pull-to-refresh and event code 20 clear the list and restart from page 0, and load-more asks for
 * the next page. initData sends the current page in a JSON request through Volley, parses the
 * reply with Gson and appends it to yydBeanList, which the adapter shares. It then advances page
 * and creates or refreshes the adapter. Tapping a row opens WebShareActive with that item's links
 * and name.
 */
package com.galdavik.mychild.fragment;

import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.reflect.TypeToken;
import com.galdavik.lib.base.BaseMvpFragment;
import com.galdavik.lib.base.BaseMyQuickAdapter;
import com.galdavik.lib.base.BaseViewHolder;
import com.galdavik.lib.bean.YYDBean;
import com.galdavik.lib.entity.BaseEventBusBean;
import com.galdavik.lib.request.HttpClient;
import com.galdavik.lib.util.ActivityGoUtils;
import com.galdavik.lib.view.GlideRoundTransform;
import com.galdavik.lib.volley.MyRequest;
import com.galdavik.mychild.R;
import com.galdavik.mychild.activity.WebShareActive;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class YYDFragment extends BaseMvpFragment implements OnRefreshLoadmoreListener {
    public static final String TAG = "YYDFragment";

    private SmartRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private ActiveAdapter activeAdapter;
    /**
     * Zero-based index of the next page to request. It only advances when a non-empty page
     * arrives, and onRefresh and event 20 set it back to 0.
     */
    private int page = 0;
    /**
     * The adapter is built on this same list object, so addAll or clear followed by
     * notifyDataSetChanged is enough to update the rows.
     */
    private List<YYDBean> yydBeanList = new ArrayList<>();

    public static YYDFragment newInstance() {
        Bundle args = new Bundle();
        YYDFragment fragment = new YYDFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The same page name is set on both pause and resume, each time before the super call.
     */
    @Override public void onPause() {
        setLeancloudPageName("月乐动");
        super.onPause();
    }

    @Override public void onResume() {
        setLeancloudPageName("月乐动");
        super.onResume();
    }

    @Override protected void initView(View mContentView) {
        swipeRefreshLayout = mContentView.findViewById(R.id.swipeRefreshLayout);
        recyclerView = mContentView.findViewById(R.id.recyclerView);
        // Once this fragment is registered, pull and scroll gestures call onRefresh and
        // onLoadmore.
        swipeRefreshLayout.setOnRefreshLoadmoreListener(this);
    }

    @Override protected int getLayoutRes() {
        return R.layout.fg_yyd;
    }

    @Override public boolean openEventBus() {
        return true;
    }

    @Override public boolean showToolBar() {
        return false;
    }

    @Override protected void initLogic() {
        setTitle(R.string.yyd);
        // autoRefresh goes through the listener registered in initView, so the first load uses the
        // same reset path as pull-to-refresh. This means initView must already have run.
        swipeRefreshLayout.autoRefresh();
    }

    @LayoutRes
    protected int initItemLayout() {
        return R.layout.item_yyd;
    }

    /**
     * Creates the adapter on the first call and only notifies it on later calls. If the activity
     * is not attached yet, it returns without creating anything, so a later call will try again.
     */
    private void initAdapter() {
        if (activeAdapter == null) {
            if (this._mActivity == null) {
                return;
            }
            recyclerView.setLayoutManager(new LinearLayoutManager(_mActivity));
            recyclerView.addItemDecoration(new DividerItemDecoration(_mActivity, LinearLayoutManager.VERTICAL));

            // The adapter holds yydBeanList itself, not a copy made here, so later appends show up
            // after a notify.
            activeAdapter = new ActiveAdapter(initItemLayout(), yydBeanList);
            recyclerView.setAdapter(activeAdapter);
        } else {
            activeAdapter.notifyDataSetChanged();
        }

    }

    class ActiveAdapter extends BaseMyQuickAdapter<YYDBean, BaseViewHolder> {

        public ActiveAdapter(@LayoutRes int layoutResId, @Nullable List data) {
            super(layoutResId, data);
        }

        /**
         * Binds one row: the cover image, time, name and description, plus a click handler that
         * captures this row's item.
         */
        @Override protected void convert(BaseViewHolder helper, final YYDBean item, int position) {
            ImageView ivImg = helper.getView(R.id.iv_img);
            // Activity 正在结束时不加载图片
            if (!_mActivity.isFinishing()) {
                // Crops the cover to fill the view with corners rounded by 4, and shows the
                // default head icon until the image loads.
                RequestOptions options = new RequestOptions().centerCrop().placeholder(R.drawable.icon_head_default).transform(new GlideRoundTransform(mContext, 4));
                Glide.with(mContext).load(item.getCover_path()).apply(options).into(ivImg);
            }
            helper.setText(R.id.tv_time, item.getTime());
            helper.setText(R.id.tv_name, item.getName());
            helper.setText(R.id.tv_desc, item.getDescription());
            helper.getConvertView().setOnClickListener(v->{
                Bundle bundle = new Bundle();
                // WebShareActive receives the keys share_url, app_url and name.
                bundle.putString("share_url", item.getUrl());
                bundle.putString("app_url", item.getApp_url());
                bundle.putString("name", item.getName());
                ActivityGoUtils.getInstance().readyGo(_mActivity, WebShareActive.class, bundle);
            });
        }
    }

    public void initData() {
        // The lock covers only building and enqueuing the request. The response callbacks run
        // later, outside it.
        synchronized (this) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("action", "activity");
                jsonObject.put("page", page);
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(_mActivity, R.string.unknown_error, Toast.LENGTH_SHORT).show();
                swipeRefreshLayout.finishLoadmore();
                swipeRefreshLayout.finishRefresh();
                return;
            }
            RequestQueue requestQueue = Volley.newRequestQueue(_mActivity);
            // The param value is produced by HttpClient.getUrlWithV2 from the action and page
            // JSON.
            String url = "http://api.example/?version=v2&param=" + HttpClient.getUrlWithV2(jsonObject);
            Log.e(TAG, "url=" + url);
            MyRequest stringRequest = new MyRequest(url, response -> {
                Log.e(TAG, "response=" + response);
                // Only a result code of 200 is parsed as a list. Any other code shows the server's
                // description and leaves page and the list unchanged.
                if (jsonHandlerUtils.getResultCode(response) == 200) {
                    List<YYDBean> list = gson.fromJson(jsonHandlerUtils.toJsonArrayResult(response).toString(), new TypeToken<List<YYDBean>>() {}.getType());
                    // An empty page does not advance page and marks no more data, which blocks
                    // further load-more until onRefresh calls resetNoMoreData. initAdapter still
                    // runs, so an empty first page still creates the adapter.
                    if (list.size() < 1) {
                        initAdapter();
                        swipeRefreshLayout.finishLoadmoreWithNoMoreData();
                        swipeRefreshLayout.finishRefresh(true);
                        return;
                    }
                    // For example, page 0 returns items, so page becomes 1 and the next load-more
                    // asks for page 1.
                    page++;
                    yydBeanList.addAll(list);
                    initAdapter();
                } else {
                    Toast.makeText(_mActivity, jsonHandlerUtils.toDescription(response), Toast.LENGTH_SHORT).show();
                }
                swipeRefreshLayout.finishLoadmore();
                swipeRefreshLayout.finishRefresh();
            }, error -> {
                Toast.makeText(_mActivity, R.string.unknown_error, Toast.LENGTH_SHORT).show();
                // Passing false ends load-more as failed. Because page was not advanced, the next
                // load-more asks for the same page again.
                swipeRefreshLayout.finishLoadmore(false);
                swipeRefreshLayout.finishRefresh();
            });
            requestQueue.add(stringRequest);
        }
    }

    @Override protected void immersionInit() {

    }

    @Override public void onLoadmore(RefreshLayout refreshLayout) {
        initData();
    }

    @Override public void onRefresh(RefreshLayout refreshLayout) {
        // Resets to page 0 and clears the rows at once, so old items disappear before the new
        // response arrives.
        page = 0;
        yydBeanList.clear();
        if (activeAdapter != null) {
            activeAdapter.notifyDataSetChanged();
        }
        // Re-enables load-more if an earlier empty page had marked no more data.
        refreshLayout.resetNoMoreData();
        initData();
    }

    @Override protected void getBundleExtras(Bundle extras) {

    }

    @Override public void initPresenter() {

    }

    @Override public void onEventMainThread(BaseEventBusBean eventBusBean) {
        super.onEventMainThread(eventBusBean);
        switch (eventBusBean.getEventCode()) {
            // Event code 20 reloads from page 0 without notifying the adapter or resetting
            // no-more-data. The rows are redrawn when initAdapter runs after the response.
            case 20:
                page = 0;
                yydBeanList.clear();
                initData();
                Log.e(TAG, "eventbus");
                break;
        }
    }
}
