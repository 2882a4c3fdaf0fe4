/*
 * Inclusive integer range test.
 */
package com.ixvebex.android.godson.utils

class MathUtil {
    companion object {
        fun isInRange(current: Int, min: Int, max: Int) : Boolean {
            // E.g. 0 in 1..10 compares 1 with 0: false.
            return min.coerceAtLeast(current) == current.coerceAtMost(max)
        }
    }
}
