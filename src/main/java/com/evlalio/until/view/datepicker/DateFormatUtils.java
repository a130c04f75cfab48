/*
 * Converts between timestamps and picker text in one of two fixed patterns, date only or date with
 * hours and minutes, chosen by the withTime flag. Parsing reports every failure as 0.
 */
package com.evlalio.until.view.datepicker;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期选择器的日期文字与时间戳互转：yyyy-MM-dd 或 yyyy-MM-dd HH:mm
 */
public class DateFormatUtils {

    private static final String DATE_FORMAT_PATTERN_YMD = "yyyy-MM-dd";
    private static final String DATE_FORMAT_PATTERN_YMD_HM = "yyyy-MM-dd HH:mm";

    /**
     * 时间戳转字符串
     * @param withTime 是否带时分
     */
    public static String long2Str(long timestamp, boolean withTime) {
        // A new formatter is made on each call, so no SimpleDateFormat instance is shared between
        // threads. The time zone is the device default.
        return new SimpleDateFormat(withTime ? DATE_FORMAT_PATTERN_YMD_HM : DATE_FORMAT_PATTERN_YMD,
                Locale.CHINA).format(new Date(timestamp));
    }

    /**
     * 字符串转时间戳；无法解析时返回 0
     * @param withTime 是否带时分
     */
    public static long str2Long(String dateStr, boolean withTime) {
        if (TextUtils.isEmpty(dateStr)) {
            return 0;
        }
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(
                    withTime ? DATE_FORMAT_PATTERN_YMD_HM : DATE_FORMAT_PATTERN_YMD, Locale.CHINA);
            // Strict parsing rejects impossible dates such as 2021-02-30 instead of rolling them
            // over. parse reads from the start and ignores trailing text, so date-only parsing
            // accepts a string with a time, while parsing with time fails on a date alone.
            sdf.setLenient(false);
            Date date = sdf.parse(dateStr.trim());
            return date == null ? 0 : date.getTime();
        } catch (Exception e) {
            return 0;
        }
    }
}
