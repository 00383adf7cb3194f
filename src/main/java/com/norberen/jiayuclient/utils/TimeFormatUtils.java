package com.norberen.jiayuclient.utils;

import com.norberen.jiayu.merchant.staticdata.MiniteToDHM;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class TimeFormatUtils {

    /**
     * Minutes as hours, e.g. 90 gives "1.5小时".
     */
    public static String minConvertHour(double minutes) {
        return new DecimalFormat("0.#").format(minutes / 60) + "小时";
    }

    /**
     * Minutes as days, e.g. 2160 gives "1.5天".
     */
    public static String minConvertDay(double minutes) {
        return new DecimalFormat("0.#").format(minutes / (24 * 60)) + "天";
    }

    /**
     * Whole minutes as days, hours and minutes, e.g. 1505 gives "1天1小时5分".
     */
    public static String minConvertDayHourMin(double minutes) {
        MiniteToDHM dhm = new MiniteToDHM();
        dhm.getInstance(String.valueOf((int) minutes));
        return dhm.getDHM();
    }

    /**
     * A "yyyyMMddHHmmss" local time in milliseconds, or 0 when it does not parse.
     */
    public static long getMillionSeconds(String time) {
        try {
            return new SimpleDateFormat("yyyyMMddHHmmss").parse(time).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /**
     * The day of the given time and the six days after it, as "yy-MM-dd".
     */
    public static String[] get7DaysLater(long time) {
        SimpleDateFormat format = new SimpleDateFormat("yy-MM-dd");
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(time);
        String[] days = new String[7];
        for (int i = 0; i < days.length; i++) {
            days[i] = format.format(day.getTime());
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        return days;
    }
}
