/*
 * Collects a trial-class booking: parent and child details plus a cascading choice of area, then
 * city, then school, and sends it to the course endpoint. Each of the three location rows fetches
 * its list over Volley only when tapped, stores the parsed beans in a manager singleton, and shows
 * a single-choice dialog whose pick sets areaId, cityId or campusId and oldSchoolId; the city row
 * needs areaId first and the school row needs cityId first. The sex pickers store the tapped list
 * position, and the birthday comes from a wheel popup whose pick is checked by judgeTime. Submit
 * checks the required text fields, sends everything, and on success opens the reservation record
 * screen and finishes the host activity.
 */
package com.galdavik.mychild_tw.fragment.course;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.Volley;
import com.google.gson.reflect.TypeToken;
import com.galdavik.lib.base.BaseMvpFragment;
import com.galdavik.lib.bean.AreaBean;
import com.galdavik.lib.bean.CampusBean;
import com.galdavik.lib.bean.CityBean;
import com.galdavik.lib.manage.AreaManager;
import com.galdavik.lib.manage.CampusManager;
import com.galdavik.lib.manage.CityManager;
import com.galdavik.lib.manage.UserManage;
import com.galdavik.lib.request.HttpClient;
import com.galdavik.lib.util.ActivityGoUtils;
import com.galdavik.lib.util.ToastUtils;
import com.galdavik.lib.volley.MyRequest;
import com.galdavik.lib.wheelview.DateUtils;
import com.galdavik.lib.wheelview.JudgeDate;
import com.galdavik.lib.wheelview.ScreenInfo;
import com.galdavik.lib.wheelview.WheelRangeMain;
import com.galdavik.mychild_tw.R;
import com.galdavik.mychild_tw.activity.course.ReservationRecordActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 课程预约
 */
public class CourseReservationFragment extends BaseMvpFragment implements View.OnClickListener {

    private static final String TAG = "CourseReservationFragme";
    private EditText mEtParentName;
    private TextView mTvParentSex;
    private EditText mEtParentPhone;
    private EditText mEtChildName;
    private TextView mTvChildSex;
    private TextView mTvChildBirthDay;
    private TextView mTvDistrict;
    private TextView mTvProvince;
    private TextView mTvSchool;
    private LinearLayout mLlParentSex;
    private LinearLayout mLlChildSex;
    private LinearLayout mLlChildBirthday;
    private LinearLayout mLlDistrict;
    private LinearLayout mLlProvince;
    private LinearLayout mLlSchool;
    private TextView mTvSubmit;
    private String parentName;
    private String parentSex;
    private String parentPhone;
    private String childName;
    private String childSex;
    private String childBirthday;
    private String district;
    private String province;
    private String school;
    private WheelRangeMain wheelRangeMainDate;
    /**
     * Mode of the open popup: true shows the date wheels and makes the ensure button write the
     * child's birthday. Set by showRangePopupWindow and read when ensure is tapped.
     */
    boolean isShow;
    /**
     * Set to true by judgeTime when the picked date equals today; nothing here sets it back to
     * false.
     */
    boolean isCurrentSelect;
    /**
     * Id of the chosen area. It is null until the area dialog picks one, and the city list cannot
     * be loaded before that. Picking a new area clears cityId, campusId and oldSchoolId.
     */
    private String areaId;
    /**
     * Tapped position in the sex list, as a string (0 保密, 1 男, 2 女). While it is null, submit
     * sends 0.
     */
    private String parentSexId;
    private String childSexId;
    /**
     * Area beans from the last successful area fetch; the area dialog maps a tapped position back
     * into this list.
     */
    private List<AreaBean> areaBeanList = new ArrayList<>();
    /**
     * Id of the chosen city. It is required before schools are loaded and becomes null again when
     * a new area is picked.
     */
    private String cityId;
    private List<CityBean> cityBeanList = new ArrayList<>();
    /**
     * Both this and oldSchoolId are read from the same campus bean when a school is picked, and
     * both are submitted.
     */
    private String campusId;
    private String oldSchoolId;
    private List<CampusBean> campusBeanList = new ArrayList<>();
    /**
     * Created lazily by getRequestQueue, then stopped and cleared in onDestroy.
     */
    private RequestQueue requestQueue;

