/*
 * Pairs one of two notification kinds with a Long end time; both values are fixed at construction
 * and never change.
 */
package com.ixvebex.android.godson.core_business.event

class AiRetouchNotifyEvent(
    val type: AiRetouchNotifyEventType, val aiRetouchEndTime: Long
) {
    enum class AiRetouchNotifyEventType {
        NOTIFY_AI_RETOUCH_END,
        NOTIFY_AI_RETOUCH_WILL_END_IN_LESS_THAN_ONE_HOUR_WARNING,
    }
}
