/*
 * Lists the signed-in account's unsigned courses for one branch school and one month, and lets
 * each row submit a leave request. initView restores the school saved under "selectBranchSchool",
 * sets the current year-month and fetches page 0. Every request puts its parameters as JSON text
 * onto the course URL and goes through one shared Volley queue. A list response either replaces or
 * extends mList, and initAdapter then pushes it to the adapter. Choosing a school or a month,
 * pulling to refresh and a successful leave each reset page to 0 and refetch, while load-more asks
 * for the next page.
 */
package com.galdavik.mychild_tw.fragment.course;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.reflect.TypeToken;
import com.galdavik.lib.base.BaseMvpFragment;
import com.galdavik.lib.bean.BranchSchoolBean;
import com.galdavik.lib.bean.CourseSelectBranchSchoolBean;
import com.galdavik.lib.bean.UnSignedCourseListBean;
import com.galdavik.lib.dialog.DialogUtil;
import com.galdavik.lib.manage.BranchSchoolManager;
import com.galdavik.lib.manage.UnsignedCourseListManager;
import com.galdavik.lib.manage.UserManage;
import com.galdavik.lib.request.HttpClient;
import com.galdavik.lib.sp.Prefs;
import com.galdavik.lib.util.TimeUtil;
import com.galdavik.lib.util.ToastUtils;
import com.galdavik.lib.volley.MyRequest;
import com.galdavik.lib.wheelview.DateUtils;
import com.galdavik.lib.wheelview.JudgeDate;
import com.galdavik.lib.wheelview.ScreenInfo;
import com.galdavik.lib.wheelview.WheelRangeMain;
import com.galdavik.mychild_tw.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the school and month rows and as the SmartRefresh
 * refresh/load-more listener, and returns true from openEventBus.
 */
public class LeaveFragment extends BaseMvpFragment implements View.OnClickListener, OnRefreshLoadmoreListener {

    /**
     * Log tag for every request URL and response printed below.
     */
    public static final String TAG = "LeaveFragment";
    private RecyclerView mRv;

    private LinearLayout mLlSelectSchool;
    private LinearLayout mLlSelectDate;

    private TextView mTvDate;
    private TextView mTvSchoolName;
    private TextView mTvNoData;
    /**
     * Adapter data; after a page-0 response it refers to the list UnsignedCourseListManager held
     * at that moment, and later pages append to that same list.
     */
    private List<UnSignedCourseListBean> mList = new ArrayList<>();
    private LeaveAdapter mAdapter;
    private String schoolName;
    private TimeUtil mTimeUtil;
    /**
     * Placeholder values until initDate replaces them with today's year, month and day.
     */
    private int mYear = 1900;
    private int mMonth = 1;
    private int mDay = 1;
    private String mWeek;
    /**
     * Month filter sent as the "date" parameter, written as year, dash, month; both initDate and
     * the month popup set it.
     */
    private String mSelectDate;
    private SmartRefreshLayout swipeRefreshLayout;
    /**
     * Zero-based page index; 0 means the response replaces the list, anything higher appends to
     * it.
     */
    private int page = 0;
    private List<BranchSchoolBean> branchSchoolBeanList = new ArrayList<>();
    /**
     * Empty means no school is chosen, and initData then refuses to send a request.
     */
    private String schoolId = "";
    /**
     * Replaced in initView by whatever Prefs returns, which may be null; showSchool falls back to
     * the singleton in that case.
     */
    CourseSelectBranchSchoolBean bean = CourseSelectBranchSchoolBean.getInstance();
    DialogUtil dialogUtil;
    private LinearLayout line_empty_view;
    /**
     * Static, so every instance of this fragment shares one Volley queue.
     */
    private static RequestQueue sQueue;

    /**
     * Builds the queue lazily from the application context, so the static field does not keep an
     * activity alive.
     */
    private RequestQueue getQueue() {
        if (sQueue == null) {
            sQueue = Volley.newRequestQueue(_mActivity.getApplicationContext());
        }
        return sQueue;
    }

    /**
     * The bundle stays empty, matching getBundleExtras, which reads nothing.
     */
    public static LeaveFragment newInstance() {
        Bundle bundle = new Bundle();
        LeaveFragment fragment = new LeaveFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fg_leave;
    }

    @Override
    public void initPresenter() {

    }

