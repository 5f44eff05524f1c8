/*
 * Shows a paged list of notices for the logged-in account, fetched with Volley from a GET endpoint
 * that takes a JSON parameter object. The field page holds the current page index. Refresh resets
 * it to 0 and replaces the list, and load-more increments it and appends. When a request for a
 * page above 0 fails, the counter is stepped back so the next load-more asks for the same page
 * again. The RequestQueue is created on first use and stopped in onDestroy.
 */
package com.galdavik.mychild.fragment.course;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.gson.reflect.TypeToken;
import com.galdavik.lib.base.BaseMvpFragment;
import com.galdavik.lib.bean.NotifyBean;
import com.galdavik.lib.manage.NotifyManager;
import com.galdavik.lib.manage.UserManage;
import com.galdavik.lib.util.ToastUtils;
import com.galdavik.lib.volley.MyRequest;
import com.galdavik.mychild.R;
import com.galdavik.mychild.adapter.NotifyAdapter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NotifyFragment extends BaseMvpFragment implements OnRefreshLoadmoreListener {
    public static final String TAG = "NotifyFragment";


    private LinearLayout line_empty_view;
    private RecyclerView mRv;
    private SmartRefreshLayout swipeRefreshLayout;

    private NotifyAdapter mAdapter;
    private List<NotifyBean> mList = new ArrayList<>();
    /**
     * Zero-based. Page 0 replaces the list, and any higher page is appended to it.
     */
    private int page = 0;
    private RequestQueue requestQueue;

    public static NotifyFragment newInstance() {

        Bundle args = new Bundle();

        NotifyFragment fragment = new NotifyFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fg_notify;
    }

    @Override
    protected void initView(View view) {
        mRv = (RecyclerView) view.findViewById(R.id.rv_notify);
        line_empty_view = (LinearLayout) view.findViewById(R.id.line_empty_view);

        swipeRefreshLayout = (SmartRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshLoadmoreListener(this);
        initAdapter();

        // The first load always asks for page 0.
        initData(page);

    }

    private void emptyView(boolean is) {

        if (is) {
            line_empty_view.setVisibility(View.VISIBLE);
        } else {
            line_empty_view.setVisibility(View.GONE);
        }

    }

    /**
     * The first call builds the layout manager and an adapter bound to mList. Later calls hand
     * mList to the adapter again, because a page 0 response replaces the mList reference. In both
     * branches the empty view is shown only when mList has no items.
     */
    private void initAdapter() {
        if (mAdapter == null) {
            emptyView(mList.size() > 0 ? false : true);
            LinearLayoutManager manager = new LinearLayoutManager(_mActivity);
            manager.setOrientation(LinearLayoutManager.VERTICAL);
            mRv.setLayoutManager(manager);
            mAdapter = new NotifyAdapter(_mActivity, mList);
            mRv.setAdapter(mAdapter);
        } else {

            emptyView(mList.size() > 0 ? false : true);
            mAdapter.setNewData(mList);
            mAdapter.notifyDataSetChanged();
        }
    }

    private void initData(int page) {

        // Request parameters are the action name, the account as "mobile", and the page index.
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("action", "MCnewsList");
            jsonObject.put("mobile", UserManage.instance().getUserInfoBean().getAccount());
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
        // The JSON text is appended to the query string as it is.
        String path = "http://api.school-app.example/?param=" + jsonObject.toString();
        Log.e(TAG,"url:"+ path);

        MyRequest stringRequest = new MyRequest(path,
                response -> {
                    // Only result code 200 counts as success. Any other code shows the server's
                    // description text.
                    int result = jsonHandlerUtils.getResultCode(response);
                    if (result == 200) {
                        Log.e(TAG, "response:" + response);
                        List<NotifyBean> notifyBeanList = gson.fromJson(jsonHandlerUtils.toJsonArrayResult(response).toString(), new TypeToken<List<NotifyBean>>() {
                        }.getType());

                        // The parsed page goes into NotifyManager and is read back from it below.
                        NotifyManager.getInstance().setNotifyBeanList(notifyBeanList);

                        // `page` here is the captured parameter, not the field, so the response is
                        // applied by the page it was requested for.
                        if (page == 0) {
                            mList.clear();
                            mList = NotifyManager.getInstance().getNotifyBeanList();
                        } else {
                            mList.addAll(NotifyManager.getInstance().getNotifyBeanList());
                        }
                        initAdapter();
                        swipeRefreshLayout.finishRefresh(true);
                    } else {
                        Toast.makeText(_mActivity, jsonHandlerUtils.toDescription(response), Toast.LENGTH_SHORT).show();
                        // The rollback happens only if the field still equals the requested page.
                        // For example, a failed load-more of page 2 sets the field back to 1, but
                        // if a refresh has already reset the field to 0, it stays 0.
                        if (page > 0 && this.page == page) {
                            this.page = page - 1;
                        }
                        swipeRefreshLayout.finishRefresh(false);
                    }

                },
                error -> {
                    ToastUtils.show(R.string.unknown_error);
                    if (page > 0 && this.page == page) {
                        this.page = page - 1;
                    }
                    swipeRefreshLayout.finishRefresh(false);
                });
        requestQueue.add(stringRequest);
    }

    @Override
    public void onDestroy() {
        // Stopping and clearing the queue stops pending requests, so their callbacks do not reach
        // this destroyed fragment.
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
        super.onDestroy();
    }


    @Override
    protected void initLogic() {
    }

    @Override
    protected void getBundleExtras(Bundle bundle) {
    }

    @Override
    protected void immersionInit() {

    }

    @Override
    public void initPresenter() {
    }

    @Override
    public void onLoadmore(RefreshLayout refreshLayout) {
        page += 1;
        initData(page);
        // Called right after the request is queued, so the load-more indicator ends before the
        // response arrives.
        swipeRefreshLayout.finishLoadmore();
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        page = 0;
        initData(page);
    }
}
