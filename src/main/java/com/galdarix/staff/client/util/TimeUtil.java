/*
 * Turns timestamps into display strings, taking either "/Date(<millis>)/" strings or "yyyy-MM-dd
 * HH:mm:ss" text. convert picks either the relative form from convertTime or a plain date,
 * depending on a static flag. A second static flag decides whether future times on the current day
 * show the hour and minute. Because both flags are static, setting either affects every caller.
 */
package com.galdarix.staff.client.util;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtil {

    /**
     * In seconds, matching the gap convertTime measures.
     */
    private final static int ONE_HOUR = 60 * 60;
    private static boolean isFriendlyTimeFormat = true;
    private static boolean isWithHourMinut = true;

    @SuppressLint("SimpleDateFormat")
    private static String convertTime(long millis) {
        long nowTimeLong = System.currentTimeMillis() / 1000;
        long timegap = 0;

        // Positive gaps are past times and negative ones future times, both in whole seconds.
        timegap = nowTimeLong - (millis / 1000);
        System.out.println(timegap);
        String timeStr;
        Date stampDate = convertToDate(millis);
        Date nowD = new Date();
        // The year is checked before the day. A different year gives "yyyy.MM.dd HH:mm", the same
        // year but another day gives "MM.dd HH:mm", and only the same calendar day uses relative
        // wording.
        if (nowD.getYear() != stampDate.getYear()) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm");
            timeStr = sdf.format(stampDate);
        } else if (nowD.getMonth() == stampDate.getMonth()
                && nowD.getDate() == stampDate.getDate()) {
            if (timegap >= ONE_HOUR) {
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                timeStr = "今天" + " " + sdf.format(stampDate);
            } else if (timegap < ONE_HOUR && timegap >= 60) {
                timeStr = timegap / 60 + "分钟" + "前";
            } else if (timegap < 60 && timegap > -120) {
                timeStr = "刚刚";
            } else if (timegap <= -120) {
                if (isWithHourMinut) {
                    timeStr = convertToDateAndTime(convertToDate(millis));
                } else {
                    timeStr = convertToCommonString(convertToDate(millis));
                }
            } else {
                timeStr = "未知时间";
            }
        } else {
            SimpleDateFormat sdf = new SimpleDateFormat("MM.dd HH:mm");
            timeStr = sdf.format(stampDate);
        }
        return timeStr;
    }

    private static long convertToLong(String timeStr) {
        long times;
        try {
            // Strips the "/Date(" and ")/" wrappers, so "/Date(1389880400000)/" parses to
            // 1389880400000. Text that is still not a number falls back to the current time
            // instead of throwing.
            times = Long.parseLong(timeStr.replace("/Date(", "")
                    .replace(")/", "").trim());
        } catch (NumberFormatException e) {
            e.printStackTrace();
            times = System.currentTimeMillis();
        }
        return times;
    }

    private static Date convertToDateByString(String times) {
        return convertToDate(convertToLong(times));
    }

    @SuppressLint("SimpleDateFormat")
    private static String convertToCommonString(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
        return sdf.format(date);
    }

    @SuppressLint("SimpleDateFormat")
    private static String convertToDateAndTime(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm");
        return sdf.format(date);
    }

    public static String convertToVisual(String simple) {
        return convertToCommonString(convertToDateByString(simple));
    }

    public static void setWithHourMinutSeconds(boolean flag) {
        isWithHourMinut = flag;
    }

    public static void setFriendlyTimeFormatEnabled(boolean flag) {
        isFriendlyTimeFormat = flag;
    }

    public static String convert(String simple) {
        return isFriendlyTimeFormat ? convertTimeToLoveTime(simple)
                : convertToVisual(simple);
    }

    public static String convertTimeToLoveTime(String simple) {
        long millis = convertToLong(simple);
        Date date = convertToDate(millis);
        String finaldate = convertToCommonString(date);
        System.out.println(finaldate);

        return convertTime(convertToLong(simple));
    }

    private static Date convertToDate(long millis) {
        return new Date(millis);
    }

    private static void main(String[] args) {
        String time = "/Date(1389880400000)/";
        System.out.println(TimeUtil.convert(time));
    }

    @SuppressLint("SimpleDateFormat")
    public static String convertToFriendString(String date) {
        // Parses local "yyyy-MM-dd HH:mm:ss" text and formats it in relative form; text that does
        // not parse returns null.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date dd = sdf.parse(date);
            long time = dd.getTime();
            return convertTime(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static int differenceOfTime(Date beforeTime, Date afterTime) {

        return 0;
    }

    /**
     * Formats the current moment with the same pattern convertToFriendString parses.
     */
    public static String getCurrentDate() {
        SimpleDateFormat sDateFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        return sDateFormat.format(new java.util.Date(System
                .currentTimeMillis()));
    }
}
