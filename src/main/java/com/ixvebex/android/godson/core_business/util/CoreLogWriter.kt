package com.ixvebex.android.godson.core_business.util

import android.util.Log
import com.ixvebex.android.common_support.util.GodsonLogWriter

/**
 * The camera core's log writer (CoreLog.setInstance in GodSon): writes through the app's log, as GL
 * does.
 */
class CoreLogWriter {
    fun v(tag: String, msg: String, throwable: Throwable?) = GodsonLogWriter.writeLog(Log.VERBOSE, tag, msg, throwable)

    fun d(tag: String, msg: String, throwable: Throwable?) = GodsonLogWriter.writeLog(Log.DEBUG, tag, msg, throwable)

    fun i(tag: String, msg: String, throwable: Throwable?) = GodsonLogWriter.writeLog(Log.INFO, tag, msg, throwable)

    fun w(tag: String, msg: String, throwable: Throwable?) = GodsonLogWriter.writeLog(Log.WARN, tag, msg, throwable)

    fun e(tag: String, msg: String, throwable: Throwable?) = GodsonLogWriter.writeLog(Log.ERROR, tag, msg, throwable)
}
