/*
 * Hosts the course section: five radio buttons swap child pages inside one container, and the
 * toolbar title and right-hand action change with the tab. A bottom popup with a wheel picker lets
 * the user choose a month. On view creation it wires the tab listener, checks the first tab and
 * requests the campus list. The reply is stored in BranchSchoolManager, and its first entry is
 * persisted as the selected campus. Tab changes go through switchPage, which keeps mShowFragment
 * as the shared record of the visible child. The popup posts the chosen year-month on EventBus and
 * dims the window while it is open.
 */
package com.galdavik.mychild_tw.fragment.course;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.gson.reflect.TypeToken;
import com.galdavik.lib.base.BaseMvpFragment;
import com.galdavik.lib.bean.BranchSchoolBean;
import com.galdavik.lib.bean.CourseSelectBranchSchoolBean;
import com.galdavik.lib.entity.BaseEventBusBean;
import com.galdavik.lib.manage.BranchSchoolManager;
import com.galdavik.lib.manage.UserManage;
import com.galdavik.lib.request.HttpClient;
import com.galdavik.lib.sp.Prefs;
import com.galdavik.lib.util.ActivityGoUtils;
import com.galdavik.lib.util.ToastUtils;
import com.galdavik.lib.volley.MyRequest;
import com.galdavik.lib.wheelview.DateUtils;
import com.galdavik.lib.wheelview.JudgeDate;
import com.galdavik.lib.wheelview.ScreenInfo;
import com.galdavik.lib.wheelview.WheelRangeMain;
import com.galdavik.mychild_tw.R;
import com.galdavik.mychild_tw.activity.WebActive;
import com.galdavik.mychild_tw.activity.course.LeaveRecordActivity;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 课程页面
 */
public class CourseFragment extends BaseMvpFragment implements RadioGroup.OnCheckedChangeListener {

    public static final String TAG = "CourseFragment";
    private RadioGroup radioGroup;
    private RadioButton mRbNotify;
    private RadioButton mRbClassTimeInquiry;
    private RadioButton mRbMyCourse;
    private RadioButton mRbLeave;
    private RadioButton mRbMySchool;

    /**
     * Starts as a bare Fragment that no manager holds, so the first switchPage call has something
     * to pass to hide(). After each successful switch it points at the page just shown or added.
     */
    Fragment mShowFragment = new Fragment();

    /**
     * Only the class of each of these instances is used, by switchPage, to build a fresh child
     * page; the instances themselves are never attached.
     */
    private NotifyFragment notifyFragment = NotifyFragment.newInstance();
    private ClassTimeInquiryFragment classTimeInquiryFragment = ClassTimeInquiryFragment.newInstance();
    private MyCourseFragment myCourseFragment = MyCourseFragment.newInstance();
    private LeaveFragment leaveFragment = LeaveFragment.newInstance();
    private MySchoolFragment mySchoolFragment = MySchoolFragment.newInstance();

