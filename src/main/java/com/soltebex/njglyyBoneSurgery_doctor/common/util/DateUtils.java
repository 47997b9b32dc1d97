/*
 * Formats Calendar and Date values and server time strings into short, zero-padded, Chinese-locale
 * texts for display. Each call builds its own SimpleDateFormat, so no formatter is shared between
 * calls or threads.
 */
package com.soltebex.njglyyBoneSurgery_doctor.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    /**
     * 将早期的时间格式转换为不显示年份的时间字符串
     */
    public static String formatDateTime(String date) {
        SimpleDateFormat beforeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        Date beforeDate = null;
        // Unparseable input is returned unchanged, so callers always get displayable text; a
        // parsed value drops the year and the seconds, keeping month-day hours:minutes.
        try {
            beforeDate = beforeFormat.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
            return date;
        }
        SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);
        return format.format(beforeDate);
    }


    /**
     * Calendar对象转换为“日”的字符串表示形式
     */
    public static String getDayOfMonth(Calendar day) {
        int date = day.get(Calendar.DAY_OF_MONTH);
        // Pads single digits to two characters: day 7 gives "07", day 15 gives "15".
        return date < 10 ? "0" + date : date + "";
    }

    /**
     * Date对象转换为年月日的字符串表示形式
     */
    public static String formatDate(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        return format.format(date);
    }

    /**
     * Calendar对象转换为中文星期的字符串表示形式
     */
    public static String getChineseWeekday(Calendar day) {
        // Any value outside the seven Calendar weekday constants leaves the empty string.
        int dayOfWeek = day.get(Calendar.DAY_OF_WEEK);
        String chineseDayOfWeek = "";
        switch (dayOfWeek) {
            case Calendar.MONDAY:
                chineseDayOfWeek = "星期一";
                break;
            case Calendar.TUESDAY:
                chineseDayOfWeek = "星期二";
                break;
            case Calendar.WEDNESDAY:
                chineseDayOfWeek = "星期三";
                break;
            case Calendar.THURSDAY:
                chineseDayOfWeek = "星期四";
                break;
            case Calendar.FRIDAY:
                chineseDayOfWeek = "星期五";
                break;
            case Calendar.SATURDAY:
                chineseDayOfWeek = "星期六";
                break;
            case Calendar.SUNDAY:
                chineseDayOfWeek = "星期日";
                break;
            default:
                break;
        }
        return chineseDayOfWeek;
    }

    /**
     * Builds yyyy-MM-dd by hand: Calendar.MONTH is zero-based, so MONTH 0 with day 5 yields month
     * "01" and day "05"; the year is not padded.
     */
    public static String formatFullDate(Calendar curr) {
        int year = curr.get(Calendar.YEAR);
        int month = curr.get(Calendar.MONTH);
        int day = curr.get(Calendar.DAY_OF_MONTH);
        return year + "-" + ((month + 1) < 10 ? "0" + (month + 1) : (month + 1)) + "-" + ((day < 10) ? ("0" + day) : day);
    }
}
