/*
 * Shows the unsigned courses for the chosen branch school and month, loaded page by page from a
 * JSON-over-URL service through Volley, and lets the user file a leave request for any listed
 * course. initView restores the saved school, sets the current year-month, builds the adapter and
 * loads page 0. The school picker, the month popup, pull-to-refresh, load-more and a successful
 * leave request all reset or advance the shared page counter and call initData. initData reads
 * schoolId, mSelectDate and page, and its response either replaces or extends mList before
 * initAdapter rebinds the list.
 */
package com.galdavik.mychild.fragment.course;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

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
import com.galdavik.lib.sp.Prefs;
import com.galdavik.lib.util.TimeUtil;
import com.galdavik.lib.util.ToastUtils;
import com.galdavik.lib.volley.MyRequest;
import com.galdavik.lib.wheelview.DateUtils;
import com.galdavik.lib.wheelview.JudgeDate;
import com.galdavik.lib.wheelview.ScreenInfo;
import com.galdavik.lib.wheelview.WheelRangeMain;
import com.galdavik.mychild.R;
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

public class LeaveFragment extends BaseMvpFragment implements View.OnClickListener, OnRefreshLoadmoreListener {

    public static final String TAG = "LeaveFragment";

    private RecyclerView mRv;
    /**
     * Rows currently on screen. A page 0 response swaps this field for the manager's list object,
     * and later pages append to it, so initAdapter must rebind the adapter after each load.
     */
    private List<UnSignedCourseListBean> mList = new ArrayList<>();
    private LeaveAdapter mAdapter;
    private LinearLayout mLlSelectSchool, mLlSelectDate,line_empty_view;
    private TextView mTvSchoolName, mTvDate,mTvNoData;

    private TimeUtil mTimeUtil;
    /**
     * mYear, mMonth and mDay are placeholders until initDate overwrites them with the current
     * date.
     */
    private int mYear = 1900;
    private int mMonth = 1;
    private int mDay = 1;

    /**
     * Year-month string sent as the request's date field. initDate builds it without zero padding
     * (month 3 gives "yyyy-3"), while the popup path takes the first seven characters of a
     * formatted date (giving "yyyy-03").
     */
    private String mSelectDate;
    private String mWeek;

    private WheelRangeMain wheelRangeMainDate;
    /**
     * Zero-based page index. Refresh, school change, month change and a successful leave request
     * reset it to 0, and onLoadmore increments it; a failed load-more steps it back.
     */
    private int page = 0;
    private List<BranchSchoolBean> branchSchoolBeanList = new ArrayList<>();
    /**
     * An empty id means no school is chosen yet, and initData then sends nothing.
     */
    private String schoolId = "";
    private String schoolName;
    /**
     * Replaced in initView by the persisted value, which may be null; showSchool creates it again
     * before writing into it.
     */
    CourseSelectBranchSchoolBean bean = CourseSelectBranchSchoolBean.getInstance();
    DialogUtil dialogUtil;
    private RequestQueue mRequestQueue;

    public static LeaveFragment newInstance() {
        Bundle args = new Bundle();
        LeaveFragment fragment = new LeaveFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public boolean openEventBus() {
        return true;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fg_leave;
    }

    @Override
    protected void immersionInit() {

    }

    @Override
    protected void getBundleExtras(Bundle extras) {

    }

    @Override
    public void initPresenter() {

    }

    @Override
    protected void initView(View rootView) {
        // Shared dialog helper used both by the empty-school notice and by the leave confirmation
        // in each row.
        dialogUtil = new DialogUtil(_mActivity);
        mRv = rootView.findViewById(R.id.rv_leave);
        mLlSelectSchool = rootView.findViewById(R.id.ll_select_school);
        mLlSelectDate = rootView.findViewById(R.id.ll_select_date);

        mTvSchoolName = rootView.findViewById(R.id.tv_school_name);
        mTvDate = rootView.findViewById(R.id.tv_date);
        line_empty_view = rootView.findViewById(R.id.line_empty_view);
        mTvNoData = rootView.findViewById(R.id.tv_no_data_tip);
        mTvNoData.setText("当月暂无课程哦~~~");
        mLlSelectSchool.setOnClickListener(this);
        mLlSelectDate.setOnClickListener(this);
        swipeRefreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);
        // The fragment itself handles both the pull-down refresh and the bottom load-more gesture.
        swipeRefreshLayout.setOnRefreshLoadmoreListener(this);

        // Reads the school that showSchool saves under the same key, so the last choice survives a
        // restart of the screen.
        bean = Prefs.getObject("selectBranchSchool", CourseSelectBranchSchoolBean.class);
        if (bean != null) {
            schoolId = bean.getId();
            schoolName = bean.getName();
            mTvSchoolName.setText(schoolName);
        }
        // initDate must run before initData, because the first request sends mSelectDate as its
        // date.
        initDate();
        initAdapter();
        initData(page);

    }

