/*
 * Returns a new random version-4 UUID as 36-character hyphenated text.
 */
package com.ixvebex.android.godson.core_business.util

import java.util.UUID

object Uuid {

    fun getUuid(): String {
        val uuid = UUID.randomUUID().toString()
        return uuid
    }
}
