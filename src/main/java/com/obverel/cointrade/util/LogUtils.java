/*
 * Debug logging under one fixed tag, plus a logging method that does nothing.
 */
package com.obverel.cointrade.util;

import android.util.Log;

public class LogUtils {

    public static void logDebug(String msg) {
        Log.d("test", "" + msg);
    }

    public static void logEmpty(String tag, String msg) {
    }
}
