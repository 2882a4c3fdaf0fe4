package com.ixvebex.android.common_support.util

import org.junit.Assert.assertEquals
import org.junit.Test

/** The size steps the cache toasts and the Flutter page's storage figures show. */
class DisplayUtilTest {
    @Test
    fun sizesStepBy1024UpToTerabytes() {
        assertEquals(
            listOf("0B", "1023B", "1.00KB", "1.50KB", "3.00MB", "1.000GB", "2.0TB", "OOR"),
            listOf(
                0L to 2, 1023L to 2, 1024L to 2, 1536L to 2, 3L shl 20 to 2,
                1L shl 30 to 3, 2L shl 40 to 1, 1L shl 50 to 2
            ).map { (bytes, digits) -> DisplayUtil.byteLengthToAutoDisplayString(bytes, digits) }
        )
    }
}
