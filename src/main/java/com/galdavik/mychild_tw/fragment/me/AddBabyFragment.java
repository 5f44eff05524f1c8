/*
 * Collects a child's name, nickname, school, sex and birthday and submits them as a "studentAdd"
 * request through Volley. The three text fields are read when save is tapped, while sex and
 * birthday are stored earlier by a selection dialog and a bottom popup wheel picker. The popup
 * dims the activity window while it is open, and cancel, confirm or dismissal restores it. A reply
 * with result code 200 closes the host activity; any other reply or a network failure only shows a
 * toast and keeps the form as entered.
 */
package com.galdavik.mychild_tw.fragment.me;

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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.galdavik.lib.base.BaseMvpFragment;
import com.galdavik.lib.request.HttpClient;
import com.galdavik.lib.util.ToastUtils;
import com.galdavik.lib.volley.MyRequest;
import com.galdavik.lib.wheelview.DateUtils;
import com.galdavik.lib.wheelview.JudgeDate;
import com.galdavik.lib.wheelview.ScreenInfo;
import com.galdavik.lib.wheelview.WheelRangeMain;
import com.galdavik.mychild_tw.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加宝宝的Fragment
 */
public class AddBabyFragment extends BaseMvpFragment implements View.OnClickListener {

    private final static String TAG = "AddBabyFragment";

    /**
     * Shared by every instance of this fragment and created on the first save. It is built from
     * the application context, so the queue does not keep an activity alive.
     */
    private static RequestQueue sQueue;

    private ImageView mIvHead;
    private EditText mEtName;
    private TextView mEtSex;
    private TextView mEtBirthday;
    private EditText mEtNickname;
    private EditText mEtSchool;
    private Button mBtSave;

