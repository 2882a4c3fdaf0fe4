package com.ixvebex.android.common_support.util

import java.util.Locale

/**
 * Sizes, speeds, percentages and durations as short display strings.
 */
object DisplayUtil {
    /** Shown for a value beyond the largest unit. */
    const val OUT_OF_DISPLAY_RANGE = "OOR"

    private val BYTE_UNITS = arrayOf("KB", "MB", "GB", "TB")
    private val BIT_RATE_UNITS = arrayOf("Kbps", "Mbps", "Gbps")

    /**
     * Bytes in steps of 1024 with decimalDigits (1 to 4) decimals, e.g. 1536 with 2 gives "1.50KB";
     * below 1024 the plain count, e.g. "512B".
     */
    fun byteLengthToAutoDisplayString(byteLength: Long, decimalDigits: Int): String =
        toAutoUnitString(byteLength, 1024.0, "B", BYTE_UNITS, decimalDigits)

    /** Bits per second in steps of 1000, e.g. 2500000 with 2 gives "2.50Mbps". */
    fun bitsPerSecondToAutoDisplayString(bitsPerSecond: Long, decimalDigits: Int): String =
        toAutoUnitString(bitsPerSecond, 1000.0, "bps", BIT_RATE_UNITS, decimalDigits)

    /** Bits per second always in Mbps, e.g. 250000 with 1 gives "0.3Mbps". */
    fun bitsPerSecondToMbpsString(bitsPerSecond: Long, decimalDigits: Int): String =
        String.format(Locale.CHINA, "%.${decimalDigits.coerceIn(0, 4)}fMbps", bitsPerSecond / 1000_000.0)

    /** A value already in percent, e.g. 42.6 with 0 decimals gives "43%". */
    fun toPrettyPercentage(percent: Double, decimalDigits: Int): String =
        String.format(Locale.CHINA, "%.${decimalDigits.coerceIn(0, 4)}f%%", percent)

    /** Milliseconds as "m:ss", or "h:mm:ss" from one hour on, e.g. 65000 gives "1:05". */
    fun toPrettyTimeElapse(milliseconds: Long): String {
        val seconds = milliseconds.coerceAtLeast(0) / 1000
        val h = seconds / 3600
        val m = seconds / 60 % 60
        val s = seconds % 60
        return if (h > 0) String.format(Locale.CHINA, "%d:%02d:%02d", h, m, s)
        else String.format(Locale.CHINA, "%d:%02d", m, s)
    }

    private fun toAutoUnitString(
        value: Long,
        step: Double,
        baseUnit: String,
        units: Array<String>,
        decimalDigits: Int
    ): String {
        if (value < step) return "$value$baseUnit"
        var scaled = value / step
        for (unit in units) {
            if (scaled < step) {
                return String.format(Locale.CHINA, "%.${decimalDigits.coerceIn(1, 4)}f$unit", scaled)
            }
            scaled /= step
        }
        return OUT_OF_DISPLAY_RANGE
    }
}
