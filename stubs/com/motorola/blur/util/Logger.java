/*
 * Stand-in for the phone vendor's logging library: each call joins its arguments, in order, into
 * one message (a Throwable as its stack trace) and writes it to android.util.Log at its level.
 */
package com.motorola.blur.util;

import android.util.Log;

public final class Logger {

    private Logger() {
    }

    public static void v(String tag, Object... args) {
        Log.v(tag, join(args));
    }

    public static void d(String tag, Object... args) {
        Log.d(tag, join(args));
    }

    public static void i(String tag, Object... args) {
        Log.i(tag, join(args));
    }

    public static void w(String tag, Object... args) {
        Log.w(tag, join(args));
    }

    public static void e(String tag, Object... args) {
        Log.e(tag, join(args));
    }

    private static String join(Object[] args) {
        StringBuilder message = new StringBuilder();
        for (Object arg : args) {
            message.append(arg instanceof Throwable ? Log.getStackTraceString((Throwable) arg) : arg);
        }
        return message.toString();
    }
}
