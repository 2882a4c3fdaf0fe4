/*
 * Compares and formats millisecond timestamps as calendar dates, using two dot-separated
 * formatters shared by every call.
 */
package com.ixvebex.android.common_support.util

import java.text.SimpleDateFormat
import java.util.Date
import java.util.GregorianCalendar
import java.util.Locale
import java.util.TimeZone

class DateUtil {

    companion object {
        private val simpleDotSplitYMDFormatter = SimpleDateFormat("yyyy.MM.dd", Locale.CHINA)
        private val simpleDotSplitMDFormatter = SimpleDateFormat("MM.dd", Locale.CHINA)

        /**
         * Each year is read in the given zone, so two instants an hour apart around midnight can
         * share a year in one zone but not in another.
         */
        fun inTheSameYear(timestamp1: Long, timestamp2: Long, timeZone: TimeZone, locale: Locale): Boolean {
            val calendar1 = GregorianCalendar.getInstance(timeZone, locale)
            val calendar2 = GregorianCalendar.getInstance(timeZone, locale)
            calendar1.time = Date(timestamp1)
            calendar2.time = Date(timestamp2)

            return calendar1.get(GregorianCalendar.YEAR) == calendar2.get(GregorianCalendar.YEAR)
        }

        /**
         * These formatters are built without a time zone and use the default zone, so one
         * timestamp can print as different days on different devices.
         */
        fun getDotSplitDisplayStringOfYMD(timestamp: Long): String {
            return simpleDotSplitYMDFormatter.format(Date(timestamp))
        }

        fun getDotSplitDisplayStringOfMD(timestamp: Long): String {
            return simpleDotSplitMDFormatter.format(Date(timestamp))
        }
    }
}
