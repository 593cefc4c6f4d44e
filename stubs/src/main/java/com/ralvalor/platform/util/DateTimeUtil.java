/*
 * Stand-in for the framework's DateTimeUtil: date text and day boundaries in the local time zone.
 */
package com.ralvalor.platform.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateTimeUtil {

    public static String longToDateStr(long millis, String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(millis));
    }

    /** The last millisecond of the day given as yyyy-MM-dd. */
    public static long getEndTime(String date) {
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(date));
        } catch (ParseException e) {
            throw new IllegalArgumentException("日期格式错误: " + date, e);
        }
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        return calendar.getTimeInMillis() - 1;
    }
}
