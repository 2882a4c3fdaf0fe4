/*
 * Reports a TransportProtocolMode together with an UploadQualityEnum, but equals checks only the
 * class. Events with different qualities therefore count as equal, and their hashCode, taken from
 * javaClass, matches too.
 */
package com.ixvebex.android.godson.core_business.event

import com.ixvebex.android.godson.core_business.enums.TransportProtocolMode
import com.ixvebex.android.godson.model.enums.UploadQualityEnum

class UploadQualityNotSupportedEvent(val tpMode: TransportProtocolMode, val notSupportQuality: UploadQualityEnum) : CacheableEvent() {

    override fun equals(other: Any?): Boolean {
        return other is UploadQualityNotSupportedEvent
    }

    override fun hashCode() = javaClass.hashCode()
}
