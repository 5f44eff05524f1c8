/*
 * Shows a paged list of notices for the logged-in account. initView wires the refresh layout and
 * the adapter, then requests page 0. Pull-to-refresh resets the page to 0 and load-more advances
 * it; both go through initData. initData sends the account and the page as a JSON query, stores
 * the parsed result in NotifyManager, then replaces or extends mList before rebinding the adapter.
 * A failed page request rolls the counter back so the next load-more retries that page.
 */
package com.galdavik.mychild_tw.fragment.course;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.gson.reflect.TypeToken;
import com.galdavik.lib.base.BaseMvpFragment;
import com.galdavik.lib.bean.NotifyBean;
import com.galdavik.lib.manage.NotifyManager;
import com.galdavik.lib.manage.UserManage;
import com.galdavik.lib.request.HttpClient;
import com.galdavik.lib.util.ToastUtils;
import com.galdavik.lib.volley.MyRequest;
import com.galdavik.mychild_tw.R;
import com.galdavik.mychild_tw.adapter.NotifyAdapter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NotifyFragment extends BaseMvpFragment implements OnRefreshLoadmoreListener {
    public static final String TAG = "NotifyFragment";
    private RecyclerView mRv;
    private NotifyAdapter mAdapter;
    /**
     * A page-0 result replaces this with the manager's list and later pages extend it; the adapter
     * is rebound to whichever list it holds.
     */
    private List<NotifyBean> mList = new ArrayList<>();
    /**
     * Zero-based number of the page most recently requested.
     */
    private int page = 0;
    private LinearLayout line_empty_view;
    private SmartRefreshLayout swipeRefreshLayout;
    private RequestQueue mQueue;

    public static NotifyFragment newInstance() {
        Bundle args = new Bundle();
        NotifyFragment fragment = new NotifyFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initView(View view) {
        mRv = view.findViewById(R.id.rv_notify);
        line_empty_view = view.findViewById(R.id.line_empty_view);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshLoadmoreListener(this);
        initAdapter();
        initData(page);
    }

    /**
     * True shows the empty placeholder; initAdapter passes true exactly when mList is empty.
     */
    private void emptyView(boolean is){
        line_empty_view.setVisibility( is ? View.VISIBLE : View.GONE);
    }

    /**
     * The first call builds a vertical layout manager and the adapter; later calls hand the
     * adapter the current mList, since a page-0 result may have swapped it for a new list object.
     */
    private void initAdapter() {
        if (mAdapter == null) {
            emptyView(mList.size()>0? false :true);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(_mActivity);
            linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
            mRv.setLayoutManager(linearLayoutManager);
            mAdapter = new NotifyAdapter(_mActivity, mList);
            mRv.setAdapter(mAdapter);
        } else {
            emptyView(mList.size()>0? false :true);
            mAdapter.setNewData(mList);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The parameter shadows the field, so the callbacks see the page this request asked for rather
     * than whatever the field holds when the answer arrives.
     */
    private void initData(int page) {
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
        // One request queue is created lazily and reused for every call.
        if (mQueue == null) {
            mQueue = Volley.newRequestQueue(_mActivity);
        }
        // The JSON text is appended directly to the base URL, so the whole query travels in the
        // URL.
        String url = HttpClient.HTTPREQUEST_COURSE + jsonObject.toString();
        Log.e(TAG, "url:" + url);
        MyRequest request = new MyRequest(url, response -> {
            // Only result code 200 counts as success; any other code shows the server's
            // description.
            if (jsonHandlerUtils.getResultCode(response) == 200) {
                Log.e(TAG, "response:" +response);
                NotifyManager.getInstance().setNotifyBeanList((List<NotifyBean>) gson.fromJson(jsonHandlerUtils.toJsonArrayResult(response).toString(), new TypeToken<List<NotifyBean>>() {
                }.getType()));
                // Page 0 (first load or refresh) replaces the list and other pages append, e.g.
                // page 2's items land after those of pages 0 and 1.
                if (page==0) {
                    mList.clear();
                    mList = NotifyManager.getInstance().getNotifyBeanList();
                } else {
                    mList.addAll(NotifyManager.getInstance().getNotifyBeanList());
                }
                initAdapter();
                swipeRefreshLayout.finishRefresh(true);
            } else {
                Toast.makeText(_mActivity, jsonHandlerUtils.toDescription(response), Toast.LENGTH_SHORT).show();
                // The counter is rolled back only if the field still holds this failed page: with
                // the field at 2 and page 2 failing, it becomes 1 and the next load-more asks for
                // 2 again; if a refresh has meanwhile reset it to 0, it is left alone.
                if (page > 0 && NotifyFragment.this.page == page) {
                    NotifyFragment.this.page = page - 1;
                }
                swipeRefreshLayout.finishRefresh(false);
            }
        }, error -> {
            ToastUtils.show(R.string.unknown_error);
            if (page > 0 && NotifyFragment.this.page == page) {
                NotifyFragment.this.page = page - 1;
            }
            swipeRefreshLayout.finishRefresh(false);
        });
        mQueue.add(request);
    }

    @Override
    public void onDestroy() {
        // Stopping halts the queue's dispatchers; clearing the reference lets a later initData
        // create a new queue.
        if (mQueue != null) {
            mQueue.stop();
            mQueue = null;
        }
        super.onDestroy();
    }

    @Override
    protected void initLogic() {

    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fg_notify;
    }

    @Override
    public void initPresenter() {

    }

    @Override
    protected void getBundleExtras(Bundle extras) {

    }

    @Override
    protected void immersionInit() {

    }

    @Override
    public void onLoadmore(RefreshLayout refreshLayout) {
        // The load-more indicator closes as soon as the request is queued rather than when it
        // answers; refresh is closed from the callbacks instead.
        page += 1;
        initData(page);
        swipeRefreshLayout.finishLoadmore();
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        page = 0;
        initData(page);
    }
}
