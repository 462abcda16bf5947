/*
 * Writes info lines under a single tag, but only after setDebug(true); the flag is static and
 * starts as false.
 */
package com.dravator.client.log;

import android.util.Log;

/**
 * SDK 日志，只在 debug 模式下输出
 */
public class Logger {
    private static final String TAG = "dravator";
    private static boolean debug;

    public static void setDebug(boolean debug) {
        Logger.debug = debug;
    }

    public static void info(String message) {
        if (debug) {
            Log.i(TAG, message);
        }
    }
}
