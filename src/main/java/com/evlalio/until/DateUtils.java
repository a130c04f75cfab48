/*
 * Formats and parses times with a new SimpleDateFormat per call, since that class is not
 * thread-safe, and works out inspection cycles from a base day. parseServerTime handles epoch
 * numbers and ISO-style text before trying a fixed pattern list. The cycle methods turn a unit
 * name into a Calendar field and step through cycleStep, and read each day at local midnight
 * through dayOf. All work uses the default time zone and Locale.CHINA.
 */
package com.evlalio.until;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具：格式化、解析、一天的起止、巡检周期计算
 */
public class DateUtils {

    public static final String DEFAULT_PATTERN = "yyyy-MM-dd HH:mm:ss";
    /** 周期起止日期的格式 */
    public static final String CYCLE_PATTERN = "yyyy-MM-dd";

    /** 服务器时间可能的格式 */
    private static final String[] SERVER_PATTERNS = {
            "yyyy-MM-dd HH:mm:ss.SSS", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy/MM/dd HH:mm:ss",
            "yyyy/MM/dd HH:mm", "yyyyMMddHHmmss", "yyyy-MM-dd", "yyyy/MM/dd", "yyyyMMdd"};

    /** 今天，yyyyMMdd */
    public static String getCurrentTime() {
        return getCurrentTime("yyyyMMdd");
    }