    /**
     * The arguments bundle is empty; getBundleExtras reads nothing from it.
     */
    public static CourseReservationFragment newInstance() {
        Bundle args = new Bundle();

        CourseReservationFragment fragment = new CourseReservationFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.ac_course_reservation;
    }

    @Override
    protected void initView(View view) {
        mEtParentName = (EditText) view.findViewById(R.id.et_parent_name);
        mTvParentSex = (TextView) view.findViewById(R.id.tv_parent_sex);
        mEtParentPhone = (EditText) view.findViewById(R.id.et_parent_phone);
        mEtChildName = (EditText) view.findViewById(R.id.et_child_name);
        mTvChildSex = (TextView) view.findViewById(R.id.tv_child_sex);
        mTvChildBirthDay = (TextView) view.findViewById(R.id.tv_child_birthday);
        mTvDistrict = (TextView) view.findViewById(R.id.tv_district);
        mTvProvince = (TextView) view.findViewById(R.id.tv_province);
        mTvSchool = (TextView) view.findViewById(R.id.tv_school);
        mLlParentSex = (LinearLayout) view.findViewById(R.id.ll_parent_sex);
        mLlChildSex = (LinearLayout) view.findViewById(R.id.ll_child_sex);
        mLlChildBirthday = (LinearLayout) view.findViewById(R.id.ll_child_birthday);
        mLlDistrict = (LinearLayout) view.findViewById(R.id.ll_district);
        mLlProvince = (LinearLayout) view.findViewById(R.id.ll_province);
        mLlSchool = (LinearLayout) view.findViewById(R.id.ll_school);
        mTvSubmit = (TextView) view.findViewById(R.id.tv_submit);
        // The phone field is prefilled with the logged-in account only when user info exists;
        // otherwise the user types it in.
        if (UserManage.instance().getUserInfoBean() != null){
            mEtParentPhone.setText(UserManage.instance().getUserInfoBean().getAccount());
        }
        // Listeners are attached only after every view above has been found, because onClick reads
        // these fields.
        initClick();
    }

    private void initClick() {
        mLlParentSex.setOnClickListener(this);
        mLlChildSex.setOnClickListener(this);
        mLlChildBirthday.setOnClickListener(this);
        mLlDistrict.setOnClickListener(this);
        mLlProvince.setOnClickListener(this);
        mLlSchool.setOnClickListener(this);
        mTvSubmit.setOnClickListener(this);
    }

    @Override
    protected void getBundleExtras(Bundle extras) {

    }

    @Override
    protected void immersionInit() {

    }

    @Override
    protected void initLogic() {
        setTitle("预约试上");
        showBackButton(R.mipmap.icon_black_back);
    }

    @Override
    public void initPresenter() {

    }

    @Override
    public boolean showToolBar() {
        return true;
    }


