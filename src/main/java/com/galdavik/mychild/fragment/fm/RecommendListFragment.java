/*
 * Shows a paged list of today's recommended songs in a pull-to-refresh ListView and lets the user
 * add the playable ones to the player queue. initView wires the refresh and load-more listener and
 * starts an automatic refresh. onRefresh clears the adapter and the page counter before initData
 * fetches page 0. Each successful non-empty response is appended to the adapter, advances page and
 * updates the total-count label, while load-more calls initData with the current page. The Volley
 * queue is created on the first request and stopped in onDestroy, and the play-all button hands
 * every song whose is_listen flag is not "0" to AudioPlayer.
 */
package com.galdavik.mychild.fragment.fm;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.gson.reflect.TypeToken;
import com.galdavik.lib.bean.TemporaryMusicBean;
import com.galdavik.lib.entity.BaseEventBusBean;
import com.galdavik.lib.request.HttpClient;
import com.galdavik.lib.util.ToastUtils;
import com.galdavik.lib.volley.MyRequest;
import com.galdavik.mychild.R;
import com.galdavik.mychild.adapter.RecommendAdapter;
import com.galdavik.mychild.base.BaseFragment;
import com.galdavik.mychild.music.service.AudioPlayer;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * description: 今日推荐列表
 **/
public class RecommendListFragment extends BaseFragment implements View.OnClickListener, OnRefreshLoadmoreListener {

    public static final String TAG = "RecommendListFragment";
    private SmartRefreshLayout swipeRefreshLayout;
    private ListView list_music;
    private RecommendAdapter mRecommendAdapter;
    /**
     * Zero-based page index sent with each request. It is increased only after a successful
     * non-empty page and reset to 0 on refresh, so after two loaded pages it is 2 and the next
     * load-more asks for page 2.
     */
    private int page = 0;
    private TextView tv_play_all, tv_total_num;
    /**
     * Created lazily in initData and stopped and nulled in onDestroy, so a later initData call
     * would build a fresh queue.
     */
    private RequestQueue requestQueue;

