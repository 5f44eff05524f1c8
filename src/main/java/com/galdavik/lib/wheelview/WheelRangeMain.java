/*
 * Drives five RangeWheelViews found in a popup layout, one each for year, month, day, hour and
 * minute. initDateTimePicker must run before getDate or getTime, since it looks up the wheels; it
 * sets ranges and values and ties the day range to the chosen year and month. Month is 0-based
 * going in but 1-based on the wheel and in the output string.
 */
package com.galdavik.lib.wheelview;

import android.view.View;
import android.view.ViewGroup;

import com.galdavik.lib.R;

import java.util.Calendar;
import java.util.Locale;

/**
 * 日期时间滚轮选择器，作用在 show_range_popup_window 布局上：
 * date_select 里的 year / month / day 三列选日期，time_select 里的 hour / min 两列选时间。
 * 用法：new 出来，设置 screenheight，调 initDateTimePicker 设初始值，确定时取 getDate() / getTime()。
 */
public class WheelRangeMain {

    /**
     * 第三个构造参数：年份只能选到今年（选生日用）
     */
    public static final int RANGE_UNTIL_THIS_YEAR = 1;

    private static final int START_YEAR = 1950;
    private static final int END_YEAR = 2100;

    /**
     * 屏幕高度，像素；大于 0 时每列滚轮高度取它的四分之一。需在 initDateTimePicker 之前设置
     */
    public int screenheight;

    private final View view;
    private final boolean hasSelectTime;
    private final int rangeType;

    private RangeWheelView wvYear;
    private RangeWheelView wvMonth;
    private RangeWheelView wvDay;
    private RangeWheelView wvHour;
    private RangeWheelView wvMin;

    /**
     * @param view          inflate 自 show_range_popup_window 的布局
     * @param hasSelectTime getDate() 是否带上时分
     */
    public WheelRangeMain(View view, boolean hasSelectTime) {
        this(view, hasSelectTime, 0);
    }

    /**
     * @param rangeType {@link #RANGE_UNTIL_THIS_YEAR}：年份只到今年；其他值：{@value #START_YEAR} 到 {@value #END_YEAR} 年
     */
    public WheelRangeMain(View view, boolean hasSelectTime, int rangeType) {
        this.view = view;
        this.hasSelectTime = hasSelectTime;
        this.rangeType = rangeType;
    }

    /**
     * 设置各列的范围和初始值
     *
     * @param month 从 0 开始，与 Calendar.MONTH 相同
     */
    public void initDateTimePicker(int year, int month, int day, int h, int m) {
        // The casts need these ids to be RangeWheelView in the layout.
        wvYear = (RangeWheelView) view.findViewById(R.id.year);
        wvMonth = (RangeWheelView) view.findViewById(R.id.month);
        wvDay = (RangeWheelView) view.findViewById(R.id.day);
        wvHour = (RangeWheelView) view.findViewById(R.id.hour);
        wvMin = (RangeWheelView) view.findViewById(R.id.min);

        // The year wheel does not wrap, so an initial year outside the range is pulled to the
        // nearest bound, e.g. to the current year in RANGE_UNTIL_THIS_YEAR mode.
        int endYear = rangeType == RANGE_UNTIL_THIS_YEAR ? Calendar.getInstance().get(Calendar.YEAR) : END_YEAR;
        wvYear.setRange(START_YEAR, endYear, false);
        wvYear.setValue(year);
        wvMonth.setRange(1, 12, true);
        wvMonth.setValue(month + 1);
        // The day range is set only after year and month hold their values, and the day value only
        // after its range exists.
        updateDayRange();
        wvDay.setValue(day);
        wvHour.setRange(0, 23, true);
        wvHour.setValue(h);
        wvMin.setRange(0, 59, true);
        wvMin.setValue(m);

        // 年、月变了，当月天数跟着变
        wvYear.setOnValueChangedListener((picker, oldVal, newVal) -> updateDayRange());
        // When the month shrinks, setMaxValue pulls the day down, e.g. 31 January moved to
        // February 2020 becomes 29.
        wvMonth.setOnValueChangedListener((picker, oldVal, newVal) -> updateDayRange());

        if (screenheight > 0) {
            // A 1920 px screen gives 480 px per wheel; the wheels must already have layout params.
            int wheelHeight = screenheight / 4;
            for (RangeWheelView wheel : new RangeWheelView[]{wvYear, wvMonth, wvDay, wvHour, wvMin}) {
                ViewGroup.LayoutParams lp = wheel.getLayoutParams();
                lp.height = wheelHeight;
                wheel.setLayoutParams(lp);
            }
        }
    }

    private void updateDayRange() {
        Calendar calendar = Calendar.getInstance();
        // clear drops the current time fields, so only the year, month and first day set here
        // decide the month's length.
        calendar.clear();
        calendar.set(wvYear.getValue(), wvMonth.getValue() - 1, 1);
        wvDay.setRange(1, calendar.getActualMaximum(Calendar.DAY_OF_MONTH), true);
    }

    /**
     * @return 选中的日期，如 "2019-05-07 08:30"；构造时 hasSelectTime 为 false 则只有 "2019-05-07"
     */
    public String getDate() {
        String date = String.format(Locale.getDefault(), "%04d-%02d-%02d",
                wvYear.getValue(), wvMonth.getValue(), wvDay.getValue());
        return hasSelectTime ? date + " " + getTime() : date;
    }

    /**
     * @return 选中的时间，如 "08:30"
     */
    public String getTime() {
        return String.format(Locale.getDefault(), "%02d:%02d", wvHour.getValue(), wvMin.getValue());
    }
}