    public static CourseFragment newInstance() {

        Bundle args = new Bundle();

        CourseFragment fragment = new CourseFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initView(View view) {
        radioGroup = view.findViewById(R.id.radio_group_course);
        mRbNotify = (RadioButton) view.findViewById(R.id.rb_notify);
        mRbClassTimeInquiry = (RadioButton) view.findViewById(R.id.rb_class_time_inquiry);
        mRbMyCourse = (RadioButton) view.findViewById(R.id.rb_my_course);
        mRbLeave = (RadioButton) view.findViewById(R.id.rb_leave);
        mRbMySchool = (RadioButton) view.findViewById(R.id.rb_my_school);

        // The listener is set before setDefaultFragment, so that checking the first tab there
        // raises onCheckedChanged and shows its page.
        radioGroup.setOnCheckedChangeListener(this);
        setDefaultFragment();
        initSchool();
    }
    //校区
    private void initSchool() {
        // The request is a JSON object holding an action and the account's mobile, appended to the
        // course URL. A JSON failure here shows a toast and returns before any network call is
        // made.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("action", "MCcampusList");
            jsonObject.put("mobile", UserManage.instance().getUserInfoBean().getAccount());
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(_mActivity, R.string.unknown_error, Toast.LENGTH_SHORT).show();
            return;
        }
        // A new queue is built for each call and stopped in both the success and the error
        // callback, so it lives only for this one request.
        RequestQueue mQueue = Volley.newRequestQueue(_mActivity);
        String url = HttpClient.HTTPREQUEST_COURSE + jsonObject.toString();
        Log.e(TAG, "url:" + url);
        mQueue.add(new MyRequest(url, s -> {
            mQueue.stop();
            // A result code of 200 means success. Any other code shows the server's description as
            // a toast and leaves the stored campus data untouched.
            if (jsonHandlerUtils.getResultCode(s) == 200) {
                Log.e(TAG, "response:"+s);
                CourseSelectBranchSchoolBean selectBranchSchoolBean = CourseSelectBranchSchoolBean.getInstance();

                List<BranchSchoolBean> branchSchoolBeans = gson.fromJson(jsonHandlerUtils.toJsonArrayResult(s).toString(), new TypeToken<List<BranchSchoolBean>>() {
                }.getType());

                BranchSchoolManager.getInstance()
                        .setBranchSchoolBeanList(branchSchoolBeans);

                List<BranchSchoolBean> branchSchoolBeanList = BranchSchoolManager.getInstance()
                        .getBranchSchoolBeanList();

                // The first campus becomes the default selection: it is copied field by field into
                // the shared selection singleton and persisted under selectBranchSchool. An empty
                // list stores an empty string under the same key instead.
                if (branchSchoolBeanList.size() > 0) {
                    selectBranchSchoolBean.setId(branchSchoolBeanList.get(0).getId());
                    selectBranchSchoolBean.setName(branchSchoolBeanList.get(0).getName());
                    selectBranchSchoolBean.setPhone(branchSchoolBeanList.get(0).getPhone());
                    selectBranchSchoolBean.setAddress(branchSchoolBeanList.get(0).getAddress());
                    selectBranchSchoolBean.setMylife_user_id(branchSchoolBeanList.get(0).getMylife_user_id());
                    Prefs.putObject("selectBranchSchool", selectBranchSchoolBean);
                }else {
                    Prefs.putObject("selectBranchSchool", "");
                }
            } else {
                Toast.makeText(_mActivity, jsonHandlerUtils.toDescription(s), Toast.LENGTH_SHORT).show();
            }

        }, (VolleyError volleyError) -> {
            mQueue.stop();
            ToastUtils.show(R.string.unknown_error);
        }));
    }

    /**
     * Checks the notify tab and unchecks the rest. If notify was already checked, setChecked(true)
     * is no change and the group fires no event, so the page is switched here directly. Otherwise
     * onCheckedChanged does the switch.
     */
    private void setDefaultFragment() {

        boolean notifyWasChecked = mRbNotify.isChecked();
        mRbNotify.setChecked(true);//选择通知
        mRbClassTimeInquiry.setChecked(false);
        mRbMyCourse.setChecked(false);
        mRbLeave.setChecked(false);
        mRbMySchool.setChecked(false);
        if (notifyWasChecked) {
            switchPage("NotifyFragment", notifyFragment.getClass());
        }
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fg_course;
    }

    @Override
    protected void immersionInit() {
    }

    @Override
    protected void initLogic() {
        showBackButton(R.mipmap.icon_black_back);
    }

    @Override
    protected void getBundleExtras(Bundle extras) {
    }

    @Override
    public void initPresenter() {
    }

    @Override
    public boolean openEventBus() {
        return true;
    }

    @Override
    public boolean showToolBar() {
        return true;
    }