    public static RecommendListFragment newInstance() {
        Bundle args = new Bundle();
        RecommendListFragment fragment = new RecommendListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void getBundleExtras(Bundle bundle) {

    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fg_recommend_list;
    }

    @Override
    protected void initView(View parentView) {
        swipeRefreshLayout = (SmartRefreshLayout) parentView.findViewById(R.id.swipeRefreshLayout);
        list_music = (ListView) parentView.findViewById(R.id.list_music);
        tv_play_all = parentView.findViewById(R.id.tv_play_all);
        tv_total_num = parentView.findViewById(R.id.tv_total_num);
        listenerEvent();
        swipeRefreshLayout.autoRefresh();
        initRecommendAdapter();
    }

    private void listenerEvent() {
        swipeRefreshLayout.setOnRefreshLoadmoreListener(this);
        tv_play_all.setOnClickListener(this);
    }

    /**
     * 初始化适配器
     */
    private void initRecommendAdapter() {
        // Creates and attaches the adapter once; every later call only tells the ListView that the
        // adapter's list has changed.
        if (mRecommendAdapter == null) {
            mRecommendAdapter = new RecommendAdapter(_mActivity);
            list_music.setAdapter(mRecommendAdapter);
        } else {
            mRecommendAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void initLogic() {
        setTitle("今日推荐");
    }

    @Override
    protected void EventBean(BaseEventBusBean baseEventBusBean) {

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
    public void initToolBar() {
        super.initToolBar();
        showBackButton(R.mipmap.icon_black_back);
    }

    @Override
    public void initPresenter() {

    }

    @Override
    public boolean openEventBus() {
        return true;
    }

    @Override
    protected void immersionInit() {
        super.immersionInit();
    }

    /**
     * 从服务器拉取今日推荐数据
     */
    public void initData() {
        JSONObject jsonObject = new JSONObject();
        try {
            // The request parameters are action "today" and the current page;
            // HttpClient.getUrlWithV2 encodes them into the param query value below.
            jsonObject.put("action", "today");
            jsonObject.put("page", page);
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(_mActivity, R.string.unknown_error, Toast.LENGTH_SHORT).show();
            swipeRefreshLayout.finishRefresh();
            return;
        }

        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(_mActivity);
        }
        String url = "http://api.example/?version=v2&param=" + HttpClient.getUrlWithV2(jsonObject);
        Log.e(TAG, "url=" + url);
        MyRequest myRequest=new MyRequest(url, response -> {
            // Only result code 200 counts as success; any other code shows the server's
            // description and marks both the refresh and the load-more as failed.
            if (jsonHandlerUtils.getResultCode(response) == 200) {
                JSONArray array = jsonHandlerUtils.toJsonArrayResult(response);
                List<TemporaryMusicBean> list = gson.fromJson(array.toString(), new TypeToken<List<TemporaryMusicBean>>() {
                }.getType());
                // An empty page ends paging: the footer switches to no-more-data and page is left
                // unchanged, so load-more stays disabled until onRefresh resets it.
                if (list.size()<1){
                   swipeRefreshLayout.finishLoadmoreWithNoMoreData();
                    return;
                }
                mRecommendAdapter.addAllTemporaryMusicBeanList(list);
                // The adapter already exists at this point, so this call only refreshes the
                // ListView after the append.
                initRecommendAdapter();
                // Both indicators are finished because the same handler serves refresh and
                // load-more responses.
                swipeRefreshLayout.finishRefresh(true);
                swipeRefreshLayout.finishLoadmore(true);
                page++;
                // The label counts the whole accumulated list, so two pages of 20 songs show 共40首.
                tv_total_num.setText("共" + mRecommendAdapter.getTemporaryMusicBeanList().size() + "首");
                } else {
                    Toast.makeText(_mActivity, jsonHandlerUtils.toDescription(response), Toast.LENGTH_SHORT).show();
                    swipeRefreshLayout.finishRefresh(false);
                    swipeRefreshLayout.finishLoadmore(false);
                }
            }, error -> {
                ToastUtils.show(R.string.unknown_error);
                swipeRefreshLayout.finishRefresh(false);
                swipeRefreshLayout.finishLoadmore(false);
            });
        requestQueue.add(myRequest);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_play_all:
                // 全部加入歌单
                addAll();
                break;
        }
    }

    /**
     * 可试听歌曲全部加入歌单
     */
    private void addAll() {
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
        List<TemporaryMusicBean> ls = new ArrayList<>();
        for (TemporaryMusicBean temporaryMusicBean : mRecommendAdapter.getTemporaryMusicBeanList()) {
            // Songs with is_listen "0" are skipped and each one shows the toast, so three such
            // songs show it three times; only the others reach AudioPlayer.
            if (temporaryMusicBean.getIs_listen().equals("0")) {
                ToastUtils.show("付费歌曲无法加入歌单");
            } else {
                ls.add(temporaryMusicBean);
            }
        }
        AudioPlayer.get().AddAll(ls);
        progressDialog.dismiss();
        ToastUtils.show(R.string.ok_add);

    }

    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        // A refresh restarts from page 0 with an empty list and clears the no-more-data state, so
        // load-more works again after an earlier empty page.
        page = 0;
        mRecommendAdapter.getTemporaryMusicBeanList().clear();
        mRecommendAdapter.notifyDataSetChanged();
        swipeRefreshLayout.resetNoMoreData();
        // The refresh indicator is closed before the request is sent; the response handler calls
        // finishRefresh again when it arrives.
        swipeRefreshLayout.finishRefresh();
        initData();
    }

    @Override
    public void onLoadmore(RefreshLayout refreshlayout) {
        initData();
    }

    @Override
    public void onDestroy() {
        // Stopping the queue halts its dispatcher threads, and nulling it lets a later initData
        // create a new one.
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
        super.onDestroy();
    }
}
