/*
 * Reports a TransportProtocolMode together with an UploadMode, but equality ignores both fields.
 * Two instances with different modes still compare equal and hash alike, because hashCode uses
 * only the class.
 */
package com.ixvebex.android.godson.core_business.event

import com.ixvebex.android.godson.core_business.enums.TransportProtocolMode
import com.ixvebex.android.godson.model.enums.UploadMode

class UploadModeNotSupportedEvent(val tpMode: TransportProtocolMode, val notSupportMode: UploadMode) : CacheableEvent() {

    override fun equals(other: Any?): Boolean {
        return other is UploadModeNotSupportedEvent
    }

    override fun hashCode() = javaClass.hashCode()
}