    public static String getCurrentTime(String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date());
    }

    /** 当天 00:00:00.000 */
    public static long getDateZeroZone(long millis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        // Uses the default time zone, so the result is local midnight of the day that contains
        // millis.
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /** 当天 23:59:59.999 */
    public static long getDateZeroZoneMoon(long millis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        c.set(Calendar.HOUR_OF_DAY, 23);
        c.set(Calendar.MINUTE, 59);
        c.set(Calendar.SECOND, 59);
        c.set(Calendar.MILLISECOND, 999);
        return c.getTimeInMillis();
    }

    public static String getFormatTime(long millis) {
        return getFormatTime(millis, DEFAULT_PATTERN);
    }

    public static String getFormatTime(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
    }

    /** 解析失败（含 null）返回 0 */
    public static long string2Millis(String text, String pattern) {
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(pattern)) {
            return 0;
        }
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.CHINA);
            sdf.setLenient(false);
            // Non-lenient, so an impossible field, such as day 30 in a 28-day month, fails and
            // gives 0 instead of rolling into the next month.
            return sdf.parse(text.trim()).getTime();
        } catch (Exception e) {
            return 0;
        }
    }

    /** 时长，如 1小时2分3秒 */
    public static String format(long durationMillis) {
        // 3723000 ms gives 3723 s: 0 days, 1 hour, 2 minutes and 3 seconds, so the result is
        // "1小时2分3秒". Once a larger unit appears, smaller zero units still show: 86400000 ms gives
        // "1天0小时0分0秒".
        long totalSeconds = Math.abs(durationMillis) / 1000;
        long days = totalSeconds / 86400;
        long hours = totalSeconds % 86400 / 3600;
        long minutes = totalSeconds % 3600 / 60;
        long seconds = totalSeconds % 60;
        StringBuilder sb = new StringBuilder();
        if (durationMillis < 0) {
            sb.append('-');
        }
        if (days > 0) {
            sb.append(days).append("天");
        }
        if (days > 0 || hours > 0) {
            sb.append(hours).append("小时");
        }
        if (days > 0 || hours > 0 || minutes > 0) {
            sb.append(minutes).append("分");
        }
        sb.append(seconds).append("秒");
        return sb.toString();
    }

    /** 服务器时间显示为 yyyy-MM-dd HH:mm:ss；无法解析时原样返回 */
    public static String formateDateFromServer(String serverTime) {
        Date date = parseServerTime(serverTime);
        if (date == null) {
            return serverTime == null ? "" : serverTime;
        }
        return new SimpleDateFormat(DEFAULT_PATTERN, Locale.CHINA).format(date);
    }

    /** 服务器时间只显示日期 yyyy-MM-dd */
    public static String formateDateFromServer3(String serverTime) {
        Date date = parseServerTime(serverTime);
        if (date == null) {
            return serverTime == null ? "" : serverTime;
        }
        return new SimpleDateFormat(CYCLE_PATTERN, Locale.CHINA).format(date);
    }

    private static Date parseServerTime(String serverTime) {
        if (TextUtils.isEmpty(serverTime)) {
            return null;
        }
        String text = serverTime.trim();
        // Ten digits are read as epoch seconds and twelve or thirteen as epoch milliseconds; any
        // other digit count falls through to the patterns.
        if (text.matches("\\d{10}")) {
            return new Date(Long.parseLong(text) * 1000L);
        }
        if (text.matches("\\d{12,13}")) {
            return new Date(Long.parseLong(text));
        }
        // 'T' becomes a space and a trailing 'Z' is dropped, so ISO text parses with the space
        // patterns and is read in the default time zone.
        text = text.replace('T', ' ');
        if (text.endsWith("Z")) {
            text = text.substring(0, text.length() - 1);
        }
        return parseAny(text);
    }

    private static Date parseAny(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        for (String pattern : SERVER_PATTERNS) {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.CHINA);
                sdf.setLenient(false);
                java.text.ParsePosition pos = new java.text.ParsePosition(0);
                Date d = sdf.parse(text, pos);
                // Parsing with a ParsePosition can succeed on a prefix, so only a match that
                // consumes the whole text counts. Text with extra trailing characters is therefore
                // rejected by every pattern rather than read by a shorter one.
                if (d != null && pos.getIndex() == text.length()) {
                    return d;
                }
            } catch (Exception ignored) {
            }
        }
        return null;
    }

    /**
     * 周期单位对应的 Calendar 字段与步长；未知单位返回 null
     */
    private static int[] cycleStep(String cycleunit) {
        if (cycleunit == null) {
            return null;
        }
        String u = cycleunit.trim().toLowerCase(Locale.ROOT);
        // "半年" is tested before "年" because it contains it. For example, "季度" gives {MONTH, 3} and
        // "每周" gives 7 days; English units are lowercased with Locale.ROOT.
        if (u.contains("半年") || u.equals("halfyear") || u.equals("half_year")) {
            return new int[]{Calendar.MONTH, 6};
        }
        if (u.contains("季") || u.startsWith("quarter")) {
            return new int[]{Calendar.MONTH, 3};
        }
        if (u.contains("年") || u.startsWith("year")) {
            return new int[]{Calendar.YEAR, 1};
        }
        if (u.contains("月") || u.startsWith("month")) {
            return new int[]{Calendar.MONTH, 1};
        }
        if (u.contains("周") || u.contains("星期") || u.startsWith("week")) {
            return new int[]{Calendar.DAY_OF_MONTH, 7};
        }
        if (u.contains("日") || u.contains("天") || u.startsWith("day")) {
            return new int[]{Calendar.DAY_OF_MONTH, 1};
        }
        return null;
    }

    private static Calendar dayOf(String text) {
        Date d = parseAny(text == null ? null : text.trim());
        if (d == null) {
            return null;
        }
        Calendar c = Calendar.getInstance();
        // Truncated to local midnight so that comparisons and day counts ignore the time of day.
        c.setTimeInMillis(getDateZeroZone(d.getTime()));
        return c;
    }

    /**
     * 以 basedate 为起点、按 cycleunit 划分周期，返回 day 所在周期的 {开始, 结束}（yyyy-MM-dd，含两端）。
     * day 早于 basedate 时返回两个空串；单位或日期无法识别时返回 null。
     */
    public static String[] get_test(String cycleunit, String basedate, String day) {
        int[] step = cycleStep(cycleunit);
        Calendar base = dayOf(basedate);
        Calendar target = dayOf(day);
        if (step == null || base == null || target == null) {
            return null;
        }
        // A target on the same day as base falls into the first period, since before is strict.
        if (target.before(base)) {
            return new String[]{"", ""};
        }
        Calendar start = (Calendar) base.clone();
        int k = 0;
        if (step[0] == Calendar.DAY_OF_MONTH) {
            // Rounding absorbs days of 23 or 25 hours across daylight-saving changes. Weekly
            // example: a target 10 days after base gives k = 1, start = base + 7 and end = base +
            // 13.
            long days = Math.round((target.getTimeInMillis() - base.getTimeInMillis()) / 86400000.0);
            k = (int) (days / step[1]);
            start.add(Calendar.DAY_OF_MONTH, k * step[1]);
        } else {
            // Months are counted from year and month only, so k is one step too high when the
            // target's day of month is earlier than the base's, and the loop steps back. Monthly
            // example: base on day 15, target on day 10 two months later. k = 2 lands on day 15,
            // after the target, so k = 1 and the period runs from base + 1 month to the 14th.
            int months = (target.get(Calendar.YEAR) - base.get(Calendar.YEAR)) * 12
                    + target.get(Calendar.MONTH) - base.get(Calendar.MONTH);
            int monthsPerStep = step[0] == Calendar.YEAR ? 12 * step[1] : step[1];
            k = Math.max(0, months / monthsPerStep);
            while (true) {
                start = (Calendar) base.clone();
                // Start and end are always added to a fresh copy of base, so month-end clamping (a
                // 31st landing on a 30th) never builds up from period to period.
                start.add(Calendar.MONTH, k * monthsPerStep);
                if (start.after(target) && k > 0) {
                    k--;
                } else {
                    break;
                }
            }
        }
        Calendar end = (Calendar) base.clone();
        if (step[0] == Calendar.DAY_OF_MONTH) {
            end.add(Calendar.DAY_OF_MONTH, (k + 1) * step[1]);
        } else {
            int monthsPerStep = step[0] == Calendar.YEAR ? 12 * step[1] : step[1];
            end.add(Calendar.MONTH, (k + 1) * monthsPerStep);
        }
        // Ends are inclusive: the end is the day before the next period starts.
        end.add(Calendar.DAY_OF_MONTH, -1);
        SimpleDateFormat sdf = new SimpleDateFormat(CYCLE_PATTERN, Locale.CHINA);
        return new String[]{sdf.format(start.getTime()), sdf.format(end.getTime())};
    }

    /**
     * start 至 end（含两端）包含的周期个数（按 cycleunit 计，不足一个周期按一个算）；无法计算返回 1
     */
    public static int getDayDiffer(String cycleunit, String start, String end) {
        int[] step = cycleStep(cycleunit);
        Calendar s = dayOf(start);
        Calendar e = dayOf(end);
        if (step == null || s == null || e == null || e.before(s)) {
            return 1;
        }
        int count = 0;
        Calendar cursor = (Calendar) s.clone();
        // Counts the steps s, s + step, s + 2·step … that fall on or before e, rebuilding cursor
        // from s each time. Weekly from day 0 to day 7 gives 2, and s equal to e gives 1.
        while (!cursor.after(e)) {
            count++;
            cursor = (Calendar) s.clone();
            if (step[0] == Calendar.YEAR) {
                cursor.add(Calendar.YEAR, count * step[1]);
            } else {
                cursor.add(step[0], count * step[1]);
            }
            if (count > 100000) {
                break;
            }
        }
        return Math.max(count, 1);
    }
}
