/*
 * Shows the account's reservation records in a paged list with pull-to-refresh and load-more, plus
 * a button that opens CourseReservationActivity. Each initData call sends a JSON parameter object
 * through Volley and shows the base class's progressDialog while the request runs. On success,
 * page 0 replaces the records and higher pages are appended, and then the adapter is rebound. The
 * field page tracks the last requested page and is stepped back when a request for a page above 0
 * fails. The toolbar is shown with a title and back button.
 */
package com.galdavik.mychild.fragment.course;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.gson.reflect.TypeToken;
import com.galdavik.lib.base.BaseMvpFragment;
import com.galdavik.lib.bean.ReservaBean;
import com.galdavik.lib.manage.ReservaManager;
import com.galdavik.lib.manage.UserManage;
import com.galdavik.lib.util.ActivityGoUtils;
import com.galdavik.lib.util.ToastUtils;
import com.galdavik.lib.volley.MyRequest;
import com.galdavik.mychild.R;
import com.galdavik.mychild.activity.course.CourseReservationActivity;
import com.galdavik.mychild.adapter.ReservationRecordAdapter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ReservationRecordFragment extends BaseMvpFragment implements View.OnClickListener, OnRefreshLoadmoreListener {

    /**
     * The tag is 23 characters long, the limit that older Android versions place on log tags.
     */
    private static final String TAG = "ReservationRecordFragme";
    private Button mBtContinue;
    private RecyclerView mRvRecord;
    private ReservationRecordAdapter adapter;
    private SmartRefreshLayout swipeRefreshLayout;
    private List<ReservaBean> reservaBeanList = new ArrayList<>();
    private int page;
    private RequestQueue requestQueue;

    public static ReservationRecordFragment newInstance() {

        Bundle args = new Bundle();

        ReservationRecordFragment fragment = new ReservationRecordFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.ac_reservation_record;
    }


    @Override
    protected void getBundleExtras(Bundle bundle) {

    }

    @Override
    protected void initView(View view) {

        mBtContinue = (Button) view.findViewById(R.id.btn_continue_book);
        mRvRecord = (RecyclerView) view.findViewById(R.id.rv_reservation_record);
        swipeRefreshLayout = (SmartRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshLoadmoreListener(this);
        mBtContinue.setOnClickListener(this);

        initAdapter();
        // Resets the counter before the first load so that load always fetches page 0.
        page = 0;
        initData(page);
    }

    private void initAdapter() {
        if (adapter == null) {
            LinearLayoutManager manager = new LinearLayoutManager(_mActivity);

            manager.setOrientation(LinearLayoutManager.VERTICAL);
            // With nested scrolling off and focus refused, the list does not take over scrolling
            // or pull focus inside its parent layout.
            mRvRecord.setNestedScrollingEnabled(false);
            mRvRecord.setFocusable(false);
            mRvRecord.setLayoutManager(manager);
            adapter = new ReservationRecordAdapter(reservaBeanList);
            mRvRecord.setAdapter(adapter);
        } else {
            // Rebinding is needed because a page 0 response replaces the reservaBeanList
            // reference.
            adapter.setNewData(reservaBeanList);
            adapter.notifyDataSetChanged();
        }
    }

    private void initData(int page) {

        JSONObject object = new JSONObject();

        try {
            object.put("action", "McReservationList");
            object.put("mobile", UserManage.instance().getUserInfoBean().getAccount());
            object.put("page", page);
        } catch (JSONException e) {
            e.printStackTrace();

            swipeRefreshLayout.finishRefresh();
            swipeRefreshLayout.finishLoadmore(false);
            if (page > 0)
                this.page = page - 1;
            return;
        }


        // Only shown when not already visible. Every response path hides it.
        if (!progressDialog.isShowing())
            progressDialog.show();


        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(_mActivity);
        String path = "http://api.school-app.example/?param=" + object.toString();
        Log.e(TAG, "url:" + path);

        MyRequest stringRequest = new MyRequest(path,
                response -> {
                    if (progressDialog.isShowing())
                        progressDialog.hide();

                    int result = jsonHandlerUtils.getResultCode(response);
                    if (result == 200) {
                        Log.e(TAG, "response:" + response);

                        List<ReservaBean> list = gson.fromJson(jsonHandlerUtils.toJsonArrayResult(response).toString(), new TypeToken<List<ReservaBean>>() {
                        }.getType());
                        ReservaManager.getInstance().setReservaBeanList(list);

                        // Uses the captured request page: 0 replaces the list and anything higher
                        // appends to it.
                        if (page == 0) {
                            reservaBeanList.clear();
                            reservaBeanList = ReservaManager.getInstance().getReservaBeanList();
                        } else {
                            reservaBeanList.addAll(ReservaManager.getInstance().getReservaBeanList());
                        }

                        // An empty page counts as the end of the data. It shows a toast and
                        // reveals the continue-booking button.
                        if (ReservaManager.getInstance().getReservaBeanList().size() == 0) {
                            ToastUtils.show("没有更多数据");
                            mBtContinue.setVisibility(View.VISIBLE);
                        }
                        // The button also appears when the total held is under 10. For example, a
                        // first page of 4 records shows it. This code only ever sets the button
                        // visible.
                        if (reservaBeanList.size() < 10) {
                            mBtContinue.setVisibility(View.VISIBLE);
                        }

                        initAdapter();
                        swipeRefreshLayout.finishRefresh(true);
                        swipeRefreshLayout.finishLoadmore(true);
                    } else {
                        Toast.makeText(_mActivity, jsonHandlerUtils.toDescription(response), Toast.LENGTH_SHORT).show();
                        swipeRefreshLayout.finishRefresh(false);
                        swipeRefreshLayout.finishLoadmore(false);
                        // For example, a failed load-more of page 3 sets the field back to 2, so
                        // the next load-more asks for page 3 again.
                        if (page > 0)
                            this.page = page - 1;
                    }
                },
                error -> {
                    if (progressDialog.isShowing())
                        progressDialog.hide();

                    ToastUtils.show(R.string.unknown_error);
                    swipeRefreshLayout.finishRefresh(false);
                    swipeRefreshLayout.finishLoadmore(false);
                    if (page > 0)
                        this.page = page - 1;
                });
        requestQueue.add(stringRequest);

    }

    @Override
    protected void immersionInit() {

    }

    @Override
    protected void initLogic() {
        // The title and back icon are set on the toolbar that showToolBar enables.
        setTitle("预约试上");
        showBackButton(R.mipmap.icon_black_back);
    }

    @Override
    public void initPresenter() {

    }

    @Override
    public boolean showToolBar() {
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btn_continue_book:

                // Opens the booking screen so the user can make another reservation.
                ActivityGoUtils.getInstance().readyGo(_mActivity, CourseReservationActivity.class);


                break;


        }
    }

    @Override
    public void onLoadmore(RefreshLayout refreshLayout) {
        // The indicator is ended in the response callbacks, not here.
        page += 1;
        initData(page);
    }

    @Override
    public void onDestroy() {
        // Stopping and clearing the queue keeps pending responses from reaching this destroyed
        // fragment.
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
        super.onDestroy();
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        page = 0;
        initData(page);
    }
}
