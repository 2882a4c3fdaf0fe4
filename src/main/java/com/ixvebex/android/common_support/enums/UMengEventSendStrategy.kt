/*
 * Gives each event send strategy an integer code: delayed is 0, immediate is 1.
 */
package com.ixvebex.android.common_support.enums

enum class UMengEventSendStrategy(val value: Int) {
    SEND_DELAY(0),
    SEND_IMMEDIATELY(1)
}
