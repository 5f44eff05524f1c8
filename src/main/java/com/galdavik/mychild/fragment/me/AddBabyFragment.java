/*
 * Collects a child's details in a form and sends them to the server as a studentAdd request. Name,
 * nickname and school are read from the edit texts when save is tapped. Sex and birthday are kept
 * in fields set earlier by showSexDialog and by the date popup from showRangePopupWindow.
 * saveRequest packs all five values into a JSON object, sends it through a one-off Volley queue
 * and finishes the activity on a 200 result code. The date popup dims the window while it is open,
 * and every way of closing it restores full opacity.
 */
package com.galdavik.mychild.fragment.me;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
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
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.galdavik.lib.base.BaseMvpFragment;
import com.galdavik.lib.request.HttpClient;
import com.galdavik.lib.util.ToastUtils;
import com.galdavik.lib.volley.MyRequest;
import com.galdavik.lib.wheelview.DateUtils;
import com.galdavik.lib.wheelview.JudgeDate;
import com.galdavik.lib.wheelview.ScreenInfo;
import com.galdavik.lib.wheelview.WheelRangeMain;
import com.galdavik.mychild.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AddBabyFragment extends BaseMvpFragment implements View.OnClickListener {
    private static final String TAG = "AddBabyFragment";

    private ImageView mIvHead;
    private EditText mEtName;
    private TextView mEtSex;
    private TextView mEtBirthday;
    private EditText mEtNickname;
    private EditText mEtSchool;
    private Button mBtSave;
    /**
     * Set to true by judgeTime when the chosen day equals today's date.
     */
    boolean isCurrentSelect;
    /**
     * Mirrors the flag passed to showRangePopupWindow. True selects the date layout and turns on
     * the birthday check in the confirm handler.
     */
    boolean isShow;
    LinearLayout ll_center;
    private WheelRangeMain wheelRangeMainDate;

    public static AddBabyFragment newInstance() {
        Bundle args = new Bundle();
        AddBabyFragment fragment = new AddBabyFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.ac_add_baby;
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
    protected void getBundleExtras(Bundle extras) {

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

    private void initListener() {
        mEtBirthday.setOnClickListener(this);
        mEtSex.setOnClickListener(this);
        mBtSave.setOnClickListener(this);
        mIvHead.setOnClickListener(this);
    }

    @Override
    protected void initLogic() {
        setTitle(R.string.add_baby);
        showBackButton(R.mipmap.icon_black_back);
    }

    /**
     * Values sent by saveRequest. Sex and birthday stay null until they are picked in their
     * dialogs, while the other three are refreshed on each save tap.
     */
    private String name;
    private String sex;
    private String birthday;
    private String nickname;
    private String school;

    private void saveRequest() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("action", "studentAdd");
            // The server's name key takes the nickname field and realname takes the name field.
            jsonObject.put("name", nickname);//宝宝的昵称
            jsonObject.put("realname", name);
            // org.json removes a key whose value is null, so a sex or birthday that was never
            // picked is simply absent from the request.
            jsonObject.put("sex", sex);
            jsonObject.put("birthday", birthday);
            jsonObject.put("photourl", "");
            jsonObject.put("school_name", school);
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(_mActivity, R.string.unknown_error, Toast.LENGTH_SHORT).show();
            return;
        }
        // A new queue is made for each save. Both callbacks stop it, so its worker threads end
        // once the single request completes.
        RequestQueue queue = Volley.newRequestQueue(_mActivity);
        String url = "http://api.example/?version=v2&param=" + HttpClient.getUrlWithV2(jsonObject);
        Log.e(TAG, "url:" + url);
        MyRequest myRequest = new MyRequest(url,
                response -> {
                    queue.stop();
                    // A result code of 200 counts as success and closes the host activity; any
                    // other code shows the server's description in a toast.
                    if (jsonHandlerUtils.getResultCode(response) == 200) {
                        Log.e(TAG, "response:" + response);
                        ToastUtils.show("成功");
                        _mActivity.finish();
                    } else {
                        Toast.makeText(_mActivity, jsonHandlerUtils.toDescription(response), Toast.LENGTH_SHORT).show();
                    }
                },
                error -> {
                    queue.stop();
                    ToastUtils.show(R.string.unknown_error);
                });
        queue.add(myRequest);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.et_baby_birthday:
                showRangePopupWindow(true);
                break;
            case R.id.et_baby_sex:
                showSexDialog();
                break;
            case R.id.img_head:
                ToastUtils.show("head");
                break;
            case R.id.bt_save_baby:
                Toast.makeText(_mActivity, "save", Toast.LENGTH_SHORT).show();
                // Sex and birthday are not read from their views here; saveRequest uses the values
                // stored by the dialog and the date popup.
                name = mEtName.getText().toString().trim();
                nickname = mEtNickname.getText().toString().trim();
                school = mEtSchool.getText().toString().trim();
                saveRequest();
                break;
        }
    }

    /**
     * Maps the chosen label to the code sent as sex: 保密 to "0", 男 to "1" and 女 to "2".
     */
    private void showSexDialog() {
        List<String> requestType = new ArrayList<>();
        requestType.add("保密");
        requestType.add("男");
        requestType.add("女");
        new MaterialDialog.Builder(getContext()).title("请选择性别")
                .items(requestType)
                .autoDismiss(true)
                .itemsCallbackSingleChoice(-1, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                        // If the dialog closes without a pick, sex keeps its earlier value.
                        dialog.dismiss();
                        mEtSex.setText(text);
                        if (text.equals("保密")) {
                            sex = "0";
                        } else if (text.equals("男")) {
                            sex = "1";
                        } else if (text.equals("女")) {
                            sex = "2";
                        }
                        return false;
                    }
                })
                .show();
    }

    /**
     * 日期选择popupwindow
     *
     * @param boolean_showHour
     */
    public void showRangePopupWindow(boolean boolean_showHour) {
        // The flag is stored in isShow so that the confirm listener created below can still read
        // it after this method returns.
        boolean_showHour = isShow = boolean_showHour;
        WindowManager wm = (WindowManager) _mActivity.getSystemService(Context.WINDOW_SERVICE);
        Display d = wm.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        d.getMetrics(dm);
        // The popup spans the full screen width and wraps the height of its content.
        int width = dm.widthPixels;

        final View view = LayoutInflater.from(_mActivity).inflate(R.layout.show_range_popup_window, null);
        final PopupWindow mPopupWindow = new PopupWindow(view, width, LinearLayout.LayoutParams.WRAP_CONTENT);
        ScreenInfo screenInfo = new ScreenInfo(_mActivity);
        // timeSelect refers to date_select and dateSelect refers to time_select. With isShow true,
        // showDateSelector(dateSelect, timeSelect) therefore hides time_select and shows
        // date_select.
        LinearLayout timeSelect = (LinearLayout) view.findViewById(R.id.date_select);
        LinearLayout dateSelect = (LinearLayout) view.findViewById(R.id.time_select);
        ll_center = (LinearLayout) view.findViewById(R.id.rel_select);
        wheelRangeMainDate = new WheelRangeMain(view, true, 1);
        wheelRangeMainDate.screenheight = screenInfo.getHeight();
        String time = DateUtils.currentMonth().toString();
        Calendar calendar = Calendar.getInstance();
        // calendar starts at the current instant. It is replaced only when time passes
        // JudgeDate.isDate and new Date(String) accepts it; if the string is rejected, the
        // exception is printed and the current instant is kept.
        if (JudgeDate.isDate(time, "yyyy-MM-DD")) {
            try {
                calendar.setTime(new Date(time));
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DATE);
        int h = calendar.get(Calendar.HOUR_OF_DAY);
        int m = calendar.get(Calendar.MINUTE);
        final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        // Today's date, compared with the selection in judgeTime when the user confirms.
        final String nowDate = dateFormat.format(new Date());
        // Calendar.MONTH is zero-based, so March, for example, is passed here as 2.
        wheelRangeMainDate.initDateTimePicker(year, month, day, h, m);
        mPopupWindow.setAnimationStyle(R.style.AnimationPreview);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setFocusable(true);
        // A background drawable lets the focusable popup close on outside touches and back
        // presses, which then reach poponDismissListener.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.showAtLocation(ll_center, Gravity.BOTTOM, 0, 0);
        mPopupWindow.setOnDismissListener(new poponDismissListener());
        // Dims the activity window to 60% opacity while the popup is open.
        backgroundAlpha(0.6f);
        final TextView tvDate = (TextView) view.findViewById(R.id.tv_date);
        TextView imgCancel = (TextView) view.findViewById(R.id.img_cancel);
        TextView imgEnsure = (TextView) view.findViewById(R.id.img_ensure);
        if (isShow) {
            showDateSelector(dateSelect, timeSelect);
            tvDate.setText("请选择出生日期");
        } else {
            showTimeSelector(dateSelect, timeSelect);
            tvDate.setText("请选择时间");
        }
        imgCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
                backgroundAlpha(1f);
            }
        });
        imgEnsure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The choice is checked only in date mode. A day after today fails judgeTime and
                // leaves the birthday text and value unchanged; today or an earlier day is
                // reformatted and stored.
                String selectDate = wheelRangeMainDate.getDate().toString();
                wheelRangeMainDate.getTime();
                if (isShow) {
                    if (judgeTime(nowDate, selectDate)) {
                        selectDate = DateUtils.formateStringH(selectDate, "yyyy-MM-dd HH:mm");
                        Log.e(TAG, "selectDate:" + selectDate);
                        mEtBirthday.setText(selectDate);
                        birthday = selectDate;
                    }
                }

                // The popup closes whether or not the choice was accepted.
                mPopupWindow.dismiss();
                backgroundAlpha(1f);
            }
        });
    }

    // 设置添加屏幕的背景透明度
    public void backgroundAlpha(float bgAlpha) {
        // Changes the whole activity window, not just the popup; setAttributes must be called
        // again for the new alpha to take effect.
        WindowManager.LayoutParams lp = _mActivity.getWindow().getAttributes();
        lp.alpha = bgAlpha; // 0.0-1.0
        _mActivity.getWindow().setAttributes(lp);
    }

    // 显示日期选择
    public void showDateSelector(LinearLayout timeSelectAcitionButton,
                                 LinearLayout dateSelectorActionButton) {
        // The first argument is hidden and the second shown, so callers must pass the layouts in
        // that order.
        timeSelectAcitionButton.setVisibility(View.GONE);
        dateSelectorActionButton.setVisibility(View.VISIBLE);
    }

    // 显示时间选择
    public void showTimeSelector(LinearLayout timeSelectAcitionButton,
                                 LinearLayout dateSelectorActionButton) {
        timeSelectAcitionButton.setVisibility(View.VISIBLE);
        dateSelectorActionButton.setVisibility(View.GONE);
    }

    /**
     * 判断时间大小
     *
     * @param now    当前时间
     * @param buffer 选择时间
     * @return
     */
    public boolean judgeTime(String now, String buffer) {
        boolean flag = true;
        long now2;
        long select2 = 0L;
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        try {
            // Both strings are parsed with yyyy-MM-dd, and parse reads only the leading date, so
            // any time of day is ignored and whole days are compared.
            select2 = df.parse(buffer).getTime();
            now2 = df.parse(now).getTime();
        } catch (ParseException e1) {
            ThrowableExtension.printStackTrace(e1);
            now2 = 0L;
        }

        // The same day sets isCurrentSelect and still returns true; only a later selected day
        // returns false and shows a toast.
        if (now2 == select2) {
            isCurrentSelect = true;
        }
        if (now2 < select2) {
            Toast.makeText(_mActivity, "当前时间选择有误", Toast.LENGTH_SHORT).show();
            flag = false;
        }
        return flag;
    }

    /**
     * Restores full opacity on every dismissal, including outside touches and back presses, which
     * bypass the cancel and confirm buttons.
     */
    class poponDismissListener implements PopupWindow.OnDismissListener {
        @Override
        public void onDismiss() {
            backgroundAlpha(1f);
        }
    }


}
