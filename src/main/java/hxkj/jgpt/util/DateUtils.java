/*
 * Date helpers built on SimpleDateFormat and Calendar in the device's default time zone. Each call
 * creates its own formatter, so no formatter is shared between threads.
 */
package hxkj.jgpt.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期工具
 */
public class DateUtils {

    /**
     * 按格式把日期转成字符串，例如 "HH:mm"
     */
    public static String DateToStr(Date date, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        return format.format(date);
    }

    /**
     * 把 "yyyy-MM-dd" 字符串转成日期，格式不对时返回 null
     */
    public static Date StrToDate(String str) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        try {
            // The formatter is lenient by default, so an out-of-range month or day rolls over
            // instead of failing, and text after the date is ignored.
            return format.parse(str);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 两个日期相差的天数（只比较日期，不计时分秒）：bdate 在 smdate 之后为正，之前为负
     */
    public static int daysBetween(Date smdate, Date bdate) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Calendar cal = Calendar.getInstance();
        // Formatting and parsing back through yyyy-MM-dd cuts each date to local midnight, so only
        // calendar days are compared.
        cal.setTime(format.parse(format.format(smdate)));
        long time1 = cal.getTimeInMillis();
        cal.setTime(format.parse(format.format(bdate)));
        long time2 = cal.getTimeInMillis();
        // 四舍五入，夏令时切换的日子也算整天
        return (int) Math.round((time2 - time1) / (1000.0 * 3600 * 24));
    }

    /** 当前年份 */
    public static int getYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    /** 当前月份，从 1 开始 */
    public static int getMonth() {
        // Calendar.MONTH counts from 0, so January is 0 and becomes 1.
        return Calendar.getInstance().get(Calendar.MONTH) + 1;
    }

    /** 当前是本月第几天 */
    public static int getCurrentDayOfMonth() {
        return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
    }
}
