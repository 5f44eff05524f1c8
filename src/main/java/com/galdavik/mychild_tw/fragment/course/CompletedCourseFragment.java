/*
 * Shows a paged list of the user's signed courses for one branch school and one month, and opens a
 * course detail screen when a row is tapped. initView reads the saved branch school from Prefs,
 * sets the month to the current year and month, builds the adapter and asks for page 0. initData
 * puts a JSON query into the request URL and sends it through a Volley queue. On a 200 result it
 * replaces the list (page 0) or appends to it (later pages), then redraws through initAdapter.
 * Pull-to-refresh, load-more and event-bus messages for a new month (code 1) or a new school (code
 * 2) all call initData with the shared page counter, which restorePage steps back when a later
 * page does not load.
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
import com.android.volley.VolleyError;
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
import com.galdavik.lib.request.HttpClient;
import com.galdavik.lib.sp.Prefs;
import com.galdavik.lib.util.ActivityGoUtils;
import com.galdavik.lib.util.TimeUtil;
import com.galdavik.lib.util.ToastUtils;
import com.galdavik.lib.volley.MyRequest;
import com.galdavik.mychild_tw.R;
import com.galdavik.mychild_tw.activity.course.CourseDetailActivity;
import com.galdavik.mychild_tw.adapter.CompletedCourseAdapter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CompletedCourseFragment extends BaseMvpFragment implements OnRefreshLoadmoreListener {
    private static final String TAG = "CompletedCourseFragment";
    private RecyclerView mRvComplete;
    private List<SignedCourseListBean> mList = new ArrayList<>();
    private CompletedCourseAdapter mAdapter;
    private SmartRefreshLayout swipeRefreshLayout;
    /**
     * Zero-based page index sent as "page". onLoadmore advances it, refresh and event-bus changes
     * reset it to 0, and restorePage steps it back.
     */
    private int page = 0;
    /**
     * Set as year + "-" + month with no zero padding, so month 5 gives a value ending in "-5". A
     * code 1 event replaces it with whatever string that event carries.
     */
    public String mSelectDate;
    private LinearLayout line_empty_view;
    private TimeUtil mTimeUtil;
    /**
     * An empty id means no branch school is known, and initData then shows a prompt instead of
     * sending a request.
     */
    private String schoolId = "";//学校id
    private int mYear = 1900;
    private int mMonth = 1;
    private int mDay = 1;
    private TextView mTvNoData;
    private RequestQueue requestQueue;

    CourseSelectBranchSchoolBean courseSelectBranchSchoolBean;

    public static CompletedCourseFragment newInstance() {
        Bundle args = new Bundle();

        CompletedCourseFragment fragment = new CompletedCourseFragment();
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    protected int getLayoutRes() {
        return R.layout.fg_completed;
    }

    @Override
    protected void getBundleExtras(Bundle extras) {

    }

    @Override
    public void initPresenter() {

    }

    @Override
    protected void initView(View view) {

        // No school saved yet gives null here, which leaves schoolId empty until a code 2 event
        // supplies one.
        courseSelectBranchSchoolBean = Prefs.getObject("selectBranchSchool",CourseSelectBranchSchoolBean.class);
        if(courseSelectBranchSchoolBean != null)
            schoolId = courseSelectBranchSchoolBean.getId();

        mRvComplete = view.findViewById(R.id.rv_completed_course);
        line_empty_view = view.findViewById(R.id.line_empty_view);
        mTvNoData = view.findViewById(R.id.tv_no_data_tip);
        mTvNoData.setText(getString(R.string.no_course_current_month));
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshLoadmoreListener(this);
        // initDate must run before initData because the query includes mSelectDate. initAdapter
        // binds the still-empty list first, so the empty view shows until the first response
        // arrives.
        initDate();
        initAdapter();
        initData(page);
    }

    private void initDate() {
        mTimeUtil = new TimeUtil();
        mYear = Integer.valueOf(mTimeUtil.currYear());
        mMonth = Integer.valueOf(mTimeUtil.currMonth());
        mDay = Integer.valueOf(mTimeUtil.currDay());
        mSelectDate = mYear + "-" + mMonth;
    }
    private void emptyView(boolean isEmpty) {
        line_empty_view.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
    }
    /**
     * The first call creates the adapter and click handling. Later calls hand mList to the adapter
     * again through setNewData, which is needed because a page 0 response replaces mList with a
     * different list object.
     */
    private void initAdapter() {
        if (mAdapter == null) {
            emptyView(mList.size() > 0 ? false : true);
            LinearLayoutManager manager = new LinearLayoutManager(_mActivity);
            manager.setOrientation(LinearLayoutManager.VERTICAL);
            mRvComplete.setLayoutManager(manager);
            mAdapter = new CompletedCourseAdapter(_mActivity, mList);
            mRvComplete.setAdapter(mAdapter);
            mRvComplete.addOnItemTouchListener(new OnItemClickListener() {
                @Override
                public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                    // position indexes mList directly, which matches the rows only because every
                    // data change goes through initAdapter.
                    String id = mList.get(position).getId();
                    Bundle bundle = new Bundle();
                    bundle.putString("course_id", id);
                    bundle.putString("school_id", schoolId);
                    ActivityGoUtils.getInstance().readyGo(_mActivity, CourseDetailActivity.class,bundle);
                }
            });
        } else {
            emptyView(mList.size() > 0 ? false : true);
            mAdapter.setNewData(mList);
            mAdapter.notifyDataSetChanged();
        }
    }

    private void initData(int pageIndex) {
        // Without a school nothing is sent. restorePage undoes a load-more increment, so the same
        // page is asked for once a school is chosen.
        if(!TextUtils.isEmpty(schoolId)) {
            final JSONObject j = new JSONObject();
            try {
                j.put("action", "MCsignCourseList");
                j.put("mobile", UserManage.instance().getUserInfoBean().getAccount());
                j.put("school_id", schoolId);
                j.put("date", mSelectDate);
                j.put("page", pageIndex);
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(_mActivity, R.string.unknown_error, Toast.LENGTH_SHORT).show();
                // A query that cannot be built is treated like a failed load: the page is stepped
                // back and the refresh indicator is closed.
                restorePage(pageIndex);
                swipeRefreshLayout.finishRefresh();
                return;
            }
            // The dialog opens once per request and is hidden in both the success and error
            // callbacks.
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
            // The queue is created on first use, reused for every later page, and stopped in
            // onDestroy.
            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(_mActivity);
            }
            // The whole JSON query travels in the URL, so each field value ends up in the logged
            // URL below.
            String url = HttpClient.HTTPREQUEST_COURSE + j.toString();
            Log.e(TAG, "url:" + url);
            MyRequest request = new MyRequest(url, (String response) -> {
                if (progressDialog.isShowing()) {
                    progressDialog.hide();
                }
                // Only a result code of 200 counts as success. Any other code shows the server's
                // description and rolls the page back.
                int result = (int) jsonHandlerUtils.getResultCode(response);
                if (result == 200) {
                    Log.e(TAG, "response:" + response);
                    // The parsed array is stored in the shared manager and then read back from it
                    // below.
                    SignedCourseListManager.getInstance().setSignedCourseListBeanList(gson.fromJson(jsonHandlerUtils.toJsonArrayResult(response).toString(), new TypeToken<List<SignedCourseListBean>>() {
                    }.getType()));
                    // Page 0 discards old rows and takes the manager's list itself, so later pages
                    // append into that list. For example, a refresh that returns 10 rows followed
                    // by page 1 with 10 more leaves 20 rows.
                    if (pageIndex == 0) {
                        mList.clear();
                        mList = SignedCourseListManager.getInstance().getSignedCourseListBeanList();
                    } else {
                        mList.addAll(SignedCourseListManager.getInstance().getSignedCourseListBeanList());
                    }
                    initAdapter();
                    swipeRefreshLayout.finishRefresh(true);
                } else {
                    Toast.makeText(_mActivity, jsonHandlerUtils.toDescription(response), Toast.LENGTH_SHORT).show();
                    restorePage(pageIndex);
                    swipeRefreshLayout.finishRefresh(false);
                }
            }, (VolleyError error) -> {
                if (progressDialog.isShowing()) {
                    progressDialog.hide();
                }
                ToastUtils.show(R.string.unknown_error);
                restorePage(pageIndex);
                swipeRefreshLayout.finishRefresh(false);
            });
            requestQueue.add(request);
        }else{
            ToastUtils.show(getString(R.string.please_select_branch_school));
            restorePage(pageIndex);
        }
    }

    /**
     * The page is stepped back only for pageIndex above 0 and only while page still equals it. A
     * failed refresh therefore changes nothing, and a late failure for page 2 after a refresh has
     * reset page to 0 leaves 0 alone. If page 3 fails while page is 3, page becomes 2, so the next
     * load-more asks for 3 again.
     */
    private void restorePage(int pageIndex) {
        if (pageIndex > 0 && page == pageIndex) {
            page--;
        }
    }

    @Override
    public void onDestroy() {
        // The queue is stopped and cleared before the base teardown, so a later initData call
        // would have to build a new one.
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
    public void onLoadmore(RefreshLayout refreshlayout) {
        // page advances before the request is sent and is stepped back when the request fails
        // or is skipped, so the next load-more asks for the same page again. The load-more indicator
        // closes at once, not when the response arrives.
        page++;
        initData(page);
        swipeRefreshLayout.finishLoadmore();
    }

    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        // Page 0 makes the response replace the list instead of appending to it.
        page = 0;
        initData(page);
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
        // Code 1 carries a new month string, and code 2 carries a school bean. Either one restarts
        // the list from page 0.
        if(baseEventBusBean.getEventCode() == 1){
            mSelectDate = (String) baseEventBusBean.getData();
            page = 0;
            initData(page);
        }else if(baseEventBusBean.getEventCode() == 2){//选择校区
            // This local shadows the field, so the field keeps the bean read from Prefs. A null
            // payload is ignored, and the current school stays.
            CourseSelectBranchSchoolBean courseSelectBranchSchoolBean = (CourseSelectBranchSchoolBean)baseEventBusBean.getData();
            if(courseSelectBranchSchoolBean != null){
                schoolId = courseSelectBranchSchoolBean.getId();
                page = 0;
                initData(page);
            }
        }
    }
}
