package com.dorlavex.core.utils;

import android.util.Log;

/**
 * Logging helper. Each line is tagged with the calling class and method, so log() alone marks
 * that a method was entered.
 */
public class L {
    private static final String TAG = "TransitCore";

    public static void log() {
        Log.d(TAG, caller());
    }

    public static void log(Object message) {
        Log.d(TAG, caller() + ": " + message);
    }

    public static void printStackTrace(Exception e) {
        Log.e(TAG, caller(), e);
    }

    // index 0 is getStackTrace, 1 this method, 2 the log method, 3 its caller
    private static String caller() {
        StackTraceElement element = Thread.currentThread().getStackTrace()[3];
        String className = element.getClassName();
        return className.substring(className.lastIndexOf('.') + 1) + "." + element.getMethodName();
    }
}
