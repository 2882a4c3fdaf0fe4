/*
 * Sends a debug line, with an optional throwable, to CoreLog under the tag CoreDebug.
 */
package com.ixvebex.android.godson.core.ptp.usb

import com.ixvebex.android.godson.core.utils.CoreLog

fun coreDebugLog(message: String, throwable: Throwable? = null) {
    CoreLog.d("CoreDebug", message, throwable)
}
