/*
 * Formats epoch milliseconds as text, creating a new SimpleDateFormat on each call so no formatter
 * state is shared. The four named formatters render in the device's default time zone, the compact
 * yyyyMMdd helper renders in UTC, and isSameDay compares calendar days.
 */
package com.aldetec.gps;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 时间格式化: 服务器的时间为毫秒(零时区), ..ZoneZero2Local 按本地时区显示
 */
public class TimeUtils {

    private static String format(String pattern, long milliseconds, TimeZone timeZone) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        format.setTimeZone(timeZone);
        return format.format(milliseconds);
    }

    public static String getTime_MM_DD_HH_mmZoneZero2Local(long milliseconds) {
        return format("MM-dd HH:mm", milliseconds, TimeZone.getDefault());
    }

    public static String getTime_HH_mmZoneZero2Local(long milliseconds) {
        return format("HH:mm", milliseconds, TimeZone.getDefault());
    }

    public static String getTimeYYYY_MM_DD_HH_mm_ssZoneZero2Local(long milliseconds) {
        return format("yyyy-MM-dd HH:mm:ss", milliseconds, TimeZone.getDefault());
    }

    public static String getTimeYYYY_MM_DD(long milliseconds) {
        return format("yyyy-MM-dd", milliseconds, TimeZone.getDefault());
    }

    /**
     * 零时区的日期, 查询轨迹用
     */
    public static String getTimeYYYYMMDDZoneZero(long milliseconds) {
        // UTC keeps the date string independent of the device zone. For example, 0 ms yields
        // 19700101 everywhere, while the yyyy-MM-dd HH:mm:ss formatter gives 1970-01-01 08:00:00
        // in a UTC+8 zone.
        return format("yyyyMMdd", milliseconds, TimeZone.getTimeZone("UTC"));
    }

    public static boolean isToday(long milliseconds) {
        return isSameDay(Calendar.getInstance(), milliseconds);
    }

    public static boolean isSameDay(Calendar calendar, long milliseconds) {
        // The second calendar takes the first one's time zone, so both day numbers are measured in
        // the same zone. The year is compared too, because day-of-year values repeat every year.
        Calendar other = Calendar.getInstance(calendar.getTimeZone());
        other.setTimeInMillis(milliseconds);
        return calendar.get(Calendar.YEAR) == other.get(Calendar.YEAR)
                && calendar.get(Calendar.DAY_OF_YEAR) == other.get(Calendar.DAY_OF_YEAR);
    }
}
