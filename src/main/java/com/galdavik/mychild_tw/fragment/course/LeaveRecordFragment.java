/*
 * Shows a paged list of leave records for the branch school saved in preferences, filtered by a
 * year-month string. initView reads the school id, wires the views, sets the filter to the current
 * year and month, builds the adapter and requests page 0. initData sends a JSON query through a
 * Volley queue created on first use, and its response either replaces or extends mList before
 * initAdapter redraws the list. Pull-to-refresh resets the page counter, load-more advances it,
 * and a bottom wheel-picker popup changes the month filter and reloads from page 0. A failed later
 * page rolls the shared counter back.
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
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.gson.reflect.TypeToken;
import com.galdavik.lib.base.BaseMvpFragment;
import com.galdavik.lib.bean.CourseSelectBranchSchoolBean;
import com.galdavik.lib.bean.LeaveRecordBean;
import com.galdavik.lib.manage.LeaveRecordManager;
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
import com.galdavik.mychild_tw.adapter.LeaveRecordAdapter;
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

public class LeaveRecordFragment extends BaseMvpFragment implements View.OnClickListener, OnRefreshLoadmoreListener {
    private static final String TAG = "LeaveRecordFragment";
    private SmartRefreshLayout swipeRefreshLayout;
    private LeaveRecordAdapter mAdapter;
    private RecyclerView mRv;
    private List<LeaveRecordBean> mList = new ArrayList<>();
    private LinearLayout line_empty_view;
    private LinearLayout mLlSelectDate;
    private TextView mTvDate;
    private TimeUtil mTimeUtil;
    private String mWeek;
    /**
     * Placeholder values; initDate overwrites all three from TimeUtil before any request is made.
     */
    private int mYear = 1900;
    private int mMonth = 1;
    private int mDay = 1;
    /**
     * Year-month filter sent as the "date" field of every request; set by initDate at first and
     * then by the popup's confirm button.
     */
    private String mSelectDate;
    private WheelRangeMain wheelRangeMainDate;
    /**
     * Set to true by judgeTime when both dates are the same day; nothing shown here sets it back
     * to false.
     */
    boolean isCurrentSelect;
    /**
     * Chooses date wheels over time wheels in the popup, and only when true does the confirm
     * button change the filter and reload.
     */
    boolean isShow;
    LinearLayout ll_center;
    /**
     * Zero-based page index shared by refresh, load-more, the picker and the failure rollback in
     * initData.
     */
    private int page = 0;
    private String schoolId = "";
    private RequestQueue requestQueue;

    public static LeaveRecordFragment newInstance() {
        Bundle args = new Bundle();
        LeaveRecordFragment fragment = new LeaveRecordFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void getBundleExtras(Bundle extras) {

    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_leave_record;
    }

    @Override
    public void initPresenter() {

    }

    @Override
    public boolean showToolBar() {
        return true;
    }

    @Override
    protected void immersionInit() {

    }

    @Override
    protected void initView(View rootView) {

        // An empty id makes every later initData call show a prompt instead of sending a request.
        schoolId = Prefs.getObject("selectBranchSchool", CourseSelectBranchSchoolBean.class).getId();

        mRv = rootView.findViewById(R.id.rv_leave_record);
        line_empty_view = rootView.findViewById(R.id.line_empty_view);
        swipeRefreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshLoadmoreListener(this);
        mLlSelectDate = rootView.findViewById(R.id.ll_select_date);
        mTvDate = rootView.findViewById(R.id.tv_date);
        mLlSelectDate.setOnClickListener(this);

        // Must run after mTvDate is found and before initData, because initData sends mSelectDate.
        initDate();

        initAdapter();

        initData(page);

    }

    private void emptyView(boolean view) {
        line_empty_view.setVisibility(view ? View.VISIBLE : View.GONE);
    }

    /**
     * After a page-0 response, mList points at a different list object, so later calls pass the
     * current list to the adapter again instead of relying on the one it was built with. The empty
     * view is updated in both branches.
     */
    private void initAdapter() {
        if (mAdapter == null) {
            emptyView(mList.size() <= 0);
            LinearLayoutManager layoutManager = new LinearLayoutManager(_mActivity);
            // 设置为垂直布局
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            mRv.setLayoutManager(layoutManager);
            mAdapter = new LeaveRecordAdapter(_mActivity, mList);
            mRv.setAdapter(mAdapter);
        } else {
            emptyView(mList.size() <= 0);
            mAdapter.setNewData(mList);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The query travels as raw JSON text appended to the course URL. pageNum is captured so the
     * callbacks can tell whether page has moved on since the request was sent.
     */
    private void initData(final int pageNum) {

        if (!TextUtils.isEmpty(schoolId)) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("action", "MCleaveList");
                jsonObject.put("mobile", UserManage.instance().getUserInfoBean().getAccount());
                jsonObject.put("school_id", schoolId);
                jsonObject.put("date", mSelectDate);
                jsonObject.put("page", pageNum);
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(_mActivity, R.string.unknown_error, Toast.LENGTH_SHORT).show();
                return;
            }
            // Created on first use; onDestroy nulls it, so a call after that would build a new
            // queue.
            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(_mActivity);
            }
            Log.e(TAG, "url:" + HttpClient.HTTPREQUEST_COURSE + jsonObject.toString());
            MyRequest myRequest = new MyRequest(HttpClient.HTTPREQUEST_COURSE + jsonObject.toString(), response -> {
                // Only result code 200 counts as success; any other code shows the server's
                // description and leaves the list unchanged.
                if (200 == jsonHandlerUtils.getResultCode(response)) {
                    Log.e(TAG, "response:" + response);
                    //解析
                    List<LeaveRecordBean> leaveRecordBeans = gson.fromJson(jsonHandlerUtils.toJsonArrayResult(response).toString(),
                            new TypeToken<List<LeaveRecordBean>>() {
                            }.getType());

                    // The parsed page goes through the LeaveRecordManager singleton and is read
                    // back from it below.
                    LeaveRecordManager.getInstance().setLeaveRecordBeanList(leaveRecordBeans);

                    // Page 0 discards the old rows and takes the manager's list as mList; later
                    // pages append to it.
                    if (pageNum == 0) {
                        mList.clear();
                        mList = LeaveRecordManager.getInstance().getLeaveRecordBeanList();
                    } else {
                        mList.addAll(LeaveRecordManager.getInstance().getLeaveRecordBeanList());
                    }

                    initAdapter();
                    swipeRefreshLayout.finishRefresh(true);
                } else {
                    Toast.makeText(_mActivity, jsonHandlerUtils.toDescription(response), Toast.LENGTH_SHORT).show();
                    // Example: load-more moves page to 3 and page 3 fails, so page returns to 2
                    // and the next load-more asks for 3 again. If a refresh has already reset
                    // page, page no longer equals pageNum and is left alone.
                    if (pageNum > 0 && page == pageNum) {
                        page = pageNum - 1;
                    }
                    swipeRefreshLayout.finishRefresh(false);
                }

            }, error -> {
                ToastUtils.show(R.string.unknown_error);
                if (pageNum > 0 && page == pageNum) {
                    page = pageNum - 1;
                }
                swipeRefreshLayout.finishRefresh();
                swipeRefreshLayout.finishRefresh(false);
            });

            requestQueue.add(myRequest);
        } else {
            ToastUtils.show(getString(R.string.please_select_branch_school));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the queue's dispatch and drops the reference once the fragment is destroyed.
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
    }

    @Override
    protected void initLogic() {
        setTitle(getString(R.string.leave_record));
        showBackButton(R.mipmap.icon_black_back);
    }

    private void initDate() {
        mTimeUtil = new TimeUtil();
        mYear = Integer.valueOf(mTimeUtil.currYear());
        mMonth = Integer.valueOf(mTimeUtil.currMonth());
        mDay = Integer.valueOf(mTimeUtil.currDay());
        mWeek = mTimeUtil.currWeek();
        // The filter is the year and month joined by a dash, with no day part.
        mSelectDate = mYear + "-" + mMonth;
        mTvDate.setText(mSelectDate);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_select_date:
                showRangePopupWindow(true);
                break;
            default:
                break;
        }
    }

    @Override
    public void onLoadmore(RefreshLayout refreshLayout) {
        // The counter moves before the request. The load-more indicator closes at once rather than
        // waiting for the response.
        page++;
        initData(page);
        swipeRefreshLayout.finishLoadmore();
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // Page 0 makes the response replace the whole list.
        this.page = 0;
        initData(page);
    }

    /**
     * Builds a new full-width popup on each call, anchored to the bottom of its own content view.
     * isShow picks which selector layout is visible.
     */
    public void showRangePopupWindow(boolean isShow) {
        this.isShow = isShow;
        WindowManager wm = (WindowManager) _mActivity.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        int width = dm.widthPixels;
        View contentView = LayoutInflater.from(_mActivity).inflate(
                R.layout.show_range_popup_window, null);
        PopupWindow mPopupWindow = new PopupWindow(contentView,
                width, WindowManager.LayoutParams.WRAP_CONTENT);

        ScreenInfo screenInfo = new ScreenInfo(_mActivity);
        LinearLayout dateSelect = contentView.findViewById(R.id.date_select);
        LinearLayout timeSelect = contentView.findViewById(R.id.time_select);
        ll_center = contentView.findViewById(R.id.rel_select);
        wheelRangeMainDate = new WheelRangeMain(contentView, true);
        wheelRangeMainDate.screenheight = screenInfo.getHeight();
        String time = DateUtils.currentMonth().toString();
        //Calendar.getInstance().setTime(date)是通过date 来确定日期，月份默认从0开始
        Calendar calendar = Calendar.getInstance();
        // Only a string that JudgeDate accepts is parsed; otherwise, or if parsing throws, the
        // calendar keeps the current moment as the wheels' start.
        if (JudgeDate.isDate(time, "yyyy-MM-DD")) {
            try {
                calendar.setTime(new Date(time));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DATE);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        String date11 = format.format(new Date());

        //默认选中当前时间
        wheelRangeMainDate.initDateTimePicker(year, month, day, hour, minute);
        mPopupWindow.setAnimationStyle(R.style.AnimationPreview);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setFocusable(true);
        // A background drawable together with focusable lets touches outside the popup and the
        // back key dismiss it.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.showAtLocation(ll_center, Gravity.BOTTOM, 0, 0);
        // Restores full window brightness however the popup is closed, not only through the two
        // buttons.
        mPopupWindow.setOnDismissListener(new poponDismissListener());
        /*************popwindow 背景半透明*****************/
        backgroundAlpha(0.6f);

        TextView tvDate = contentView.findViewById(R.id.tv_date);
        TextView img_cancel = contentView.findViewById(R.id.img_cancel);
        TextView img_ensure = contentView.findViewById(R.id.img_ensure);

        if (this.isShow) {
            showDateSelector(timeSelect, dateSelect);
            tvDate.setText(getString(R.string.please_select_date));
        } else {
            showTimeSelector(timeSelect, dateSelect);
            tvDate.setText(getString(R.string.please_select_time));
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

                // The date from the wheels is reformatted, and its first seven characters (the
                // year and month of that pattern) become the new filter, shown in the header.
                String date = wheelRangeMainDate.getDate().toString();
                String time = wheelRangeMainDate.getTime();
                if (LeaveRecordFragment.this.isShow) {
                    String selectDate = DateUtils.formateStringH(date, "yyyy-MM-dd HH:mm");
                    Log.e(TAG, "selectDate:" + selectDate);
                    Log.e(TAG, "selectDate:" + selectDate.substring(0, 7));
                    mTvDate.setText(selectDate.substring(0, 7));
                    mSelectDate = selectDate.substring(0, 7);
                    mTvDate.setText(mSelectDate);
                    // Starting again at page 0 makes the response replace the rows loaded for the
                    // previous month.
                    page = 0;
                    initData(page);
                }

                mPopupWindow.dismiss();
                backgroundAlpha(1f);

            }
        });

    }

    /**
     * Changes the alpha of the whole activity window: 0.6 dims it while the popup is open, and 1
     * restores it.
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = _mActivity.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        _mActivity.getWindow().setAttributes(lp);
    }

    /**
     * 选择日期/时间
     *
     * @param viewGone    隐藏的布局
     * @param viewVisible 显示的布局
     */
    public void showDateSelector(LinearLayout viewGone, LinearLayout viewVisible) {
        // showDateSelector(timeSelect, dateSelect) therefore hides the time wheels and shows the
        // date wheels; showTimeSelector does the reverse with the same arguments.
        viewGone.setVisibility(View.GONE);
        viewVisible.setVisibility(View.VISIBLE);
    }

    public void showTimeSelector(LinearLayout viewGone, LinearLayout viewVisible) {
        viewGone.setVisibility(View.VISIBLE);
        viewVisible.setVisibility(View.GONE);
    }

    /*popwindow pop弹框关闭事件*/
    class poponDismissListener implements PopupWindow.OnDismissListener {

        /**
         * Runs on every dismissal, so the window is brightened again even when the dismissal comes
         * from an outside touch.
         */
        @Override
        public void onDismiss() {
            backgroundAlpha(1f);
        }

    }


    /**
     * Parses both yyyy-MM-dd strings to midnight millis. A string that fails to parse stays 0 and
     * compares as the earliest time, so an unparsable temp returns true. Returns false with a
     * toast only when temp is a later day than curTime.
     */
    public boolean judgeTime(String temp, String curTime) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        long longTemp = 0;
        long longCurTime = 0;
        try {
            longCurTime = sdf.parse(curTime).getTime();
            longTemp = sdf.parse(temp).getTime();

        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (longTemp == longCurTime) {
            isCurrentSelect = true;
        }

        if (longTemp > longCurTime) {
            //选择的时间晚于当前时间则提示错误
            Toast.makeText(_mActivity, getString(R.string.current_select_time_error), Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;

    }


}
