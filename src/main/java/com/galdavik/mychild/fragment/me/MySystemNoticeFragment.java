/*
 * Lists the user's system notices page by page in a pull-to-refresh list and opens a detail screen
 * when one is tapped. A refresh resets page to 0 and clears sysTemNoticeBeanList, and each
 * load-more requests the current page. initData appends the parsed results to that shared list,
 * advances page and settles the refresh layout's state. The inner adapter is created on the first
 * successful load and only notified afterwards. It binds each entry's type, time, content and seen
 * flag, and tapping a row marks it seen and passes its type and id to MySystemNoticeContentActive.
 */
package com.galdavik.mychild.fragment.me;

import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.gson.reflect.TypeToken;
import com.galdavik.lib.base.BaseMvpFragment;
import com.galdavik.lib.base.BaseMyQuickAdapter;
import com.galdavik.lib.base.BaseViewHolder;
import com.galdavik.lib.bean.SysTemNoticeBean;
import com.galdavik.lib.request.HttpClient;
import com.galdavik.lib.util.ActivityGoUtils;
import com.galdavik.lib.volley.MyRequest;
import com.galdavik.mychild.R;
import com.galdavik.mychild.activity.IndexActive;
import com.galdavik.mychild.activity.LoginActive;
import com.galdavik.mychild.activity.MySystemNoticeContentActive;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MySystemNoticeFragment extends BaseMvpFragment implements View.OnClickListener, OnRefreshLoadmoreListener {

    private static final String TAG = "MySystemNoticeFragment";

    /**
     * Next page index to request. It is 0 after a refresh and is incremented after every
     * successful response, including an empty one.
     */
    private int page = 0;

    private SmartRefreshLayout swipeRefreshLayout;

    private RecyclerView recyclerView;
    private FrameLayout frame_not_one;
    private ImageView iv_not_pic;
    private TextView tv_tips;

    /**
     * Backing list handed to the adapter; refresh clears it and each successful page is appended
     * to it.
     */
    private List<SysTemNoticeBean> sysTemNoticeBeanList = new ArrayList<>();

    private RequestQueue requestQueue;

    private FocusAndFansAdapter focusAndFansAdapter;

    public static MySystemNoticeFragment newInstance() {
        Bundle args = new Bundle();
        MySystemNoticeFragment fragment = new MySystemNoticeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.ac_system_notice;
    }

    @Override
    protected void getBundleExtras(Bundle extras) {
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    protected void initView(View view) {
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        recyclerView = view.findViewById(R.id.recyclerView);
        frame_not_one = view.findViewById(R.id.frame_not_one);
        iv_not_pic = view.findViewById(R.id.iv_not_pic);
        tv_tips = view.findViewById(R.id.tv_tips);
        swipeRefreshLayout.setOnRefreshLoadmoreListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Stops any pending requests; the queue field itself is kept.
        super.onDestroy();
        if (requestQueue != null) {
            requestQueue.stop();
        }
    }

    /**
     * The first call sets the layout manager and attaches a new adapter over sysTemNoticeBeanList.
     * Later calls only notify it, since the list has already been updated in place.
     */
    private void initAdapter() {
        if (focusAndFansAdapter == null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(_mActivity));
            focusAndFansAdapter = new FocusAndFansAdapter(initItemLayout(), sysTemNoticeBeanList);
            recyclerView.setAdapter(focusAndFansAdapter);
        } else {
            focusAndFansAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Shows the empty-state frame with its picture and text; the next non-empty response hides it
     * again.
     */
    private void notData() {
        frame_not_one.setVisibility(View.VISIBLE);
        iv_not_pic.setImageResource(R.mipmap.not_bg3);
        tv_tips.setText(R.string.not_data);
    }

    @Override
    protected void initLogic() {
        setTitle("系统通知");
        showBackButton(R.mipmap.icon_black_back);
        // Starts the first load: SmartRefreshLayout's auto refresh calls onRefresh, which resets
        // paging and calls initData.
        swipeRefreshLayout.autoRefresh();
    }

    private void initData() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("action", "noticeList");
            jsonObject.put("page", page);
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(_mActivity, R.string.unknown_error, Toast.LENGTH_SHORT).show();
            // Both refresh and load-more are finished, because this method serves either gesture
            // and either one could be in progress.
            swipeRefreshLayout.finishRefresh();
            swipeRefreshLayout.finishLoadmore();
            return;
        }
        // The queue is built here on the first request and reused for later pages.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(_mActivity);
        }
        String url = "http://api.example/?version=v2&param=" + HttpClient.getUrlWithV2(jsonObject);
        Log.e(TAG, "url=" + url);
        requestQueue.add(new MyRequest(url,
                response -> {
                    if (jsonHandlerUtils.getResultCode(response) == 200) {
                        //解析获取到的json
                        List<SysTemNoticeBean> sysTemNoticeBeans = gson.fromJson(jsonHandlerUtils.toJsonArrayResult(response).toString(),
                                new TypeToken<List<SysTemNoticeBean>>() {
                                }.getType());

                        // The empty state appears only for an empty first page; an empty later
                        // page keeps the rows already shown.
                        if (page == 0 && sysTemNoticeBeans.size() < 1) {
                            notData();
                        } else {
                            frame_not_one.setVisibility(View.GONE);
                        }

                        sysTemNoticeBeanList.addAll(sysTemNoticeBeans);

                        initAdapter();

                        // Example: a refresh at page 0 returning 10 items leaves 10 rows and page
                        // 1. A load-more that then returns nothing leaves page 2 and ends paging.
                        page++;

                        // An empty page marks no more data, so further load-more is blocked until
                        // onRefresh calls resetNoMoreData.
                        if (sysTemNoticeBeans.size() < 1) {
                            swipeRefreshLayout.finishLoadmoreWithNoMoreData();
                            swipeRefreshLayout.finishRefresh();
                        } else {
                            swipeRefreshLayout.finishRefresh();
                            swipeRefreshLayout.finishLoadmore();
                        }
                    } else {
                        tipsUtils.statusErr(jsonHandlerUtils.getResultCode(response), IndexActive.class, LoginActive.class);
                        Toast.makeText(_mActivity, jsonHandlerUtils.toDescription(response), Toast.LENGTH_SHORT).show();

                        swipeRefreshLayout.finishRefresh();
                        // Passing false reports the load-more as failed rather than successful.
                        swipeRefreshLayout.finishLoadmore(false);
                    }
                },
                error -> {
                    Toast.makeText(_mActivity, R.string.unknown_error, Toast.LENGTH_SHORT).show();
                    swipeRefreshLayout.finishRefresh();
                    swipeRefreshLayout.finishLoadmore();
                }));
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
    public void onLoadmore(RefreshLayout refreshlayout) {
        initData();
    }

    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        // Order matters: page and list are reset and the adapter notified before the request, so
        // the old rows disappear and new results are not appended to stale data.
        page = 0;
        sysTemNoticeBeanList.clear();
        if (focusAndFansAdapter != null) {
            focusAndFansAdapter.notifyDataSetChanged();
        }
        // Clears any earlier no-more-data state so that loading more works again after the
        // refresh.
        refreshlayout.resetNoMoreData();
        initData();
    }

    /**
     * Binds one notice row using the same type rule as the detail screen: "1" is styled as a
     * notice and anything else as a warning.
     */
    class FocusAndFansAdapter extends BaseMyQuickAdapter<SysTemNoticeBean, BaseViewHolder> {

        public FocusAndFansAdapter(@LayoutRes int layoutResId, @Nullable List data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, SysTemNoticeBean item, int pos) {
            TextView tv_head = helper.getView(R.id.tv_head);
            TextView tv_time = helper.getView(R.id.tv_time);
            TextView tv_name = helper.getView(R.id.tv_name);
            TextView tv_direct_msg = helper.getView(R.id.tv_direct_msg);

            tv_time.setText(item.getTime());
            String typeName = item.getType().equals("1") ? "系统私信" : "系统警告";
            tv_name.setText(typeName);
            tv_direct_msg.setText(item.getContent());

            // Visibility of the tv_notice badge follows whether is_see equals "1".
            helper.setGone(R.id.tv_notice, !item.getIs_see().equals("1"));

            tv_head.setText(item.getType().equals("1") ? "通知" : "警告");
            tv_head.setBackgroundResource(item.getType().equals("1") ? R.drawable.shape_notice_head_item : R.drawable.shape_warning_item);
            tv_head.setTextColor(ContextCompat.getColor(_mActivity, item.getType().equals("1") ? R.color.black : R.color.white));

            helper.getConvertView().setOnClickListener(v -> {
                // Marks the entry at pos in the list as seen and re-applies the badge from item.
                // It then starts the detail activity with the same type and id keys that screen
                // reads from its intent.
                sysTemNoticeBeanList.get(pos).setIs_see("1");
                helper.setGone(R.id.tv_notice, !item.getIs_see().equals("1"));
                Bundle bundle = new Bundle();
                bundle.putString("type", item.getType());
                bundle.putString("id", item.getId());
                ActivityGoUtils.getInstance().readyGo(_mActivity, MySystemNoticeContentActive.class, bundle);
            });
        }
    }

    @LayoutRes
    private int initItemLayout() {
        return R.layout.item_my_system_notice;
    }
}
