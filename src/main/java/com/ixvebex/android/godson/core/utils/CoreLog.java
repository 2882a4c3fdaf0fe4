/*
 * Routes log calls at five android.util.Log levels through one write method. When a writer has
 * been installed with setInstance, it gets the priority, tag, message and throwable unchanged.
 * Otherwise the line goes to android.util.Log with the stack trace appended. Passing null to
 * setInstance returns to that fallback.
 */
package com.ixvebex.android.godson.core.utils;

import android.util.Log;

/**
 * The core's log. Lines go to the writer set with setInstance, or to android.util.Log until one is
 * set.
 */
public final class CoreLog {
    /**
     * Volatile so a writer set on one thread is seen by log calls on other threads without
     * locking.
     */
    private static volatile ICoreLogWriter writer;

    private CoreLog() {
    }

    public static void setInstance(ICoreLogWriter logWriter) {
        writer = logWriter;
    }

    public static void v(String tag, String message) {
        write(Log.VERBOSE, tag, message, null);
    }

    public static void v(String tag, String message, Throwable throwable) {
        write(Log.VERBOSE, tag, message, throwable);
    }

    public static void d(String tag, String message) {
        write(Log.DEBUG, tag, message, null);
    }

    public static void d(String tag, String message, Throwable throwable) {
        write(Log.DEBUG, tag, message, throwable);
    }

    public static void i(String tag, String message) {
        write(Log.INFO, tag, message, null);
    }

    public static void i(String tag, String message, Throwable throwable) {
        write(Log.INFO, tag, message, throwable);
    }

    public static void w(String tag, String message) {
        write(Log.WARN, tag, message, null);
    }

    public static void w(String tag, String message, Throwable throwable) {
        write(Log.WARN, tag, message, throwable);
    }

    public static void e(String tag, String message) {
        write(Log.ERROR, tag, message, null);
    }

    public static void e(String tag, String message, Throwable throwable) {
        write(Log.ERROR, tag, message, throwable);
    }

    private static void write(int priority, String tag, String message, Throwable throwable) {
        // Read once into a local so a concurrent setInstance cannot swap the writer between the
        // null check and the call.
        ICoreLogWriter logWriter = writer;
        if (logWriter != null) {
            logWriter.writeLog(priority, tag, message, throwable);
            return;
        }
        // String.valueOf turns a null message into the text "null", so the fallback always has
        // something to print. A null tag is replaced by CoreLog below.
        String text = String.valueOf(message);
        if (throwable != null) {
            text += '\n' + Log.getStackTraceString(throwable);
        }
        Log.println(priority, tag == null ? "CoreLog" : tag, text);
    }
}
