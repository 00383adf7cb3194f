/*
 * Logging entry points with empty bodies, so every call, such as those in PrefUtil, does nothing.
 */
package com.norberen.jiayuclient.utils;

public class DebugUtil
{
    private static final String DEFAULT_TAG = "JY_DEFAULT_LOG_TAG";

    public static void out(String tag, String content)
    {
    }

    public static void o(String out)
    {
    }

    public static void e(String out)
    {
    }

}
