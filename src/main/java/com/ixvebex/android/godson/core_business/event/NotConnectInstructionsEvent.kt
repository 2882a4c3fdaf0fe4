/*
 * All instances are equal and share one hash, because equality checks only the class.
 */
package com.ixvebex.android.godson.core_business.event

class NotConnectInstructionsEvent : CacheableEvent() {

    override fun equals(other: Any?): Boolean {
        return other is NotConnectInstructionsEvent
    }

    override fun hashCode() = javaClass.hashCode()
}
