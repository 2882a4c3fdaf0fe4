package com.ixvebex.android.godson.core.utils;

/**
 * Where CoreLog writes once the app installs a writer with CoreLog.setInstance. The priority is an
 * android.util.Log level (Log.VERBOSE .. Log.ERROR); the throwable may be null.
 */
public interface ICoreLogWriter {
    void writeLog(int priority, String tag, String message, Throwable throwable);
}
