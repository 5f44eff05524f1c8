/*
 * Shows the user's unsigned courses for one branch school and one month in a pull-to-refresh list.
 * initView reads the saved school from Prefs, sets the month to the current year and month through
 * initDate, builds the adapter and then loads page 0 with initData. initData embeds a JSON query
 * in the URL and sends it through a lazily created Volley queue. On success the parsed rows go
 * into UnsignedCourseListManager, then into mList, and initAdapter redraws the list. Event-bus
 * codes 1 (new month) and 2 (new school), a pull-down refresh and load-more all lead back to
 * initData.
 */
package com.galdavik.mychild_tw.fragment.course;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.gson.reflect.TypeToken;
import com.galdavik.lib.base.BaseMvpFragment;
import com.galdavik.lib.bean.CourseSelectBranchSchoolBean;
import com.galdavik.lib.bean.UnSignedCourseListBean;
import com.galdavik.lib.entity.BaseEventBusBean;
import com.galdavik.lib.manage.UnsignedCourseListManager;
import com.galdavik.lib.manage.UserManage;
import com.galdavik.lib.request.HttpClient;
import com.galdavik.lib.sp.Prefs;
import com.galdavik.lib.util.TimeUtil;
import com.galdavik.lib.util.ToastUtils;
import com.galdavik.lib.volley.MyRequest;
import com.galdavik.mychild_tw.R;
import com.galdavik.mychild_tw.adapter.WaitingForClassAdapter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WaitingForClassFragment extends BaseMvpFragment implements OnRefreshLoadmoreListener {

    private static final String TAG = "WaitingForClassFragment";
    private RequestQueue mQueue;
    private WaitingForClassAdapter adapter;
    private RecyclerView mRvWaitForClass;
    CourseSelectBranchSchoolBean courseSelectBranchSchoolBean;
    /**
     * Rows on screen; a page-0 load replaces this reference with the manager's list, and later
     * pages are appended to it.
     */
    private List<UnSignedCourseListBean> mList = new ArrayList<>();
    private LinearLayout line_empty_view;
    private SmartRefreshLayout swipeRefreshLayout;
    /**
     * Sent as the "date" field in "year-month" form; initDate does not zero-pad the month, so
     * month 3 yields "-3" rather than "-03".
     */
    public String mSelectDate;
    /**
     * Last page loaded successfully; the response handler updates it, so a failed request leaves
     * it unchanged.
     */
    private int page = 0;
    /**
     * Empty means no school has been chosen, and initData then refuses to query.
     */
    private String schoolId="";
    private TextView mTvNoData;
    private TimeUtil mTimeUtil;
    /**
     * Placeholder values; initDate overwrites them before any request is made.
     */
    private int mYear=1900, mMonth=1, mDay = 1;

    public static WaitingForClassFragment newInstance() {
        Bundle args = new Bundle();
        WaitingForClassFragment fragment = new WaitingForClassFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fg_waiting_for_class;
    }

    @Override
    public void initPresenter() {

    }

    @Override
    protected void getBundleExtras(Bundle bundle) {

    }

    @Override
    protected void initView(View view) {
        //接收的校区对象
        courseSelectBranchSchoolBean = (CourseSelectBranchSchoolBean) Prefs.getObject("selectBranchSchool",CourseSelectBranchSchoolBean.class);
        if (courseSelectBranchSchoolBean !=null) {
            schoolId = courseSelectBranchSchoolBean.getId();
        }
        mRvWaitForClass = (RecyclerView) view.findViewById(R.id.rv_waiting_for_class);
        line_empty_view = view.findViewById(R.id.line_empty_view);
        mTvNoData = view.findViewById(R.id.tv_no_data_tip);
        mTvNoData.setText(getString(R.string.no_course_current_month));
        swipeRefreshLayout = (SmartRefreshLayout)view .findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshLoadmoreListener(this);
        // initDate must run before initData because the request needs mSelectDate; initAdapter
        // runs first so the empty view shows while the data loads.
        initDate();
        initAdapter();
        initData(page);
    }

    private void initDate() {
        mTimeUtil = new TimeUtil();
        // Integer.valueOf drops any leading zero in the string it parses, so a month of "03"
        // becomes 3.
        mYear = Integer.valueOf(mTimeUtil.currYear());
        mMonth = Integer.valueOf(mTimeUtil.currMonth());
        mDay = Integer.valueOf(mTimeUtil.currDay());
        mSelectDate = mYear + "-" + mMonth;
    }

    private void emptyView(boolean empty) {
        line_empty_view.setVisibility(empty ? View.VISIBLE : View.GONE);
    }

    /**
     * The first call creates the adapter over mList; later calls hand the current mList to
     * setNewData because a page-0 load may have swapped it for a different list object.
     */
    private void initAdapter() {
        if (adapter==null) {
            emptyView(mList.size()<=0);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(_mActivity);
            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            mRvWaitForClass.setLayoutManager(linearLayoutManager);
            adapter = new WaitingForClassAdapter(_mActivity,mList);
            mRvWaitForClass.setAdapter(adapter);
        } else {
            emptyView(mList.size()<=0);
            adapter.setNewData(mList);
            adapter.notifyDataSetChanged();
        }
    }

    private void initData(int page) {
        // Without a school the request is not sent, and the refresh spinner is closed so it does
        // not keep spinning.
        if (TextUtils.isEmpty(schoolId)) {
            ToastUtils.show(getString(R.string.please_select_branch_school));
            swipeRefreshLayout.finishRefresh();
            return;
        }

        JSONObject json = new JSONObject();
        try {
            json.put("action", "MCunSignCourseList");
            json.put("mobile", UserManage.instance().getUserInfoBean().getAccount());
            json.put("school_id",schoolId);
            json.put("date",mSelectDate);
            json.put("page",page);
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(_mActivity, R.string.unknown_error, Toast.LENGTH_SHORT).show();
            swipeRefreshLayout.finishRefresh();
            return;
        }
        if (!progressDialog.isShowing())
            progressDialog.show();
        if (mQueue == null)
            mQueue = Volley.newRequestQueue(_mActivity);
        // The query JSON is appended directly to the course URL rather than sent as a body.
        String url = HttpClient.HTTPREQUEST_COURSE + json.toString();
        Log.e(TAG, "url:" + url);
        MyRequest request = new MyRequest(url, response -> {
            if (progressDialog.isShowing())
                progressDialog.hide();
            if (jsonHandlerUtils.getResultCode(response) == 200) {
                Log.e(TAG, "response:" + response);
                JSONArray jsonArray = jsonHandlerUtils.toJsonArrayResult(response);
                String courseString = jsonArray.toString();
                // The manager keeps only the rows of the page just received and replaces whatever
                // it held before.
                UnsignedCourseListManager.getInstance().setUnSignedCourseBeanList((List<UnSignedCourseListBean>) gson.fromJson(courseString, new TypeToken<List<UnSignedCourseListBean>>() {}.getType()));
                // Page 0 replaces the list, for example after a month or school change; any other
                // page appends to what is already shown.
                if (page == 0) {
                    mList.clear();
                    mList = UnsignedCourseListManager.getInstance().getUnSignedCourseBeanList();
                } else {
                    mList.addAll(UnsignedCourseListManager.getInstance().getUnSignedCourseBeanList());
                }
                initAdapter();
                // The page counter advances only here, so a failed load-more asks for the same
                // next page again.
                this.page = page;
                swipeRefreshLayout.finishRefresh(true);
            } else {
                Toast.makeText(_mActivity, jsonHandlerUtils.toDescription(response), Toast.LENGTH_SHORT).show();
                // On a server error the list and the page are left as they were.
                swipeRefreshLayout.finishRefresh(false);
            }
        }, error -> {
            if (progressDialog.isShowing())
                progressDialog.hide();
            ToastUtils.show(R.string.unknown_error);
            swipeRefreshLayout.finishRefresh(false);
        });
        mQueue.add(request);
    }

    @Override
    public void onEventMainThread(BaseEventBusBean event) {
        super.onEventMainThread(event);
        // Code 1 carries the new "year-month" string and code 2 a school bean; a null bean is
        // ignored and nothing is reloaded.
        if (event.getEventCode() == 1) {
            mSelectDate = (String) event.getData();
            page=0;
            initData(page);
        } else if (event.getEventCode() == 2) {
            //收到了选定校区
            CourseSelectBranchSchoolBean bean = (CourseSelectBranchSchoolBean) event.getData();
            if (bean != null) {
                schoolId = bean.getId();
                page = 0;
                initData(page);
            }
        }
    }

    @Override
    protected void initLogic() {

    }

    @Override
    protected void immersionInit() {

    }

    @Override
    public boolean openEventBus() {
        return true;
    }

    @Override
    public void onLoadmore(RefreshLayout refreshLayout) {
        // Asks for the page after the last successful one; the indicator is closed at once, and
        // the response appends to the list whenever it arrives.
        initData(page + 1);
        swipeRefreshLayout.finishLoadmore();
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        page = 0;
        initData(page);
    }

    @Override
    public void onDestroy() {
        // Stops the queue's dispatch threads and drops the reference, so a later initData would
        // build a new queue.
        if (mQueue != null) {
            mQueue.stop();
            mQueue = null;
        }
        super.onDestroy();
    }
}
