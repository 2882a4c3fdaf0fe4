/*
 * Measures the app's receive rate from the per-UID received-byte counter. setupWithContext must
 * run first to store a weakly held context and a baseline. Each getNetSpeed call then divides the
 * bits received since the previous call by the elapsed time and moves the baseline forward.
 */
package com.ixvebex.android.common_support.util

import android.content.Context
import android.net.TrafficStats
import java.lang.ref.WeakReference

class NetWorkSpeedUtils {
    companion object {
        private var activityContextRef: WeakReference<Context>? = null

        private var lastTotalRxBytes: Long = 0
        private var lastTimeStamp: Long = 0

        private val MAX_SPEED = "MAX"

        fun setupWithContext(currentContext: Context) {
            activityContextRef = WeakReference(currentContext)
            lastTotalRxBytes = getTotalRxBytes()
            lastTimeStamp = System.currentTimeMillis()
        }

        fun getNetSpeed(forceMbFormat: Boolean, displayDigit: Int? = null): String {
            val nowTotalRxBytes = getTotalRxBytes()
            val nowTimeStamp = System.currentTimeMillis()
            // A zero interval counts as 1 ms so the division below cannot divide by zero.
            val diffTime = if (nowTimeStamp - lastTimeStamp == 0L) {
                1L
            } else
                nowTimeStamp - lastTimeStamp

            // Bits times 1000 over milliseconds gives bits per second, e.g. 2,000,000 bits in 500
            // ms is 4,000,000.
            val diffTotalRxBytes = (nowTotalRxBytes - lastTotalRxBytes) * 1000 / diffTime
            lastTimeStamp = nowTimeStamp
            lastTotalRxBytes = nowTotalRxBytes
            var formattedString: String = if (forceMbFormat) {
                DisplayUtil.bitsPerSecondToMbpsString(diffTotalRxBytes, displayDigit ?: 1)
            } else {
                DisplayUtil.bitsPerSecondToAutoDisplayString(diffTotalRxBytes, displayDigit ?: 2)
            }
            // An "OOR" result from the formatter is shown as "MAX".
            if (formattedString == "OOR") {
                formattedString = MAX_SPEED
            }
            return formattedString
        }

        private fun getTotalRxBytes(): Long {
            // The counter reads as 0 when no context is stored, when it has been collected or when
            // TrafficStats reports UNSUPPORTED. Otherwise bytes are multiplied by 8 to give bits.
            val context = activityContextRef?.get() ?: return 0
            return if (TrafficStats.getUidRxBytes(context.applicationInfo.uid)
                    == TrafficStats.UNSUPPORTED.toLong())
                0
            else
                TrafficStats.getUidRxBytes(context.applicationInfo.uid) * 8
        }
    }
}
