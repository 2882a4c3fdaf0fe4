/*
 * Holds shared settings: a fixed China locale, the time zone, and a mutable flag for video upload
 * that starts off false.
 */
package com.ixvebex.android.godson.core_business.constant

import android.os.Build
import java.time.ZoneId
import java.util.Locale
import java.util.TimeZone

class CoreConfig {
    companion object {
        val LOCALE = Locale.CHINA

        /**
         * On API 26 and above this is the device's default zone; below that it is fixed at GMT+8.
         */
        val TIME_ZONE =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) TimeZone.getTimeZone(ZoneId.systemDefault()) else TimeZone.getTimeZone("GMT+8")

        var ALLOW_VIDEO_UPLOAD = false

        const val DEBUG_IMAGE_LIST_MODE = false
    }
}
