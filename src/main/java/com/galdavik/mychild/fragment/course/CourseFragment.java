/*
 * Hosts five course tabs under one radio group, swapping child pages in the fl_course container
 * and retitling the toolbar for each tab, and loads the campus list when the view is built.
 * initView wires the group, forces the notify tab as the start page and starts the campus request.
 * onCheckedChanged routes each tab to switchPage, which adds a page the first time its tag is seen
 * and afterwards only hides or shows it. The my-course tab's calendar button opens a picker popup
 * whose confirm posts the picked year-month on EventBus, while backgroundAlpha dims the window for
 * as long as the popup is open.
 */
package com.galdavik.mychild.fragment.course;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.gson.reflect.TypeToken;
import com.galdavik.lib.base.BaseMvpFragment;
import com.galdavik.lib.bean.BranchSchoolBean;
import com.galdavik.lib.bean.CourseSelectBranchSchoolBean;
import com.galdavik.lib.entity.BaseEventBusBean;
import com.galdavik.lib.manage.BranchSchoolManager;
import com.galdavik.lib.manage.UserManage;
import com.galdavik.lib.sp.Prefs;
import com.galdavik.lib.util.ActivityGoUtils;
import com.galdavik.lib.util.ToastUtils;
import com.galdavik.lib.volley.MyRequest;
import com.galdavik.lib.wheelview.DateUtils;
import com.galdavik.lib.wheelview.JudgeDate;
import com.galdavik.lib.wheelview.ScreenInfo;
import com.galdavik.lib.wheelview.WheelRangeMain;
import com.galdavik.mychild.R;
import com.galdavik.mychild.activity.course.ClassRolesActivity;
import com.galdavik.mychild.activity.course.LeaveRecordActivity;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CourseFragment extends BaseMvpFragment implements RadioGroup.OnCheckedChangeListener {
    public static final String TAG = "CourseFragment";
    /**
     * The page currently on display starts as an empty placeholder, so the first switchPage call
     * has something to hide.
     */
    Fragment mShowFragment = new Fragment();
    private RadioGroup radioGroup;
    private RadioButton mRbNotify;
    private RadioButton mRbClassTimeInquiry;
    private RadioButton mRbMyCourse;
    private RadioButton mRbLeave;
    private RadioButton mRbMySchool;
    /**
     * Only the class of these five instances is used, as the argument to switchPage, which builds
     * its own instance by reflection.
     */
    private NotifyFragment notifyFragment = NotifyFragment.newInstance();
    private ClassTimeInquiryFragment classTimeInquiryFragment = ClassTimeInquiryFragment.newInstance();
    private MyCourseFragment myCourseFragment = MyCourseFragment.newInstance();
    private LeaveFragment leaveFragment = LeaveFragment.newInstance();
    private MySchoolFragment mySchoolFragment = MySchoolFragment.newInstance();

    LinearLayout ll_center;
    private WheelRangeMain wheelRangeMainDate;
    /**
     * Holds the popup's mode in a field so the confirm handler reads the mode that
     * showRangePopupWindow was opened with; true means date mode.
     */
    boolean isShow;

    public static CourseFragment newInstance() {
        Bundle args = new Bundle();
        CourseFragment fragment = new CourseFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fg_course;
    }

    @Override
    protected void getBundleExtras(Bundle extras) {

    }

    @Override
    public void initPresenter() {

    }

    @Override
    protected void initView(View view) {
        radioGroup = view.findViewById(R.id.radio_group_course);
        mRbNotify = view.findViewById(R.id.rb_notify);
        mRbClassTimeInquiry = view.findViewById(R.id.rb_class_time_inquiry);
        mRbMyCourse = view.findViewById(R.id.rb_my_course);
        mRbLeave = view.findViewById(R.id.rb_leave);
        mRbMySchool = view.findViewById(R.id.rb_my_school);
        radioGroup.setOnCheckedChangeListener(this);

        // The listener set above must already be in place so that checking the notify button
        // switches the page; the default page is chosen before the campus request is sent.
        setDefaultFragment();
        initSchool();
    }

    /**
     * 获取数据（分校列表）
     */
    private void initSchool() {
        // The request is a JSON object holding the campus-list action and the logged-in account,
        // appended as the param query value of the URL.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("action", "MCcampusList");
            jsonObject.put("mobile", UserManage.instance().getUserInfoBean().getAccount());
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(_mActivity, R.string.unknown_error, Toast.LENGTH_SHORT).show();
            return;
        }
        // A new queue is made for each call and stopped from whichever callback runs, so it lasts
        // only for this single request.
        RequestQueue mQueue = Volley.newRequestQueue(_mActivity);
        String url = "https://api.course-app.example/?param=" + jsonObject.toString();
        Log.e(TAG, "url:" + url);
        MyRequest stringRequest = new MyRequest(url, response -> {
            mQueue.stop();
            int resultCode = jsonHandlerUtils.getResultCode(response);
            if (resultCode == 200) {
                Log.e(TAG, "response:" + response);
                CourseSelectBranchSchoolBean mSelectBranchSchoolBean = CourseSelectBranchSchoolBean.getInstance();
                // The result array replaces the shared campus list held by BranchSchoolManager,
                // which is then read back to pick the default.
                BranchSchoolManager.getInstance().setBranchSchoolBeanList(gson.fromJson(jsonHandlerUtils.toJsonArrayResult(response).toString(), new TypeToken<List<BranchSchoolBean>>() {
                }.getType()));
                List<BranchSchoolBean> branchSchoolBeanList = BranchSchoolManager.getInstance().getBranchSchoolBeanList();
                //获取默认第一个分校
                if (branchSchoolBeanList.size() > 0) {
                    // The first campus is copied field by field into the shared selection
                    // singleton and saved under selectBranchSchool. With an empty list the key is
                    // written as an empty string instead, so an earlier selection is not left
                    // behind.
                    mSelectBranchSchoolBean.setId(branchSchoolBeanList.get(0).getId());
                    mSelectBranchSchoolBean.setName(branchSchoolBeanList.get(0).getName());
                    mSelectBranchSchoolBean.setPhone(branchSchoolBeanList.get(0).getPhone());
                    mSelectBranchSchoolBean.setAddress(branchSchoolBeanList.get(0).getAddress());
                    mSelectBranchSchoolBean.setMylife_user_id(branchSchoolBeanList.get(0).getMylife_user_id());
                    Prefs.putObject("selectBranchSchool", mSelectBranchSchoolBean);
                } else {
                    Prefs.putObject("selectBranchSchool", "");
                }
            } else {
                // Any result code other than 200 shows the server's description text in a toast.
                Toast.makeText(_mActivity, jsonHandlerUtils.toDescription(response), Toast.LENGTH_SHORT).show();
            }
        }, error -> {
            mQueue.stop();
            ToastUtils.show(R.string.unknown_error);
        });
        mQueue.add(stringRequest);
    }

    private void setDefaultFragment() {
        // setChecked(true) fires the group listener only when the state actually changes. If
        // notify was already checked, no switch would happen, so the saved flag calls switchPage
        // directly in that case.
        boolean notifyWasChecked = mRbNotify.isChecked();
        mRbNotify.setChecked(true);
        mRbClassTimeInquiry.setChecked(false);
        mRbMyCourse.setChecked(false);
        mRbLeave.setChecked(false);
        mRbMySchool.setChecked(false);
        if (notifyWasChecked) {
            switchPage("NotifyFragment", notifyFragment.getClass());
        }
    }

    @Override
    protected void initLogic() {
        showBackButton(R.mipmap.icon_black_back);
    }

    @Override
    public void initToolBar() {
        super.initToolBar();

        // The title starts as the notify tab's, to match the default page.
        setTitle(R.string.notify);
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkId) {
        // The right-side toolbar icon and text are hidden on every tab change, so only the action
        // added by the chosen tab below stays visible.
        if (iv_rightTitle != null) {
            iv_rightTitle.setVisibility(View.GONE);
        }
        if (tv_rightTitle != null) {
            tv_rightTitle.setVisibility(View.GONE);
        }
        switch (checkId) {
            case R.id.rb_notify:
                switchPage("NotifyFragment", notifyFragment.getClass());

                setTitle(R.string.notify);

                break;
            case R.id.rb_class_time_inquiry:
                switchPage("ClassTimeInquiryFragmen", classTimeInquiryFragment.getClass());

                setTitle(R.string.class_time_inquiry);

                break;
            case R.id.rb_my_course:
                switchPage("MyCourseFragment", myCourseFragment.getClass());

                setTitle(R.string.my_course);
                // The calendar icon opens the picker in date mode; its confirm posts the chosen
                // year-month.
                setRightImage(R.mipmap.icon_calendar, v -> {    //日历筛选
                    showRangePopupWindow(true);
                });

                break;
            case R.id.rb_leave:
                switchPage("LeaveFragment", leaveFragment.getClass());

                setTitle(R.string.leave);
                setRightTitle("请假记录", v -> {
                    ActivityGoUtils.getInstance().readyGo(_mActivity, LeaveRecordActivity.class);
                });
                tv_rightTitle.setTextColor(getResources().getColor(R.color.c_333333));

                break;
            case R.id.rb_my_school:
                switchPage("MySchoolFragment", mySchoolFragment.getClass());

                setTitle(R.string.my_school);
                setRightTitle("上课须知", v -> {
                    ActivityGoUtils.getInstance().readyGo(_mActivity, ClassRolesActivity.class);
                });
                tv_rightTitle.setTextColor(getResources().getColor(R.color.c_333333));

                break;
            default:
                break;
        }
    }

    /**
     * Hides the current page and shows the page under fragmentTag, first creating an instance of
     * fragmentClass by reflection and adding it if none exists, and records it as shown. Class.newInstance needs a public
     * no-argument constructor; on failure the exceptions are only logged and the current page
     * stays.
     */
    private void switchPage(String fragmentTag, Class fragmentClass) {
        if (getFragmentManager().findFragmentByTag(fragmentTag) == null) {
            try {
                Fragment fragment = (Fragment) fragmentClass.newInstance();
                _mActivity.getSupportFragmentManager().beginTransaction().hide(mShowFragment).add(R.id.fl_course, fragment, fragmentTag).commit();
                // mShowFragment is updated after the commit is queued, so the next switch hides
                // this page.
                mShowFragment = fragment;
            } catch (Fragment.InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (java.lang.InstantiationException e) {
                e.printStackTrace();
            }
        } else {
            Fragment fragment = getFragmentManager().findFragmentByTag(fragmentTag);
            _mActivity.getSupportFragmentManager().beginTransaction().hide(mShowFragment).show(fragment).commit();
            mShowFragment = fragment;
        }
    }

    @Override
    public boolean showToolBar() {
        return true;
    }

    @Override
    protected void immersionInit() {

    }

    /**
     * Restores full window brightness whenever the popup closes, including when it is closed by a
     * tap outside it.
     */
    class poponDismissListener implements PopupWindow.OnDismissListener {
        @Override
        public void onDismiss() {
            // 当popupWindow隐藏的时候显示窗口正常亮度
            backgroundAlpha(1.0f);
        }
    }

    public void showRangePopupWindow(boolean show) {
        isShow = show;
        WindowManager wm = (WindowManager) _mActivity.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        // 屏幕宽度
        int screenWidth = metrics.widthPixels;
        //设置弹出窗口的宽
        int popupWinWidth = screenWidth;
        //设置弹出窗口的布局界面
        View entryPopupWindow = LayoutInflater.from(_mActivity).inflate(R.layout.show_range_popup_window, null);
        // 创建一个PopuWidow对象
        final PopupWindow mPopupWindow = new PopupWindow(entryPopupWindow, popupWinWidth, WindowManager.LayoutParams.WRAP_CONTENT);
        // The screen height is passed to the wheel picker through its screenheight field.
        ScreenInfo screenInfo = new ScreenInfo(_mActivity);
        LinearLayout date_selecter = (LinearLayout) entryPopupWindow.findViewById(R.id.date_select);
        LinearLayout time_selecter = (LinearLayout) entryPopupWindow.findViewById(R.id.time_select);
        // ll_center serves only as the anchor view for showAtLocation below.
        ll_center = (LinearLayout) entryPopupWindow.findViewById(R.id.rel_select);
        wheelRangeMainDate = new WheelRangeMain(entryPopupWindow, true);
        wheelRangeMainDate.screenheight = screenInfo.getHeight();
        // The calendar starts at the current moment. It is moved to the parsed value only when the
        // current-month string passes the JudgeDate check, and a parse failure is logged and
        // leaves it at the current moment.
        String time = DateUtils.currentMonth().toString();
        Calendar calendar = Calendar.getInstance();
        if (JudgeDate.isDate(time, "yyyy-MM-DD")) {
            try {
                calendar.setTime(new Date(time));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hours = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        String date = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // The month is Calendar's zero-based value and is passed on unchanged.
        wheelRangeMainDate.initDateTimePicker(year, month, day, hours, minute);
        // 设置好参数之后再show
        mPopupWindow.setAnimationStyle(R.style.AnimationPreview);
        mPopupWindow.setTouchable(true);
        // 设置此参数获得焦点，否则无法点击
        mPopupWindow.setFocusable(true);
        // 设置点击窗口外边窗口消失
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        // The popup spans the full screen width, wraps its height and sits at the bottom of the
        // window because of Gravity.BOTTOM.
        mPopupWindow.showAtLocation(ll_center, Gravity.BOTTOM, 0, 0);
        // popupWindow隐藏时恢复屏幕正常透明度
        mPopupWindow.setOnDismissListener(new poponDismissListener());
        // 弹窗显示时调暗背景
        backgroundAlpha(0.6f);
        TextView tv_date = (TextView) entryPopupWindow.findViewById(R.id.tv_date);
        TextView img_cancel = (TextView) entryPopupWindow.findViewById(R.id.img_cancel);
        TextView img_ensure = (TextView) entryPopupWindow.findViewById(R.id.img_ensure);
        // Exactly one of the two selector panels is visible, chosen by isShow, and the heading
        // text matches that mode.
        if (isShow) {
            showDateSelector(time_selecter, date_selecter);
            tv_date.setText("请选择日期");
        } else {
            showTimeSelector(time_selecter, date_selecter);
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
                // Both wheel values are read, but only date mode posts a result; in time mode
                // confirm just closes the popup.
                String date = wheelRangeMainDate.getDate().toString();
                String time = wheelRangeMainDate.getTime();
                if (isShow) {
                    // The date is formatted as yyyy-MM-dd HH:mm, and its first seven characters,
                    // the yyyy-MM part, are posted with event code 1 to subscribers.
                    String selectDate = DateUtils.formateStringH(date, "yyyy-MM-dd HH:mm");
                    Log.e(TAG, "selectDate:" + selectDate);
                    Log.e(TAG, "selectDate:" + selectDate.substring(0, 7));
                    EventBus.getDefault().post(new BaseEventBusBean<>(1, selectDate.substring(0, 7)));
                }
                mPopupWindow.dismiss();
                backgroundAlpha(1f);
            }
        });
    }

    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = _mActivity.getWindow().getAttributes();
        // alpha applies to the whole activity window: 0.6 dims it behind the popup and 1.0
        // restores it.
        lp.alpha = bgAlpha; //0.0-1.0
        _mActivity.getWindow().setAttributes(lp);
    }

    /**
     * 展示日期选择器
     */
    public void showDateSelector(LinearLayout ll_time, LinearLayout ll_date) {
        // The two panels are mutually exclusive; showTimeSelector sets the opposite visibility.
        ll_time.setVisibility(View.GONE);
        ll_date.setVisibility(View.VISIBLE);
    }

    /**
     * 展示时间选择器
     */
    public void showTimeSelector(LinearLayout ll_time, LinearLayout ll_date) {
        ll_time.setVisibility(View.VISIBLE);
        ll_date.setVisibility(View.GONE);
    }

    @Override
    public boolean openEventBus() {
        return true;
    }
}
