/*
 * Forwards each log call to GodsonLogWriter.writeLog with the tag, message and optional throwable
 * passed through unchanged. The five single-letter methods each fix the Android priority, from
 * VERBOSE to ERROR, while l lets the caller pick it.
 */
package com.ixvebex.android.common_support.service

import android.util.Log
import com.ixvebex.android.common_support.util.GodsonLogWriter

class GL {
    companion object {
        fun v(tag: String, message: String, throwable: Throwable? = null) {
            GodsonLogWriter.writeLog(Log.VERBOSE, tag, message, throwable)
        }

        fun d(tag: String, message: String, throwable: Throwable? = null) {
            GodsonLogWriter.writeLog(Log.DEBUG, tag, message, throwable)
        }

        fun i(tag: String, message: String, throwable: Throwable? = null) {
            GodsonLogWriter.writeLog(Log.INFO, tag, message, throwable)
        }

        fun w(tag: String, message: String, throwable: Throwable? = null) {
            GodsonLogWriter.writeLog(Log.WARN, tag, message, throwable)
        }

        fun e(tag: String, message: String, throwable: Throwable? = null) {
            GodsonLogWriter.writeLog(Log.ERROR, tag, message, throwable)
        }

        /**
         * The priority is passed through as given with no range check, so any int the caller
         * supplies reaches writeLog.
         */
        fun l(logLevel: Int, tag: String, message: String, throwable: Throwable? = null) {
            GodsonLogWriter.writeLog(logLevel, tag, message, throwable)
        }
    }
}
