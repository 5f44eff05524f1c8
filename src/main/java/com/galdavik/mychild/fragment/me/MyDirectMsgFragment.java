/*
 * Shows the signed-in user's private message conversations in a paged list that supports
 * pull-to-refresh and load-more. Opening the screen calls autoRefresh, which runs onRefresh: that
 * resets the page counter and the list, then initData sends a request for one page through a
 * Volley queue that is created lazily and stopped when the fragment is destroyed. Each successful
 * response is appended to the shared directMsgListBeanList, and the counter moves forward. Tapping
 * a row opens the conversation screen for that contact.
 */
package com.galdavik.mychild.fragment.me;

import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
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
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.reflect.TypeToken;
import com.galdavik.lib.base.BaseMvpFragment;
import com.galdavik.lib.base.BaseMyQuickAdapter;
import com.galdavik.lib.base.BaseViewHolder;
import com.galdavik.lib.bean.DirectMsgListBean;
import com.galdavik.lib.request.HttpClient;
import com.galdavik.lib.util.ActivityGoUtils;
import com.galdavik.lib.volley.MyRequest;
import com.galdavik.mychild.R;
import com.galdavik.mychild.activity.IndexActive;
import com.galdavik.mychild.activity.LoginActive;
import com.galdavik.mychild.activity.MyDirectMsgContentActive;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyDirectMsgFragment extends BaseMvpFragment implements View.OnClickListener, OnRefreshLoadmoreListener {
    private FocusAndFansAdapter focusAndFansAdapter;

    private SmartRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    public final static String TAG = "MyDirectMsgFragment";
    private FrameLayout frame_not_one;//设置暂无数据框
    private ImageView iv_not_pic;//背景图
    private TextView tv_tips;//提示语

    /**
     * Zero-based index of the next page to request; it advances only after a response with code
     * 200 and returns to 0 on refresh.
     */
    private int page = 0;

    /**
     * Backing list that the adapter holds by reference, so it is cleared and filled in place
     * rather than replaced.
     */
    private List<DirectMsgListBean> directMsgListBeanList = new ArrayList<>();//私信集合

    private RequestQueue queue;

    public static MyDirectMsgFragment newInstance() {
        Bundle args = new Bundle();

        MyDirectMsgFragment fragment = new MyDirectMsgFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onPause() {
        // The same page name is set on both pause and resume, through the base class method.
        setLeancloudPageName("我的私信");
        super.onPause();
    }

    @Override
    public void onResume() {
        setLeancloudPageName("我的私信");
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Stopping the queue when the fragment is destroyed keeps pending responses from reaching
        // its views; the queue is null if no request was ever sent.
        if (queue != null) {
            queue.stop();
        }
        super.onDestroy();
    }

    @Override
    protected void getBundleExtras(Bundle extras) {

    }

    @Override
    protected int getLayoutRes() {
        return R.layout.ac_sign_photo;
    }

    @Override
    public void initPresenter() {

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

    /**
     * Builds the adapter on the first successful load only; later loads reuse it and just notify
     * it, because it already wraps directMsgListBeanList.
     */
    private void initAdapter() {
        if (focusAndFansAdapter == null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(_mActivity));
            focusAndFansAdapter = new FocusAndFansAdapter(initItemLayout(), directMsgListBeanList);
            recyclerView.setAdapter(focusAndFansAdapter);

        } else {
            focusAndFansAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void initLogic() {
        setTitle(R.string.my_direct_msg);
        // 设置退出按钮
        showBackButton(R.mipmap.icon_black_back);
        // Starts the first load through onRefresh, so the initial request follows the same reset
        // path as a manual pull.
        swipeRefreshLayout.autoRefresh();

    }

    @Override
    public boolean showToolBar() {
        return true;
    }

    @Override
    protected void immersionInit() {

    }

    @Override
    public void onClick(View v) {

    }

    private void notData() {
        frame_not_one.setVisibility(View.VISIBLE);
        iv_not_pic.setImageResource(R.mipmap.not_bg3);
        tv_tips.setText(R.string.not_data);
    }

    /**
     * Sends a request for the current page and, on the response, appends the rows, updates the
     * empty view and ends the refresh or load-more animation; every path, including the JSON error
     * path, ends both animations so the layout never stays stuck spinning.
     */
    private void initData() {
        JSONObject data = new JSONObject();
        try {
            data.put("action", "myLetter");
            data.put("page", page);

        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(_mActivity, R.string.unknown_error, Toast.LENGTH_SHORT).show();
            swipeRefreshLayout.finishRefresh();
            swipeRefreshLayout.finishLoadmore();
            return;
        }
        if (queue == null) {
            queue = Volley.newRequestQueue(_mActivity);
        }
        StringBuilder stringBuilder = new StringBuilder();
        // The JSON payload goes through HttpClient.getUrlWithV2 and is then appended as the param
        // query value.
        stringBuilder.append("http://service.example/").append("?version=v2&param=")
                .append(HttpClient.getUrlWithV2(data));
        String mURL = stringBuilder.toString();
        Log.e(TAG, "url=" + mURL);
        queue.add(new MyRequest(mURL, response -> {
            if (jsonHandlerUtils.getResultCode(response) == 200) {
                List<DirectMsgListBean> directMsgListBeans = gson.fromJson(jsonHandlerUtils.toJsonArrayResult(response).toString(), new TypeToken<List<DirectMsgListBean>>() {
                }.getType());
                // The empty view is only decided on page 0: an empty first page shows it, any
                // non-empty first page hides it, and later pages leave it alone.
                if (page == 0 && directMsgListBeans.size() < 1) {
                    notData();
                } else if (page == 0) {
                    frame_not_one.setVisibility(View.GONE);
                }

                directMsgListBeanList.addAll(directMsgListBeans);
                initAdapter();

                // The counter advances even when the page comes back empty. For example, 10 rows
                // on page 0 move it to 1, and an empty page 1 moves it to 2 and marks the end of
                // the data until the next refresh.
                page++;
                if (directMsgListBeans.size() < 1) {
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
                // Passing false reports the load-more as failed; page stays the same, so the next
                // pull asks for the same page again.
                swipeRefreshLayout.finishLoadmore(false);
            }

        }, error -> {
            Toast.makeText(_mActivity, R.string.unknown_error, Toast.LENGTH_SHORT).show();
            swipeRefreshLayout.finishRefresh();
            swipeRefreshLayout.finishLoadmore();
        }));
    }

    @Override
    public void onLoadmore(RefreshLayout refreshLayout) {
        initData();
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // The page counter, list and no-more-data flag are reset before the request so the first
        // page replaces the old rows instead of being appended to them.
        page = 0;
        directMsgListBeanList.clear();
        if (focusAndFansAdapter != null) {
            focusAndFansAdapter.notifyDataSetChanged();
        }
        refreshLayout.resetNoMoreData();
        initData();
    }

    @LayoutRes
    private int initItemLayout() {
        return R.layout.item_my_direct_msg;

    }

    class FocusAndFansAdapter extends BaseMyQuickAdapter<DirectMsgListBean, BaseViewHolder> {

        public FocusAndFansAdapter(@LayoutRes int layoutResId, @Nullable List<DirectMsgListBean> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, DirectMsgListBean item, int position) {
            ImageView iv_head = helper.getView(R.id.iv_head);
            TextView tv_name = helper.getView(R.id.tv_name);
            TextView tv_direct_msg = helper.getView(R.id.tv_direct_msg);
            // The image load is skipped once the host Activity is finishing, because Glide rejects
            // requests tied to a destroyed Activity.
            if (!_mActivity.isFinishing()) {
                Glide.with(_mActivity).load(item.getPhotourl()).apply(new RequestOptions().placeholder(R.drawable.icon_head_default)).into(iv_head);
            }
            tv_name.setText(item.getName());
            tv_direct_msg.setText(item.getContent());

            helper.setGone(R.id.tv_notice, !item.getNumber().equals("0"));//如果未读消息条数为0,则不显示小点

            // The row passes the contact's name, id and photo URL to the conversation screen, with
            // type fixed to "2".
            helper.getConvertView().setOnClickListener(v -> {
                Bundle bundle = new Bundle();
                bundle.putString("name", item.getName());
                bundle.putString("id", item.getId());
                bundle.putString("head_pic", item.getPhotourl());
                bundle.putString("type", "2");
                ActivityGoUtils.getInstance().readyGo(_mActivity, MyDirectMsgContentActive.class, bundle);
            });
        }
    }
}
