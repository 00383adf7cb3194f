/*
 * Formats amounts as grouped strings with DecimalFormat, either as integers or with two decimals,
 * adding a fixed suffix character or a caller-given prefix.
 */
package com.norberen.jiayuclient.utils;

import android.support.annotation.Nullable;

import java.text.DecimalFormat;

/**
 * 文字描述:转换数字单位工具类
 */
public class RMBFormatUtil
{


    public static String getIntString(double price)
    {
        // No fraction digits, so the value is rounded: 1234567.6 becomes "1,234,568" before the
        // suffix is added.
        DecimalFormat d = new DecimalFormat("###,###,###");
        return d.format(price) + "\u5143";
    }

    public static String getDoubleString(double price)
    {
        // The "0.00" tail forces a leading zero and two decimals: 0.5 becomes "0.50".
        DecimalFormat d = new DecimalFormat("###,###,##0.00");
        return d.format(price) + "\u5143";
    }

    @Nullable
    public static String getDoubleString(double price, String unit)
    {
        DecimalFormat d = new DecimalFormat("###,###,##0.00");
        // When StringUtils.isEmpty(unit) holds, the number is returned with no prefix.
        return (StringUtils.isEmpty(unit) ? "" : unit) + d.format(price);
    }

    public static String getIntString(double price, String unit)
    {
        DecimalFormat d = new DecimalFormat("###,###,###");
        return unit + d.format(price);
    }
}
