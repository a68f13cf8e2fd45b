/*
 * Formats, parses and shifts dates through Calendar in the JVM's default time zone; a fresh
 * SimpleDateFormat per call avoids sharing that non-thread-safe class.
 */
package kd.scm.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;

/**
 * 日期工具
 */
public class DateUtil {

    /**
     * 按格式输出日期文本，日期为空返回null
     */
    public static String date2str(Date date, String pattern) {
        return date == null ? null : new SimpleDateFormat(pattern).format(date);
    }

    /**
     * 按格式解析日期文本，文本为空返回null
     */
    public static Date string2date(String text, String pattern) {
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        try {
            // Leading and trailing blanks are trimmed before parsing; a mismatch becomes a
            // business error naming the text and the pattern.
            return new SimpleDateFormat(pattern).parse(text.trim());
        } catch (ParseException e) {
            throw new KDBizException(ResManager.loadKDString("日期“{0}”不符合格式{1}。", "DateUtil_0", "scm-mal-business", text, pattern));
        }
    }

    public static Date addDays(Date date, int days) {
        return add(date, Calendar.DAY_OF_MONTH, days);
    }

    /**
     * Calendar keeps the day within the target month, so day 31 plus one month lands on the next
     * month's last day when that month is shorter.
     */
    public static Date addMonth(Date date, int months) {
        return add(date, Calendar.MONTH, months);
    }

    /**
     * 次日同一时刻
     */
    public static Date getNextDay(Date date) {
        return addDays(date, 1);
    }

    /**
     * 当天零点
     */
    public static Date getDayStart(Date date) {
        // Keeps the date part in the default time zone and zeroes every time field down to
        // milliseconds.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /**
     * 当天零点
     */
    public static Date formatStartDate(Date date) {
        return getDayStart(date);
    }

    /**
     * Returns a new Date; the argument itself is not changed.
     */
    private static Date add(Date date, int field, int amount) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(field, amount);
        return calendar.getTime();
    }
}
