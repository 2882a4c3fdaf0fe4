package com.ixvebex.android.common_support.util

import android.os.SystemClock

object ButtonUtils {
    private const val MIN_CLICK_INTERVAL_MS = 1000L
    private val lastClickTimes = HashMap<String, Long>()

    /**
     * True when the control named by key was last let through less than a second before.
     */
    @Synchronized
    fun isFastDoubleClick(key: String): Boolean {
        val now = SystemClock.elapsedRealtime()
        val last = lastClickTimes[key]
        if (last != null && now - last < MIN_CLICK_INTERVAL_MS) return true
        lastClickTimes[key] = now
        return false
    }
}
