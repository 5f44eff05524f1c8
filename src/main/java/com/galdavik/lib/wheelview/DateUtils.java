package com.galdavik.lib.wheelview;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期选择器用到的日期工具
 */
public class DateUtils {

    /**
     * 当前月份，如 2019-05
     */
    public static String currentMonth() {
        return new SimpleDateFormat("yyyy-MM", Locale.getDefault()).format(new Date());
    }

    /**
     * 按 format 解析 date 再按 format 输出，补齐位数并统一成 24 小时制，
     * 如 "2019-5-7 8:30" 按 "yyyy-MM-dd HH:mm" 得到 "2019-05-07 08:30"。解析不了时原样返回。
     */
    public static String formateStringH(String date, String format) {
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
        try {
            return sdf.format(sdf.parse(date));
        } catch (ParseException e) {
            e.printStackTrace();
            return date;
        }
    }
}