    @Override
    public void initToolBar() {
        super.initToolBar();
        setTitle(R.string.notify);
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        if (iv_rightTitle != null)
            iv_rightTitle.setVisibility(View.GONE);
        if (tv_rightTitle != null)

            tv_rightTitle.setVisibility(View.GONE);
        switch (i) {
            case R.id.rb_notify:
                // Tags must stay the same between calls, since they are the key switchPage uses to
                // find an existing page; a different tag makes it add another instance.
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
                // The calendar icon opens the popup in date mode, whose confirm button posts the
                // chosen month.
                setRightImage(R.mipmap.icon_calendar, (View v) -> {
                    showRangePopupWindow(true);
                });
                break;
            case R.id.rb_leave:
                switchPage("LeaveFragment", leaveFragment.getClass());
                setTitle(R.string.leave);
                setRightTitle(getString(R.string.leave_record),
                        (View v) -> ActivityGoUtils.getInstance().readyGo(_mActivity, LeaveRecordActivity.class));
                tv_rightTitle.setTextColor(getResources().getColor(R.color.c_333333));
                break;
            case R.id.rb_my_school:
                switchPage("MySchoolFragment", mySchoolFragment.getClass());
                setTitle(R.string.my_school);
                setRightTitle(getString(R.string.notes_in_class), (View v) -> {
                    Bundle bundle = new Bundle();
                    bundle.putString("url", HttpClient.H5_CLASS_ROLE);
                    bundle.putString("name", getString(R.string.notes_in_class));
                    ActivityGoUtils.getInstance().readyGo(getActivity(), WebActive.class, bundle);
                });
                tv_rightTitle.setTextColor(getResources().getColor(R.color.c_333333));
                break;
            default:
        }
    }

    /**
     * The tag is looked up; a found fragment is shown again, otherwise a new instance of clazz is
     * added under the tag. The previously shown fragment is hidden, not removed. clazz needs a
     * public no-argument constructor.
     */
    private void switchPage(String tag, Class clazz) {
        Fragment fg = getFragmentManager().findFragmentByTag(tag);
        if (fg == null) {
            try {
                fg = (Fragment) clazz.newInstance();
                _mActivity.getSupportFragmentManager().beginTransaction()
                        .hide(mShowFragment)
                        .add(R.id.fl_course, fg, tag)
                        .commit();
                // The reference is updated right after commit, so the next switch hides this page.
                mShowFragment = fg;
            } catch (Fragment.InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            }
        } else {
            _mActivity.getSupportFragmentManager().beginTransaction()

                    .hide(mShowFragment)
                    .show(fg)
                    .commit();

            mShowFragment = fg;
        }
    }

    /**
     * Mode of the last opened popup; true means date selection. It is kept in a field because the
     * confirm listener reads it after showRangePopupWindow has returned.
     */
    boolean isShow;

    private WheelRangeMain wheelRangeMainDate;
    LinearLayout ll_center;

    /**
     * 点击右上角时，弹出选择窗口开始
     *
     * @param isShow  是否显示日期选择（反之显示时间选择器）
     */
    public void showRangePopupWindow(boolean isShow) {

        this.isShow = isShow;
        //**显示PopWindow窗口**//
        WindowManager wm = (WindowManager) _mActivity.getSystemService(Context.WINDOW_SERVICE);
        Display defaultDisplay = wm.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        defaultDisplay.getMetrics(dm);
        // The popup spans the full screen width in pixels and wraps its content height.
        // Gravity.BOTTOM in showAtLocation places it along the bottom of the screen.
        int width = dm.widthPixels;
        //PopupWindow调用
        View dialogView = LayoutInflater.from(_mActivity).inflate(R.layout.show_range_popup_window, null);
        PopupWindow mPopupWindow = new PopupWindow(dialogView, width, ViewGroup.LayoutParams.WRAP_CONTENT);

        ScreenInfo screenInfo = new ScreenInfo(_mActivity);
        /**获取自定义控件id**/
        LinearLayout dateSelect = dialogView.findViewById(R.id.date_select);
        LinearLayout timeSelect = dialogView.findViewById(R.id.time_select);
        ll_center = dialogView.findViewById(R.id.rel_select);
        wheelRangeMainDate = new WheelRangeMain(dialogView, true);
        wheelRangeMainDate.screenheight = screenInfo.getHeight();
        // The picker's start position comes from DateUtils.currentMonth(). When that string passes
        // JudgeDate.isDate, it replaces the calendar time; otherwise the current date and time is
        // used. A parse failure is only printed and also leaves the current time.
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
        // Calendar.MONTH is zero-based, so the fifth month is passed to initDateTimePicker as 4.
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DATE);
        int hours = calendar.get(Calendar.HOUR_OF_DAY);
        int minutes = calendar.get(Calendar.MINUTE);