    @Override
    protected void initView(View view) {
        // One DialogUtil serves both the no-school notice and every row's leave confirmation.
        dialogUtil = new DialogUtil(_mActivity);
        mRv = (RecyclerView) view.findViewById(R.id.rv_leave);
        mLlSelectSchool = (LinearLayout) view.findViewById(R.id.ll_select_school);
        mLlSelectDate = (LinearLayout) view.findViewById(R.id.ll_select_date);
        mTvSchoolName = (TextView) view.findViewById(R.id.tv_school_name);
        mTvDate = (TextView) view.findViewById(R.id.tv_date);
        line_empty_view = (LinearLayout) view.findViewById(R.id.line_empty_view);
        mTvNoData = (TextView) view.findViewById(R.id.tv_no_data_tip);
        mTvNoData.setText(getString(R.string.no_course_current_month));
        mLlSelectSchool.setOnClickListener(this);
        mLlSelectDate.setOnClickListener(this);
        swipeRefreshLayout = (SmartRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshLoadmoreListener(this);

        // The saved school applies only when a non-null bean comes back; otherwise schoolId stays
        // empty and the first initData shows the select-school toast.
        bean = Prefs.getObject("selectBranchSchool", CourseSelectBranchSchoolBean.class);
        if(bean!=null) {
            schoolId = bean.getId();
            schoolName = bean.getName();
            mTvSchoolName.setText(schoolName);
        }
        // initDate has to run before initData because mSelectDate is the date parameter, and
        // initAdapter before it so the list and empty view exist when the response arrives.
        initDate();
        initAdapter();
        initData(page);
    }

    @Override
    protected void immersionInit() {

    }

    @Override
    protected void initLogic() {

    }

    @Override
    protected void getBundleExtras(Bundle bundle) {

    }

    @Override
    public boolean openEventBus() {
        return true;
    }

    /**
     * First call attaches a vertical layout manager and a new adapter over mList; later calls hand
     * the adapter the current mList, since mList may now be a different list object. Both paths
     * show the empty view only when the list has no items.
     */
    private void initAdapter() {
        if (mAdapter == null) {
            emptyView(mList.size() > 0 ? false : true);
            LinearLayoutManager manager = new LinearLayoutManager(_mActivity);
            manager.setOrientation(LinearLayoutManager.VERTICAL);
            mRv.setLayoutManager(manager);
            mAdapter = new LeaveAdapter(mList);
            mRv.setAdapter(mAdapter);
        } else {
            emptyView(mList.size() > 0 ? false : true);
            mAdapter.setNewData(mList);
            mAdapter.notifyDataSetChanged();
        }
    }

    private void emptyView(boolean visible) {
        line_empty_view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    //=====================================initData==============================================
    private void initData(final int page) {
        // Fetches one page of unsigned courses for schoolId and mSelectDate. Without a school it
        // only shows a toast and stops the refresh animation. A JSON build failure shows an error
        // and returns before any request is queued.
        if (!TextUtils.isEmpty(schoolId)) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("action", "MCunSignCourseList");
                jsonObject.put("mobile", UserManage.instance().getUserInfoBean().getAccount());
                jsonObject.put("school_id", schoolId);
                jsonObject.put("date", mSelectDate);
                jsonObject.put("page", page);
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(_mActivity, R.string.unknown_error, Toast.LENGTH_SHORT).show();
                swipeRefreshLayout.finishRefresh(); //关闭刷新动画
                return;
            }
            // Guarded so that overlapping requests do not show the progress dialog twice.
            if (!progressDialog.isShowing()) progressDialog.show();
            RequestQueue queue = getQueue();
            // Parameters travel as the JSON text appended directly to the course endpoint
            // constant.
            String url = HttpClient.HTTPREQUEST_COURSE + jsonObject.toString();
            Log.e(TAG, "url:" + url);
            queue.add(new MyRequest(url, response -> {
                if (progressDialog.isShowing()) progressDialog.hide();
                Log.e(TAG, "response:" + response);
                // Success is judged by the result code inside the response body, not by the HTTP
                // status.
                if (jsonHandlerUtils.getResultCode(response) == 200) {
                    // The parsed page goes into the manager first and is then read back from it,
                    // so the manager always holds the latest page on its own.
                    UnsignedCourseListManager.getInstance().setUnSignedCourseBeanList(gson.fromJson(
                            jsonHandlerUtils.toJsonArrayResult(response).toString(),
                            new TypeToken<List<UnSignedCourseListBean>>() {
                            }.getType()));
                    // Page 0 swaps in the manager's list; any other page adds its rows to the end
                    // of the existing list.
                    if (page == 0) {
                        mList.clear();
                        mList = UnsignedCourseListManager.getInstance().getUnSignedCourseBeanList();
                    } else {
                        mList.addAll(UnsignedCourseListManager.getInstance().getUnSignedCourseBeanList());
                    }

                    // Rebinds the adapter and updates the empty view for the new contents.
                    initAdapter();
                    swipeRefreshLayout.finishRefresh(true);
                } else {
                    Toast.makeText(_mActivity, jsonHandlerUtils.toDescription(response), Toast.LENGTH_SHORT).show();
                    // The server's description text is shown and the refresh animation ends marked
                    // as failed.
                    swipeRefreshLayout.finishRefresh(false);
                }
            }, error -> {
                if (progressDialog.isShowing()) progressDialog.hide();
                ToastUtils.show(R.string.unknown_error);
                swipeRefreshLayout.finishRefresh(false);
            }));
        } else {
            ToastUtils.show(getString(R.string.please_select_branch_school));
            swipeRefreshLayout.finishRefresh();
        }
    }