    public static AddBabyFragment newInstance() {
        Bundle args = new Bundle();
        AddBabyFragment fragment = new AddBabyFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void initPresenter() {

    }

    @Override
    protected void getBundleExtras(Bundle extras) {

    }

    @Override
    protected int getLayoutRes() {
        return R.layout.ac_add_baby;
    }

    @Override
    protected void initView(View view) {
        mIvHead = (ImageView) view.findViewById(R.id.img_head);
        mEtName = (EditText) view.findViewById(R.id.et_baby_name);
        mEtSex = (TextView) view.findViewById(R.id.et_baby_sex);
        mEtBirthday = (TextView) view.findViewById(R.id.et_baby_birthday);
        mEtNickname = (EditText) view.findViewById(R.id.et_baby_nickname);
        mEtSchool = (EditText) view.findViewById(R.id.et_baby_school);
        mBtSave = (Button) view.findViewById(R.id.bt_save_baby);
        initListener();
    }

    private void initListener(){
        mEtBirthday.setOnClickListener(this);
        mEtSex.setOnClickListener(this);
        mBtSave.setOnClickListener(this);
        mIvHead.setOnClickListener(this);
    }

    @Override
    protected void initLogic() {
        setTitle(R.string.add_baby);   //添加宝贝
        showBackButton(R.mipmap.icon_black_back);
    }

    @Override
    protected void immersionInit() {

    }

    @Override
    public boolean showToolBar() {
        return true;
    }

    /**
     * Request values. The three text fields are copied on save, sex holds the code set in
     * showSexDialog and birthday holds the string chosen in the picker; sex and birthday stay null
     * until picked.
     */
    private String nickname;
    private String name;
    private String sex;
    private String birthday;
    private String school;

    /**
     * 网络请求
     */
    private void saveRequest() {
        // Keys map as follows: "name" carries the nickname and "realname" carries the name. With
        // Android's org.json, putting a null value removes the key, so an unpicked sex or birthday
        // is left out of the request rather than sent empty.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("action", "studentAdd");
            jsonObject.put("name", nickname);  //昵称
            jsonObject.put("realname", name);  //姓名
            jsonObject.put("sex", sex);
            jsonObject.put("birthday", birthday);
            jsonObject.put("photourl", "");   //现在先传为空
            jsonObject.put("school_name", school);

        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(_mActivity, R.string.unknown_error,Toast.LENGTH_SHORT).show();
            return;
        }
        if (sQueue == null) {
            sQueue = Volley.newRequestQueue(_mActivity.getApplicationContext());
        }
        // HttpClient.getUrlWithV2 turns the JSON into the request part of the address, which is
        // appended to the base address.
        String url = HttpClient.HTTPREQUEST + HttpClient.getUrlWithV2(jsonObject);
        Log.e(TAG, "url:" + url);
        MyRequest request = new MyRequest(url, response -> {
            // Success is judged by the result code parsed from the response body, not by the HTTP
            // status. Code 200 finishes the hosting activity, so the screen closes after saving.
            if(jsonHandlerUtils.getResultCode(response) == 200){
                // 成功
                Log.e(TAG, "response:" + response);
                ToastUtils.show("成功");
                _mActivity.finish();
            }else{
                Toast.makeText(_mActivity,jsonHandlerUtils.toDescription(response),Toast.LENGTH_SHORT).show();
            }
        }, error -> ToastUtils.show(R.string.unknown_error));
        sQueue.add(request);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.et_baby_birthday:
                showRangePopupWindow(true);
                break;
            case R.id.et_baby_sex:
                showSexDialog();
                break;
            case R.id.bt_save_baby:
                Toast.makeText(_mActivity,"save",Toast.LENGTH_SHORT).show();
                // The text fields are read and trimmed only here, at save time. Nothing checks for
                // empty input, so blank fields are sent as empty strings.
                name = mEtName.getText().toString().trim();
                nickname = mEtNickname.getText().toString().trim();
                school = mEtSchool.getText().toString().trim();
                saveRequest();
                break;
            case R.id.img_head:
                ToastUtils.show("head");
                break;
            default:
                break;
        }
    }

    /**
     * 选择性别
     */
    private void showSexDialog() {
        List<CharSequence> list = new ArrayList<CharSequence>();
        list.add("保密");
        list.add("男");
        list.add("女");

        new MaterialDialog.Builder(getContext())
                .title("请选择性别")
                .items(list)
                .autoDismiss(true)
                .itemsCallbackSingleChoice(-1, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                        dialog.dismiss();
                        mEtSex.setText(text);

                        if(text.equals("保密")){
                            sex = "0";
                        }else if(text.equals("男")){
                            sex = "1";
                        }else if(text.equals("女")){
                            sex = "2";
                        }
                        return false;
                    }
                })
                .show();
    }

    /**
     * isShow chooses date mode (true) or time mode and is kept as a field so the confirm listener
     * can read it after showRangePopupWindow returns. isCurrentSelect is set by judgeTime when the
     * chosen day equals today.
     */
    boolean isShow;
    boolean isCurrentSelect;
    private WheelRangeMain wheelRangeMainDate;
    LinearLayout ll_center;

    /**
     * 日期时间选择控件
     *
     * @param isShow 是否选择日期
     */
    public void showRangePopupWindow(boolean isShow) {
        this.isShow = isShow;
        WindowManager wm = (WindowManager) _mActivity
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        // The popup spans the full screen width, takes its content's height and is anchored to the
        // bottom.
        int width = outMetrics.widthPixels;

        View view = LayoutInflater.from(_mActivity).inflate(
                R.layout.show_range_popup_window, null);
        final PopupWindow mPopupWindow = new PopupWindow(view, width,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        ScreenInfo screenInfo = new ScreenInfo(_mActivity);
        LinearLayout llSelectTime = (LinearLayout) view.findViewById(R.id.date_select);
        LinearLayout llSelectDate = (LinearLayout) view.findViewById(R.id.time_select);
        ll_center = (LinearLayout) view.findViewById(R.id.rel_select);
        wheelRangeMainDate = new WheelRangeMain(view, true, 1);
        wheelRangeMainDate.screenheight = screenInfo.getHeight();

        // The wheel starts from DateUtils.currentMonth() only if JudgeDate accepts that value
        // under this pattern. Otherwise, or if Date(String) cannot parse it, the calendar keeps
        // the current moment.
        String time = DateUtils.currentMonth().toString();

        Calendar calendar = Calendar.getInstance();
        if (JudgeDate.isDate(time, "yyyy-MM-DD")) {
            try {
                calendar.setTime(new Date(time));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Calendar.MONTH is zero-based (March gives 2), and month is passed to initDateTimePicker
        // unchanged.
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DATE);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        // Today's date in yyyy-MM-dd, captured when the popup opens; the confirm handler compares
        // the chosen date against it.
        final String nowDate = format.format(new Date());

        wheelRangeMainDate.initDateTimePicker(year, month, day, hour, minute);
        mPopupWindow.setAnimationStyle(R.style.AnimationPreview);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setFocusable(true);
        // Setting a background drawable on a focusable popup lets an outside touch or the back key
        // dismiss it, which fires poponDismissListener and undims the window.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.showAtLocation(ll_center, Gravity.BOTTOM, 0, 0);

        mPopupWindow.setOnDismissListener(new poponDismissListener());
        // Dims the activity to 60% opacity while the popup is open; every close path sets it back
        // to 1.
        backgroundAlpha(0.6f);

        TextView tv_date = (TextView) view.findViewById(R.id.tv_date);
        TextView imgCancel = (TextView) view.findViewById(R.id.img_cancel);
        TextView imgEnsure = (TextView) view.findViewById(R.id.img_ensure);
        {
            // llSelectTime holds the date_select layout and llSelectDate holds the time_select
            // one. In date mode, showDateSelector therefore leaves date_select visible and hides
            // time_select.
            if (this.isShow) {
                showDateSelector(llSelectDate, llSelectTime);

                tv_date.setText("请选择出生日期");
            } else {
                showTimeSelector(llSelectDate, llSelectTime);
                tv_date.setText("请选择时间");
            }
        }
        // 取消按钮
        imgCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // 销毁弹出框
                mPopupWindow.dismiss();
                backgroundAlpha(1f);
            }
        });
        // 确定按钮
        imgEnsure.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String strDate = wheelRangeMainDate.getDate().toString();
                wheelRangeMainDate.getTime();
                // A birthday is accepted only in date mode and only when judgeTime finds it no
                // later than today. Otherwise the popup still closes and the earlier birthday
                // stays.
                if (AddBabyFragment.this.isShow && judgeTime(nowDate, strDate)) {
                    // The same formatted string is shown in the field and later sent as the
                    // birthday by saveRequest.
                    String selectDate = DateUtils.formateStringH(strDate, "yyyy-MM-dd HH:mm");
                    Log.e(TAG, "selectDate:" + selectDate);
                    mEtBirthday.setText(selectDate);

                    birthday = selectDate;
                }

                mPopupWindow.dismiss();
                backgroundAlpha(1f);
            }
        });
    }

    /**
     * 此方法用于改变背景的透明度，从而达到“变暗”的效果
     */
    public void backgroundAlpha(float bgAlpha) {
        // Alpha applies to the whole activity window, ranging from 0 (fully transparent) to 1
        // (opaque).
        WindowManager.LayoutParams lp = _mActivity.getWindow().getAttributes();
        lp.alpha = bgAlpha; // 0.0-1.0
        _mActivity.getWindow().setAttributes(lp);
    }

    /**
     * poponwindow对象的消失监听事件，当poponwindow消失时，恢复背景的透明度
     *
     */
    class poponDismissListener implements PopupWindow.OnDismissListener {
        /**
         * Handles dismissals that skip the buttons, such as an outside touch or the back key, so
         * the window does not stay dimmed.
         */
        @Override
        public void onDismiss() {
            backgroundAlpha(1f);
        }

    }

    /**
     * 隐藏第一个布局，显示第二个布局（日期选择）
     */
    public void showDateSelector(LinearLayout llSelectDate, LinearLayout llSelectTime) {
        // Date mode hides the first argument's layout and shows the second's; showTimeSelector
        // does the reverse.
        llSelectDate.setVisibility(View.GONE);
        llSelectTime.setVisibility(View.VISIBLE);
    }

    /**
     * 显示第一个布局，隐藏第二个布局（时间选择）
     */
    public void showTimeSelector(LinearLayout llSelectDate, LinearLayout llSelectTime) {
        llSelectDate.setVisibility(View.VISIBLE);
        llSelectTime.setVisibility(View.GONE);
    }

    /**
     * 时间比较，所选日期晚于当前日期时提示并返回false
     */
    public boolean judgeTime(String before, String later) {
        boolean isSelect = true;

        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
        long a = 0;
        long b = 0;
        try {
            // DateFormat.parse reads from the start of the text and ignores anything after the
            // date, so only the day part is compared. If parsing fails, the value that failed
            // stays 0.
            a = sdf1.parse(later).getTime();
            b = sdf1.parse(before).getTime();

        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Both values are midnight of their day in the default time zone, so equal millis mean the
        // same day.
        if (b == a) {
            isCurrentSelect = true;
        }
        // Example: a selection one day after today gives b < a, so it is refused with a toast.
        // Today or any earlier day returns true. If later cannot be parsed, a stays 0 and the date
        // is accepted.
        if (b < a) {
            isSelect = false;
            Toast.makeText(_mActivity, getString(R.string.current_select_time_error), Toast.LENGTH_SHORT).show();
        } else {
            isSelect = true;
        }

        return isSelect;
    }
}
