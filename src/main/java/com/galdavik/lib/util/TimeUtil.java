package com.galdavik.lib.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 时间工具类。Date-time strings use the pattern yyyy-MM-dd HH:mm:ss in the device's time zone.
 */
public class TimeUtil {
    private static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";
    private static final String[] WEEK = {"日", "一", "二", "三", "四", "五", "六"};

    /**
     * 把时长（毫秒）按 pattern 格式化，如 formatTime("mm:ss", 95000) 得到 "01:35"。
     * The duration is formatted in UTC, so no time zone offset is added.
     */
    public String formatTime(String pattern, long milli) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(milli));
    }

    /**
     * 当前年份，如 "2019"
     */
    public String currYear() {
        return new SimpleDateFormat("yyyy", Locale.getDefault()).format(new Date());
    }

    /**
     * 当前月份，两位，如 "05"
     */
    public String currMonth() {
        return new SimpleDateFormat("MM", Locale.getDefault()).format(new Date());
    }

    /**
     * 当前日期（几号），两位，如 "08"
     */
    public String currDay() {
        return new SimpleDateFormat("dd", Locale.getDefault()).format(new Date());
    }

    /**
     * 今天星期几："日"、"一" … "六"，前面加 "星期" 即可显示
     */
    public String currWeek() {
        return WEEK[Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1];
    }

    /**
     * 当前时间，yyyy-MM-dd HH:mm:ss
     */
    public String currDateTime() {
        return new SimpleDateFormat(DATE_TIME, Locale.getDefault()).format(new Date());
    }

    /**
     * 当前时间戳（毫秒）
     */
    public long timeStamp() {
        return System.currentTimeMillis();
    }

    /**
     * 时间戳（毫秒）转为 yyyy-MM-dd HH:mm:ss
     */
    public String timesOne(Long time) {
        return new SimpleDateFormat(DATE_TIME, Locale.getDefault()).format(new Date(time));
    }

    /**
     * 两个 yyyy-MM-dd HH:mm:ss 时间相差的分钟数（endTime 减 startTime，可为负）。
     * A string that does not parse gives 0.
     */
    public long getTimeExpend(String startTime, String endTime) {
        SimpleDateFormat format = new SimpleDateFormat(DATE_TIME, Locale.getDefault());
        try {
            long start = format.parse(startTime).getTime();
            long end = format.parse(endTime).getTime();
            return (end - start) / (60 * 1000);
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
    }
}
