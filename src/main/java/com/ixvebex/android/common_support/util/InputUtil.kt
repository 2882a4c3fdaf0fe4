/*
 * Counts ASCII chars as 1 and every other UTF-16 char as 2, so "ab中" gives 4.
 */
package com.ixvebex.android.common_support.util

class InputUtil {
    companion object {
        fun countCharactersByType(input: String): Int {
            return input.fold(0, { sum, char -> sum + (if (char.toInt() < 128) 1 else 2) })
        }
    }
}
