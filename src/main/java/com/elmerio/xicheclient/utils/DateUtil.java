/*
 * Static helpers that turn epoch-millisecond and epoch-second values into formatted strings and
 * back, shorten timestamps by dropping trailing digits, format numbers to two decimals, and render
 * discounts and relative post times. Every formatter is created per call with a caller-given or
 * fixed pattern, in the default time zone and locale. getDayByMonth and interceptDateStrPhp build
 * on interceptDateStr and stringTolongTim instead of formatting themselves.
 */
package com.elmerio.xicheclient.utils;

import android.text.TextUtils;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public final class DateUtil {
    public static String phpTime(Long time) {
        String strTime = String.valueOf(time);
        // Drops the last three decimal digits, e.g. 1234567 becomes "1234". A value of fewer than
        // three characters makes substring throw StringIndexOutOfBoundsException.
        return strTime.substring(0, strTime.length() - 3);

    }

    public static String formatDouble(String str) {

        try {
            if (!TextUtils.isEmpty(str)) {

                // Unparseable text throws NumberFormatException, which the catch turns into the
                // "0.00" fallback below.
                double f = Double.parseDouble(str);
                // Always two decimals, rounded with DecimalFormat's default HALF_EVEN mode, e.g.
                // "2.5" gives "2.50" and "3.14159" gives "3.14".
                DecimalFormat df = new DecimalFormat("0.00");   //格式化小数
               return df.format(f);
            } else {
                return "0.00";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "0.00";
    }

    /*
     * 将长整型的时间戳换为字符串并截取
     */
    public static long phpTime(Long time, long subTime) {
        String strTime = String.valueOf(time);
        String subrtTime = String.valueOf(subTime);
        // Removes as many trailing digits as subTime has, not a division by subTime: time 123456
        // with subTime 1000 (four digits) leaves "12", so 12.
        return Long.parseLong(strTime.substring(0, strTime.length() - subrtTime.length()));
    }

    /*
     * 时间格式化
     */
    public static String interceptDateStr(long times, String timeStr) {
        DateFormat format = new SimpleDateFormat(timeStr);
        return format.format(new Date(times));
    }
/*
     * 将时间字符串按给定格式转换成long类型的数据
     */
    public static long getLongOfString(String time, String timeStr) {
        DateFormat format = new SimpleDateFormat(timeStr);
        long strdate = 0;
        try {
            Date date = format.parse(time);
            // On a ParseException the stack trace is printed and 0 is returned, which a caller
            // cannot tell apart from epoch zero.
            strdate = date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return strdate;
    }

    /*
     * 时间格式化(同上,可处理服务器给的由10位数字组成的时间,即时间戳){由于是服务器传的值,单位是s秒,所以要*1000}
     */
    public static String interceptDateStrPhp(long times, String timeStr) {
        // Seconds are scaled to milliseconds before formatting, since Date expects milliseconds.
        return interceptDateStr(times * 1000, timeStr);
    }

    /*
     * 时间字符串根据时间格式转换成时间long类型，解析失败返回0
     */
    public static long stringTolongTim(String strTime, String timeStr) {
        DateFormat format = new SimpleDateFormat(timeStr);
        long strdate = 0;
        try {
            Date date = format.parse(strTime);
            // Same as getLongOfString but silent on failure, still returning 0.
            strdate = date.getTime();
        } catch (ParseException e) {
        }
        return strdate;
    }

    /*
     * 时间格式转换成日期
     */
    public static String getDay(long times) {
        SimpleDateFormat sdf = null;
        sdf = new SimpleDateFormat("yyyy-MM-dd");

        Date date = new Date(times);
        return sdf.format(date);
    }

     /*
     * 时间格式转换成精确到秒的日期时间
     */
    public static String getSecond(long times) {
        SimpleDateFormat sdf = null;
        sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        Date date = new Date(times);
        return sdf.format(date);
    }

    public static String getDays(long times) {
        SimpleDateFormat sdf = null;
        sdf = new SimpleDateFormat("dd");

        Date date = new Date(times);
        return sdf.format(date);
    }
    /*
         * 处理获取月份
         */

    public static String getMonth(long times) {
        SimpleDateFormat sdf = null;
        sdf = new SimpleDateFormat("MM");

        Date date = new Date(times);
        return sdf.format(date);
    }

    /*
     * 时间格式转换成时间
     */
    public static String getHms(long times) {
        SimpleDateFormat sdf = null;
        sdf = new SimpleDateFormat("HH:mm:ss");

        Date date = new Date(times);
        return sdf.format(date);
    }

    /*
     * 处理月报
     */
    public static String getDayByMonth(String month) {
        Calendar calendar = Calendar.getInstance();
        // The yyyyMM text parses to local midnight of the month's first day. A failed parse yields
        // 0, so the epoch's month is reported instead.
        calendar.setTime(new Date(stringTolongTim(month, "yyyyMM")));
        calendar.set(Calendar.DATE, 1);// 把日期设置为当月第一天
        String lossDate = interceptDateStr(calendar.getTimeInMillis(), "yyyyMMdd");
        calendar.set(Calendar.DATE, calendar.getActualMaximum(Calendar.DATE));// 日期设置为当月最后一天
        // For a 30-day month the result reads "yyyyMM01-yyyyMM30", with getActualMaximum supplying
        // 28 to 31.
        String lastDate = interceptDateStr(calendar.getTimeInMillis(), "yyyyMMdd");
        return lossDate + "-" + lastDate;
    }

    /*
     * 根据折扣判断折扣的类型
     */
    public static String getDiscount(float f) {
        String getDiscount = "";
        // Whole multiples of ten are shown as a single figure: 80 gives "8", 10 gives "1" and 0
        // gives "0".
        if (f % 10 == 0) {
            getDiscount = (int) f / 10 + "";
        } else if (f > 10) {
            // Values above ten that are not multiples of ten stay two-figure, e.g. 85 gives "85".
            getDiscount = (int) f + "";

        } else {
            // Values below ten are scaled down, e.g. 5 gives "0.5".
            getDiscount = f / 10 + "";
        }
        return getDiscount;
    }

    /**
     * item 将说说的创建时间拼接好后展示
     */

    public static String timeToString(long time) {
        final String monent;
        Date date = new Date(time);
        String todySDF = "今天HH:mm";
        String yesterDaySDF = "昨天HH:mm";
        String otherSDF = "MM-dd HH:mm";
        String otherYearSDF = "yyyy-MM-dd HH:mm";
        Calendar dateCalendar = Calendar.getInstance();
        dateCalendar.setTime(date);

        Date now = new Date();
        Calendar todayCalendar = Calendar.getInstance();
        todayCalendar.setTime(now);
        // The hour, minute, second and millisecond are reset, so this boundary is today's start.
        todayCalendar.set(Calendar.HOUR_OF_DAY, 0);
        todayCalendar.set(Calendar.MINUTE, 0);
        todayCalendar.set(Calendar.SECOND, 0);
        todayCalendar.set(Calendar.MILLISECOND, 0);

        boolean bSameYear = false;
        if (dateCalendar.get(Calendar.YEAR) == todayCalendar.get(Calendar.YEAR)) {
            bSameYear = true;
        }

        // Any time under a minute old gives "刚刚". A future time gives a negative difference, so it
        // lands here too.
        if (System.currentTimeMillis() - time < 60000) {
            monent = "刚刚";
        } else if (System.currentTimeMillis() - time < 1000 * 10 * 60) {
            // Whole minutes are floored, so 150000 ms gives "2分钟前". This branch covers 1 to 9
            // minutes.
            int minute = (int) ((System.currentTimeMillis() - time) / 60000);
            monent = "" + minute + "分钟前";
        } else {
            // after() is strict, so a time exactly at today's midnight falls through to the
            // yesterday check.
            if (dateCalendar.after(todayCalendar)) {
                SimpleDateFormat sfd = new SimpleDateFormat(todySDF);
                monent = sfd.format(date);
            } else {
                // 退回到昨天零点
                todayCalendar.add(Calendar.DATE, -1);
                if (dateCalendar.after(todayCalendar)) {
                    SimpleDateFormat sfd = new SimpleDateFormat(yesterDaySDF);
                    monent = sfd.format(date);
                } else if (bSameYear) {
                    SimpleDateFormat sfd = new SimpleDateFormat(otherSDF);
                    monent = sfd.format(date);
                } else {
                    SimpleDateFormat sfd = new SimpleDateFormat(otherYearSDF);
                    monent = sfd.format(date);
                }
            }
        }
        return monent;
    }
}
