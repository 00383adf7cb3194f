package com.norberen.jiayuclient.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class StringUtils {

    /**
     * True when any of the strings is null or empty.
     */
    public static boolean isEmpty(String... strings) {
        if (strings == null) {
            return true;
        }
        for (String s : strings) {
            if (s == null || s.length() == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Eleven digits starting with 1.
     */
    public static boolean isValidCellphone(String phone) {
        return phone != null && phone.matches("1\\d{10}");
    }

    /**
     * A phone number with its middle four digits hidden, "138****0000"; anything else as it is.
     */
    public static String getSecPhoneNo(String phone) {
        if (!isValidCellphone(phone)) {
            return phone;
        }
        return phone.substring(0, 3) + "****" + phone.substring(7);
    }

    public static boolean isNumeric(String s) {
        return !isEmpty(s) && s.matches("\\d+");
    }

    /**
     * A plate: the province character, a letter, then five letters or digits.
     */
    public static boolean isValidCarNo(String carNo) {
        return carNo != null && carNo.matches("[\\u4e00-\\u9fa5][A-Z][A-Z0-9]{5}");
    }

    /**
     * A frame or engine number: letters and digits, exactly {@code length} of them, or any
     * number of them when length is 0 (the full number).
     */
    public static boolean ivValidEnString(String s, int length) {
        return s != null && s.matches("[A-Za-z0-9]" + (length == 0 ? "+" : "{" + length + "}"));
    }

    /**
     * A plate split into its first character and the rest.
     */
    public static String[] cutOff(String carNo) {
        return new String[]{carNo.substring(0, 1), carNo.substring(1)};
    }

    /**
     * "HH:mm" for a time of today, "MM-dd" for another day.
     */
    public static String converToSimpleStrDate(long time) {
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(time);
        Calendar now = Calendar.getInstance();
        boolean today = then.get(Calendar.YEAR) == now.get(Calendar.YEAR)
                && then.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR);
        return new SimpleDateFormat(today ? "HH:mm" : "MM-dd").format(new Date(time));
    }
}
