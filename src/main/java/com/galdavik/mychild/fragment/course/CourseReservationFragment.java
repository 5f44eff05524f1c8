/*
 * A booking form screen for a trial class. The parent's and child's details are typed in or
 * picked. Sex comes from a fixed list, the birthday from a date wheel in a bottom popup, and
 * district, city and campus from dialogs. Each of those three lists is fetched from the booking
 * service through one shared Volley queue, and the chosen ids are kept in fields. Picks must go in
 * order: the city list needs an areaId and the campus list needs a cityId. Submitting checks the
 * required fields, sends a McReservationAdd request, and on success opens the reservation record
 * screen and closes the host activity.
 */
package com.galdavik.mychild.fragment.course;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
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
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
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
import com.galdavik.lib.util.ActivityGoUtils;
import com.galdavik.lib.util.ToastUtils;
import com.galdavik.lib.volley.MyRequest;
import com.galdavik.lib.wheelview.DateUtils;
import com.galdavik.lib.wheelview.JudgeDate;
import com.galdavik.lib.wheelview.ScreenInfo;
import com.galdavik.lib.wheelview.WheelRangeMain;
import com.galdavik.mychild.R;
import com.galdavik.mychild.activity.course.ReservationRecordActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CourseReservationFragment extends BaseMvpFragment implements View.OnClickListener {


    /**
     * Log tag shared by every Log.e call here.
     */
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
    /**
     * Wheel picker built fresh each time the birthday popup opens; the confirm button reads the
     * chosen date from it.
     */
    private WheelRangeMain wheelRangeMainDate;
    /**
     * Mode of the popup: true shows only the date wheel, false only the time wheel. The confirm
     * handler reads it again through the outer instance.
     */
    boolean isShow;
    /**
     * Set to true by judgeTime when the chosen day equals today's date.
     */
    boolean isCurrentSelect;

    private String parentName;
    private String parentSex;
    private String parentPhone;
    private String childName;
    private String childSex;
    private String childBirthday;
    private String district;
    private String province;
    private String school;
    /**
     * These lists hold the last server response for each level, copied back from the manager
     * singletons. Dialog positions index straight into them, so each list must still match the
     * dialog built from it when a choice is made.
     */
    private List<AreaBean> areaBeanList = new ArrayList<>();
    private List<CityBean> cityBeanList = new ArrayList<>();
    private List<CampusBean> campusBeanList = new ArrayList<>();
    /**
     * Ids of the current cascade choices. They stay null until picked, and a new area pick sets
     * the three below it back to null.
     */
    private String areaId;
    private String cityId;
    private String campusId;
    /**
     * Old school id carried by the chosen campus bean, sent alongside campus_id.
     */
    private String oldSchoolId;
    /**
     * Sex choices are stored as the item's position in the dialog list, as a string: "0" for 保密,
     * "1" for 男, "2" for 女.
     */
    private String parentSexId;
    private String childSexId;
    LinearLayout ll_center;
    /**
     * Lazily created Volley queue shared by all four requests; onDestroy stops it and clears it.
     */
    private RequestQueue mRequestQueue;

    /**
     * Creates the queue on first use from the application context, so the queue does not hold the
     * activity. Later calls reuse it until onDestroy sets it to null.
     */
    private RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(_mActivity.getApplicationContext());
        }
        return mRequestQueue;
    }

    @Override
    public void onDestroy() {
        // Stops the queue so pending requests do not run their callbacks after the fragment is
        // gone. Nulling it means any later call to getRequestQueue builds a new one.
        if (mRequestQueue != null) {
            mRequestQueue.stop();
            mRequestQueue = null;
        }
        super.onDestroy();
    }

    /**
     * Factory with an empty arguments Bundle; getBundleExtras reads nothing from it.
     */
    public static CourseReservationFragment newInstance() {
        Bundle args = new Bundle();
        CourseReservationFragment fragment = new CourseReservationFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void getBundleExtras(Bundle extras) {

    }

    @Override
    protected int getLayoutRes() {
        return R.layout.ac_course_reservation;
    }

    @Override
    protected void immersionInit() {

    }

    @Override
    public void initPresenter() {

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
        // Pre-fills the phone field with the logged-in account when user info exists. Otherwise
        // the field stays empty, and submit will ask for it.
        if (UserManage.instance().getUserInfoBean() != null) {
            mEtParentPhone.setText(UserManage.instance().getUserInfoBean().getAccount());
        }
        initClick();
    }

    /**
     * Every picker row and the submit button send clicks to this fragment's onClick, which tells
     * them apart by view id.
     */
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
    protected void initLogic() {
        setTitle("预约试上");
        showBackButton(R.mipmap.icon_black_back);
    }

    /**
     * Sends each click to its handler by view id. Rows that depend on earlier choices check the
     * required id first and show a toast instead of requesting.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_parent_sex:
                // The order of these three entries sets the stored sex id, because showSex saves
                // the chosen position.
                List<String> parentSexList = new ArrayList<>();
                parentSexList.add("保密");
                parentSexList.add("男");
                parentSexList.add("女");
                // First argument 1 tells showSex to write the parent's fields, and 2 the child's.
                showSex(1,parentSexList);
                break;
            case R.id.ll_child_sex:
                List<String> childSexList = new ArrayList<>();
                childSexList.add("保密");
                childSexList.add("男");
                childSexList.add("女");
                showSex(2,childSexList);
                break;
            case R.id.ll_child_birthday:
                showRangePopupWindow(true);
                break;
            case R.id.ll_district:
                initArea();
                break;
            case R.id.ll_province:
                // The city request needs area_id, so it is only sent after an area has been
                // picked.
                if (areaId != null) {
                    initCity();
                }else {
                    ToastUtils.show("请先选择区域");
                }
                break;
            case R.id.ll_school:
                // Likewise, the campus request needs city_id, so a city must be chosen first.
                if(cityId !=null) {
                    initCampus();
                }else {
                    ToastUtils.show("请先选择省市");
                }
                break;
            case R.id.tv_submit:
                // Required fields are checked in this order: parent name, phone, district, city,
                // school. Only the first empty one gets a toast. Child name, child sex, parent sex
                // and birthday are optional and get defaults in submitRequest.
                if(!TextUtils.isEmpty(mEtParentName.getText().toString().trim())) {
                    if(!TextUtils.isEmpty(mEtParentPhone.getText().toString().trim())) {
                        if(!TextUtils.isEmpty(mTvDistrict.getText().toString().trim())){
                            if(!TextUtils.isEmpty(mTvProvince.getText().toString().trim())){
                                if (!TextUtils.isEmpty(mTvSchool.getText().toString().trim())){
                                    submitRequest();
                                }else {
                                    ToastUtils.show("请选择学校");
                                }

                            }else {
                                ToastUtils.show("请选择省市");
                            }

                        }else {
                            ToastUtils.show("请选择区域");
                        }
                    }else {
                        ToastUtils.show("请输入家长手机号");
                    }
                }else {
                    ToastUtils.show("请输入家长姓名");
                }
                break;
        }
    }

    /**
     * Fetches the district list and opens the district dialog once the response arrives. The
     * dialog is shown only after a result code of 200.
     */
    private void initArea() {
        JSONObject json = new JSONObject();
        try {
            json.put("action", "MCgetArea");

        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        RequestQueue requestQueue = getRequestQueue();
        // The JSON request object goes in the param query value as written here; submitRequest is
        // the one that URI-encodes it.
        String url = "http://booking-service.example/?param=" + json.toString();
        Log.e(TAG, "url:" + url);
        MyRequest myRequest = new MyRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The result code is read from the response body, so a transport success with any
                // code other than 200 still takes the failure toast.
                int i = jsonHandlerUtils.getResultCode(response);
                if (i == 200) {
                    Log.e(TAG, "response：" + response);
                    // The result array is parsed into beans, stored in the AreaManager singleton,
                    // and then read back into the local list that the dialog and its callback
                    // index.
                    List<AreaBean> areaBeans = gson.fromJson(jsonHandlerUtils.toJsonArrayResult(response).toString(),new TypeToken<List<AreaBean>>(){}.getType());
                    AreaManager.getInstance().setAreaBeanList(areaBeans);
                    areaBeanList = AreaManager.getInstance().getAreaBeanList();
                    showAreaDialog();
                } else {
                    ToastUtils.show("失败");
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtils.show("失败");
            }
        });
        requestQueue.add(myRequest);
    }
    /**
     * Same flow as initArea, but for cities within the chosen areaId; it ends by opening the city
     * dialog.
     */
    private void initCity() {
        JSONObject json = new JSONObject();
        try {
            json.put("action", "McgetCity");
            json.put("area_id", areaId);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        RequestQueue requestQueue = getRequestQueue();
        String url = "http://booking-service.example/?param=" + json.toString();
        Log.e(TAG, "url:" + url);
        MyRequest myRequest = new MyRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                int i = jsonHandlerUtils.getResultCode(response);
                if (i == 200) {
                    Log.e(TAG, "response：" + response);
                    List<CityBean> cityBeans = gson.fromJson(jsonHandlerUtils.toJsonArrayResult(response).toString(),new TypeToken<List<CityBean>>(){}.getType());
                    CityManager.getInstance().setCityBeanList(cityBeans);
                    cityBeanList = CityManager.getInstance().getCityBeanList();
                    showCityDialog();
                } else {
                    ToastUtils.show("失败");
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtils.show("失败");
            }
        });
        requestQueue.add(myRequest);
    }

    /**
     * Same flow again for campuses within the chosen cityId; it ends by opening the campus dialog.
     */
    private void initCampus() {
        JSONObject json = new JSONObject();
        try {
            json.put("action", "McgetCampus");
            json.put("city_id", cityId);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        RequestQueue requestQueue = getRequestQueue();
        String url = "http://booking-service.example/?param=" + json.toString();
        Log.e(TAG, "url:" + url);
        MyRequest myRequest = new MyRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                int i = jsonHandlerUtils.getResultCode(response);
                if (i == 200) {
                    Log.e(TAG, "response：" + response);
                    List<CampusBean> campusBeans = gson.fromJson(jsonHandlerUtils.toJsonArrayResult(response).toString(),new TypeToken<List<CampusBean>>(){}.getType());
                    CampusManager.getInstance().setCampusBeanList(campusBeans);
                    campusBeanList = CampusManager.getInstance().getCampusBeanList();
                    showCampusDialog();
                } else {
                    ToastUtils.show("失败");
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtils.show("失败");
            }
        });
        requestQueue.add(myRequest);
    }

    private void showAreaDialog() {
        // The callback can arrive after the fragment has detached, when there is no context to
        // build a dialog with, so it quietly returns.
        if (getContext() == null) return;
        List<String> aDialogList = new ArrayList<>();
        // Null beans are skipped when building the item labels.
        if(areaBeanList.size() >0 ){
            for (AreaBean bean :areaBeanList){
                if(bean != null)
                    aDialogList.add(bean.getAreaname());
            }
        }
        MaterialDialog materialDialog = new MaterialDialog.Builder(getContext())
                .title("请选择区域")
                .items(aDialogList)
                .autoDismiss(true)
                .itemsCallbackSingleChoice(-1, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                        // The preselected index is -1, so nothing is ticked when the dialog opens.
                        // Returning false from this callback does not keep the choice, so the
                        // dialog is dismissed here directly.
                        dialog.dismiss();
                        if(!TextUtils.isEmpty(text)) {
                            mTvDistrict.setText(text);
                            // The position in the dialog picks the bean from areaBeanList, and
                            // that bean supplies the area id.
                            areaId = areaBeanList.get(which).getId();
                            // A new area makes any earlier city and campus invalid. Their ids and
                            // labels are cleared so submit's checks on the city and school labels
                            // force them to be picked again.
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

    /**
     * Shows campus names and records the chosen campus's id and old school id; both are sent on
     * submit.
     */
    private void showCampusDialog() {
        if (getContext() == null) return;
        List<String> aDialogList = new ArrayList<>();
        if(campusBeanList.size() >0 ){
            for (CampusBean bean :campusBeanList){
                if(bean != null)
                    aDialogList.add(bean.getCampusname());
            }
        }
        MaterialDialog materialDialog = new MaterialDialog.Builder(getContext())
                .title("请选择学校")
                .items(aDialogList)
                .autoDismiss(true)
                .itemsCallbackSingleChoice(-1, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                        dialog.dismiss();
                        if(!TextUtils.isEmpty(text)) {
                            mTvSchool.setText(text);
                            campusId = campusBeanList.get(which).getId();
                            // The old school id comes from the same bean as campusId, so the two
                            // always describe the same campus.
                            oldSchoolId = campusBeanList.get(which).getOldschoolid();
                        }
                        return false;
                    }
                }).show();
    }

    /**
     * Shows city names for the current area and records the chosen city's id and its label in the
     * province field.
     */
    private void showCityDialog() {
        if (getContext() == null) return;
        List<String> aDialogList = new ArrayList<>();
        if(cityBeanList.size() >0 ){
            for (CityBean bean :cityBeanList){
                if(bean != null)
                    aDialogList.add(bean.getCityname());
            }
        }
        MaterialDialog materialDialog = new MaterialDialog.Builder(getContext())
                .title("请选择省市")
                .items(aDialogList)
                .autoDismiss(true)
                .itemsCallbackSingleChoice(-1, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                        dialog.dismiss();
                        if(!TextUtils.isEmpty(text)) {
                            mTvProvince.setText(text);
                            cityId = cityBeanList.get(which).getId();
                        }
                        return false;
                    }
                }).show();
    }
    /**
     * Builds the reservation payload from the form and sends it. Typed fields are trimmed, except
     * the phone, which is sent as entered. Empty optional fields take defaults: "0" for an unset
     * sex and 未填写 for a missing child name or birthday.
     */
    private void submitRequest() {
        JSONObject json = new JSONObject();
        try {
            json.put("action", "McReservationAdd");
            json.put("parent_name", mEtParentName.getText().toString().trim());
            // An unset sex id is sent as "0", the same value as choosing the first list item, 保密.
            json.put("p_sex", TextUtils.isEmpty(parentSexId)?"0":parentSexId);
            json.put("mobile", mEtParentPhone.getText().toString());
            json.put("children_name", TextUtils.isEmpty(mEtChildName.getText().toString().trim())?"未填写":mEtChildName.getText().toString().trim());
            json.put("c_sex", TextUtils.isEmpty(childSexId)?"0":childSexId);
            json.put("birthday", TextUtils.isEmpty(mTvChildBirthDay.getText().toString().trim())?"未填写":mTvChildBirthDay.getText().toString().trim());
            // These ids are non-null here only because submit is reached after the district, city
            // and school labels were checked as non-empty, and those labels are set together with
            // the ids.
            json.put("area_id", areaId);
            json.put("city_id", cityId);
            json.put("campus_id", campusId);
            json.put("oldschoolid", oldSchoolId);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        RequestQueue requestQueue = getRequestQueue();
        // Uri.encode escapes the JSON text so its braces, quotes and Chinese characters form a
        // valid query value.
        String url = "http://booking-service.example/?param=" + Uri.encode(json.toString());
        MyRequest myRequest = new MyRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                int i = jsonHandlerUtils.getResultCode(response);
                if (i == 200) {
                    Log.e(TAG, "response：" + response);
                    ToastUtils.show("成功");
                    // On success the record screen opens and the host activity finishes, so
                    // pressing back does not return to the submitted form.
                    ActivityGoUtils.getInstance().readyGo(_mActivity, ReservationRecordActivity.class);
                    _mActivity.finish();
                } else {
                    ToastUtils.show("提交失败，请重试");
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtils.show("提交失败，请重试");
            }
        });
        requestQueue.add(myRequest);
    }

    /**
     * Opens a single-choice sex dialog. id selects the target: 1 fills the parent's label and
     * parentSexId, 2 the child's, and any other value stores nothing.
     */
    private void showSex(final int id ,List<String> clild) {
        List<String> aDialogList = new ArrayList<>();
        new MaterialDialog.Builder(getContext())
                .title("请选择性别")
                .items(clild)
                .autoDismiss(true)
                .itemsCallbackSingleChoice(-1, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                        dialog.dismiss();
                        if(id==1){
                            mTvParentSex.setText(text);
                            // The position is stored as text. For example, choosing 女, the third
                            // item, stores "2".
                            parentSexId = which+"";
                        }else if(id ==2) {
                            mTvChildSex.setText(text);
                            childSexId = which+"";
                        }
                        return false;
                    }
                }).show();
    }

    /**
     * Inflates the picker popup at full screen width, dims the activity window, and shows either
     * the date wheel or the time wheel. The confirm button writes the chosen date into the
     * birthday field, but only in date mode and only if the date is not after today.
     */
    public void showRangePopupWindow(boolean isShow) {
        this.isShow = isShow;
        WindowManager wm = (WindowManager) _mActivity.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        // The popup is given the full display width in pixels, with its height wrapping its
        // content.
        final int width = dm.widthPixels;
        LayoutInflater inflater = LayoutInflater.from(_mActivity);
        final View enterpriseType = inflater.inflate(R.layout.show_range_popup_window, null);
        final PopupWindow mPopupWindow = new PopupWindow(enterpriseType, width, LinearLayout.LayoutParams.WRAP_CONTENT);
        ScreenInfo screenInfo = new ScreenInfo(_mActivity);
        LinearLayout datePicker = (LinearLayout) enterpriseType.findViewById(R.id.date_select);
        LinearLayout timePicker = (LinearLayout) enterpriseType.findViewById(R.id.time_select);
        ll_center = (LinearLayout) enterpriseType.findViewById(R.id.rel_select);
        // The wheel is bound to the inflated popup view and given the screen height from
        // ScreenInfo before it is set up.
        wheelRangeMainDate = new WheelRangeMain(enterpriseType,true,1);
        wheelRangeMainDate.screenheight = screenInfo.getHeight();
        final String time =DateUtils.currentMonth().toString();
        // The calendar starts at the current moment. It is replaced only when the text from
        // DateUtils passes the JudgeDate check and can be parsed, so a failed parse just leaves it
        // at now.
        Calendar calendar = Calendar.getInstance();
        if(JudgeDate.isDate(time, "yyyy-MM-DD")){
            try {
                calendar.setTime(new Date(time));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        int majorYear = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DATE);
        int majorHour = calendar.get(Calendar.HOUR_OF_DAY);
        int majorMinute = calendar.get(Calendar.MINUTE);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");// 设置日期格式
        // Today's date in yyyy-MM-dd form, captured when the popup opens. The confirm handler
        // compares against this value, not the time of the tap.
        final String nowDate = sdf.format(new Date());
        // The wheels start at the calendar's year, month, day, hour and minute. Calendar.MONTH is
        // zero-based.
        wheelRangeMainDate.initDateTimePicker(majorYear,month,day,majorHour,majorMinute);
        mPopupWindow.setAnimationStyle(R.style.AnimationPreview);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setFocusable(true);
        // Setting a background drawable on a focusable PopupWindow lets touches outside it dismiss
        // the popup; the dismiss listener then restores the window alpha.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        // Anchored at the bottom of the window through a view inside the popup's own layout.
        mPopupWindow.showAtLocation(ll_center, Gravity.BOTTOM, 0, 0);
        mPopupWindow.setOnDismissListener(new CourseReservationFragment.poponDismissListener());
        // Dims the activity window to 60% while the popup is up. Cancel, confirm and the dismiss
        // listener each set it back to 1.
        backgroundAlpha(0.6f);
        TextView tv_date = (TextView) enterpriseType.findViewById(R.id.tv_date);
        TextView img_cancel = (TextView) enterpriseType.findViewById(R.id.img_cancel);
        TextView img_ensure = (TextView) enterpriseType.findViewById(R.id.img_ensure);
        if(isShow){
            showDateSelector(timePicker,datePicker);
            tv_date.setText("请选择日期");
        }else {
            showTimeSelector(timePicker,datePicker);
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
            String newTimeH = "";
            @Override
            public void onClick(View v) {
                // The selected date text must start with yyyy-MM-dd, because judgeTime parses it
                // with that pattern.
                String selectDate = wheelRangeMainDate.getDate().toString();
                wheelRangeMainDate.getTime();
                // Reads the field, not the method parameter, so it reflects the mode of the most
                // recent call.
                if(CourseReservationFragment.this.isShow) {
                    // A future date makes judgeTime show a toast and return false. The birthday
                    // text then stays unchanged, yet the popup still closes below.
                    if(judgeTime(nowDate,selectDate)) {
                        newTimeH = DateUtils.formateStringH(selectDate, "yyyy-MM-dd HH:mm");
                        Log.e("CourseReservationFragme", "selectDate:"+newTimeH);
                        mTvChildBirthDay.setText(newTimeH);
                    }
                }
                // The popup closes whether or not the date was accepted.
                mPopupWindow.dismiss();
                backgroundAlpha(1f);
            }
        });
    }

    /**
     * Sets the alpha of the whole activity window: 0.6 dims it behind the popup, and 1 restores
     * full opacity.
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = _mActivity.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        _mActivity.getWindow().setAttributes(lp);
    }

    /**
     * Restores full window opacity whenever the popup goes away, including an outside touch where
     * neither button ran.
     */
    class poponDismissListener implements PopupWindow.OnDismissListener {
        @Override
        public void onDismiss() {
            backgroundAlpha(1f);
        }
    }

    /**
     * Date mode: the date wheel is visible and the time wheel is hidden.
     */
    public  void showDateSelector(LinearLayout timePicker, LinearLayout datePicker){
        timePicker.setVisibility(View.GONE);
        datePicker.setVisibility(View.VISIBLE);
    }

    public  void showTimeSelector(LinearLayout timePicker, LinearLayout datePicker){
        timePicker.setVisibility(View.VISIBLE);
        datePicker.setVisibility(View.GONE);
    }

    /**
     * Returns false when selectDate is a later day than nowDate, and true otherwise. For example,
     * tomorrow parses to a larger millisecond value than today, so it is rejected with a toast.
     * Today gives equal values, which sets isCurrentSelect and returns true. Earlier days return
     * true.
     */
    public boolean judgeTime(String nowDate,String selectDate){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");// 设置日期格式
        long dateA = 0;
        long dateB = 0;
        try {
            // Both strings are cut to whole days by the yyyy-MM-dd pattern, so any time part after
            // the date does not affect the comparison.
            dateA = sdf.parse(selectDate).getTime();
            dateB = sdf.parse(nowDate).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            // If parsing fails, dateB becomes 0. If selectDate itself failed, dateA is also still
            // 0, the values are equal, and the date is accepted. If only nowDate failed, a
            // positive dateA is larger than 0, so the date is rejected.
            dateB = 0;
        }
        if(dateB == dateA){
            isCurrentSelect = true;
        }
        // a selected date later than today is rejected
        if(dateB < dateA){
            Toast.makeText(_mActivity, "当前时间选择有误", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }
    /**
     * Asks the base fragment to show the toolbar that initLogic titles and gives a back button.
     */
    @Override
    public boolean showToolBar() {
        return true;
    }
}
