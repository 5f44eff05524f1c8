/*
 * Shows the user's system notices as a paged list with pull-to-refresh and load-more. initLogic
 * calls autoRefresh, which reaches onRefresh through the listener set in initView. onRefresh
 * resets the page and the list, then calls initData, which sends the current page to the server
 * through a Volley queue. The parsed notices are appended to sysTemNoticeBeanList, which the
 * adapter shares as its data. onLoadmore calls initData with whatever page the last successful
 * response left. onDestroy stops and drops the queue.
 */
package com.galdavik.mychild_tw.fragment.me;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
import com.galdavik.mychild_tw.R;
import com.galdavik.mychild_tw.activity.IndexActive;
import com.galdavik.mychild_tw.activity.LoginActive;
import com.galdavik.mychild_tw.activity.MySystemNoticeContentActive;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的 系统通知
 */

public class MySystemNoticeFragment extends BaseMvpFragment implements View.OnClickListener, OnRefreshLoadmoreListener {


    /**
     * Used only to tag the logged request URL.
     */
    private static final String TAG = "MySystemNoticeFragment";

    private SmartRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private FrameLayout frame_not_one;
    private ImageView iv_not_pic;
    private TextView tv_tips;

    /**
     * Built on the first successful response by initAdapter, over the same list instance as
     * sysTemNoticeBeanList, so appending to that list and notifying is how new rows appear.
     */
    private FocusAndFansAdapter focusAndFansAdapter;
    /**
     * Page index sent with each request. It is reset to 0 on refresh and incremented only after a
     * 200 response. For example, after a refresh and two load-mores that all succeed, pages 0, 1
     * and 2 were requested and page holds 3.
     */
    private int page = 0;
    /**
     * Shared backing list of the adapter, so it is changed in place with clear and addAll and
     * never reassigned.
     */
    private List<SysTemNoticeBean> sysTemNoticeBeanList = new ArrayList<>();

    /**
     * Created lazily by the first initData and reused for later pages; onDestroy stops it and sets
     * it to null.
     */
    private RequestQueue requestQueue;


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
    public void initPresenter() {

    }

    @Override
    protected void immersionInit() {
    }

    @Override
    protected void getBundleExtras(Bundle extras) {
    }

    @Override
    protected void initView(View rootView) {
        swipeRefreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);
        recyclerView = rootView.findViewById(R.id.recyclerView);
        frame_not_one = rootView.findViewById(R.id.frame_not_one);
        iv_not_pic = rootView.findViewById(R.id.iv_not_pic);
        tv_tips = rootView.findViewById(R.id.tv_tips);

