/*
 * Lists the courses returned by the signed-course request for the selected branch school and
 * month, with pull-to-refresh and paged load-more. The month starts as the current year and month,
 * and the school id comes from Prefs. Event-bus events can replace either one and restart from
 * page 0. Each response is parsed into SignedCourseListManager, then either replaces or extends
 * mList before the adapter and empty view are refreshed. A failed load rolls the page counter
 * back, and tapping a row opens the course detail screen.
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
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.google.gson.reflect.TypeToken;
import com.galdavik.lib.base.BaseMvpFragment;
import com.galdavik.lib.bean.CourseSelectBranchSchoolBean;
import com.galdavik.lib.bean.SignedCourseListBean;
import com.galdavik.lib.entity.BaseEventBusBean;
import com.galdavik.lib.manage.SignedCourseListManager;
import com.galdavik.lib.manage.UserManage;
import com.galdavik.lib.sp.Prefs;
import com.galdavik.lib.util.ActivityGoUtils;
import com.galdavik.lib.util.TimeUtil;
import com.galdavik.lib.util.ToastUtils;
import com.galdavik.lib.volley.MyRequest;
import com.galdavik.mychild.R;
import com.galdavik.mychild.activity.course.CourseDetailActivity;
import com.galdavik.mychild.adapter.CompletedCourseAdapter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 已上
 */
public class CompletedCourseFragment extends BaseMvpFragment implements OnRefreshLoadmoreListener {
    private static final String TAG = "CompletedCourseFragment";

    /**
     * Backing list shown by the adapter. On page 0 the reference is replaced by the manager's
     * list, and later pages are appended to it.
     */
    private List<SignedCourseListBean> mList = new ArrayList<>();
    private CompletedCourseAdapter mAdapter;
    private RecyclerView mRvComplete;
    /**
     * onLoadmore increases this before the request is sent, and onLoadFailed undoes the increase
     * when that request fails.
     */
    private int page = 0;
    /**
     * Sent as the date field in "year-month" form, with the month not zero-padded, so month 3 ends
     * in "-3". Event code 1 overwrites it with a caller-supplied string.
     */
    public String mSelectDate;
    private TimeUtil mTimeUtil;
    private SmartRefreshLayout swipeRefreshLayout;
    private String schoolId = "";
    CourseSelectBranchSchoolBean courseSelectBranchSchoolBean;
    /**
     * Placeholder values that initDate replaces with today's year, month and day.
     */
    private int mYear = 1900;
    private int mMonth = 1;
    private int mDay = 1;
    private LinearLayout line_empty_view;
    private TextView mTvNoData;
    private RequestQueue mQueue;