    /**
     * Routes each tappable row. The three location rows enforce the order area, then city, then
     * school, and show a toast when the earlier step is missing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_child_birthday:
                showRangePopupWindow(true);
                break;
            case R.id.ll_child_sex:
                // The order of this list matters: showSex stores the tapped position, so 男 becomes
                // 1 and 女 becomes 2.
                List<String> childSexList = new ArrayList<>();
                childSexList.add("保密");
                childSexList.add("男");
                childSexList.add("女");
                showSex(2, childSexList);
                break;
            case R.id.ll_district:
                initArea();
                break;
            case R.id.ll_parent_sex:
                List<String> parentSexList = new ArrayList<>();
                parentSexList.add("保密");
                parentSexList.add("男");
                parentSexList.add("女");
                showSex(1, parentSexList);
                break;
            case R.id.ll_province:
                if (areaId != null) {
                    initCity();
                } else {
                    ToastUtils.show("请先选择区域");
                }
                break;
            case R.id.ll_school:
                if (cityId != null) {
                    initCampus();
                } else {
                    ToastUtils.show("请先选择省市");
                }
                break;
            case R.id.tv_submit:
                // Only parent name, phone, area, city and school are required. They are checked in
                // this order, and only the first empty one is reported. Child name, sex and
                // birthday fall back to defaults in submitRequest.
                if (!TextUtils.isEmpty(mEtParentName.getText().toString().trim())) {
                    if (!TextUtils.isEmpty(mEtParentPhone.getText().toString().trim())) {
                        if (!TextUtils.isEmpty(mTvDistrict.getText().toString().trim())) {
                            if (!TextUtils.isEmpty(mTvProvince.getText().toString().trim())) {
                                if (!TextUtils.isEmpty(mTvSchool.getText().toString().trim())) {
                                    submitRequest();
                                } else {
                                    ToastUtils.show("请选择学校");
                                }
                            } else {
                                ToastUtils.show("请选择省市");
                            }
                        } else {
                            ToastUtils.show("请选择区域");
                        }
                    } else {
                        ToastUtils.show("请输入家长手机号");
                    }
                } else {
                    ToastUtils.show("请输入家长姓名");
                }
                break;
        }
    }

    /**
     * Fetches the area list. The action is sent as a JSON string appended to the course URL. A
     * result code of 200 parses the result array into AreaBeans, stores them in AreaManager,
     * copies them back into areaBeanList and shows the dialog. Any other code, or a network error,
     * shows a failure toast.
     */
    private void initArea() {
        JSONObject jsonRequest = new JSONObject();
        try {
            jsonRequest.put("action", "MCgetArea");
        } catch (JSONException e) {
            e.printStackTrace();
            // Without the action in place no request is built, so nothing is sent.
            return;
        }
        RequestQueue mRequestQueue = getRequestQueue();
        String url = HttpClient.HTTPREQUEST_COURSE + jsonRequest.toString();
        Log.e(TAG, "url:" + url);
        Request<String> request = new MyRequest(url, (Response.Listener<String>) response -> {
            if (jsonHandlerUtils.getResultCode(response) == 200) {
                Log.e(TAG, "response：" + response);
                AreaManager.getInstance().setAreaBeanList(gson.fromJson(jsonHandlerUtils.toJsonArrayResult(response).toString(), new TypeToken<List<AreaBean>>() {
                }.getType()));
                areaBeanList = AreaManager.getInstance().getAreaBeanList();
                showAreaDialog();
            } else {
                ToastUtils.show("失败");
            }
        }, error -> {
            ToastUtils.show("失败");
        });
        mRequestQueue.add(request);
    }

    /**
     * Same flow as initArea, but scoped to areaId; it fills CityManager and opens the city dialog.
     */
    private void initCity() {
        JSONObject jsonRequest = new JSONObject();
        try {
            jsonRequest.put("action", "McgetCity");
            jsonRequest.put("area_id", areaId);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        RequestQueue mRequestQueue = getRequestQueue();
        String url = HttpClient.HTTPREQUEST_COURSE + jsonRequest.toString();
        Log.e(TAG, "url:" + url);
        Request<String> request = new MyRequest(url, (Response.Listener<String>) response -> {
            if (jsonHandlerUtils.getResultCode(response) == 200) {
                Log.e(TAG, "response：" + response);
                CityManager.getInstance().setCityBeanList(gson.fromJson(jsonHandlerUtils.toJsonArrayResult(response).toString(), new TypeToken<List<CityBean>>() {
                }.getType()));
                cityBeanList = CityManager.getInstance().getCityBeanList();
                showCityDialog();
            } else {
                ToastUtils.show("失败");
            }
        }, error -> {
            ToastUtils.show("失败");
        });
        mRequestQueue.add(request);
    }

    /**
     * Same flow again, scoped to cityId; it fills CampusManager and opens the school dialog.
     */
    private void initCampus() {
        JSONObject jsonRequest = new JSONObject();
        try {
            jsonRequest.put("action", "McgetCampus");
            jsonRequest.put("city_id", cityId);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        RequestQueue mRequestQueue = getRequestQueue();
        String url = HttpClient.HTTPREQUEST_COURSE + jsonRequest.toString();
        Log.e(TAG, "url:" + url);
        Request<String> request = new MyRequest(url, (Response.Listener<String>) response -> {
            if (jsonHandlerUtils.getResultCode(response) == 200) {
                Log.e(TAG, "response：" + response);
                CampusManager.getInstance().setCampusBeanList(gson.fromJson(jsonHandlerUtils.toJsonArrayResult(response).toString(), new TypeToken<List<CampusBean>>() {
                }.getType()));
                campusBeanList = CampusManager.getInstance().getCampusBeanList();
                showCampusDialog();
            } else {
                ToastUtils.show("失败");
            }
        }, error -> {
            ToastUtils.show("失败");
        });
        mRequestQueue.add(request);
    }

    /**
     * One queue is shared by every request of this fragment. Building it from the application
     * context keeps the queue from holding on to the activity.
     */
    private RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(_mActivity.getApplicationContext());
        }
        return requestQueue;
    }