        SimpleDateFormat ft = new SimpleDateFormat("yyyy-MM-dd");
        String date = ft.format(new Date());
        wheelRangeMainDate.initDateTimePicker(year, month, day, hours, minutes);
        mPopupWindow.setAnimationStyle(R.style.AnimationPreview);
        mPopupWindow.setTouchable(true);
        /**设置点击屏幕其它部分及Back键时弹出框关闭**/
        mPopupWindow.setFocusable(true);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.showAtLocation(ll_center, Gravity.BOTTOM, 0, 0);
        mPopupWindow.setOnDismissListener(new poponDismissListener());
        // Dims the host window to 0.6 opacity while the popup is open. Cancel, confirm and the
        // dismiss listener each reset it to 1.0.
        backgroundAlpha(0.6f);
        /**设置PopupWindow ContentView里控件id**/
        TextView tvDate = (TextView) dialogView.findViewById(R.id.tv_date);
        TextView tvCancel = (TextView) dialogView.findViewById(R.id.img_cancel);
        TextView tvEnsure = (TextView) dialogView.findViewById(R.id.img_ensure);
        /**根据 isShow 显示日期或时间选择器**/
        if (this.isShow) {
            showDateSelector(timeSelect, dateSelect);
            tvDate.setText(getString(R.string.please_select_date));
        } else {
            showTimeSelector(timeSelect, dateSelect);
            tvDate.setText(getString(R.string.please_select_time));
        }
        /**控件点击效果**/

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
                backgroundAlpha(1.0f);
            }
        });
        tvEnsure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In date mode the picked value is reformatted with the pattern yyyy-MM-dd HH:mm
                // and cut to its first seven characters, the yyyy-MM part. That part is posted as
                // a BaseEventBusBean with code 1. In time mode nothing is posted and the popup
                // just closes.
                String selectDate = wheelRangeMainDate.getDate().toString();
                wheelRangeMainDate.getTime();

                if (CourseFragment.this.isShow) {
                    selectDate = DateUtils.formateStringH(selectDate, "yyyy-MM-dd HH:mm");
                    Log.e(TAG, "selectDate:" + selectDate);
                    Log.e(TAG, "selectDate:" + selectDate.substring(0,7));
                    EventBus.getDefault().post(new BaseEventBusBean<String>(1, selectDate.substring(0,7)));
                }

                mPopupWindow.dismiss();
                backgroundAlpha(1.0f);
            }
        });
    }

    /**
     * Restores full window opacity when the popup closes by an outside touch or the back key,
     * which bypass the cancel and confirm handlers.
     */
    class poponDismissListener implements PopupWindow.OnDismissListener {

        @Override
        public void onDismiss() {
            backgroundAlpha(1.0f);
        }

    }

    /**
     * 设置手机屏幕的背景
     */
    public void backgroundAlpha(float bgAlpha) {
        // Changes the alpha of the whole activity window, not of the popup. 1.0 is fully opaque,
        // and lower values let what lies behind show through.
        WindowManager.LayoutParams lp = _mActivity.getWindow().getAttributes();
        lp.alpha = bgAlpha; // 0.0-1.0
        _mActivity.getWindow().setAttributes(lp);
    }

    /**
     * 显示日期
     *
     * @param hideTime 需要隐藏的时间控件
     * @param showDate 需要显示的日期控件
     */
    public void showDateSelector(LinearLayout hideTime, LinearLayout showDate) {
        hideTime.setVisibility(View.GONE);
        showDate.setVisibility(View.VISIBLE);
    }

    /**
     * 显示时间
     *
     * @param showTime 需要显示的时间控件
     * @param hideDate 需要隐藏的日期控件
     */
    public void showTimeSelector(LinearLayout showTime, LinearLayout hideDate) {
        showTime.setVisibility(View.VISIBLE);
        hideDate.setVisibility(View.GONE);
    }
}
