/*
 * Reports whether a string parses under a date pattern in the default locale.
 */
package com.galdavik.lib.wheelview;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 日期字符串校验
 */
public class JudgeDate {

    /**
     * @return date 能否按 format 解析成日期
     */
    public static boolean isDate(String date, String format) {
        try {
            // parse reads from the start and need not consume the whole string, so text after a
            // valid date still counts.
            new SimpleDateFormat(format, Locale.getDefault()).parse(date);
            return true;
        } catch (ParseException e) {
            return false;
        }
    }
}
