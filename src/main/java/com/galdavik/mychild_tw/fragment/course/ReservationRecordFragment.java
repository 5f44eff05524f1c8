/*
 * Shows the account's trial-class reservation records page by page, with a toolbar and a button
 * that opens CourseReservationActivity. initView wires the button and the refresh layout, builds
 * the adapter and loads page 0. Refresh and load-more move the page counter and call initData,
 * which shows a progress dialog and queues a Volley request. On success it stores the parsed
 * records in ReservaManager, then replaces or extends reservaBeanList and rebinds the adapter. An
 * empty page or a short list reveals the continue button, and a failed page rolls the counter back
 * for a retry.
 */
package com.galdavik.mychild_tw.fragment.course;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.gson.reflect.TypeToken;
import com.galdavik.lib.base.BaseMvpFragment;
import com.galdavik.lib.bean.ReservaBean;
import com.galdavik.lib.manage.ReservaManager;
import com.galdavik.lib.manage.UserManage;
import com.galdavik.lib.request.HttpClient;
import com.galdavik.lib.util.ActivityGoUtils;
import com.galdavik.lib.util.ToastUtils;
import com.galdavik.lib.volley.MyRequest;
import com.galdavik.mychild_tw.R;
import com.galdavik.mychild_tw.activity.course.CourseReservationActivity;
import com.galdavik.mychild_tw.adapter.ReservationRecordAdapter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ReservationRecordFragment extends BaseMvpFragment implements View.OnClickListener, OnRefreshLoadmoreListener {

    /**
     * Kept within the 23-character tag limit that android.util.Log enforces on older Android
     * versions.
     */
    private static final String TAG = "ReservationRecordFragme";
    private Button mBtContinue;
    private RecyclerView mRvRecord;
    private ReservationRecordAdapter adapter;
    private List<ReservaBean> reservaBeanList = new ArrayList<>();
    private SmartRefreshLayout swipeRefreshLayout;
    /**
     * Zero-based number of the page most recently requested.
     */
    private int page;
    private RequestQueue queue;

    public static ReservationRecordFragment newInstance() {
        Bundle args = new Bundle();
        ReservationRecordFragment fragment = new ReservationRecordFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initView(View view) {
        mBtContinue = view.findViewById(R.id.btn_continue_book);
        mRvRecord = view.findViewById(R.id.rv_reservation_record);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshLoadmoreListener(this);
        mBtContinue.setOnClickListener(this);
        initAdapter();
        // Set before the first load so that refresh and load-more both count from page 0.
        page = 0;
        initData(page);
    }

    private void initAdapter() {
        // Later calls rebind the adapter to the current reservaBeanList, which a page-0 result
        // replaces with a new list object.
        if (adapter == null) {
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(_mActivity);
            linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
            mRvRecord.setNestedScrollingEnabled(false); //加了这两条代码页面加载完默认不会获取焦点，页面也不会自动滑到最底部
            mRvRecord.setFocusable(false);
            mRvRecord.setLayoutManager(linearLayoutManager);
            adapter = new ReservationRecordAdapter(reservaBeanList);
            mRvRecord.setAdapter(adapter);
        } else {
            adapter.setNewData(reservaBeanList);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The parameter shadows the field; inside the lambdas this is still the fragment, so this.page
     * is the field while page is the page this request asked for.
     */
    private void initData(int page) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("action", "McReservationList");
            jsonObject.put("mobile", UserManage.instance().getUserInfoBean().getAccount());
            jsonObject.put("page", page);
        } catch (JSONException e) {
            e.printStackTrace();
            swipeRefreshLayout.finishRefresh();
            return;
        }
        // The dialog is shown once per request and hidden in both the success callback and the
        // error callback.
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
        if (queue == null) {
            queue = Volley.newRequestQueue(_mActivity);
        }
        // The JSON text is appended directly to the base URL, so the whole query travels in the
        // URL.
        String url = HttpClient.HTTPREQUEST_COURSE + jsonObject.toString();
        Log.e(TAG, "url:" + url);
        MyRequest request = new MyRequest(url, response -> {
            if (progressDialog.isShowing()) {
                progressDialog.hide();
            }
            if (jsonHandlerUtils.getResultCode(response) == 200) {
                Log.e(TAG, "response:" + response);
                ReservaManager.getInstance().setReservaBeanList((List<ReservaBean>) gson.fromJson(jsonHandlerUtils.toJsonArrayResult(response).toString(), new TypeToken<List<ReservaBean>>() {
                }.getType()));
                // Page 0 replaces the held records and later pages append to them.
                if (page == 0) {
                    reservaBeanList.clear();
                    reservaBeanList = ReservaManager.getInstance().getReservaBeanList();
                } else {
                    reservaBeanList.addAll(ReservaManager.getInstance().getReservaBeanList());
                }
                // An empty page shows a no-more-data toast and reveals the continue button.
                if (ReservaManager.getInstance().getReservaBeanList().size() == 0) {
                    ToastUtils.show("没有更多数据");
                    mBtContinue.setVisibility(View.VISIBLE);
                }
                // The button is also revealed whenever fewer than 10 records are held in total,
                // e.g. a first page of 4.
                if (reservaBeanList.size() < 10) {
                    mBtContinue.setVisibility(View.VISIBLE);
                }
                initAdapter();
                swipeRefreshLayout.finishRefresh(true);
            } else {
                Toast.makeText(_mActivity, jsonHandlerUtils.toDescription(response), Toast.LENGTH_SHORT).show();
                // The counter is rolled back only while the field still holds the failed page: 3
                // failing turns the field into 2, so the next load-more retries 3; a refresh that
                // has reset it to 0 is left untouched.
                if (page > 0 && this.page == page) {
                    this.page = page - 1;
                }
                swipeRefreshLayout.finishRefresh(false);
            }
        }, error -> {
            if (progressDialog.isShowing()) {
                progressDialog.hide();
            }
            ToastUtils.show(R.string.unknown_error);
            if (page > 0 && this.page == page) {
                this.page = page - 1;
            }
            swipeRefreshLayout.finishRefresh(false);
        });
        queue.add(request);
    }

    @Override
    public void onDestroy() {
        if (queue != null) {
            // Stopping halts the queue's dispatchers; clearing the reference lets a later initData
            // build a new queue.
            queue.stop();
            queue = null;
        }
        super.onDestroy();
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
    protected void initLogic() {
        // Sets the toolbar's title and back icon; showToolBar returning true asks the base class
        // to display the toolbar.
        setTitle("预约试上");
        showBackButton(R.mipmap.icon_black_back);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.ac_reservation_record;
    }

    @Override
    public boolean showToolBar() {
        return true;
    }

    @Override
    public void onClick(View view) {
        // Only the continue button uses this listener; it opens the reservation screen.
        switch (view.getId()) {
            case R.id.btn_continue_book:
                ActivityGoUtils.getInstance().readyGo(_mActivity, CourseReservationActivity.class);
                break;
        }
    }

    @Override
    public void onLoadmore(RefreshLayout refreshLayout) {
        page += 1;
        initData(page);
        // The load-more indicator closes right after the request is queued; refresh is closed from
        // the callbacks.
        swipeRefreshLayout.finishLoadmore();
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // Refresh restarts from page 0, so the success branch replaces the records instead of
        // appending.
        page = 0;
        initData(page);
    }
}
