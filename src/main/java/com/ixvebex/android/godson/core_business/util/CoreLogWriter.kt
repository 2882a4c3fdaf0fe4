package com.ixvebex.android.godson.core_business.util

import com.ixvebex.android.common_support.util.GodsonLogWriter
import com.ixvebex.android.godson.core.utils.ICoreLogWriter

/**
 * The camera core's log writer (CoreLog.setInstance in GodSon): writes through the app's log, as GL
 * does.
 */
class CoreLogWriter : ICoreLogWriter {
    override fun writeLog(priority: Int, tag: String?, message: String?, throwable: Throwable?) =
        GodsonLogWriter.writeLog(priority, tag ?: "", message ?: "", throwable)
}
