/*
 * Loads a paged list of courses from the server for one branch school and one year-month string,
 * and shows them in a vertical RecyclerView with pull-to-refresh and load-more. The branch school
 * comes from preferences at start-up, and the date starts at the current year and month. An event
 * with code 1 replaces the date and an event with code 2 replaces the school; either one reloads
 * from page 0. Every load goes through initData, which merges the server's page into mList and
 * then calls initAdapter to rebind the list and toggle the empty view.
 */
package com.galdavik.mychild.fragment.course;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.gson.reflect.TypeToken;
import com.galdavik.lib.base.BaseMvpFragment;
import com.galdavik.lib.bean.CourseSelectBranchSchoolBean;
import com.galdavik.lib.bean.UnSignedCourseListBean;
import com.galdavik.lib.entity.BaseEventBusBean;
import com.galdavik.lib.manage.UnsignedCourseListManager;
import com.galdavik.lib.manage.UserManage;
import com.galdavik.lib.sp.Prefs;
import com.galdavik.lib.util.TimeUtil;
import com.galdavik.lib.util.ToastUtils;
import com.galdavik.lib.volley.MyRequest;
import com.galdavik.mychild.R;
import com.galdavik.mychild.adapter.WaitingForClassAdapter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WaitingForClassFragment extends BaseMvpFragment implements OnRefreshLoadmoreListener {

    private static final String TAG = "WaitingForClassFragment";
    private RecyclerView mRvWaitForClass;
    private List<UnSignedCourseListBean> mList = new ArrayList<>();
    private WaitingForClassAdapter adapter;
    private LinearLayout line_empty_view;
    private TextView mTvNoData;
    private SmartRefreshLayout swipeRefreshLayout;

    /**
     * Index of the last page that loaded successfully; load-more asks for page + 1, and a failed
     * request leaves it unchanged.
     */
    private int page = 0;
    /**
     * An empty value means no branch school is selected, and initData then refuses to send a
     * request.
     */
    private String schoolId = "";
    /**
     * Created on the first request and stopped and cleared in onDestroy.
     */
    private RequestQueue mQueue;

    private TimeUtil mTimeUtil;
    private int mYear = 1900;
    private int mMonth = 1;
    private int mDay = 1;
    /**
     * Sent as the "date" parameter in "year-month" form without zero padding, so month 3 gives
     * "<year>-3"; event code 1 overwrites it with the event's string.
     */
    public String mSelectDate;
    CourseSelectBranchSchoolBean courseSelectBranchSchoolBean;

    public static WaitingForClassFragment newInstance() {
        Bundle args = new Bundle();
        WaitingForClassFragment fragment = new WaitingForClassFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public boolean openEventBus() {
        return true;
    }

    @Override
    protected void getBundleExtras(Bundle args) {
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fg_waiting_for_class;
    }

    @Override
    protected void immersionInit() {

    }

    @Override
    public void initPresenter() {

    }

    @Override
    protected void initView(View view) {
        // With no branch school stored, schoolId stays empty and the first initData call only
        // shows a toast.
        courseSelectBranchSchoolBean = Prefs.getObject("selectBranchSchool", CourseSelectBranchSchoolBean.class);
        if (courseSelectBranchSchoolBean != null) {
            schoolId = courseSelectBranchSchoolBean.getId();
        }
        mRvWaitForClass = (RecyclerView) view.findViewById(R.id.rv_waiting_for_class);
        line_empty_view = (LinearLayout) view.findViewById(R.id.line_empty_view);
        mTvNoData = (TextView) view.findViewById(R.id.tv_no_data_tip);
        mTvNoData.setText("当月暂无课程哦~~~");
        swipeRefreshLayout = (SmartRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshLoadmoreListener(this);
        // initDate has to run before initData so the request carries a date, and initAdapter has
        // to run before it so the list and empty view exist before any response arrives.
        initDate();
        initAdapter();
        initData(page);
    }

    @Override
    protected void initLogic() {

    }

    private void initDate() {
        mTimeUtil = new TimeUtil();
        mYear = Integer.valueOf(mTimeUtil.currYear());
        mMonth = Integer.valueOf(mTimeUtil.currMonth());
        mDay = Integer.valueOf(mTimeUtil.currDay());
        mSelectDate = mYear + "-" + mMonth;
    }

    /**
     * true shows the empty-state layout and false removes it from the layout with GONE.
     */
    private void emptyView(boolean isFlag) {
        line_empty_view.setVisibility(isFlag ? View.VISIBLE : View.GONE);
    }

    /**
     * The first call builds the layout manager and adapter over mList; later calls pass the
     * current mList through setNewData, because initData may have replaced the list object.
     */
    private void initAdapter() {
        if (adapter == null) {
            emptyView(mList.size() <= 0);
            LinearLayoutManager manager = new LinearLayoutManager(_mActivity);
            manager.setOrientation(LinearLayoutManager.VERTICAL);
            mRvWaitForClass.setLayoutManager(manager);
            adapter = new WaitingForClassAdapter(_mActivity, mList);
            mRvWaitForClass.setAdapter(adapter);
        } else {
            emptyView(mList.size() <= 0);
            adapter.setNewData(mList);
            adapter.notifyDataSetChanged();
        }
    }

    private void initData(final int index) {
        // Returns early but still ends the refresh animation, so a pull-to-refresh with no school
        // selected does not spin forever.
        if (TextUtils.isEmpty(schoolId)) {
            ToastUtils.show("请选择分校");
            swipeRefreshLayout.finishRefresh();
            return;
        }
        JSONObject object = new JSONObject();
        try {
            object.put("action", "MCunSignCourseList");
            object.put("mobile", UserManage.instance().getUserInfoBean().getAccount());
            object.put("school_id", schoolId);
            object.put("date", mSelectDate);
            object.put("page", index);
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(_mActivity, R.string.unknown_error, Toast.LENGTH_SHORT).show();
            swipeRefreshLayout.finishRefresh();
            return;
        }
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
        if (mQueue == null) {
            mQueue = Volley.newRequestQueue(_mActivity);
        }
        // The whole request is the JSON object serialized into the single "param" query parameter.
        String url = "http://api.service.example/" + "?param=" + object.toString();
        Log.e(TAG, "url:" + url);
        mQueue.add(new MyRequest(url, response -> {
            if (progressDialog.isShowing()) {
                progressDialog.hide();
            }
            // Only result code 200 is parsed as a course array; any other code shows the server's
            // description and ends the refresh as failed.
            if (jsonHandlerUtils.getResultCode(response) == 200) {
                Log.e(TAG, "response:" + response);
                List<UnSignedCourseListBean> mListBeans = gson.fromJson(jsonHandlerUtils.toJsonArrayResult(response).toString(), new TypeToken<List<UnSignedCourseListBean>>() {
                }.getType());
                UnsignedCourseListManager.getInstance().setUnSignedCourseBeanList(mListBeans);
                // Page 0 replaces the list with the manager's stored list, and any later page
                // appends to it, so page 1 after page 0 yields both pages in order.
                if (index == 0) {
                    mList.clear();
                    mList = UnsignedCourseListManager.getInstance().getUnSignedCourseBeanList();
                } else {
                    mList.addAll(UnsignedCourseListManager.getInstance().getUnSignedCourseBeanList());
                }
                initAdapter();
                // The page counter moves only after a successful response, so a failed load-more
                // retries the same page next time.
                page = index;
                swipeRefreshLayout.finishRefresh(true);
            } else {
                Toast.makeText(_mActivity, jsonHandlerUtils.toDescription(response), Toast.LENGTH_SHORT).show();
                swipeRefreshLayout.finishRefresh(false);
            }
        }, error -> {
            if (progressDialog.isShowing()) {
                progressDialog.hide();
            }
            ToastUtils.show(R.string.unknown_error);
            swipeRefreshLayout.finishRefresh(false);
        }));
    }

    @Override
    public void onEventMainThread(BaseEventBusBean event) {
        super.onEventMainThread(event);
        // Code 1 carries a date string and code 2 carries a branch school bean; a null bean is
        // ignored and no reload happens.
        if (event.getEventCode() == 1) {
            mSelectDate = (String) event.getData();
            page = 0;
            initData(page);
        } else if (event.getEventCode() == 2) {
            CourseSelectBranchSchoolBean courseSelectBranchSchoolBean = (CourseSelectBranchSchoolBean) event.getData();
            if (courseSelectBranchSchoolBean != null) {
                schoolId = courseSelectBranchSchoolBean.getId();
                page = 0;
                initData(page);
            }
        }
    }

    @Override
    public void onLoadmore(RefreshLayout refreshlayout) {
        // Sends the next page request and ends the load-more animation right away, without waiting
        // for the response.
        initData(page + 1);
        swipeRefreshLayout.finishLoadmore();
    }

    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        page = 0;
        initData(page);
    }

    @Override
    public void onDestroy() {
        // Stopping the queue before the superclass call keeps pending Volley callbacks from
        // running once the fragment is destroyed.
        if (mQueue != null) {
            mQueue.stop();
            mQueue = null;
        }
        super.onDestroy();
    }
}