    @Override
    protected void initLogic() {

    }

    /**
     * The first call creates the layout manager and the adapter. Later calls point the existing
     * adapter at the current mList, because a page 0 response replaces mList with a different list
     * object. Either way, the empty view is shown when the list has no rows.
     */
    private void initAdapter() {
        if (mAdapter == null) {
            emptyView(mList.size()>0?false:true);
            LinearLayoutManager manager = new LinearLayoutManager(_mActivity);
            manager.setOrientation(LinearLayoutManager.VERTICAL);
            mRv.setLayoutManager(manager);
            mAdapter = new LeaveAdapter(mList);
            mRv.setAdapter(mAdapter);
        } else {
            emptyView(mList.size()>0?false:true);
            mAdapter.setNewData(mList);
            mAdapter.notifyDataSetChanged();
        }
    }

    private void emptyView(boolean visable) {
        line_empty_view.setVisibility(visable ? View.VISIBLE : View.GONE);
    }

    /**
     * The queue is created lazily on the application context and reused by list and leave
     * requests. After onDestroy clears it, a later call builds a new one.
     */
    private RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(_mActivity.getApplicationContext());
        }
        return mRequestQueue;
    }

    @Override
    public void onDestroy() {
        // Stopping the queue halts its dispatchers before the fragment goes away; nulling the
        // field makes getRequestQueue start fresh if it is needed again.
        if (mRequestQueue != null) {
            mRequestQueue.stop();
            mRequestQueue = null;
        }
        super.onDestroy();
    }

    /**
     * Builds the request parameters as JSON, places the JSON text in the URL's param value and
     * sends it with MyRequest. A result code of 200 means success; any other code shows the
     * server's description. Both the refresh and load-more indicators are finished on every path,
     * because either gesture may have started the call.
     */
    private void initData(int page) {
        if (!TextUtils.isEmpty(schoolId)) {
            JSONObject params = new JSONObject();
            try {
                params.put("action", "MCunSignCourseList");
                params.put("mobile", UserManage.instance().getUserInfoBean().getAccount());
                params.put("school_id", schoolId);
                params.put("date", mSelectDate);
                params.put("page", page);
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(_mActivity, R.string.unknown_error, Toast.LENGTH_SHORT).show();
                swipeRefreshLayout.finishRefresh();
                swipeRefreshLayout.finishLoadmore();
                return;
            }
            // The dialog is only shown if it is not already up, so overlapping loads do not stack
            // it.
            if (!progressDialog.isShowing())
                progressDialog.show();

            RequestQueue requestQueue = getRequestQueue();
            String url = "http://api.app.example/?param=" + params.toString();
            Log.e(TAG, "url:" + url);
            requestQueue.add(new MyRequest(url,
                    response -> {
                        if (progressDialog.isShowing())
                            progressDialog.hide();
                        Log.e(TAG, "response:" + response);
                        int code = jsonHandlerUtils.getResultCode(response);
                        if (code == 200) {
                            // Parses the result array into course beans and stores them in the
                            // shared manager before they are merged into the list.
                            UnsignedCourseListManager.getInstance().setUnSignedCourseBeanList(gson.fromJson(jsonHandlerUtils.toJsonArrayResult(response).toString(), new TypeToken<List<UnSignedCourseListBean>>() {}.getType()));
                            // Page 0 replaces the rows, and any later page appends. For example,
                            // after pages 0 and 1 have loaded, page 2's items go after them.
                            if(page==0){
                                mList.clear();
                                mList = UnsignedCourseListManager.getInstance().getUnSignedCourseBeanList();
                            }else {
                                mList.addAll(UnsignedCourseListManager.getInstance().getUnSignedCourseBeanList());
                            }
                            initAdapter();
                            swipeRefreshLayout.finishRefresh(true);
                            swipeRefreshLayout.finishLoadmore();
                        } else {
                            Toast.makeText(_mActivity, jsonHandlerUtils.toDescription(response), Toast.LENGTH_SHORT).show();
                            // The rollback happens only if the counter still equals the failed
                            // page. If load-more moved page to 3 and the load failed, page drops
                            // to 2 so the next load-more asks for 3 again. If a refresh has since
                            // reset page to 0, the counter is left alone.
                            if (page > 0 && LeaveFragment.this.page == page) {
                                LeaveFragment.this.page--;
                            }
                            swipeRefreshLayout.finishRefresh(false);
                            swipeRefreshLayout.finishLoadmore();
                        }
                    },
                    error -> {
                        if (progressDialog.isShowing())
                            progressDialog.hide();
                        ToastUtils.show(R.string.unknown_error);
                        if (page > 0 && LeaveFragment.this.page == page) {
                            LeaveFragment.this.page--;
                        }
                        swipeRefreshLayout.finishRefresh(false);
                        swipeRefreshLayout.finishLoadmore();
                    }
            ));
        } else {
            // Without a school, no request is sent; the indicators are still finished so the
            // spinners do not stay on screen.
            ToastUtils.show("请选择分校");
            swipeRefreshLayout.finishRefresh();
            swipeRefreshLayout.finishLoadmore();
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_select_school:
                showSchool();
                break;
            case R.id.ll_select_date:
                showRangePopupWindow(true);
                break;
            default:
                break;
        }
    }

    /**
     * Names are collected in the same order as branchSchoolBeanList, so the dialog's index `which`
     * maps straight back to the matching bean. If there are no schools, a notice dialog is shown
     * instead.
     */
    private void showSchool() {
        final List<String> name = new ArrayList<>();
        branchSchoolBeanList = BranchSchoolManager.getInstance().getBranchSchoolBeanList();
        if (branchSchoolBeanList.size() > 0) {
            for (BranchSchoolBean branchSchoolBean : branchSchoolBeanList) {
                name.add(branchSchoolBean.getName());
            }
        }
        if (name.size() > 0) {
            new MaterialDialog.Builder(getContext())
                    .title("请选择学校")
                    .items(name)
                    .autoDismiss(true)
                    .itemsCallbackSingleChoice(-1, new MaterialDialog.ListCallbackSingleChoice() {
                        @Override
                        public boolean onSelection(MaterialDialog dialog, View view, final int which, CharSequence text) {
                            dialog.dismiss();
                            if (!TextUtils.isEmpty(text)) {
                                mTvSchoolName.setText(text);

                                // The chosen school's fields are copied into the bean and
                                // persisted, so initView can restore the choice next time.
                                schoolId = branchSchoolBeanList.get(which).getId();
                                if (bean == null) {
                                    bean = CourseSelectBranchSchoolBean.getInstance();
                                }
                                bean.setId(schoolId);
                                bean.setName(branchSchoolBeanList.get(which).getName());
                                bean.setPhone(branchSchoolBeanList.get(which).getPhone());
                                bean.setAddress(branchSchoolBeanList.get(which).getAddress());
                                bean.setMylife_user_id(branchSchoolBeanList.get(which).getMylife_user_id());
                                Prefs.putObject("selectBranchSchool", bean);
                                // A new school starts again from the first page.
                                page = 0;
                                initData(page);
                            }

                            // The dialog has already been dismissed explicitly above.
                            return false;
                        }
                    })
                    .show();
        } else {
            dialogUtil.showTextDialog(
                    "请选择分校",
                    "暂无分校",
                    "取消", "确定");
            // The listener does nothing, so either button just closes the notice.
            dialogUtil.setOnItemClickListener(new DialogUtil.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int which) {
                }
            });
        }

    }

    /**
     * Fills the date fields from TimeUtil's string values. The first month shown is the current
     * month, formatted as "year-month" without zero padding.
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
     * Binds each unsigned course to item_leave and attaches a leave button that asks for
     * confirmation before calling leaveRequest.
     */
    public class LeaveAdapter extends BaseQuickAdapter<UnSignedCourseListBean, BaseViewHolder> {

        public LeaveAdapter(@Nullable List<UnSignedCourseListBean> data) {
            super(R.layout.item_leave, data);
        }


        @Override
        protected void convert(BaseViewHolder helper, UnSignedCourseListBean item) {
            if (item != null) {
                helper.setText(R.id.tv_student_name, item.getStudent_name())
                        .setText(R.id.tv_course_name, item.getCourse_name())
                        .setText(R.id.tv_class_time, item.getClass_time());
            }
            // A new listener is set on every bind, so a recycled row always acts on the item it
            // currently shows.
            TextView tv_leave = helper.getView(R.id.tv_leave);
            tv_leave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    dialogUtil.showTextDialog(
                            "操作无法撤回",
                            "是否确认提交?",
                            "取消", "确定");
                    dialogUtil.setOnItemClickListener(new DialogUtil.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int which) {
                            // Only index 1 sends the leave request; any other index just closes
                            // the dialog.
                            if (which == 1) {
                                leaveRequest(item.getId());
                            }
                        }
                    });
                }
            });
        }
    }

    @Override
    public void onLoadmore(RefreshLayout refreshLayout) {
        // Advances to the next page. initData steps the counter back if that page fails.
        page++;
        initData(page);
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // Starts again from page 0, so the response replaces the list instead of appending to it.
        page = 0;
        initData(page);
    }

    /**
     * Sends the leave request through the same URL scheme as initData, with the course id. On code
     * 200 it reloads the first page; on other codes and network errors it only shows a toast, and
     * no progress dialog is used.
     */
    private void leaveRequest(String id) {
        JSONObject params = new JSONObject();
        try {
            params.put("action", "MCleaveAdd");
            params.put("mobile", UserManage.instance().getUserInfoBean().getAccount());
            params.put("school_id", schoolId);
            params.put("course_id", id);
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(_mActivity, R.string.unknown_error, Toast.LENGTH_SHORT).show();
            return;
        }
        RequestQueue requestQueue = getRequestQueue();
        String url = "http://api.app.example/?param=" + params.toString();
        Log.e(TAG, "url:" + url);
        requestQueue.add(new MyRequest(url,
                response -> {
                    int code = jsonHandlerUtils.getResultCode(response);
                    if (code == 200) {
                        Log.e(TAG, "response:" + response);
                        ToastUtils.show("请假申请成功");
                        page = 0;
                        initData(page);

                    } else {
                        Toast.makeText(_mActivity, jsonHandlerUtils.toDescription(response), Toast.LENGTH_SHORT).show();
                    }
                },
                error -> ToastUtils.show(R.string.unknown_error)
        ));
    }

    /**
     * Mode flag for the popup: true shows the date wheel and makes the confirm button apply a new
     * month; false shows the time wheel.
     */
    boolean isShow;
    /**
     * Set by judgeTime when the picked day equals today; judgeTime never sets it back to false.
     */
    boolean isCurrentSelect;
    LinearLayout ll_center;
    private SmartRefreshLayout swipeRefreshLayout;

    /**
     * Opens a full-width popup at the bottom of the screen with the wheel picker and dims the
     * activity window to 0.6. Cancel, confirm and outside dismissal all restore full opacity.
     */
    public void showRangePopupWindow(boolean isShow) {
        this.isShow = isShow;
        WindowManager manager = (WindowManager) _mActivity.getSystemService(Context.WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        int width = metrics.widthPixels;
        View popview = LayoutInflater.from(_mActivity).inflate(R.layout.show_range_popup_window, null);
        final PopupWindow mPopupWindow = new PopupWindow(popview, width,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        ScreenInfo screenInfo = new ScreenInfo(_mActivity);
        final LinearLayout date_select = (LinearLayout) popview
                .findViewById(R.id.date_select);
        final LinearLayout time_select = (LinearLayout) popview
                .findViewById(R.id.time_select);
        ll_center = (LinearLayout) popview
                .findViewById(R.id.rel_select);
        wheelRangeMainDate = new WheelRangeMain(popview, true);
        wheelRangeMainDate.screenheight = screenInfo.getHeight();

        String nowDate = DateUtils.currentMonth().toString();
        Calendar calendar = Calendar.getInstance();
        // If nowDate fails the check or the parse, the calendar keeps the current moment, so the
        // wheels still start from now.
        if (JudgeDate.isDate(nowDate, "yyyy-MM-DD")) {
            try {
                calendar.setTime(new Date(nowDate));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based and is passed to the picker unchanged.
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                "yyyy-MM-dd");
        String date = simpleDateFormat.format(new Date());
        wheelRangeMainDate.initDateTimePicker(year, month, day, hour, minute);
        mPopupWindow.setAnimationStyle(R.style.AnimationPreview);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setFocusable(true);
        // A non-null background lets touches outside the popup dismiss it.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow
                .showAtLocation(ll_center, Gravity.BOTTOM, 0, 0);
        // Restores the window opacity when the popup closes by an outside touch or the back key,
        // not just through the buttons.
        mPopupWindow.setOnDismissListener(new poponDismissListener());
        // This dims the whole activity window, so every path that closes the popup has to set the
        // alpha back to 1f.
        backgroundAlpha(0.6f);
        final TextView tv_date = (TextView) popview.findViewById(R.id.tv_date);
        TextView img_cancel = (TextView) popview.findViewById(R.id.img_cancel);
        TextView img_ensure = (TextView) popview.findViewById(R.id.img_ensure);
        if (this.isShow) {
            showDateSelector(time_select, date_select);
            tv_date.setText("请选择日期");
        } else {
            showTimeSelector(time_select, date_select);
            tv_date.setText("请选择时间");
        }
        img_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mPopupWindow.dismiss();
                backgroundAlpha(1f);
            }
        });
        img_ensure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only date mode applies the selection. The wheel's date is reformatted as
                // "yyyy-MM-dd HH:mm", and its first seven characters give the month; for example,
                // "yyyy-07-15 10:30" becomes "yyyy-07". The list then reloads from page 0 for that
                // month.
                String selectDate = wheelRangeMainDate.getDate().toString();
                String selectTime = wheelRangeMainDate.getTime();
                if (LeaveFragment.this.isShow) {
                    selectDate = DateUtils.formateStringH(selectDate,
                            "yyyy-MM-dd HH:mm");
                    Log.e(TAG, "selectDate:" + selectDate);
                    Log.e(TAG, "selectDate:" + selectDate.substring(0, 7));
                    mTvDate.setText(selectDate.substring(0, 7));
                    mSelectDate = selectDate.substring(0, 7);
                    mTvDate.setText(mSelectDate);
                    page = 0;
                    initData(page);
                }
                mPopupWindow.dismiss();
                backgroundAlpha(1f);

            }
        });
    }

    /**
     * Dismiss callback that puts the window opacity back to full.
     */
    class poponDismissListener implements
            PopupWindow.OnDismissListener {
        @Override
        public void onDismiss() {
            backgroundAlpha(1f);
        }

    }

    /***
     * 设置添加屏幕的背景透明度
     */
    public void backgroundAlpha(float bgAlpha) {
        // Changes the alpha of the activity's whole window, not just the popup; 1f is fully
        // opaque.
        WindowManager.LayoutParams lp = _mActivity.getWindow()
                .getAttributes();
        lp.alpha = bgAlpha;
        _mActivity.getWindow().setAttributes(lp);
    }

    /**
     * Shows the date wheel and hides the time wheel inside the popup.
     */
    public void showDateSelector(LinearLayout time, LinearLayout date) {
        time.setVisibility(View.GONE);
        date.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the time wheel and hides the date wheel inside the popup.
     */
    public void showTimeSelector(LinearLayout time, LinearLayout date) {
        time.setVisibility(View.VISIBLE);
        date.setVisibility(View.GONE);
    }

    /**
     * Compares two "yyyy-MM-dd" strings by their millisecond values. A later selection shows a
     * toast and returns false; an equal one sets isCurrentSelect. If parsing fails, both values
     * stay 0, compare equal, and the method returns true.
     */
    public boolean judgeTime(String selectDate, String nowDate) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        long nowData = 0;
        long selectData = 0;
        try {
            Date dateNow = sdf.parse(nowDate);
            nowData = dateNow.getTime();
            Date selectNow = sdf.parse(selectDate);
            selectData = selectNow.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (selectData == nowData) {
            isCurrentSelect = true;
        }
        if (selectData > nowData) {
            Toast.makeText(_mActivity, "当前时间选择有误", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

}
