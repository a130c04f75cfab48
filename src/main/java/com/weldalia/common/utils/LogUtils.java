/*
 * Forwards info, debug and error messages to android.util.Log only while isDebug is true;
 * String.valueOf turns a null message into "null".
 */
package com.weldalia.common.utils;

import android.util.Log;

/**
 * 调试日志
 */
public class LogUtils {

    /**
     * Public and mutable, so any caller can switch all three methods off at run time.
     */
    public static boolean isDebug = true;

    public static void i(String tag, String msg) {
        if (isDebug) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void d(String tag, String msg) {
        if (isDebug) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        if (isDebug) {
            Log.e(tag, String.valueOf(msg));
        }
    }
}