        // The one listener serves both onRefresh (pull down) and onLoadmore (scroll past the end).
        swipeRefreshLayout.setOnRefreshLoadmoreListener(this);

    }

    @Override
    public boolean showToolBar() {
        return true;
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
        // Stops the queue's dispatching before the view goes away. Nulling it means any later
        // initData builds a fresh queue instead of using a stopped one.
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
        super.onDestroy();
    }

    /**
     * On the first call this sets the layout manager and attaches the adapter. Later calls only
     * notify, because the adapter already reads sysTemNoticeBeanList directly.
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
     * Shows the empty-state overlay. initData hides it again whenever a response is not an empty
     * first page.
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


        // Starts the first load through onRefresh, so that page and list are reset before any
        // request is sent.
        swipeRefreshLayout.autoRefresh();

    }

    /**
     * Builds the request from the action name and the current page. If the JSON build fails, both
     * indicators are ended so the layout does not stay in a loading state.
     */
    private void initData() {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("action", "noticeList");

            jsonObject.put("page", page);

        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(_mActivity, R.string.unknown_error, Toast.LENGTH_SHORT).show();

            swipeRefreshLayout.finishRefresh();
            swipeRefreshLayout.finishLoadmore();
            return;
        }

        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(_mActivity);
        }
        String url = HttpClient.HTTPREQUEST + HttpClient.getUrlWithV2(jsonObject);

        Log.e(TAG, "url=" + url);

        requestQueue.add(new MyRequest(url, s -> {

            // Only result code 200 is treated as success; every other code goes to the error
            // branch.
            if (jsonHandlerUtils.getResultCode(s) == 200) {
                JSONArray jsonArray = jsonHandlerUtils.toJsonArrayResult(s);

                List<SysTemNoticeBean> sysTemNoticeBeanList1 = gson.fromJson(jsonArray.toString(), new TypeToken<List<SysTemNoticeBean>>() {
                }.getType());

                // The overlay appears only when page 0 comes back empty. An empty later page hides
                // it and keeps the rows already loaded.
                if (page == 0 && sysTemNoticeBeanList1.size() < 1) {
                    notData();
                } else {
                    frame_not_one.setVisibility(View.GONE);
                }

                sysTemNoticeBeanList.addAll(sysTemNoticeBeanList1);
                initAdapter();

                // Advances even when the page was empty. The no-more-data state below still blocks
                // further load-more until the next refresh.
                page++;
                if (sysTemNoticeBeanList1.size() < 1) {
                    // Treats an empty page as the end of the data. onRefresh undoes this with
                    // resetNoMoreData.
                    swipeRefreshLayout.finishLoadmoreWithNoMoreData();
                    swipeRefreshLayout.finishRefresh();
                } else {
                    swipeRefreshLayout.finishRefresh();
                    swipeRefreshLayout.finishLoadmore();
                }

            } else {
                // page is not advanced here, so the next load-more asks for the same page again.
                // finishLoadmore(false) ends the load-more as unsuccessful.
                tipsUtils.statusErr(jsonHandlerUtils.getResultCode(s), IndexActive.class, LoginActive.class);
                Toast.makeText(_mActivity, jsonHandlerUtils.toDescription(s), Toast.LENGTH_SHORT).show();
                swipeRefreshLayout.finishRefresh();
                swipeRefreshLayout.finishLoadmore(false);
            }

        }, throwable -> {

            // Network or parse failure from the queue: the user sees a toast, page stays unchanged
            // and both indicators stop.
            Toast.makeText(_mActivity, R.string.unknown_error, Toast.LENGTH_SHORT).show();
            swipeRefreshLayout.finishRefresh();
            swipeRefreshLayout.finishLoadmore();

        }));
    }

    /**
     * Binds each notice to a row of item_my_system_notice, choosing the labels and styles from the
     * notice type.
     */
    class FocusAndFansAdapter extends BaseMyQuickAdapter<SysTemNoticeBean, BaseViewHolder> {
        public FocusAndFansAdapter(int layoutResId, List data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, SysTemNoticeBean item, int position) {
            TextView tv_head = helper.getView(R.id.tv_head);
            TextView tv_time = helper.getView(R.id.tv_time);
            TextView tv_name = helper.getView(R.id.tv_name);
            TextView tv_direct_msg = helper.getView(R.id.tv_direct_msg);

            // A type of "1" gets the private-message label, "通知" head, notice background and black
            // text. Any other value, including an unexpected one, gets the warning label,
            // background and white text.
            String name = item.getType().equals("1") ? "系统私信" : "系统警告";
            tv_time.setText(item.getTime());
            tv_name.setText(name);
            tv_direct_msg.setText(item.getContent());
            // The tv_notice badge is hidden once is_see is "1" and shown for any other value.
            helper.setGone(R.id.tv_notice, !item.getIs_see().equals("1"));

            tv_head.setText(item.getType().equals("1") ? "通知" : "警告");
            tv_head.setBackgroundResource(item.getType().equals("1") ? R.drawable.shape_notice_head_item : R.drawable.shape_warning_item);
            tv_head.setTextColor(ContextCompat.getColor(_mActivity, item.getType().equals("1") ? R.color.black : R.color.white));

            // A tap marks the notice read in the shared list and hides the badge locally. It then
            // opens MySystemNoticeContentActive with the notice's type and id in the bundle.
            helper.getConvertView().setOnClickListener(v -> {
                        //设置已读
                        sysTemNoticeBeanList.get(position).setIs_see("1");

                        helper.setGone(R.id.tv_notice, !item.getIs_see().equals("1"));

                        Bundle bundle = new Bundle();
                        bundle.putString("type", item.getType());
                        bundle.putString("id", item.getId());
                        ActivityGoUtils.getInstance().readyGo(_mActivity, MySystemNoticeContentActive.class, bundle);
                    }
            );
        }
    }

    private int initItemLayout() {
        return R.layout.item_my_system_notice;
    }


    @Override
    public void onClick(View v) {
    }

    @Override
    public void onLoadmore(RefreshLayout refreshLayout) {
        // Requests the page left by the last successful response; page is not reset here.
        initData();
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // The reset runs before the request: page goes back to 0, the list is emptied and the
        // adapter is notified so old rows disappear at once. resetNoMoreData allows load-more
        // again after an earlier end of data.
        page = 0;
        sysTemNoticeBeanList.clear();
        if (focusAndFansAdapter != null) {
            focusAndFansAdapter.notifyDataSetChanged();
        }
        refreshLayout.resetNoMoreData();
        initData();
    }
}