    public static CompletedCourseFragment newInstance() {
        Bundle args = new Bundle();
        CompletedCourseFragment fragment = new CompletedCourseFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void getBundleExtras(Bundle extras) {

    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fg_completed;
    }

    @Override
    protected void initView(View view) {
        courseSelectBranchSchoolBean = Prefs.getObject("selectBranchSchool", CourseSelectBranchSchoolBean.class);
        if (courseSelectBranchSchoolBean != null) {
            schoolId = courseSelectBranchSchoolBean.getId();

        }
        mRvComplete = view.findViewById(R.id.rv_completed_course);
        line_empty_view = view.findViewById(R.id.line_empty_view);
        mTvNoData = view.findViewById(R.id.tv_no_data_tip);
        mTvNoData.setText("当月暂无课程哦~~~");

        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshLoadmoreListener(this);

        // The date must be set before initData because it is part of the request. The adapter must
        // exist first so that a response can call initAdapter to update it.
        initDate();
        initAdapter();
        initData(page);

    }

    private void initDate() {
        mTimeUtil = new TimeUtil();
        mYear = Integer.valueOf(mTimeUtil.currYear());
        mMonth = Integer.valueOf(mTimeUtil.currMonth());
        mDay = Integer.valueOf(mTimeUtil.currDay());

        // mSelectDate is built from the year and month only.
        mSelectDate = mYear + "-" + mMonth;
    }

    /**
     * 根据数据显示空白布局
     */
    private void emptyView(boolean isEmpty) {
        line_empty_view.setVisibility(isEmpty ? View.VISIBLE : View.GONE);

    }

    private void initAdapter() {
        // The first call sets up the RecyclerView and the click listener. Later calls only hand
        // the current list to the existing adapter.
        if (mAdapter == null) {
            emptyView(mList.size() <= 0);

            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(_mActivity);
            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            mRvComplete.setLayoutManager(linearLayoutManager);

            mAdapter = new CompletedCourseAdapter(_mActivity, mList);
            mRvComplete.setAdapter(mAdapter);

            mRvComplete.addOnItemTouchListener(new OnItemClickListener() {
                @Override
                public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                    //课程id
                    String id = mList.get(position).getId();

                    Bundle bundle = new Bundle();
                    bundle.putString("course_id", id);
                    bundle.putString("school_id", schoolId);
                    ActivityGoUtils.getInstance().readyGo(_mActivity, CourseDetailActivity.class, bundle);

                }
            });

        } else {
            emptyView(mList.size() <= 0);

            // setNewData is needed because a page-0 response replaces the mList reference, which
            // would leave the adapter holding the old list.
            mAdapter.setNewData(mList);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 初始化数据
     */
    private void initData(int page) {
        if (!TextUtils.isEmpty(schoolId)) {
            //封装参数
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("action", "MCsignCourseList");
                jsonObject.put("mobile", UserManage.instance().getUserInfoBean().getAccount());
                jsonObject.put("school_id", schoolId);
                jsonObject.put("date", mSelectDate);
                jsonObject.put("page", page);
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(_mActivity, R.string.unknown_error, Toast.LENGTH_SHORT).show();
                onLoadFailed(page);
                return;
            }

            // The progress dialog is shown only if it is not already visible, so overlapping loads
            // don't show it twice. It is hidden again in both response handlers.
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }

            //封装 volley RequestQueue
            if (mQueue == null) {
                mQueue = Volley.newRequestQueue(_mActivity);
            }
            String url = "http://api.app-server.example/?param=" + jsonObject.toString();
            Log.e(TAG, "url:" + url);

            MyRequest request = new MyRequest(url, response -> {
                if (progressDialog.isShowing()) {
                    progressDialog.hide();
                }

                //解析服务器返回的数据
                if (jsonHandlerUtils.getResultCode(response) == 200) {
                    Log.e(TAG, "response:" + response);

                    // The result array is parsed into a list of SignedCourseListBean and stored in
                    // the SignedCourseListManager singleton.
                    SignedCourseListManager.getInstance().setSignedCourseListBeanList(gson.fromJson(jsonHandlerUtils.toJsonArrayResult(response).toString(), new TypeToken<List<SignedCourseListBean>>() {
                    }.getType()));
                    // This page is the method parameter captured by the lambda, not the field.
                    // Each response is therefore applied according to the page it was requested
                    // for.
                    if (page == 0) {
                        // Clearing first empties the old list object, which the adapter may still
                        // hold, before mList is pointed at the manager's list.
                        mList.clear();
                        mList = SignedCourseListManager.getInstance().getSignedCourseListBeanList();
                    } else {
                        mList.addAll(SignedCourseListManager.getInstance().getSignedCourseListBeanList());
                    }
                    initAdapter();

                    // Both spinners are ended, because this path serves pull-to-refresh and
                    // load-more alike.
                    swipeRefreshLayout.finishRefresh(true);
                    swipeRefreshLayout.finishLoadmore();
                } else {
                    Toast.makeText(_mActivity, jsonHandlerUtils.toDescription(response), Toast.LENGTH_SHORT).show();
                    onLoadFailed(page);
                }

            }, error -> {
                if (progressDialog.isShowing()) {
                    progressDialog.hide();
                }
                ToastUtils.show(R.string.unknown_error);
                onLoadFailed(page);
            });
            mQueue.add(request);
        } else {
            ToastUtils.show("请选择分校");
            onLoadFailed(page);
        }

    }

    /**
     * Ends both spinners as failed and rolls back a load-more. For example, a failed page 3 sets
     * the field to 2, so the next load-more asks for page 3 again. A failed page 0 leaves the
     * field unchanged.
     */
    private void onLoadFailed(int page) {
        swipeRefreshLayout.finishRefresh(false);
        swipeRefreshLayout.finishLoadmore(false);
        if (page > 0) {
            this.page = page - 1;
        }
    }

    @Override
    public void onDestroy() {
        if (mQueue != null) {
            mQueue.stop();
            mQueue = null;
        }
        super.onDestroy();
    }


    /**
     * 设置刷新
     *
     * @param refreshLayout
     */
    @Override
    public void onLoadmore(RefreshLayout refreshLayout) {
        // The page is increased first and sent to initData, and onLoadFailed restores it if the
        // request cannot be made or fails.
        page += 1;
        initData(page);
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        page = 0;
        initData(page);
    }

    @Override
    protected void initLogic() {

    }

    @Override
    public void initPresenter() {

    }

    @Override
    protected void immersionInit() {

    }

    @Override
    public boolean openEventBus() {
        return true;
    }

    @Override
    public void onEventMainThread(BaseEventBusBean baseEventBusBean) {
        super.onEventMainThread(baseEventBusBean);

        // 1: 选择日期, 2: 选择分校
        if (baseEventBusBean.getEventCode() == 1) {
            // The event data must be a String in the same date form the server expects. The list
            // then restarts at page 0.
            mSelectDate = (String) baseEventBusBean.getData();
            page = 0;
            initData(page);
        } else if (baseEventBusBean.getEventCode() == 2) {
            //选择分校返回
            CourseSelectBranchSchoolBean courseSelectBranchSchoolBean = (CourseSelectBranchSchoolBean) baseEventBusBean.getData();
            // A null school in the event is ignored, which keeps the current school and list.
            if (courseSelectBranchSchoolBean != null) {
                schoolId = courseSelectBranchSchoolBean.getId();
                page = 0;
                initData(page);
            }
        }
    }


}