    @Override
    public void onClick(View view) {
        // Only the two selector rows are registered with this listener.
        switch (view.getId()) {
            case R.id.ll_select_school:
                showSchool();
                break;
            case R.id.ll_select_date:
                showRangePopupWindow(true);
                break;
        }
    }

    /**
     * Offers the cached branch schools in a single-choice dialog; a pick stores the school,
     * persists it and reloads page 0. With no cached schools it shows a notice dialog instead.
     */
    private void showSchool() {
        List<String> schoolList = new ArrayList<>();
        // Read fresh on every tap, so the dialog reflects the manager's current list.
        branchSchoolBeanList = BranchSchoolManager.getInstance().getBranchSchoolBeanList();
        if (branchSchoolBeanList.size() > 0) {
            for (BranchSchoolBean bean : branchSchoolBeanList) {
                schoolList.add(bean.getName());
            }
        }
        if (schoolList.size() > 0) {
            new MaterialDialog.Builder(getContext())
                    .title("请选择学校")
                    .items(schoolList)
                    .autoDismiss(true)
                    .itemsCallbackSingleChoice(-1, new MaterialDialog.ListCallbackSingleChoice() {
                        @Override
                        public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                            dialog.dismiss();
                            if (!TextUtils.isEmpty(text)) {
                                mTvSchoolName.setText(text);
                                // The names were added in the same order as branchSchoolBeanList,
                                // so the dialog index picks the matching bean.
                                schoolId = branchSchoolBeanList.get(which).getId();
                                if(bean ==null){
                                    bean = CourseSelectBranchSchoolBean.getInstance();
                                }
                                bean.setId(schoolId);
                                bean.setName(branchSchoolBeanList.get(which).getName());
                                bean.setPhone(branchSchoolBeanList.get(which).getPhone());
                                bean.setAddress(branchSchoolBeanList.get(which).getAddress());
                                bean.setMylife_user_id(branchSchoolBeanList.get(which).getMylife_user_id());
                                // Saved under the same key initView reads, so the choice survives
                                // until the next launch.
                                Prefs.putObject("selectBranchSchool",bean);
                                page=0;
                                initData(page);// 初始化服务器端数据
                            }
                            return false;
                        }
                    }).show();
        } else {
            dialogUtil.showTextDialog(getString(R.string.please_select_branch_school),
                    getString(R.string.no_branch_school),
                    getString(R.string.cancel),
                    getString(R.string.ensure));
        }
    }

    /**
     * Sets the default filter to the current month. Integer.valueOf drops any leading zero, so a
     * month of "03" becomes the text "<year>-3".
     */
    private void initDate() {
        mTimeUtil = new TimeUtil();
        mYear = Integer.valueOf(mTimeUtil.currYear());
        mMonth = Integer.valueOf(mTimeUtil.currMonth());
        mDay = Integer.valueOf(mTimeUtil.currDay());
        mWeek = mTimeUtil.currWeek();

        mSelectDate = mYear + "-" + mMonth;
        mTvDate.setText(mSelectDate);
    }

    /**
     * The page number is advanced before the request is sent, and the load-more animation is ended
     * at once rather than when the response arrives.
     */
    @Override
    public void onLoadmore(RefreshLayout refreshLayout) {
        initData(++page);
        swipeRefreshLayout.finishLoadmore();
    }

    /**
     * Pull-to-refresh always restarts from page 0, which clears and replaces the list.
     */
    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        page = 0;
        initData(page);
    }

    /**
     * Submits a leave for one course at the current school. It shows no progress dialog. On a 200
     * result code it reports success and reloads page 0, so the course's row reflects the server's
     * updated list.
     */
    private void leaveRequest(String course_id) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("action", "MCleaveAdd");
            jsonObject.put("mobile", UserManage.instance().getUserInfoBean().getAccount());
            jsonObject.put("school_id", schoolId);
            jsonObject.put("course_id", course_id);
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(_mActivity, R.string.unknown_error, Toast.LENGTH_SHORT).show();
            return;
        }
        RequestQueue queue = getQueue();
        String url = HttpClient.HTTPREQUEST_COURSE + jsonObject.toString();
        Log.e(TAG, "url:" + url);
        queue.add(new MyRequest(url, response -> {
            if (jsonHandlerUtils.getResultCode(response) == 200) {
                Log.e(TAG, "response:" + response);
                ToastUtils.show("请假申请成功");
                page=0;
                initData(page);// 初始化服务器端数据
            } else {
                Toast.makeText(_mActivity, jsonHandlerUtils.toDescription(response), Toast.LENGTH_SHORT).show();
            }
        }, error -> ToastUtils.show(R.string.unknown_error)));
    }
