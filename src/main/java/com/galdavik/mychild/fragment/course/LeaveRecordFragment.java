/*
 * Shows a paged list of leave records for the branch school saved in preferences, filtered by a
 * year-month string. When the view is built, it reads the school id and sets the month to the
 * current one. It then creates the list adapter and requests page 0. Pull-to-refresh resets the
 * page to 0 and load-more raises it; a page 0 response replaces the rows, a later page is
 * appended, and a failed later page steps the counter back. A bottom popup with a wheel picker
 * lets the user choose a month, which is stored and reloaded from page 0, and the window stays
 * dimmed while the popup is open.
 */
package com.galdavik.mychild.fragment.course;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.gson.reflect.TypeToken;
import com.galdavik.lib.base.BaseMvpFragment;
import com.galdavik.lib.bean.CourseSelectBranchSchoolBean;
import com.galdavik.lib.bean.LeaveRecordBean;
import com.galdavik.lib.manage.LeaveRecordManager;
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
import com.galdavik.mychild.adapter.LeaveRecordAdapter;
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

    private RecyclerView mRv;
    /**
     * Rows shown by the adapter; a page 0 response replaces this field with the list taken from
     * the manager, which is why initAdapter hands the current list back to the adapter each time.
     */
    private List<LeaveRecordBean> mList = new ArrayList<>();
    private LeaveRecordAdapter mAdapter;
    private SmartRefreshLayout swipeRefreshLayout;
    private LinearLayout line_empty_view;
    LinearLayout ll_center;
    private WheelRangeMain wheelRangeMainDate;
    private TextView mTvDate;
    /**
     * Set to true by judgeTime when the two compared days are equal.
     */
    boolean isCurrentSelect;
    /**
     * Placeholder values; initDate overwrites the year, month and day with today's values before
     * the first request.
     */
    private int mYear = 1900;
    private int mMonth = 1;
    private int mDay = 1;
    private String mWeek;
    private TimeUtil mTimeUtil;
    /**
     * Month filter sent as the "date" request field: "year-month" from initDate, or the first
     * seven characters of the picker's formatted date.
     */
    private String mSelectDate;
    private LinearLayout mLlSelectDate;
    /**
     * Zero-based index of the most recently requested page.
     */
    private int page = 0;
    /**
     * An empty id blocks every request in initData.
     */
    private String schoolId = "";
    /**
     * Created on the first request and stopped in onDestroy.
     */
    private RequestQueue mQueue;


    public static LeaveRecordFragment newInstance() {
        Bundle args = new Bundle();
        LeaveRecordFragment fragment = new LeaveRecordFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    protected int getLayoutRes() {
        return R.layout.activity_leave_record;
    }


    @Override
    protected void initView(View view) {
        // The branch school saved under "selectBranchSchool" supplies the id sent with every
        // request.
        CourseSelectBranchSchoolBean bean = Prefs.getObject("selectBranchSchool", CourseSelectBranchSchoolBean.class);
        schoolId = bean.getId();
        mRv = (RecyclerView) view.findViewById(R.id.rv_leave_record);
        line_empty_view = view.findViewById(R.id.line_empty_view);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshLoadmoreListener(this);
        mLlSelectDate = view.findViewById(R.id.ll_select_date);
        mTvDate = view.findViewById(R.id.tv_date);
        mLlSelectDate.setOnClickListener(this);
        // Runs after mTvDate is found, because initDate writes to it, and before initData, so that
        // mSelectDate is already set when the first request is built.
        initDate();
        initAdapter();
        initData(page);
    }

    private void emptyView(boolean show) {
        line_empty_view.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * The first call creates the vertical layout manager and the adapter around mList; later calls
     * pass mList again, because the field may now point to a different list, and redraw. Both
     * paths toggle the empty view when there are no rows.
     */
    private void initAdapter() {
        if (mAdapter == null) {
            emptyView(!(mList.size()>0));
            LinearLayoutManager manager = new LinearLayoutManager(_mActivity);
            manager.setOrientation(LinearLayoutManager.VERTICAL);
            mRv.setLayoutManager(manager);
            mAdapter = new LeaveRecordAdapter(_mActivity, mList);
            mRv.setAdapter(mAdapter);
        } else {
            emptyView(!(mList.size()>0));
            mAdapter.setNewData(mList);
            mAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Sends one page request with index as the page number; the JSON body travels as the "param"
     * query value of a Volley GET-style URL.
     */
    private void initData(final int index) {
        if (TextUtils.isEmpty(schoolId)) {
            ToastUtils.show("请选择分校");
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("action", "MCleaveList");
            jsonObject.put("mobile", UserManage.instance().getUserInfoBean().getAccount());
            jsonObject.put("school_id", schoolId);
            jsonObject.put("date", mSelectDate);
            jsonObject.put("page", index);
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(_mActivity, R.string.unknown_error, Toast.LENGTH_SHORT).show();
            return;
        }
        if (mQueue == null) {
            mQueue = Volley.newRequestQueue(_mActivity);
        }
        String url = "http://api.example-school.example/?param=" + jsonObject.toString();
        Log.e(TAG, "url:" + url);
        MyRequest request;
        request = new MyRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Only result code 200 counts as success; any other code shows the server's
                // description text.
                if (jsonHandlerUtils.getResultCode(response) == 200) {
                    Log.e(TAG, "response:" + response);
                    // The parsed page is stored in the LeaveRecordManager singleton and then read
                    // back from it below.
                    LeaveRecordManager.getInstance().setLeaveRecordBeanList(gson.fromJson(jsonHandlerUtils.toJsonArrayResult(response).toString(), new TypeToken<List<LeaveRecordBean>>() {
                    }.getType()));
                    // Page 0 drops the old rows and adopts the manager's list; later pages are
                    // appended to the current list.
                    if (index == 0) {
                        mList.clear();
                        mList = LeaveRecordManager.getInstance().getLeaveRecordBeanList();
                    } else {
                        mList.addAll(LeaveRecordManager.getInstance().getLeaveRecordBeanList());
                    }

                    initAdapter();
                    swipeRefreshLayout.finishRefresh(true);
                } else {
                    Toast.makeText(_mActivity, jsonHandlerUtils.toDescription(response), Toast.LENGTH_SHORT).show();
                    // Undoes the load-more increment so the next load-more asks for the same page
                    // again. For example, if page was raised to 3 and page 3 fails, page becomes
                    // 2. If page no longer equals index, for example because a refresh reset it to
                    // 0, it is left alone.
                    if (index > 0 && page == index) {
                        page--;
                    }
                    swipeRefreshLayout.finishRefresh(false);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtils.show(R.string.unknown_error);
                // Same rollback as on a non-200 response.
                if (index > 0 && page == index) {
                    page--;
                }
                swipeRefreshLayout.finishRefresh();
                swipeRefreshLayout.finishRefresh(false);
            }

        });
        mQueue.add(request);
    }

    @Override
    public void onDestroy() {
        // Stops pending requests when the fragment dies; clearing the field lets a later initData
        // create a new queue.
        if (mQueue != null) {
            mQueue.stop();
            mQueue = null;
        }
        super.onDestroy();
    }

    @Override
    protected void initLogic() {
        setTitle("请假记录");
        showBackButton(R.mipmap.icon_black_back);

    }

    @Override
    protected void immersionInit() {

    }

    @Override
    protected void getBundleExtras(Bundle extras) {

    }


    @Override
    public boolean showToolBar() {
        return true;
    }

    @Override
    public void initPresenter() {

    }


    /**
     * Builds the month filter from today without zero-padding: a month read as "03" becomes 3
     * through Integer.valueOf, giving "year-3". The day and weekday are stored but are not used
     * here.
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

    @Override
    public void onClick(View view) {
        // Only the date row is handled; it opens the picker in date mode.
        switch (view.getId()) {
            case R.id.ll_select_date:
                showRangePopupWindow(true);
                break;
            default:
                break;
        }
    }


    /**
     * Raises the page before requesting it. The load-more indicator is closed at once, before the
     * response arrives.
     */
    @Override
    public void onLoadmore(RefreshLayout refreshLayout) {
        page ++ ;
        initData(page);
        swipeRefreshLayout.finishLoadmore();
    }

    /**
     * Restarts from page 0; the response then replaces the list and closes the refresh indicator.
     */
    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        page = 0;
        initData(page);
    }

    /**
     * Restores full window opacity whenever the popup closes, including outside touches and the
     * back key.
     */
    class poponDismissListener implements PopupWindow.OnDismissListener {

        @Override
        public void onDismiss() {
            backgroundAlpha(1f);
        }

    }

    /**
     * Mode of the open popup; the confirm handler reads it through LeaveRecordFragment.this to
     * decide whether to apply the chosen date.
     */
    boolean isShow;

    @SuppressWarnings("deprecation")
    public void showRangePopupWindow(boolean isShow) {
        this.isShow = isShow;
        Display display = ((WindowManager) _mActivity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        int screenWidth = dm.widthPixels;
        LayoutInflater inflater = LayoutInflater.from(_mActivity);
        View view_pop = inflater.inflate(R.layout.show_range_popup_window, null);
        final PopupWindow mPopupWindow = new PopupWindow(view_pop, screenWidth,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        //获取屏幕尺寸
        ScreenInfo screenInfo = new ScreenInfo(_mActivity);
        LinearLayout ll_date = (LinearLayout) view_pop.findViewById(R.id.date_select);
        LinearLayout ll_time = (LinearLayout) view_pop.findViewById(R.id.time_select);
        ll_center = (LinearLayout) view_pop.findViewById(R.id.rel_select);
        wheelRangeMainDate = new WheelRangeMain(view_pop,true);
        wheelRangeMainDate.screenheight = screenInfo.getHeight();
        // The calendar starts at now; it is moved to DateUtils.currentMonth only if JudgeDate
        // accepts that string, and a parse failure leaves it at now.
        String date = DateUtils.currentMonth().toString();
        Calendar calendar = Calendar.getInstance();
        if (JudgeDate.isDate(date, "yyyy-MM-DD")) {
            try {
                calendar.setTime(new Date(date));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based (January is 0), and the value is passed to the picker as
        // is.
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int min = calendar.get(Calendar.MINUTE);
        Date newDate = new Date();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        String currentDate = format.format(newDate);
        wheelRangeMainDate.initDateTimePicker(year, month, day, hour, min);
        mPopupWindow.setAnimationStyle(R.style.AnimationPreview);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setFocusable(true);
        // A background drawable together with focusable lets touches outside the popup and the
        // back key dismiss it.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.showAtLocation(ll_center, Gravity.BOTTOM, 0, 0);
        mPopupWindow.setOnDismissListener(new poponDismissListener());
        // Dims the activity window to 60% opacity while the popup is open; the dismiss listener
        // sets it back to 1.
        backgroundAlpha(0.6f);
        TextView tv_select_location = (TextView) view_pop.findViewById(R.id.tv_date);
        TextView img_cancel = (TextView) view_pop.findViewById(R.id.img_cancel);
        TextView img_ensure = (TextView) view_pop.findViewById(R.id.img_ensure);
        // Date mode shows the date wheels and the date title; the other mode shows the time wheels
        // and the time title.
        if (isShow) {
            showDateSelector(ll_time, ll_date);
            tv_select_location.setText("请选择日期");
        } else {
            showTimeSelector(ll_time, ll_date);
            tv_select_location.setText("请选择时间");
        }


        img_cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mPopupWindow.dismiss();
                backgroundAlpha(1f);
            }
        });


        // 确定
        img_ensure.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                String date = wheelRangeMainDate.getDate().toString();
                wheelRangeMainDate.getTime();
                // The choice is applied only in date mode; in either mode the popup then closes.
                if (LeaveRecordFragment.this.isShow) {
                    // The first seven characters of a "yyyy-MM-dd HH:mm" string are "yyyy-MM", and
                    // this becomes the new filter and label.
                    String selectDate = DateUtils.formateStringH(date, "yyyy-MM-dd HH:mm");
                    Log.e(TAG, "selectDate:" + selectDate);
                    Log.e(TAG, "selectDate:" + selectDate.substring(0, 7));
                    mTvDate.setText(selectDate.substring(0, 7));
                    mSelectDate = selectDate.substring(0, 7);
                    mTvDate.setText(mSelectDate);
                    // A new month starts again from page 0, so the response replaces the rows
                    // instead of appending to them.
                    page = 0;
                    initData(page);
                }
                mPopupWindow.dismiss();
                backgroundAlpha(1f);

            }
        });
    }

    /**
     * Changes the alpha of the whole activity window, not of the popup.
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = _mActivity.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        _mActivity.getWindow().setAttributes(lp);
    }

    /**
     * 显示时间选择器，隐藏日期选择器
     */
    public void showTimeSelector(LinearLayout timeSelect, LinearLayout dateSelect) {
        timeSelect.setVisibility(View.VISIBLE);
        dateSelect.setVisibility(View.GONE);
    }

    /**
     * Shows the date wheels and hides the time wheels, the reverse of showTimeSelector.
     */
    public void showDateSelector(LinearLayout timeSelect, LinearLayout dateSelect) {
        timeSelect.setVisibility(View.GONE);
        dateSelect.setVisibility(View.VISIBLE);
    }

    /**
     * 判断时间是否是当前时间
     *
     * @return 返回布尔值
     */
    public boolean judgeTime(String date, String currentDate) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        long dateL = 0, currentDateL = 0;
        try {
            currentDateL = format.parse(currentDate).getTime();
            dateL = format.parse(date).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        if (dateL == currentDateL) {
            isCurrentSelect = true;
        }

        if (dateL > currentDateL) {
            Toast.makeText(_mActivity, "当前时间选择有误", Toast.LENGTH_SHORT).show();
            return false;
        } else {
            return true;
        }
    }
}