    @Override
    public void onDestroy() {
        // Stopping the queue halts requests still pending when the fragment is destroyed. Nulling
        // it lets a later call build a fresh queue.
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
        super.onDestroy();
    }


    private void showAreaDialog() {
        // A response can arrive after the fragment is detached, when there is no context to build
        // a dialog with.
        if (getContext() == null) {
            return;
        }
        List<String> areaNameList = new ArrayList<>();
        if (areaBeanList.size() > 0) {
            for (AreaBean areaBean : areaBeanList) {
                if (areaBean != null) {
                    areaNameList.add(areaBean.getAreaname());
                }
            }
        }
        // The initial index of -1 means no item is preselected.
        new MaterialDialog.Builder(getContext())
                .title("请选择区域")
                .items(areaNameList)
                .autoDismiss(true)
                .itemsCallbackSingleChoice(-1, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                        dialog.dismiss();
                        if (!TextUtils.isEmpty(text)) {
                            mTvDistrict.setText(text);
                            // which is the tapped position in areaNameList and is used directly as
                            // an index into areaBeanList, so both lists are expected in the same
                            // order.
                            areaId = areaBeanList.get(which).getId();
                            // A new area invalidates the city and school beneath it, so their ids
                            // and labels are cleared and must be picked again.
                            cityId = null;
                            campusId = null;
                            oldSchoolId = null;
                            mTvProvince.setText("");
                            mTvSchool.setText("");
                        }
                        return false;
                    }
                }).show();
    }

    private void showCampusDialog() {
        if (getContext() == null) {
            return;
        }
        List<String> CampusNameList = new ArrayList<>();
        if (campusBeanList.size() > 0) {
            for (CampusBean campusBean : campusBeanList) {
                if (campusBean != null) {
                    CampusNameList.add(campusBean.getCampusname());
                }
            }
        }
        new MaterialDialog.Builder(getContext())
                .title("请选择学校")
                .items(CampusNameList)
                .autoDismiss(true)
                .itemsCallbackSingleChoice(-1, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                        dialog.dismiss();
                        if (!TextUtils.isEmpty(text)) {
                            mTvSchool.setText(text);
                            campusId = campusBeanList.get(which).getId();
                            // Both ids come from the same bean, so the school label and the two
                            // submitted ids always match one pick.
                            oldSchoolId = campusBeanList.get(which).getOldschoolid();
                        }
                        return false;
                    }
                }).show();
    }

    private void showCityDialog() {
        if (getContext() == null) {
            return;
        }
        List<String> CityNameList = new ArrayList<>();
        if (cityBeanList.size() > 0) {
            for (CityBean cityBean : cityBeanList) {
                if (cityBean != null) {
                    CityNameList.add(cityBean.getCityname());
                }
            }
        }
        new MaterialDialog.Builder(getContext())
                .title("请选择省市")
                .items(CityNameList)
                .autoDismiss(true)
                .itemsCallbackSingleChoice(-1, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                        dialog.dismiss();
                        if (!TextUtils.isEmpty(text)) {
                            mTvProvince.setText(text);
                            // Only the city id changes here; the school already chosen keeps its
                            // label and ids.
                            cityId = cityBeanList.get(which).getId();
                        }
                        return false;
                    }
                }).show();
    }

    /**
     * Builds the reservation payload from the form. Missing sex ids are sent as 0, the 保密
     * position, and an empty child name or birthday is sent as 未填写.
     */
    private void submitRequest() {
        JSONObject jsonRequest = new JSONObject();
        try {
            jsonRequest.put("action", "McReservationAdd");
            jsonRequest.put("parent_name", mEtParentName.getText().toString().trim());
            jsonRequest.put("p_sex", TextUtils.isEmpty(parentSexId) ? "0" : parentSexId);
            jsonRequest.put("mobile", mEtParentPhone.getText().toString());
            jsonRequest.put("children_name", TextUtils.isEmpty(mEtChildName.getText().toString().trim()) ? "未填写" : mEtChildName.getText().toString().trim());
            jsonRequest.put("c_sex", !TextUtils.isEmpty(childSexId) ? childSexId : "0");
            jsonRequest.put("birthday", !TextUtils.isEmpty(mTvChildBirthDay.getText().toString().trim()) ? mTvChildBirthDay.getText().toString().trim() : "未填写");
            // These ids are set only by the dialog picks. The label checks in onClick therefore
            // mean each one was picked before submit is reached.
            jsonRequest.put("area_id", areaId);
            jsonRequest.put("city_id", cityId);
            jsonRequest.put("campus_id", campusId);
            jsonRequest.put("oldschoolid", oldSchoolId);

        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        RequestQueue mRequestQueue = getRequestQueue();
        String url = HttpClient.HTTPREQUEST_COURSE + jsonRequest.toString();
        Log.e(TAG, "url:" + url);
        Request<String> request = new MyRequest(url, (Response.Listener<String>) response -> {
            if (jsonHandlerUtils.getResultCode(response) == 200) {
                Log.e(TAG, "response：" + response);
                ToastUtils.show("成功");
                // On success the user moves to the reservation record screen, and the host
                // activity is finished, so back does not return to the filled form.
                ActivityGoUtils.getInstance().readyGo(_mActivity, ReservationRecordActivity.class);
                _mActivity.finish();
            } else {
                ToastUtils.show("提交失败，请重试");
            }
        }, error -> {
            ToastUtils.show("提交失败，请重试");
        });
        mRequestQueue.add(request);
    }


    /**
     * The stored id is the tapped position as a string. For example, tapping 女 at position 2
     * stores 2.
     */
    private void showSex(final int id, List<String> sexList) {
        final List<String> areaNameList = new ArrayList<>();
        new MaterialDialog.Builder(getContext())
                .title("请选择性别")
                .items(sexList)
                .autoDismiss(true)
                .itemsCallbackSingleChoice(-1, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                        dialog.dismiss();
                        // id 1: parent, id 2: child
                        if (id == 1) {
                            mTvParentSex.setText(text);
                            parentSexId = which + "";
                        } else if (id == 2) {
                            mTvChildSex.setText(text);
                            childSexId = which + "";
                        }
                        return false;
                    }
                }).show();
    }

    /**
     * Shows the wheel popup at the bottom, across the full screen width, and dims the window
     * behind it. With isShow true it shows the date wheels and ensure writes the birthday. With
     * false it shows the time wheels and ensure only closes the popup.
     */
    @SuppressWarnings("deprecation")
    public void showRangePopupWindow(final boolean isShow) {
        this.isShow = isShow;
        WindowManager wm = (WindowManager) _mActivity
                .getSystemService(Context.WINDOW_SERVICE);

        DisplayMetrics metric = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metric);
        int width = metric.widthPixels; // 屏幕宽度（像素）

        // 加载弹出框的布局
        View view = LayoutInflater.from(_mActivity).inflate(R.layout.show_range_popup_window, null);
        final PopupWindow mPopupWindow = new PopupWindow(view, width, LinearLayout.LayoutParams.WRAP_CONTENT);

        ScreenInfo screenInfo = new ScreenInfo(_mActivity);
        LinearLayout dateSelect = view.findViewById(R.id.date_select);
        LinearLayout timeSelect = view.findViewById(R.id.time_select);
        ll_center = view.findViewById(R.id.rel_select);

        wheelRangeMainDate = new WheelRangeMain(view, true, 1);
        wheelRangeMainDate.screenheight = screenInfo.getHeight();
        // The calendar is seeded from this string only if it passes the date check. Otherwise, or
        // if Date cannot parse it, the calendar keeps the current time.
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
        // Calendar.MONTH is zero based, so January is passed to the picker as 0.
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DATE);

        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int min = calendar.get(Calendar.MINUTE);
        // Today in the same yyyy-MM-dd form that judgeTime parses, captured once when the popup
        // opens.
        final String nowDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

        wheelRangeMainDate.initDateTimePicker(year, month, day, hour, min);

        mPopupWindow.setAnimationStyle(R.style.AnimationPreview);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setFocusable(true);
        // A background drawable is set so the focusable popup can be closed by an outside touch or
        // by back on older platform versions.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());

        mPopupWindow.showAtLocation(ll_center, Gravity.BOTTOM, 0, 0);

        // Restores full opacity however the popup closes, including outside touches that never
        // reach the cancel or ensure buttons.
        mPopupWindow.setOnDismissListener(new poponDismissListener());

        backgroundAlpha(0.6f); // 设置屏幕透明度

        TextView tvTitle = view.findViewById(R.id.tv_date);
        TextView cancel = view.findViewById(R.id.img_cancel);
        TextView ensure = view.findViewById(R.id.img_ensure);
        if (this.isShow) {
            // timeSelect is passed as the view to hide and dateSelect as the view to show.
            showDateSelector(timeSelect, dateSelect);
            tvTitle.setText(getString(R.string.please_select_date));
        } else {
            showTimeSelector(timeSelect, dateSelect);
            tvTitle.setText(getString(R.string.please_select_time));
        }
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
                backgroundAlpha(1f); // 设置屏幕透明度
            }
        });
        ensure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This picked date string is what judgeTime and DateUtils.formateStringH work on.
                String selectDate = wheelRangeMainDate.getDate().toString();

                wheelRangeMainDate.getTime();

                if (CourseReservationFragment.this.isShow) {
                    // A date after today is rejected with a toast, and the birthday label stays
                    // unchanged. The popup still closes below.
                    if (judgeTime(nowDate, selectDate)) {
                        selectDate = DateUtils.formateStringH(selectDate, "yyyy-MM-dd HH:mm");
                        Log.e(TAG, "selectDate:" + selectDate);
                        mTvChildBirthDay.setText(selectDate);
                    }
                }
                mPopupWindow.dismiss();
                backgroundAlpha(1f); // 设置屏幕透明度

            }
        });
    }

    /**
     * An inner, non-static class, so it can call backgroundAlpha on this fragment.
     */
    class poponDismissListener implements PopupWindow.OnDismissListener {
        @Override
        public void onDismiss() {
            backgroundAlpha(1f); // 设置屏幕透明度
        }
    }

    /**
     * 设置添加屏幕的背景透明度
     */
    public void backgroundAlpha(float bgAlpha) {
        // Changes the alpha of the whole host activity window: 0.6 while the popup is open, and 1
        // to restore it.
        WindowManager.LayoutParams lp = _mActivity.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        _mActivity.getWindow().setAttributes(lp);
    }

    /**
     * The first argument is hidden and the second shown. showTimeSelector receives the same two
     * views in the same order but shows the first one.
     */
    public void showDateSelector(LinearLayout hidelle, LinearLayout show) {
        hidelle.setVisibility(View.GONE);
        show.setVisibility(View.VISIBLE);
    }

    public void showTimeSelector(LinearLayout show, LinearLayout hidelle) {
        show.setVisibility(View.VISIBLE);
        hidelle.setVisibility(View.GONE);
    }

    /**
     * Compares two yyyy-MM-dd dates at day precision. Equal dates set isCurrentSelect and return
     * true. A selected date later than today shows an error toast and returns false, and earlier
     * dates return true. If selectDate cannot be parsed, nowDate is never parsed either, both
     * values stay 0, and the result is true as if today had been picked.
     */
    public boolean judgeTime(String nowDate, String selectDate) {
        SimpleDateFormat dfs = new SimpleDateFormat("yyyy-MM-dd");

        long begin = 0;
        long end = 0;
        try {
            end = dfs.parse(selectDate).getTime();

            begin = dfs.parse(nowDate).getTime();

        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (begin == end) {
            isCurrentSelect = true;
        }
        if (begin < end) {
            Toast.makeText(_mActivity, getString(R.string.current_select_time_error), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Anchor view for showAtLocation, taken from the popup's own layout each time the popup is
     * shown.
     */
    LinearLayout ll_center;
}