///=============================年月日==========================================================
    private WheelRangeMain wheelRangeMainDate;
    /**
     * True puts the popup in date mode; only date mode updates the month filter on confirm.
     */
    boolean isShow;
    /**
     * Anchor view the popup is shown against.
     */
    LinearLayout ll_center;

    /**
     * Shows a full-width bottom popup with a wheel picker and dims the activity window behind it.
     * Confirming in date mode takes the picked year-month as the new filter and reloads page 0.
     */
    public void showRangePopupWindow(boolean isShow) {
        this.isShow=isShow;
        WindowManager wm = (WindowManager) _mActivity.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        int screenWidth = metrics.widthPixels;
        View show_range_popup_window = LayoutInflater.from(_mActivity).inflate(R.layout.show_range_popup_window, null);
        // Width is the full screen width in pixels; height wraps the picker content.
        PopupWindow mPopupWindow = new PopupWindow(show_range_popup_window, screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        ScreenInfo screenInfo = new ScreenInfo(_mActivity);
        LinearLayout dateSelect = (LinearLayout) show_range_popup_window.findViewById(R.id.date_select);
        LinearLayout timeSelect = (LinearLayout) show_range_popup_window.findViewById(R.id.time_select);
        ll_center = (LinearLayout) show_range_popup_window.findViewById(R.id.rel_select);
        wheelRangeMainDate = new WheelRangeMain(show_range_popup_window, true);
        wheelRangeMainDate.screenheight = screenInfo.getHeight();
        String time = DateUtils.currentMonth().toString();
        // The calendar starts at the current moment and is moved only when the current-month
        // string passes the date check and parses.
        Calendar calendar = Calendar.getInstance();
        if (JudgeDate.isDate(time, "yyyy-MM-DD")) {
            try {
                calendar.setTime(new Date(time));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based and is passed to the picker unchanged.
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DATE);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int min = calendar.get(Calendar.MINUTE);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date();
        String str = sdf.format(date);
        wheelRangeMainDate.initDateTimePicker(year, month, day, hour, min);
        mPopupWindow.setAnimationStyle(R.style.AnimationPreview);
        mPopupWindow.setTouchable(true);
        // Focusable lets the popup take key events such as back while it is open.
        mPopupWindow.setFocusable(true);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        // Anchored to the bottom of the window with no offset.
        mPopupWindow.showAtLocation(ll_center, Gravity.BOTTOM, 0, 0);
        mPopupWindow.setOnDismissListener(new poponDismissListener());
        // Dims the whole window to 60% opacity until the popup closes.
        backgroundAlpha(0.6f);
        TextView text = (TextView) show_range_popup_window.findViewById(R.id.tv_date);
        TextView img_cancel = (TextView) show_range_popup_window.findViewById(R.id.img_cancel);
        TextView img_ensure = (TextView) show_range_popup_window.findViewById(R.id.img_ensure);

        // Date mode hides the time wheel and shows the date wheel; time mode does the reverse.
        if(this.isShow){//true
            showDateSelector(timeSelect, dateSelect);
            text.setText(getString(R.string.please_select_date));
        } else {
            showTimeSelector(timeSelect, dateSelect);
            text.setText(getString(R.string.please_select_time));
        }

        img_cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                mPopupWindow.dismiss();
                backgroundAlpha(1f);
            }
        });

        img_ensure.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                String selectDate = wheelRangeMainDate.getDate().toString();
                String currentDate =wheelRangeMainDate.getTime();
                // Outside date mode the picked value is ignored and the popup just closes.
                if(LeaveFragment.this.isShow) {
                        // The text is reformatted as "yyyy-MM-dd HH:mm", so its first seven
                        // characters are the four-digit year, a dash and the two-digit month used
                        // as the filter.
                        selectDate = DateUtils.formateStringH(selectDate, "yyyy-MM-dd HH:mm");
                        Log.e(TAG, "selectDate:" + selectDate);
                        Log.e(TAG, "selectDate:" + selectDate.substring(0, 7));
                        mTvDate.setText(selectDate.substring(0, 7));
                        mSelectDate = selectDate.substring(0, 7);
                        mTvDate.setText(mSelectDate);
                        page=0;
                        initData(page);// 初始化服务器端数据
                }
                // Both confirm and cancel close the popup and restore full opacity.
                mPopupWindow.dismiss();
                backgroundAlpha(1f);
            }
        });
    }


    /**
     * Alpha on the window's layout params fades the whole activity window; 1f restores it.
     */
    public void backgroundAlpha(float alpha) {
        WindowManager.LayoutParams lp = _mActivity.getWindow().getAttributes();
        lp.alpha = alpha;
        _mActivity.getWindow().setAttributes(lp);
    }

    /**
     * Restores full opacity however the popup closes, including back or outside touches that skip
     * the two buttons.
     */
    class poponDismissListener implements PopupWindow.OnDismissListener {
        @Override
        public void onDismiss() {
            backgroundAlpha(1f);
        }
    }

    /**
     * Used in date mode: only the date wheels stay visible.
     */
    public void showDateSelector(LinearLayout timeSelect, LinearLayout dateSelect) {
        timeSelect.setVisibility(View.GONE);
        dateSelect.setVisibility(View.VISIBLE);
    }

    /**
     * Used in time mode: only the time wheels stay visible.
     */
    public void showTimeSelector(LinearLayout timeSelect, LinearLayout dateSelect) {
        timeSelect.setVisibility(View.VISIBLE);
        dateSelect.setVisibility(View.GONE);
    }

    boolean isCurrentSelect;

    public boolean judgeTime(String selectTime, String currentTime) {
        long select = 0;
        long current = 0;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date endDate = format.parse(currentTime);
            current = endDate.getTime();
            Date date = format.parse(selectTime);
            select = date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (select == current) {
            isCurrentSelect = true;
            return true;
        } else if (select > current) {
            Toast.makeText(_mActivity, getString(R.string.current_select_time_error), Toast.LENGTH_SHORT).show();
            return false;
        } else {
            return true;
        }
    }

    /**
     * Inner, not static, so rows can reach dialogUtil and leaveRequest on the fragment.
     */
    public class LeaveAdapter extends BaseQuickAdapter<UnSignedCourseListBean, BaseViewHolder> {

        public LeaveAdapter(List<UnSignedCourseListBean> item) {
            super(R.layout.item_leave, item);
        }

        @Override
        protected void convert(BaseViewHolder helper, UnSignedCourseListBean item) {

            // A null item leaves the row's texts as they are, but its leave button is still wired.
            if (item != null) {
                helper.setText(R.id.tv_student_name, item.getStudent_name())
                        .setText(R.id.tv_course_name, item.getCourse_name())
                        .setText(R.id.tv_class_time, item.getClass_time());
            }

            TextView tvState = (TextView) helper.getView(R.id.tv_leave);
            // Reattached on every bind, so a recycled row always acts for the item it currently
            // shows.
            tvState.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialogUtil.showTextDialog(getString(R.string.cannot_be_undone),
                            getString(R.string.are_you_sure_submit),
                            getString(R.string.cancel),
                            getString(R.string.ensure));
                    // The shared dialog keeps one listener, replaced on each tap, so only the most
                    // recently tapped row's course is submitted.
                    dialogUtil.setOnItemClickListener(new DialogUtil.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            // Only position 1 sends the leave request; any other position does
                            // nothing.
                            if (position == 1) {
                                leaveRequest(item.getId());
                            }
                        }
                    });
                }
            });
        }
    }
}
